// Replacement for the one helper used from the QQ open SDK, not served by any registry; see README.
package com.tencent.open.utils;

public class Util {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
