/*
 * Round-trips text through a byte-wise XOR with a 32-bit key plus Base64. L1Encrypt goes from text
 * to Base64, and L1Decrypt goes back to the raw bytes. Both share xor, because applying it twice
 * with one key restores the input.
 */
package com.talvetra.gamesdk.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * The encoding of the SDK's host-list cache file (RefereeService writes it and reads it back):
 * the UTF-8 bytes XOR-ed with the key's four bytes in turn, then Base64.
 */
public class Utils {

    public static String L1Encrypt(String text, int key) {
        try {
            return Base64.encodeToString(xor(text.getBytes("UTF-8"), key), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The UTF-8 bytes of the text that L1Encrypt encoded with the same key.
     */
    public static byte[] L1Decrypt(String text, int key) {
        return xor(Base64.decode(text, Base64.NO_WRAP), key);
    }

    private static byte[] xor(byte[] data, int key) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // Byte i uses key byte i % 4, counting from the lowest. Key 0x01020304 XORs bytes 0 to
            // 3 with 0x04, 0x03, 0x02 and 0x01, then repeats.
            result[i] = (byte) (data[i] ^ (key >>> (8 * (i % 4))));
        }
        return result;
    }
}
