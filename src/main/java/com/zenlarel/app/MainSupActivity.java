/*
 * Hosts two web views and connects them for Alipay payments, and also reports app activation once
 * the phone-state permission is granted. Page script calls aliPay with a pay URL and a callback
 * name. The URL is loaded into mWebView2, whose client turns Alipay H5 pay URLs into a native
 * payment on a worker thread. The result code is then passed to the named function in mWebView.
 * initView must run before settingWebView2 or aliPay, because both use the views it looks up. From
 * onStart, a granted READ_PHONE_STATE result triggers jihuoApp, which sends device identifiers and
 * channel values to the stats URL.
 */
package com.zenlarel.app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zenlarel.app.utils.Appconfig;
import com.zenlarel.app.utils.LTOKNet;
import com.zenlarel.app.utils.OkHttpClientManager;
import com.zenlarel.app.widget.ProgressWebView;

import java.text.ParseException;
import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * 基础封装
 */
public class MainSupActivity extends MainSSupActivity {
    private static String TAG = "MainSupActivity";
    protected ProgressWebView mWebView;
    protected WebView mWebView2;
 // 手机信息权限,当然还要在AndroidManifest.xml里申明这些权限
    private static String[] PERMISSIONS_PHONE_STATE = {
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Passed with the request, but onRequestPermissionsResult never checks it and matches on the
     * permission name instead.
     */
    private static int REQUEST_PERMISSION_CODE = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * @方法说明：初始化界面控件
     */
    protected void initView() {
        mWebView = findViewById(R.id.webview);
        mWebView2=findViewById(R.id.webview2);

    }

    /**
     * 支付宝支付
     */
    protected void settingWebView2() {
        mWebView2.getSettings().setJavaScriptEnabled(true);//支持与js交互
        // The cache constant is read through mWebView.getSettings(), so mWebView must already be
        // set here.
        mWebView2.getSettings().setCacheMode(mWebView.getSettings().LOAD_CACHE_ELSE_NETWORK);//设置缓存
        mWebView2.getSettings().setBuiltInZoomControls(true);//允许摇放
        mWebView2.getSettings().setUseWideViewPort(true);
        mWebView2.getSettings().setDomStorageEnabled(true);
        mWebView2.setHorizontalScrollBarEnabled(false);
        mWebView2.setVerticalScrollBarEnabled(false);
        mWebView2.getSettings().setAppCacheEnabled(true);

        mWebView2.getSettings().setSupportZoom(false);
        mWebView2.getSettings().setLoadWithOverviewMode(true);
        mWebView2.setHorizontalScrollbarOverlay(true);//滚动条覆盖在内容上

        mWebView2.setWebViewClient(new WebViewClient(){


            @Override
            public boolean shouldOverrideUrlLoading(final WebView view,String url) {
                Log.e("lake","mWebView2 url\n"+ url);

                final PayTask task = new PayTask(MainSupActivity.this);
                // A non-empty result means the URL is an Alipay H5 payment. An empty one sends the
                // URL back into this view as an ordinary page.
                final String orderInfo = task.fetchOrderInfoFromH5PayUrl(url);
              if (!TextUtils.isEmpty(orderInfo)) {
                    // h5Pay waits for the payment flow to finish, so it runs off the UI thread.
                    // Only the JS callback is posted back.
                    new Thread(new Runnable() {
                          @Override
                          public void run() {
                              final H5PayResultModel result = task.h5Pay(orderInfo,
                                      true);
                              Log.i(TAG, "返回结果：" + result.getResultCode());
                              //回调js
                              runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      // The script goes to the main page, not mWebView2. With
                                      // callback name payDone and result code 42, this loads
                                      // javascript:payDone('42').
                                      mWebView.loadUrl("javascript:"+Appconfig.FUNCTION_PAY_CALLBACK+"('"+result.getResultCode()+"')");
                                  }
                              });
                          }
                      }).start();
                } else {
                    // 非alipays://开头的url，主动加载url
                    view.loadUrl(url);
                }

                // Returning true keeps the web view from navigating by itself, so non-pay URLs
                // load only through the explicit loadUrl above.
                return true;
            }
        });

    }

    /**
     * 支付宝
     * @param url
     * @param functionPayCallback
     */
    @JavascriptInterface
    public void aliPay(final String url, String functionPayCallback) {
        // The name is kept in a shared static field, so each call replaces it and the pay callback
        // uses whichever name was set last.
        Appconfig.FUNCTION_PAY_CALLBACK=functionPayCallback;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // JavascriptInterface methods are not called on the UI thread, so the load is
                // posted to it.
                mWebView2.loadUrl(url);
            }
        });
    }

    /** 把文本写成 js 字符串字面量，供回调网页时作参数 */
    protected static String jsString(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    protected  void onStart(){
        super.onStart();
        // onStart runs each time the activity becomes visible, so the request repeats. An already
        // granted permission comes back granted, and activation is reported again.
        ActivityCompat.requestPermissions(this, PERMISSIONS_PHONE_STATE, REQUEST_PERMISSION_CODE);
    }
    /**
     * @方法说明：权限结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // An empty array means the request was interrupted, so nothing is reported.
        if (permissions.length == 0) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Bounded by both arrays, so a shorter grantResults cannot cause an out-of-range read.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {

            String permission = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                // 手机信息权限已授予：上报激活
                if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                    jihuoApp();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void jihuoApp() {
        HashMap<String,String> params=new HashMap<String, String>();
        params.put("cmd","userApp");
        params.put("oaid", AiweiyouApplication.getOaid());
        params.put("imei",AiweiyouApplication.getImei());
        params.put("installId",AiweiyouApplication.getInstallID());
        params.put("subchid",AiweiyouApplication.getCpsChannel());
        // channelJson must be a flat JSON object of strings. Its keys are added last, so they
        // replace same-named entries such as cmd or imei.
        if(!TextUtils.isEmpty(AiweiyouApplication.channelJson)){
            params.putAll(JSON.parseObject(AiweiyouApplication.channelJson, new TypeReference<HashMap<String,String>>() {}));
        }
        // Both callbacks are empty, so success and failure of the report are ignored.
        LTOKNet.get(Appconfig.STAT_URL, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) throws ParseException {
            }
        });
    }
}
