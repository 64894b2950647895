/*
 * Getter-only serializable member profile with mobile, nick, true name, sex, birthday and email,
 * all strings. Sex and birthday are kept as raw text and are neither validated nor parsed here.
 */
package com.dorvizo.casamiel.main.modle.bean.my;

import java.io.Serializable;

public class MemberInfoBean implements Serializable {
    private String mobile;
    private String nick;
    private String trueName;
    private String sex;
    private String birthday;
    private String email;

    public String getMobile() {
        return mobile;
    }

    public String getNick() {
        return nick;
    }

    public String getTrueName() {
        return trueName;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getEmail() {
        return email;
    }
}
