/*
 * Callback for Backup.upload, signalled once the storage PUT has succeeded.
 */
package com.garnevo.skewer.backup;

import com.garnevo.skewer.util.XflagExceptionCallback;

public interface UploadCallback extends XflagExceptionCallback {
    void onSuccess();
}
