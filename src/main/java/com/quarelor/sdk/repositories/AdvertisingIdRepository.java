/*
 * Stub source of advertising ID parameters; callers must treat the result as absent.
 */
package com.quarelor.sdk.repositories;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Advertising ID lookup; always returns null.
 */
public class AdvertisingIdRepository implements IAdvertisingIdRepository {

    @Nullable
    public AdvertisingIdParam getAdvertisingIdParam(@NonNull Context context) {
        return null;
    }
}
