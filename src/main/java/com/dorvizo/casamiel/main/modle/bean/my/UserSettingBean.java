/*
 * Serializable title and content pair, set by the constructor and changeable afterwards through
 * setters.
 */
package com.dorvizo.casamiel.main.modle.bean.my;

import java.io.Serializable;

public class UserSettingBean implements Serializable {
    private String title;
    private String content;

    public UserSettingBean(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
