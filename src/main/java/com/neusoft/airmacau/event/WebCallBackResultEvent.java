package com.neusoft.airmacau.event;

import com.neusoft.airmacau.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A result for the page: window.nativeCallBack(result) without a callback name, otherwise
 * window.callback(result), quoted as text for String results and passed as is for Object ones.
 */
public class WebCallBackResultEvent {

    public enum ResultType {
        String,
        Object
    }

    private String callback;
    private String result;
    private ResultType resultType = ResultType.String;

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Stores {"code":code,"data":data}, the shape of the bridges' other answers.
     */
    public void setResult(String code, String data) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("code", Integer.valueOf(code));
        resultMap.put("data", data);
        this.result = JsonUtil.toJson(resultMap);
    }

    public ResultType getResultType() {
        return resultType;
    }

    public void setResultType(ResultType resultType) {
        this.resultType = resultType;
    }
}
