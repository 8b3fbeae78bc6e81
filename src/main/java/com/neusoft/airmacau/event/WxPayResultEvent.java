package com.neusoft.airmacau.event;

/**
 * The outcome of a WeChat payment, one of WxPayResultCodeEnum's codes.
 */
public class WxPayResultEvent {

    private final int payStatus;

    public WxPayResultEvent(int payStatus) {
        this.payStatus = payStatus;
    }

    public int getPayStatus() {
        return payStatus;
    }
}
