// Stand-in for ApiException (com.zhouyou.http.exception, RxEasyHttp 2.x): only what this app calls.
package com.zhouyou.http.exception;

import java.io.IOException;

public class ApiException extends Exception {

    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Only IOException gets its own code here; RxEasyHttp's handleException also tells HTTP,
     * parse, SSL and timeout errors apart.
     */
    public static ApiException handleException(Throwable e) {
        if (e instanceof ApiException)
            return (ApiException) e;
        String msg = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
        return new ApiException(e instanceof IOException ? 1002 : 1000, msg);
    }
}
