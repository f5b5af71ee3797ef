/*
 * Nested holder for an advertising ID string that has no setter, so its field is assigned only
 * from within its package.
 */
package com.quarelor.sdk.repositories;

/**
 * Source of the advertising ID.
 */
public interface IAdvertisingIdRepository {
    class AdvertisingIdParam {
        String advertisingId;

        public String getAdvertisingId() {
            return advertisingId;
        }
    }
}
