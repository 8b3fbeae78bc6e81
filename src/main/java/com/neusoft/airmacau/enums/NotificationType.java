/*
 * Kinds of notification; CHECK_IN_STATUS is the only constant.
 */
package com.neusoft.airmacau.enums;

public enum NotificationType {

    CHECK_IN_STATUS
}
