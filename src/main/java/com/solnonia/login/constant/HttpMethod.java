/*
 * The two HTTP verbs, GET and POST, that a request can use.
 */
package com.solnonia.login.constant;

public enum HttpMethod {
	GET, POST
}
