/*
 * Holds one access token string, assigned by the constructor and publicly mutable.
 */
package com.neusoft.airmacau.webcallback.model;

public class FacebookSignInResult {
    public String accessToken;

    public FacebookSignInResult(String accessToken){
        this.accessToken = accessToken;
    }
}
