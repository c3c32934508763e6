// Stand-in for the WeChat SDK (sign-in and billing), not served by any registry; see README.
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Unlike WeChat's PayReq, there is no checkArgs here, so empty or missing fields are sent
 * unchecked.
 */
public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString("pay_app_id", appId);
        bundle.putString("pay_partner_id", partnerId);
        bundle.putString("pay_prepay_id", prepayId);
        bundle.putString("pay_package", packageValue);
        bundle.putString("pay_nonce_str", nonceStr);
        bundle.putString("pay_time_stamp", timeStamp);
        bundle.putString("pay_sign", sign);
    }
}
