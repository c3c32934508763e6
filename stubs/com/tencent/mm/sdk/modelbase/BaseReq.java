// Stand-in for the WeChat SDK (sign-in and billing), not served by any registry; see README.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {

    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("req_type", getType());
        bundle.putString("req_transaction", transaction);
    }
}
