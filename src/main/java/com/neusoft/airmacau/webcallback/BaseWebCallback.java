/*
 * Base for objects whose methods JavaScript calls: each noticeWebCallBack overload packs a
 * callback name, a result and an optional result type into a WebCallBackResultEvent and posts it
 * on the default EventBus. The one-argument form also returns the result, so a bridge method can
 * both post and return it. Subclasses give their name through getMountPoint.
 */
package com.neusoft.airmacau.webcallback;

import com.neusoft.airmacau.event.WebCallBackResultEvent;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseWebCallback {

    protected String noticeWebCallBack(String result) {
        WebCallBackResultEvent webCallBackResultEvent = new WebCallBackResultEvent();
        webCallBackResultEvent.setResult(result);
        EventBus.getDefault().post(webCallBackResultEvent);
        return result;
    }
    protected void noticeWebCallBack(String callBackFn, String result) {

        WebCallBackResultEvent webCallBackResultEvent = new WebCallBackResultEvent();
        webCallBackResultEvent.setCallback(callBackFn);
        webCallBackResultEvent.setResult(result);
        EventBus.getDefault().post(webCallBackResultEvent);

    }
    protected void noticeWebCallBack(String callBackFn, String result, WebCallBackResultEvent.ResultType resultType) {

        WebCallBackResultEvent webCallBackResultEvent = new WebCallBackResultEvent();
        webCallBackResultEvent.setCallback(callBackFn);
        webCallBackResultEvent.setResult(result);
        webCallBackResultEvent.setResultType(resultType);
        EventBus.getDefault().post(webCallBackResultEvent);

    }


    public abstract String getMountPoint();
}
