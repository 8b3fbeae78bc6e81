package com.neusoft.airmacau.enums;

/**
 * 前端弹窗显示枚举类
 */
public enum WebToastType {

    /**
     * 通知
     */
    INFO,

    /**
     * 警告
     */
    WARNING,

    /**
     * 错误
     */
    ERROR
}
