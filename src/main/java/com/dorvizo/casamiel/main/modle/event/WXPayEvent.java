/*
 * Pairs an int type, limited by the WXType annotation, with the SDK's BaseResp response. Both are
 * set by the two-argument constructor or by the setters.
 */
package com.dorvizo.casamiel.main.modle.event;

import com.dorvizo.casamiel.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.io.Serializable;

public class WXPayEvent implements Serializable {

    @WXPayEntryActivity.WXType
    private int type;

    /**
     * Java serialization of this event works only if the resp object is serializable or null.
     */
    private BaseResp resp;

    public WXPayEvent() {
    }

    public WXPayEvent(@WXPayEntryActivity.WXType int type, BaseResp resp) {
        this.type = type;
        this.resp = resp;
    }

    @WXPayEntryActivity.WXType
    public int getType() {
        return type;
    }

    public void setType(@WXPayEntryActivity.WXType int type) {
        this.type = type;
    }

    public BaseResp getResp() {
        return resp;
    }

    public void setResp(BaseResp resp) {
        this.resp = resp;
    }
}
