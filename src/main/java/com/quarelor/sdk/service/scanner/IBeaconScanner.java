/*
 * Scanner contract: set timing, priority and the lifecycle callback, then start and stop scanning.
 */
package com.quarelor.sdk.service.scanner;

import androidx.annotation.Nullable;

public interface IBeaconScanner {
    void setScanDelays(long scanStartDelay, long fakeScanInterval);

    void setLifecycleCallback(@Nullable ScanLifecycleCallback callback);

    @Nullable
    ScanLifecycleCallback getLifecycleCallback();

    void setHighPriority(boolean highPriority);

    void start();


    void stop();

}
