/*
 * Contract that turns a request hash into a signed token string.
 */
package com.garnevo.account.shared.net;

import androidx.annotation.Keep;

import com.garnevo.skewer.token.XflagTokenException;

@Keep
public interface ApiTokenGenerator {

    String generateToken(String requestHash) throws XflagTokenException;
}
