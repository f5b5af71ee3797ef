/*
 * Exception for backup failures, carrying a numeric error code plus an optional message or cause
 * through the XflagException constructors. BackupErrorCode is a source-only annotation that marks
 * code parameters. It declares no values and does not restrict the codes at runtime.
 */
package com.garnevo.skewer.backup;

import androidx.annotation.Keep;

import com.garnevo.skewer.exception.XflagException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public class XflagBackupException extends XflagException {

    public XflagBackupException(@BackupErrorCode int code) {
        super(code);
    }

    public XflagBackupException(@BackupErrorCode int code, String message) {
        super(code, message);
    }

    public XflagBackupException(@BackupErrorCode int code, String message, Throwable cause) {
        super(code, message, cause);
    }

    public XflagBackupException(@BackupErrorCode int code, Throwable cause) {
        super(code, cause);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BackupErrorCode {
    }
}
