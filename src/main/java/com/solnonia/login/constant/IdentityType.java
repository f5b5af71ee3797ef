/*
 * Identity kinds. NONE is the value AuthorizationRequest starts its verifyType with, and the other
 * two are TWM and FB.
 */
package com.solnonia.login.constant;

public enum IdentityType {
	NONE, TWM, FB
}
