package com.pelrirex.rule.client.util;

import com.google.common.io.BaseEncoding;
import lombok.SneakyThrows;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * @Description MD5摘要工具类
 */
public class MD5Util {

    /**
     * The lower-case hex MD5 of the text's UTF-8 bytes.
     */
    @SneakyThrows
    public static String crypt(String text) {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return BaseEncoding.base16().lowerCase().encode(digest);
    }
}
