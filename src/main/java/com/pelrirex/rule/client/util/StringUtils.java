/*
 * Reports a string as blank when it is null, empty, or only whitespace once trimmed.
 */
package com.pelrirex.rule.client.util;

import com.google.common.base.Strings;

/**
 * @Description 字符串处理工具类
 */
public class StringUtils {

    public static boolean isBlank(String str){
        return Strings.nullToEmpty(str).trim().isEmpty();
    }
}
