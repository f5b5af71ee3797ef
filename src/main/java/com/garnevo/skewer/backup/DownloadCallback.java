/*
 * Callback for Backup.download; it receives the MD5-checked bytes, or an error through onFail.
 */
package com.garnevo.skewer.backup;

import com.garnevo.skewer.util.XflagExceptionCallback;

public interface DownloadCallback extends XflagExceptionCallback {
    void onSuccess(byte[] data);
}
