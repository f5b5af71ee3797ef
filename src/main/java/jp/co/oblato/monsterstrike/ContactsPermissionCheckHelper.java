/*
 * Static bridge to a registered ContactsDispatcher: the method named contactsPermissionCheckStart
 * calls stopCheck on it, and getCheckStatus reports its check state as an int; both do nothing
 * useful until resistDispatcher has stored a dispatcher.
 */
package jp.co.oblato.monsterstrike;

import jp.co.oblato.monsterstrike.contacts.ContactsDispatcher;

public final class ContactsPermissionCheckHelper {

	public static ContactsDispatcher dispatcher;

	public static synchronized void resistDispatcher(ContactsDispatcher contactsDispatcher) {
		dispatcher = contactsDispatcher;
	}

	public static void contactsPermissionCheckStart() {
		LogUtil.d("monsterstrike", "contactsPermissionCheckStart" );

		if (ContactsPermissionCheckHelper.dispatcher == null) {
			return;
		}

		ContactsPermissionCheckHelper.dispatcher.stopCheck();
	}

	public static int getCheckStatus() {
		if (ContactsPermissionCheckHelper.dispatcher == null) {
			// Without a dispatcher the status is reported as 2; otherwise it is the value field of
			// the dispatcher's check state.
			return 2;
		}

		return ContactsPermissionCheckHelper.dispatcher.getCheckState().value;
	}
}
