/*
 * Wraps the app-private "xflag.account" SharedPreferences file and removes stored JSON request
 * entries from it.
 */
package com.garnevo.skewer.account.internal;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountPreferences {
    public final SharedPreferences prefs;

    public AccountPreferences(Context context) {
        this.prefs = context.getSharedPreferences("xflag.account", Context.MODE_PRIVATE);
    }

    /**
     * Removes only keys with the "json_request_" prefix, so "json_response" and "auth_flag" stay;
     * commit writes synchronously before returning.
     */
    public final void clearJsonRequests() {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("json_request_")) {
                editor.remove(key);
            }
        }
        editor.commit();
    }
}
