// Stand-in for the WeChat SDK (sign-in and billing), not served by any registry; see README.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /** Hands the request to the WeChat app; false when it is absent. */
    boolean sendReq(BaseReq req);

    /** Reads WeChat's reply from the intent that started the entry activity. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
