/*
 * Request encryption takes its XXTEA key from the caller's time string: the first 16 hex
 * characters of the SHA-256 digest of its UTF-8 bytes. toHex is package-private so GUtils can
 * reuse it for MD5 output.
 */
package com.xxx.sdk.core.utils;

import org.selvarel.XxteaCipher;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求加密
 */
public class EncryptUtils {

    /**
     * 用 sha(time) 的前16位作为密钥，XXTEA加密json
     */
    public static String encryptRequest(String json, String time) {
        return XxteaCipher.encryptToString(json, sha(time).substring(0, 16));
    }

    /**
     * UTF-8字节的SHA-256，小写十六进制
     */
    public static String sha(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return toHex(md.digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte becomes two lowercase hex digits, high nibble first. Masking with 0xf
            // handles negative bytes, so (byte)0xAB gives "ab".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
