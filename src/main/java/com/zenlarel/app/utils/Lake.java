/*
 * Writes an error-level log line under the tag lake.
 */
package com.zenlarel.app.utils;

import android.util.Log;

public class Lake {

    public static void e(String msg) {
        Log.e("lake", msg);
    }
}
