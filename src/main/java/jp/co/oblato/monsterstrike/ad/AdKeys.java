/*
 * Declares three empty nested classes, JP, TW and CN, with no members.
 */
package jp.co.oblato.monsterstrike.ad;

class AdKeys {

    public static class JP {
    }

    public static class TW {
    }

    public static class CN {
    }
}
