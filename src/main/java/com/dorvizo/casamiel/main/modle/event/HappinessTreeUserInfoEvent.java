/*
 * Holds no data; the class type alone carries the message.
 */
package com.dorvizo.casamiel.main.modle.event;

import java.io.Serializable;

public class HappinessTreeUserInfoEvent implements Serializable{
    //不同页面刷新用户信息接口
    public HappinessTreeUserInfoEvent() {

    }
}
