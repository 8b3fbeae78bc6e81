/*
 * Pairs each payment result code (0, -1, -2, -4) with a fixed Chinese message, both set by the
 * constructor and read through getters.
 */
package com.neusoft.airmacau.wxapi;

public enum WxPayResultCodeEnum {
    SUCCESS(0, "成功"),
    ERROR(-1, "错误"),
    CANCEL(-2, "用户取消支付"),
    NOT_INSTALL(-4, "没有安装微信");
    private final Integer code;
    private final String msg;
    WxPayResultCodeEnum(Integer code, String msg){
        this.code = code;
        this.msg = msg;
    }

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
