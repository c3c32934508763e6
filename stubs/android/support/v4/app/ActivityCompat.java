// Replacement for the support library's ActivityCompat: the served support-v4 (r7) lacks requestPermissions; see README.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    /**
     * Unlike the support library's version, this does not check the API level, and
     * Activity.requestPermissions needs API 23.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
