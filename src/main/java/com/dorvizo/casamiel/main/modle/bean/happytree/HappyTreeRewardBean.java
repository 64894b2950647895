/*
 * Getter-only serializable reward record with an int id and a creation time kept as an unparsed
 * string.
 */
package com.dorvizo.casamiel.main.modle.bean.happytree;

import java.io.Serializable;

public class HappyTreeRewardBean implements Serializable {
    private int rewardId;
    private String createTime;

    public int getRewardId() {
        return rewardId;
    }

    public String getCreateTime() {
        return createTime;
    }
}
