/*
 * Getter-only serializable model of a user's lever, oLever, nick name and status; the ints default
 * to 0 and the name to null.
 */
package com.dorvizo.casamiel.main.modle.bean.happytree;

import java.io.Serializable;

public class HappyTreeUserInfoBean implements Serializable {
    private int lever;
    private int oLever;
    private String nickName;
    private int status;

    public int getLever() {
        return lever;
    }

    public int getOLever() {
        return oLever;
    }

    public String getNickName() {
        return nickName;
    }

    public int getStatus() {
        return status;
    }
}
