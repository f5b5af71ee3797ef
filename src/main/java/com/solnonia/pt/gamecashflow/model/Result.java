/*
 * Outcomes of a payment or logout flow, as plain constants with no values.
 */
package com.solnonia.pt.gamecashflow.model;

public enum Result {
	PAY_SUCCESS, NOTIFY_TRANS_NO, CANCEL, UNKNOWN, LOGOUT_SUCCESS
}
