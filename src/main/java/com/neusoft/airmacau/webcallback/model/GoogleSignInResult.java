/*
 * Carries an ID token and nonce string as public fields, without constructor logic.
 */
package com.neusoft.airmacau.webcallback.model;

public class GoogleSignInResult {
    public String idToken;

    public String nonceStr;
}
