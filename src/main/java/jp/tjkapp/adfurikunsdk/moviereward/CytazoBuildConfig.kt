/*
 * Holds one process-wide, mutable server type that starts at 0.
 */
package jp.tjkapp.adfurikunsdk.moviereward

class CytazoBuildConfig {
    companion object {
        var serverType: Int = 0
    }
}
