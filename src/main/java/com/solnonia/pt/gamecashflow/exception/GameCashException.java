package com.solnonia.pt.gamecashflow.exception;

import com.solnonia.pt.gamecashflow.constant.ErrCode;

/**
 * Exception carrying an {@link ErrCode}.
 */
public class GameCashException extends Exception {
    
    /**
     * Exception that carries an ErrCode alongside its message.
     */
    static final long serialVersionUID = 1;
	private ErrCode errCode;
	
    /**
     * Constructs a new {@code GameCashException} with the description of the given error code.
     *
     * @param errCode the error code of the {@code GameCashException}.
     */	
	
	public GameCashException(ErrCode errCode) {
		// The message is the code's description; errCode must be non-null here.
		super(errCode.getErrDesc());
		this.errCode = errCode;
	}
	

    /**
     * @return the error code
     */
	public ErrCode getErrCode() {
		return errCode;
	}

    /**
     * Constructs a new {@code GameCashException} with the specified detail message
     * and cause.
     *
     * @param errCode the error code of the {@code GameCashException}.
     * @param message the detail message of the {@code GameCashException}.
     * @param cause   the cause of the {@code GameCashException}.
     */
	public GameCashException(ErrCode errCode, String message, Throwable cause) {
		// The given message replaces the code's description; the ErrCode is kept separately.
		super(message, cause);
		this.errCode = errCode;
	}

    /**
     * Constructs a new {@code GameCashException} with the specified detail message.
     *
     * @param errCode the error code of the {@code GameCashException}.
     * @param message the detail message of the {@code GameCashException}.
     */
	public GameCashException(ErrCode errCode, String message) {
		super(message);
		this.errCode = errCode;
	}

}
