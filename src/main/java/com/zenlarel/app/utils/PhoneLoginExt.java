/*
 * Runs carrier one-key login for an Activity. startLogin first checks that the SIM is ready and
 * mobile data is on, then asks OneKeyLoginService for a token. Every outcome goes to the delegate,
 * so setDelegate must be called before startLogin.
 */
package com.zenlarel.app.utils;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.carrier.onekeylogin.OneKeyLoginService;

/**
 * 运营商一键登录
 */
public class PhoneLoginExt {

    public interface PhoneLoginExtDelegate {
        void onPhoneLoginExtSuccess(String token);

        void onPhoneLoginExtFail(String errMsg);
    }

    private final Activity activity;
    private PhoneLoginExtDelegate delegate;

    public PhoneLoginExt(Activity activity) {
        this.activity = activity;
    }

    public void setDelegate(PhoneLoginExtDelegate delegate) {
        this.delegate = delegate;
    }

    /** SIM 卡就绪且移动数据已打开 */
    public boolean checkEnvAvailable() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY && tm.isDataEnabled();
    }

    public void startLogin() {
        if (!checkEnvAvailable()) {
            // This failure is reported synchronously, before any token request starts.
            delegate.onPhoneLoginExtFail("请插入SIM卡并打开移动数据");
            return;
        }
        // The listener forwards the token or the error text unchanged to the delegate.
        OneKeyLoginService.getToken(activity, new OneKeyLoginService.TokenListener() {
            @Override
            public void onToken(String token) {
                delegate.onPhoneLoginExtSuccess(token);
            }

            @Override
            public void onError(String errMsg) {
                delegate.onPhoneLoginExtFail(errMsg);
            }
        });
    }
}
