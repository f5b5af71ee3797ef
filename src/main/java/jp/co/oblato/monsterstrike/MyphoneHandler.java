/*
 * Holds only the nested class JniBillItem, which has no members.
 */
package jp.co.oblato.monsterstrike;

public class MyphoneHandler
{
    public static final class JniBillItem
    {
    }
}
