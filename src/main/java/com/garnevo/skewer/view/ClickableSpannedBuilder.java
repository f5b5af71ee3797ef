/*
 * Holds only a private log tag and defines no methods.
 */
package com.garnevo.skewer.view;

public class ClickableSpannedBuilder {
  private static final String TAG = ClickableSpannedBuilder.class.getSimpleName();

}
