package com.dorvizo.casamiel.net.netModel;

/**
 * Holds an access token parsed from its JSON fields; the caller stamps the time of receipt with
 * setLastTime so isExpire can judge age.
 */
public class OpenTokenBean {

    private String access_token;
    private String token_type;
    private long expires_in;
    private long lastTime;

    public String getAccess_token() {
        return access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    /**
     * expires_in is in seconds and lastTime in milliseconds: with lastTime 1,000,000 and
     * expires_in 7200 the token expires after 8,200,000 ms; an unset lastTime of 0 makes it count
     * from the epoch.
     */
    public boolean isExpire() {
        return System.currentTimeMillis() > lastTime + expires_in * 1000;
    }
}
