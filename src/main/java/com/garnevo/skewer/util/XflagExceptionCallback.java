/*
 * Single-method callback through which a failure is reported as an XflagException.
 */
package com.garnevo.skewer.util;

import com.garnevo.skewer.exception.XflagException;

public interface XflagExceptionCallback {
    void onFail(XflagException e);
}
