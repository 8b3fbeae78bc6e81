/*
 * Three severity levels, info, warning and error, with no data attached.
 */
package com.neusoft.airmacau.enums;

public enum WebToastTypeEnums {

    INFO,
    WARNING,
    ERROR
}
