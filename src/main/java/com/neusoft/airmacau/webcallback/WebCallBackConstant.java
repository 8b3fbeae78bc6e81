/*
 * Result strings that bridge methods return to the page on success or failure.
 */
package com.neusoft.airmacau.webcallback;

public class WebCallBackConstant {
    /** Success */
    public static final String SUCCESS = "Success";
    /** Failed */
    public static final String FAILED = "Failed";
}
