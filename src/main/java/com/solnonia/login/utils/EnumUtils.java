/*
 * Finds an enum constant by comparing each constant's toString() with a string, ignoring case, and
 * returns the first match or null when none matches. For example, "none" matches a constant whose
 * toString() is "NONE".
 */
package com.solnonia.login.utils;

public class EnumUtils
{
    /**
     * 依照enum的值找出對映的enum值T
     * @param cl enum的類別
     * @param value enum值
     * @return 對映的enum值T
     */
    public static <T extends Enum<T>> T getEnumByValue(Class<T> cl, String value)
    {
        for (T item : cl.getEnumConstants())
        {
            if (item.toString() == null && value == null || item.toString().equalsIgnoreCase(value))
            {
                return item;
            }
        }
        return null;
    }
}
