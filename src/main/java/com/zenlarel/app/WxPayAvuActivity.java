/*
 * Opens a screen that shows the pay layout and passes the payUrl extra from its launching Intent
 * to a PayHolder. startSelf builds that Intent from any Context.
 */
package com.zenlarel.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenlarel.app.vm.PayHolder;

/**
 * H5 支付页
 */
public class WxPayAvuActivity extends Activity {

    public static void startSelf(Context context, String payUrl) {
        Intent intent = new Intent(context, WxPayAvuActivity.class);
        intent.putExtra("payUrl", payUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_pay_avu);
        new PayHolder(this).onPay(getIntent().getStringExtra("payUrl"));
    }
}
