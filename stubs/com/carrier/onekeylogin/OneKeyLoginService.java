// Stand-in for the carrier's one-key login service (sign-in), not served by any registry; see README.
// It hands out a one-time token when the SIM's carrier is known, and an error otherwise.
package com.carrier.onekeylogin;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class OneKeyLoginService {

    public interface TokenListener {
        void onToken(String token);

        void onError(String errMsg);
    }

    public static void getToken(Context context, TokenListener listener) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (TextUtils.isEmpty(tm.getSimOperator())) {
            listener.onError("无法识别运营商");
        } else {
            listener.onToken(UUID.randomUUID().toString());
        }
    }
}
