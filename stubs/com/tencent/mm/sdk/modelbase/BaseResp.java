// Stand-in for the WeChat SDK (sign-in and billing), not served by any registry; see README.
// A reply is read from these extras: type (1 auth, 2 share, 5 pay), error code and string, transaction, openId.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    public static final String KEY_TYPE = "resp_type";

    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    public abstract int getType();

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("resp_err_code");
        errStr = bundle.getString("resp_err_str");
        transaction = bundle.getString("resp_transaction");
        openId = bundle.getString("resp_open_id");
    }
}
