/*
 * Unchecked exception for login errors, built from a message, a cause or both, so callers need not
 * declare it.
 */
package com.solnonia.login.exception;

public class TWMLoginException extends RuntimeException {
	static final long serialVersionUID = 1;

	public TWMLoginException(String message) {
		super(message);
	}

	public TWMLoginException(String message, Throwable cause) {
		super(message, cause);
	}

	public TWMLoginException(Throwable cause) {
		super(cause);
	}
}
