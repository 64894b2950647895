/*
 * Enum singleton that holds one shared SocialHelper, created when the enum is first initialized.
 */
package com.dorvizo.casamiel.utils;

import com.dorvizo.casamiel.socialHelper.SocialHelper;

/**
 * 类描述：分享帮助类单例
 */
public enum SocialUtil {
    INSTANCE;

    public final SocialHelper socialHelper = new SocialHelper();
}
