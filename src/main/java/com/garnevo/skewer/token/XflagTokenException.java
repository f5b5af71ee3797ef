package com.garnevo.skewer.token;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.garnevo.skewer.exception.XflagException;
import com.garnevo.skewer.net.ApiErrorEntity;

import okhttp3.ResponseBody;

/**
 * Codes in use: 1 other, 2 server unreachable, 3 unreadable response, 101 signature not match,
 * 103 server error, 104 invalid token, 106 external browser, 120 fake authenticator, 121 account
 * count, 122 authenticator error, 123 signing failed, 124 concurrent login, 125 no response, 126
 * no browser.
 */
@Keep
public class XflagTokenException extends XflagException {

    public XflagTokenException(int code) {
        super(code);
    }

    public XflagTokenException(int code, String message) {
        super(code, message);
    }

    public XflagTokenException(int code, Throwable cause) {
        super(code, cause);
    }

    /**
     * Turns an HTTP error body into an exception, using MessageConverter to map the server message
     * to a code.
     */
    @NonNull
    public static XflagTokenException fromErrorResponse(@NonNull ResponseBody responseBody) {
        ApiErrorEntity entity = ApiErrorEntity.fromResponse(responseBody, new MessageConverter());

        if (entity.isHandleError()) {
            return new XflagTokenException(entity.code, entity.cause);
        } else if (entity.code == 3) {
            return new XflagTokenException(entity.code, "cannot parse response: " + entity.error);
        } else {
            return new XflagTokenException(entity.code, entity.description);
        }
    }

    public static class MessageConverter implements ApiErrorEntity.Message2Code {

        /**
         * A null message maps to 3, "invalid_token" to 104 and anything else to 1.
         */
        @Override
        public final int toErrorCode(String message) {
            if (message == null) {
                return 3;
            }
            return "invalid_token".equals(message) ? 104 : 1;
        }
    }
}
