// Stand-in for the Lobi SDK's AccountDatastore (not served): the signed-in Lobi user. No Lobi account
// is ever signed in here, so the current user is an unnamed one.
package com.melvodor.lobi.libnakamap.datastore;

import com.melvodor.lobi.libnakamap.value.UserValue;

public class AccountDatastore {
    private static final UserValue CURRENT_USER = new UserValue("");

    public static UserValue getCurrentUser() {
        return CURRENT_USER;
    }
}
