/*
 * Hook for extra root detection; isRootedDevice reports root if the built-in check or any such
 * checker does.
 */
package com.quarelor.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

public interface RootChecker {

  boolean isRooted(@NonNull Context context);
}
