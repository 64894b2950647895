/*
 * Serializable model of a posted sign-in entry with text, images, author and star data. Only
 * isStar and starTimes have setters, so a caller can update those two locally while everything
 * else stays read-only.
 */
package com.dorvizo.casamiel.main.modle.bean.happytree;

import java.io.Serializable;
import java.util.List;

public class SignInContentBean implements Serializable {
    private int contentId;
    private String content;
    private List<String> imageList;
    private String createTime;
    private String nickName;
    /**
     * An int flag, not a boolean, set independently of starTimes; changing one does not update the
     * other.
     */
    private int isStar;
    private int starTimes;
    private boolean creater;
    private boolean like;

    public int getContentId() {
        return contentId;
    }

    public String getContent() {
        return content;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getNickName() {
        return nickName;
    }

    public int getIsStar() {
        return isStar;
    }

    public void setIsStar(int isStar) {
        this.isStar = isStar;
    }

    public int getStarTimes() {
        return starTimes;
    }

    public void setStarTimes(int starTimes) {
        this.starTimes = starTimes;
    }

    public boolean isCreater() {
        return creater;
    }

    public boolean isLike() {
        return like;
    }
}
