/*
 * Treats both null and zero-length character sequences as empty.
 */
package com.garrilix.chinarailway.momobiz;

public class StringUtils {
    public static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0) {
            return true;
        } else {
            return false;
        }
    }
}
