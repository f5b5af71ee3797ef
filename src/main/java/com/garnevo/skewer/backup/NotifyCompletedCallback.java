/*
 * Callback for the notify calls; it receives the user ID from the server's reply.
 */
package com.garnevo.skewer.backup;

import com.garnevo.skewer.util.XflagExceptionCallback;

public interface NotifyCompletedCallback extends XflagExceptionCallback {
    void onSuccess(String userId);
}
