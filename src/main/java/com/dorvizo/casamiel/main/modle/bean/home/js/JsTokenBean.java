/*
 * Holds two token strings, openToken and uToken, as plain get/set pairs.
 */
package com.dorvizo.casamiel.main.modle.bean.home.js;

import java.io.Serializable;

public class JsTokenBean implements Serializable {
    private String openToken;
    private String uToken;

    /**
     * Starts both fields as "", so the getters give empty strings rather than null until a setter
     * stores something else.
     */
    public JsTokenBean(){
        this.openToken = "";
        this.uToken = "";
    }

    public String getOpenToken() {
        return openToken;
    }

    public void setOpenToken(String openToken) {
        this.openToken = openToken;
    }

    public String getuToken() {
        return uToken;
    }

    public void setuToken(String uToken) {
        this.uToken = uToken;
    }
}
