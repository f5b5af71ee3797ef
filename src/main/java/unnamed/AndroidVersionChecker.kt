/*
 * Declares an empty class whose companion object has no members.
 */
package unnamed

class AndroidVersionChecker {
    companion object
}
