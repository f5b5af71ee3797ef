package com.solnonia.login.constant;

/**
 * A server action; toString gives its path on the server.
 */
public interface Behavior {
}
