package com.xxx.sdk.core.http.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * HTTP请求实体(请求体)
 */
public interface IHttpEntity {

    /**
     * 请求体内容
     */
    InputStream getContent();

    /**
     * Content-Type请求头的值
     */
    String getContentType();

    /**
     * 把请求体写入输出流
     */
    void writeTo(OutputStream outstream) throws IOException;
}
