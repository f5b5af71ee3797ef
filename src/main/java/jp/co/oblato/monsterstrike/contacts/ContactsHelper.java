/*
 * Holds only a public, mutable contact check state, null until assigned.
 */
package jp.co.oblato.monsterstrike.contacts;

public class ContactsHelper {
    public ContactsDispatcher.CheckState checkState;
}
