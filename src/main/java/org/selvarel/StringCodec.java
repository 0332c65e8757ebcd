package org.selvarel;

import java.util.Base64;

/**
 * Text form of XxteaCipher's bytes: standard Base64 with padding (pure JDK).
 */
public final class StringCodec
{
    private StringCodec()
    {
    }

    public static String encode(byte[] bytes)
    {
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] decode(String s)
    {
        return Base64.getDecoder().decode(s);
    }
}
