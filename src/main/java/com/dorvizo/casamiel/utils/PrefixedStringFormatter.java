/*
 * Adds a space and FormatConstants.PREFIX in front of each non-empty result from
 * StringArrayFormatter.
 */
package com.dorvizo.casamiel.utils;

import unnamed.FormatConstants;
import unnamed.StringArrayFormatter;

/**
 * 带前缀的格式化输出类
 */
public class PrefixedStringFormatter extends StringArrayFormatter {

    @Override
    public String format(String[] paramArrayOfString) {
        String res = super.format(paramArrayOfString);
        // An empty result is returned unchanged, with no prefix.
        return res.length() > 0 ? " " + FormatConstants.PREFIX + res : res;
    }
}
