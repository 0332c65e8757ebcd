/*
 * Checks that EncryptUtils.encryptRequest turns a login JSON body into different text, which
 * XxteaCipher decrypts back only with the first 16 characters of EncryptUtils.sha of the same time
 * string.
 */
package com.xxx.sdk.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.selvarel.XxteaCipher;

public class EncryptUtilsTest {

    @Test
    public void tokenLoginBodyDecryptsBackWithTheTimeKey() {
        // The é in the token checks that non-ASCII text survives the round trip.
        String json = "{\"uid\":\"42\",\"accessToken\":\"tok-é\",\"gameAppId\":\"1001\",\"time\":\"1700000000000\"}";
        String time = "1700000000000";
        String data = EncryptUtils.encryptRequest(json, time);
        assertNotEquals(json, data);
        assertEquals(json, XxteaCipher.decryptToString(data, EncryptUtils.sha(time).substring(0, 16)));
        // another time gives another key
        assertNotEquals(json, XxteaCipher.decryptToString(data, EncryptUtils.sha("1700000000001").substring(0, 16)));
    }
}
