package com.neusoft.airmacau.enums;

/**
 * Request codes of the activities and permissions that the app asks for. Codes stay under 65536,
 * the limit of FragmentActivity.
 */
public enum CommonRequestCode {

    WEBVIEW_FILE_CHOOSER(1001, "WebView file chooser"),

    READ_MEDIA_DATA(1002, "Read media images"),

    REQUEST_CODE_ID_CARD_CAMERA(1003, "ID card camera"),

    POST_NOTIFICATION(1004, "Post notifications");

    private final int code;
    private final String description;

    CommonRequestCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
