/*
 * Builds a fixed request body once, at construction, by URL-encoding the map through
 * HttpUtils.format and handing the bytes to ByteArrayEntity.
 */
package com.xxx.sdk.core.http.entity;

import com.xxx.sdk.core.http.utils.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * application/x-www-form-urlencoded 表单请求体，参数按UTF-8做URL编码(内容全是ASCII)
 */
public class UrlEncodedFormEntity extends ByteArrayEntity {

    public UrlEncodedFormEntity(Map<String, String> params) throws UnsupportedEncodingException {
        super(toBytes(params));
    }

    private static byte[] toBytes(Map<String, String> params)
            throws UnsupportedEncodingException {
        String body = HttpUtils.format(params, "UTF-8");
        // format returns null when no pair survives, so a null, empty or all-null map gives a
        // zero-length body instead of a NullPointerException.
        return body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
    }
}
