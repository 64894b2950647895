/*
 * Wraps a JSON reply as a status code, a message and a generic payload that Gson reads from the
 * "content" key; isOk treats only code 0 as success.
 */
package com.dorvizo.casamiel.net.netModel;

import com.google.gson.annotations.SerializedName;

public class CommonApiResult<T> {

    private int code;
    private String msg;
    @SerializedName("content")
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isOk() {
        return code == 0;
    }
}
