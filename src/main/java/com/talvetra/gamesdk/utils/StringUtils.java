/*
 * String checks, cleaning, MD5 hashing and joining for the SDK. The only state is the ticket:
 * getStricket builds it with md5 on the first call and then returns the same value for the rest of
 * the process.
 */
package com.talvetra.gamesdk.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.UUID;

/**
 * SDK string helpers. The game's own momobiz.StringUtils has only isEmpty.
 */
public class StringUtils {

    /**
     * Null until the first getStricket call, and read and written only inside that synchronized
     * method.
     */
    private static String stricket;

    /**
     * True for null or zero length; whitespace-only text counts as non-empty.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * True for null, zero length or whitespace only.
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNullOrEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * True when str holds searchStr; false when either is null.
     */
    public static boolean contains(String str, String searchStr) {
        if (str == null || searchStr == null) {
            return false;
        }
        return str.contains(searchStr);
    }

    /**
     * Keeps letters, digits and Chinese characters only, dropping emoji, symbols and spaces that
     * the small name views cannot show. Null stays null.
     */
    public static String getCommonString(String str) {
        if (str == null) {
            return null;
        }
        // Besides the ideograph range, only ASCII letters and digits are kept, so accented letters
        // go too: "Hi, é 你好!" becomes "Hi你好".
        return str.replaceAll("[^a-zA-Z0-9\\u4e00-\\u9fa5]", "");
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, or null for null input.
     */
    public static String md5(String str) {
        if (str == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as
                // "ff"; the 16 digest bytes give 32 hex characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The ticket sent by calls made without a token. It is made once per process, so every such
     * call of one run carries the same ticket.
     */
    public static synchronized String getStricket() {
        if (stricket == null) {
            // A random UUID joined with the clock gives text unique to this run, which is then
            // hashed to a fixed 32-character form.
            stricket = md5(UUID.randomUUID().toString() + System.currentTimeMillis());
        }
        return stricket;
    }

    public static String join(Object[] array, String separator) {
        if (array == null) {
            return null;
        }
        // An empty array gives end -1, so the loop never runs and the result is the empty string.
        return join(array, separator, null, 0, array.length - 1);
    }

    /**
     * Joins array[start..end] (both inclusive) with separator. A null element is written as
     * nullText, or left out when nullText is null.
     */
    public static String join(Object[] array, String separator, String nullText, int start, int end) {
        if (array == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // start and end must lie inside the array or indexing throws, and start above end yields
        // "". A separator goes before every element after the first, even a left-out null, so
        // {"a", null, "b"} with "," and a null nullText gives "a,,b".
        for (int i = start; i <= end; i++) {
            if (i > start) {
                sb.append(separator);
            }
            if (array[i] != null) {
                sb.append(array[i]);
            } else if (nullText != null) {
                sb.append(nullText);
            }
        }
        return sb.toString();
    }
}
