/*
 * Maps a login response with Gson: the JSON keys "member" and "data" fill memberInfo and uToken,
 * while id and isReg come from keys matching their field names.
 */
package com.dorvizo.casamiel.main.modle.bean.my;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WXLoginBean implements Serializable {

    private int id;
    private boolean isReg;
    @SerializedName("member")
    private MemberInfoBean memberInfo;
    @SerializedName("data")
    private UTokenBean uToken;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The getter is named isIsReg, keeping the field's "is" prefix twice, and it returns false
     * until set.
     */
    public boolean isIsReg() {
        return isReg;
    }

    public void setIsReg(boolean isReg) {
        this.isReg = isReg;
    }

    public UTokenBean getUToken() {
        return uToken;
    }

    public void setUToken(UTokenBean uToken) {
        this.uToken = uToken;
    }

    public MemberInfoBean getMemberInfo() {
        return memberInfo;
    }

    public void setMemberInfo(MemberInfoBean memberInfo) {
        this.memberInfo = memberInfo;
    }
}
