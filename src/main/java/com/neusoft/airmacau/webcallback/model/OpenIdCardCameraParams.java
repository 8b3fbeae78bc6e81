/*
 * Groups tips, callbackFn and onErrorMsg strings as public fields without behavior.
 */
package com.neusoft.airmacau.webcallback.model;

public class OpenIdCardCameraParams {
    public String tips;
    public String callbackFn;
    public String onErrorMsg;
}
