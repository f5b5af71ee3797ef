/*
 * Joins tokens with a separator, from an array or an Iterable, and offers a lazily created shared
 * instance.
 */
package com.garnevo.skewer.util;

public class TextUtilsCompat {

    public static TextUtilsCompat instance;

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized TextUtilsCompat getInstance() {
        if (instance == null) {
            instance = new TextUtilsCompat();
        }
        return instance;
    }

    public static String join(CharSequence separator, Object[] tokens) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        // The separator goes before every token but the first, so [a,b,c] with ", " gives "a, b,
        // c"; an empty input gives "", and a null token appends as null.
        for (Object token : tokens) {
            if (first) {
                first = false;
            } else {
                sb.append(separator);
            }
            sb.append(token);
        }
        return sb.toString();
    }

    public static String join(CharSequence separator, Iterable tokens) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object token : tokens) {
            if (first) {
                first = false;
            } else {
                sb.append(separator);
            }
            sb.append(token);
        }
        return sb.toString();
    }
}
