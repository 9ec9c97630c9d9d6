/*
 * An immutable code and message pair. toString prints both, for example PayResult{code=0,
 * msg='ok'}.
 */
package com.eltator.twsdk.bean;

/**
 * 支付结果：code 为微信返回的 errCode（0 为成功）或 ErrorCode 中的错误码
 */
public class PayResult {

    private int code;
    private String msg;

    public PayResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "PayResult{code=" + code + ", msg='" + msg + "'}";
    }
}
