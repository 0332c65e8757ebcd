/*
 * Encrypts and decrypts with XXTEA over 32-bit little-endian words, with Base64 string wrappers.
 * Encryption packs the data into words plus one trailing word holding the byte length, runs the
 * rounds with a 16-byte key and unpacks every word. Decryption reverses the rounds and uses that
 * trailing length to trim the output, returning null when it is out of range.
 */
package org.selvarel;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

public final class XxteaCipher
{
    // XXTEA mixing function
    private static int mix(int sum, int y, int z, int p, int e, int[] k)
    {
        return ((sum ^ y) + (k[(p & 3) ^ e] ^ z)) ^ (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)));
    }

    public static final byte[] encrypt(String str, String key)
    {
        try
        {
            // Every Java platform must support UTF-8, so the null fallback below is not reached in
            // practice.
            return encrypt(str.getBytes("UTF-8"), key.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException ex)
        {
        }
        return null;
    }

    // Truncates or zero-pads the key to 16 bytes
    private static byte[] padKey(byte[] key)
    {
        // A 16-byte key is returned as is. Longer keys lose the bytes past 16, and shorter ones
        // get zero bytes appended.
        if (key.length == 16)
        {
            return key;
        }
        byte[] keyCp = new byte[16];
        System.arraycopy(key, 0, keyCp, 0, key.length < 16 ? key.length : 16);
        return keyCp;
    }

    public static final byte[] decrypt(byte[] str, String key)
    {
        try
        {
            return decrypt(str, key.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException ex)
        {
        }
        return null;
    }

    public static final byte[] encrypt(byte[] data, byte[] key)
    {
        if (data.length == 0)
        {
            return data;
        }
        return intsToBytes(encryptBlocks(bytesToInts(data, true), bytesToInts(padKey(key), false)), false);
    }

    // When includeLength is set, the last word holds the original byte length
    private static byte[] intsToBytes(int[] v, boolean includeLength)
    {
        // Example: three words give 12 bytes. With a length word the limit drops to 8, and a
        // stored length of 5 passes the 5..8 check, yielding 5 bytes.
        int len = v.length << 2;
        int n;
        if (includeLength)
        {
            n = v[(v.length - 1)];
            len -= 4;
            if ((n < len - 3) || (n > len))
            {
                return null;
            }
            len = n;
        }
        else
        {
            n = len;
        }
        byte[] bytes = new byte[len];
        for (int i = 0; i < n; i++)
        {
            // Byte i comes from word i/4, shifted right by 8 times (i mod 4), so the lowest byte
            // of each word comes first.
            bytes[i] = ((byte) (v[(i >>> 2)] >>> ((i & 0x3) << 3)));
        }
        return bytes;
    }

    private static int[] bytesToInts(byte[] data, boolean padLength)
    {
        // The word count rounds up: 5 bytes need 2 words, plus a third holding 5 when padLength is
        // set.
        int len = (data.length & 0x3) == 0 ? data.length >>> 2 : (data.length >>> 2) + 1;

        int[] v;
        if (padLength)
        {
            v = new int[len + 1];
            v[len] = data.length;
        }
        else
        {
            v = new int[len];
        }
        len = data.length;
        for (int i = 0; i < len; i++)
        {
            // Example: byte 5 is ORed into word 1 at bit 8. Words start at zero, so unfilled high
            // bytes stay zero.
            v[(i >>> 2)] |= ((data[i] & 0xFF) << ((i & 0x3) << 3));
        }
        return v;
    }

    private static int[] encryptBlocks(int[] v, int[] k)
    {
        int n = v.length - 1;
        // A single word is returned unchanged. Encrypting non-empty data never reaches this, since
        // the length word makes at least two words.
        if (n < 1)
        {
            return v;
        }
        // More words mean fewer rounds: 3 words give 52/3+6 = 23 rounds, and 2 words give 32.
        int rounds = 52 / (n + 1) + 6;
        int sum = 0;
        int z = v[n];
        while (rounds-- > 0)
        {
            sum += -1640531527;
            // Bits 2 and 3 of sum, together with the word index, choose which of the four key
            // words mix uses.
            int e = sum >>> 2 & 0x3;
            int p = 0;
            while (p < n)
            {
                int y = v[(p + 1)];
                v[p] += mix(sum, y, z, p, e, k);
                z = v[p];
                p++;
            }
            // The last word wraps around and mixes with word 0 as its neighbour.
            int y = v[0];
            v[n] += mix(sum, y, z, p, e, k);
            z = v[n];
        }
        return v;
    }

    public static final byte[] decrypt(byte[] str, byte[] k)
    {
        if (str.length == 0)
        {
            return str;
        }
        return intsToBytes(decryptBlocks(bytesToInts(str, false), bytesToInts(padKey(k), false)), true);
    }

    private static int[] decryptBlocks(int[] v, int[] k)
    {
        int n = v.length - 1;
        if (n < 1)
        {
            return v;
        }
        // e first holds the round count, so sum starts at the value encryption ended with, since
        // overflow wraps the same way. The loop runs once per round until sum is back at zero.
        int e = 52 / (n + 1) + 6;
        int sum = -1640531527 * e;
        int y = v[0];
        while (sum != 0)
        {
            e = sum >>> 2 & 0x3;
            int p = n;
            while (p > 0)
            {
                int z = v[(p - 1)];
                v[p] -= mix(sum, y, z, p, e, k);
                y = v[p];
                p--;
            }
            int z = v[n];
            v[0] -= mix(sum, y, z, p, e, k);
            y = v[0];
            sum -= -1640531527;
        }
        return v;
    }

    public static final String encryptToString(String s, String key)
    {
        byte[] bytes = encrypt(s, key);
        if (bytes == null)
        {
            return null;
        }
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static final String decryptToString(String s, String key)
    {
        try
        {
            // Invalid Base64 makes the decoder throw IllegalArgumentException, which is not caught
            // here.
            byte[] bytes = decrypt(Base64.getDecoder().decode(s), key);
            if (bytes == null)
            {
                return null;
            }
            return new String(bytes, "UTF-8");
        }
        catch (UnsupportedEncodingException ex)
        {
        }
        return null;
    }
}
