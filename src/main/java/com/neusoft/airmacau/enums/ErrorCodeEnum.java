/*
 * Result codes held as four-digit strings and read through getCode; for example, REQUIRED_PARAMS
 * gives 0002.
 */
package com.neusoft.airmacau.enums;

public enum ErrorCodeEnum {

    SUCCESS("0000"),

    VERSION_TOO_LOWER("0001"),

    REQUIRED_PARAMS("0002");

    private String code;

    public String getCode() {
        return code;
    }

    ErrorCodeEnum(String code) {
        this.code = code;
    }
}
