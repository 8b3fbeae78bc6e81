/*
 * An empty final class in the webcallback package, declaring no fields or methods.
 */
package com.neusoft.airmacau.webcallback;

public final class NotificationCallBack$$ExternalSyntheticBackport0 {
}
