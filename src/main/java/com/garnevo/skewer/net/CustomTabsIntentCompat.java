/*
 * When the class first loads, it uses reflection to look for a static three-argument startActivity
 * helper. It checks ActivityCompat first and then falls back to ContextCompat. If neither class
 * declares such a helper, class initialization fails, and so does every later use of this class.
 */
package com.garnevo.skewer.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Compatible wrapper.
 */
public class CustomTabsIntentCompat {

    // Looks up a startActivity(..., Intent, Bundle) helper, first in ActivityCompat, then in ContextCompat.
    static {
        // getDeclaredMethod finds only methods declared on that class itself, never inherited
        // ones.
        try {
            Class[] argTypes = {Activity.class, Intent.class, Bundle.class};
            ActivityCompat.class.getDeclaredMethod("startActivity", argTypes);
        } catch (NoSuchMethodException ignored) {
            try {
                Class[] argTypes = {Context.class, Intent.class, Bundle.class};
                ContextCompat.class.getDeclaredMethod("startActivity", argTypes);
            } catch (NoSuchMethodException errorIgnored) {
                // An exception thrown from a static initializer surfaces as
                // ExceptionInInitializerError, and the class cannot be used after that.
                throw new RuntimeException(errorIgnored);
            }
        }
    }

}
