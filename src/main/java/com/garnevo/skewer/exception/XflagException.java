package com.garnevo.skewer.exception;

/**
 * Base exception that carries an error code.
 */
public abstract class XflagException extends Exception {
    /**
     * Set by every constructor and final, so the code never changes after construction.
     */
    private final int code;

    /**
     * Only the code is recorded; message and cause stay null.
     */
    public XflagException(final int code) {
        this.code = code;
    }

    /**
     * Get the specific error code for this exception
     * @return the error code
     */
    public int getCode() {
        return this.code;
    }

    public XflagException(final int code, final String message) {
        super(message);
        this.code = code;
    }

    public XflagException(final int code, final String message, final Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public XflagException(final int code, final Throwable cause) {
        super(cause);
        this.code = code;
    }
}
