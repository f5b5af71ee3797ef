/*
 * Checked exception that carries an integer code, which is -1 whenever a constructor without a
 * code is used; @Keep keeps the class through code shrinking.
 */
package com.garnevo.account.shared.exception;

import androidx.annotation.Keep;

@Keep
public class UserTokenException extends Exception {
    private static final String TAG = UserTokenException.class.getSimpleName();

    public int getCode() {
        return code;
    }

    private int code  ;

    public UserTokenException() {
        this.code = -1;
    }

    public UserTokenException(Throwable throwable) {
        super( throwable);
        this.code = -1;
    }

    public UserTokenException(int code,String message) {
        super( message);
        this.code = code;
    }
}
