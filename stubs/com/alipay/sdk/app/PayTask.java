// Stand-in for the Alipay SDK (billing), not served by any registry; see README.
// It never pays: every payment answers the unpaid result code.
package com.alipay.sdk.app;

import android.app.Activity;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {

    /** Alipay's "order payment failed" result code. */
    public static final String RESULT_UNPAID = "4000";

    public PayTask(Activity activity) {
    }

    /** The order behind an alipays:// URL; empty for any other URL. */
    public String fetchOrderInfoFromH5PayUrl(String url) {
        return url != null && url.startsWith("alipays:") ? url : "";
    }

    public H5PayResultModel h5Pay(String orderInfo, boolean showLoading) {
        return new H5PayResultModel(RESULT_UNPAID);
    }
}
