/*
 * Has no members and only takes on the empty listener marker type.
 */
package com.garnevo.skewer.view;

public class ChromeCustomTabListener implements CustomLinkMovementMethod.CustomOnClickListener {
}
