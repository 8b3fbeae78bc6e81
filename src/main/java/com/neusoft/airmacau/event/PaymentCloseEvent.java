package com.neusoft.airmacau.event;

/**
 * Marker event with no fields: the open payment screen closes.
 */
public class PaymentCloseEvent {
}
