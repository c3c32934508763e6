/*
 * Hosts a WebView page opened with a given URL and bridges it to native login, payment, sharing
 * and cache features. startSelf passes the URL as an intent extra. onCreate registers receivers
 * for WeChat login, pay and share results, registers with WeChat, and then initView configures the
 * WebView and loads the URL with a channel query appended. Through the "android" JavaScript
 * interface the page stores callback function names and share settings in Appconfig statics.
 * Receivers and share listeners later read those names and call back into the page with
 * loadUrl("javascript:..."), and the type field ties the WeChat share target chosen on the board
 * to the later share broadcast.
 */
package com.zenlarel.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.zenlarel.app.utils.Appconfig;
import com.zenlarel.app.utils.PhoneLoginExt;
import com.zenlarel.app.utils.SharedPreferencesUtils;
import com.zenlarel.app.widget.DownLoadPlugDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainWebActivity extends MainSupActivity {

    private static String TAG = "MainWebActivity";
    /**
     * Share platforms shown on the share board, rebuilt by setShare. It stays null until the page
     * calls setShare, and the share button's click listener reads it at click time rather than
     * when initShare runs.
     */
    SHARE_MEDIA[] displaylist;

    /**
     * An empty or null URL only shows a toast and starts nothing; otherwise the URL travels as the
     * "firstUrl" extra that settingWebView reads.
     */
    public static void startSelf(Context ctx, String url) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(ctx, "url为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(ctx, MainWebActivity.class);
        intent.putExtra("firstUrl", url);
        ctx.startActivity(intent);
    }


    /**
     * Start URL including the channel query. Its host is the in-site host that
     * shouldOverrideUrlLoading compares every link against, and it is empty until settingWebView
     * runs.
     */
    private String firstUrl = "";
    private IWXAPI api;
    private WechatPayReceiver wechatPayReceiver;
    private WechatAuthReceiver wechatAuthReceiver;
    private WechatShareReceiver wechatShareReceiver;
    private String userData;
    private PhoneLoginExt phoneLoginExt;
    private Button wechat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Each receiver is registered as not exported and with Appconfig.RESULT_PERMISSION as the
        // required sender permission, so broadcasts from other apps are not delivered. onDestroy
        // unregisters all three.
        IntentFilter filter = new IntentFilter();
        filter.addAction("wechatlogin");
        wechatAuthReceiver = new WechatAuthReceiver();
        registerReceiver(wechatAuthReceiver, filter, Appconfig.RESULT_PERMISSION, null, RECEIVER_NOT_EXPORTED);

        filter = new IntentFilter();
        filter.addAction("wechatpay");
        wechatPayReceiver = new WechatPayReceiver();
        registerReceiver(wechatPayReceiver, filter, Appconfig.RESULT_PERMISSION, null, RECEIVER_NOT_EXPORTED);

        filter = new IntentFilter();
        filter.addAction("wechatshare");
        wechatShareReceiver = new WechatShareReceiver();
        registerReceiver(wechatShareReceiver, filter, Appconfig.RESULT_PERMISSION, null, RECEIVER_NOT_EXPORTED);

        // regToWx sets api, which isWechatInstall, send and wxPay depend on. It runs before
        // initView loads the page that can call those methods.
        regToWx();
        initView();


        phoneLoginExt = new PhoneLoginExt(this);
        phoneLoginExt.setDelegate(new PhoneLoginExt.PhoneLoginExtDelegate() {
            @Override
            public void onPhoneLoginExtSuccess(String msg) {
                Log.e("lake", "onPhoneLoginExtSuccess");
                mWebView.loadUrl("javascript:oneKeyLogin('" + msg + "')");
            }

            @Override
            public void onPhoneLoginExtFail(String msg) {
                Log.e("lake", "onPhoneLoginExtFail" + msg);
                mWebView.loadUrl("javascript:oneKeyLoginErr('" + msg + "')");
            }
        });
        Log.e("lake", "canQuickLogin:" + phoneLoginExt.checkEnvAvailable());
    }

    /**
     * Called from setShareContent after the Appconfig share fields are written. The UMImage
     * captures SHARE_IMAGE at that moment, and each call replaces the share button's click
     * listener; this class sets no other listener on that button.
     */
    private void initShare() {
        final UMImage image = new UMImage(this, Appconfig.SHARE_IMAGE);

        mShareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareAction shareAction = new ShareAction(MainWebActivity.this);
                shareAction.setDisplayList(displaylist).setListenerList(new UmengSnsPostListener());
                // Each chosen platform gets its own share with the shared title, text and image
                // and a platform-specific target URL from Appconfig. For the two WeChat targets,
                // type records 0 for session or 1 for timeline, so WechatShareReceiver later
                // reports the matching event name.
                shareAction.setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        if (share_media == SHARE_MEDIA.WEIXIN) {
                            type = 0;
                            new ShareAction(MainWebActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                                    .setCallback(new UmengSnsPostListener())
                                    .withTitle(Appconfig.SHARE_TITLE)
                                    .withText(Appconfig.SHARE_TEXT)
                                    .withTargetUrl(Appconfig.SHARE_WXSESSION)
                                    .withMedia(image)
                                    .share();
                        } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                            type = 1;
                            new ShareAction(MainWebActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                    .setCallback(new UmengSnsPostListener())
                                    .withTitle(Appconfig.SHARE_TITLE)
                                    .withText(Appconfig.SHARE_TEXT)
                                    .withTargetUrl(Appconfig.SHARE_WXTIMELINE)
                                    .withMedia(image)
                                    .share();
                        } else if (share_media == SHARE_MEDIA.QQ) {
                            new ShareAction(MainWebActivity.this).setPlatform(SHARE_MEDIA.QQ)
                                    .setCallback(new UmengSnsPostListener())
                                    .withTitle(Appconfig.SHARE_TITLE)
                                    .withText(Appconfig.SHARE_TEXT)
                                    .withTargetUrl(Appconfig.SHARE_QQ)
                                    .withMedia(image)
                                    .share();

                        } else if (share_media == SHARE_MEDIA.QZONE) {
                            new ShareAction(MainWebActivity.this).setPlatform(SHARE_MEDIA.QZONE)
                                    .setCallback(new UmengSnsPostListener())
                                    .withTitle(Appconfig.SHARE_TITLE)
                                    .withText(Appconfig.SHARE_TEXT)
                                    .withTargetUrl(Appconfig.SHARE_QZONE)
                                    .withMedia(image)
                                    .share();
                        }
                    }
                }).open();

            }
        });
    }

    private ImageView mShareImg;
    private ImageView mJumpImg;
    private ImageView mBackImg;
    private ImageView mRefreshImg;
    private TextView mTitle;
    private View frame_top_bar;
    private boolean hasShare;

    @Override
    protected void initView() {
        super.initView();
        mTitle = findViewById(R.id.base_topbar_center_text);
        mShareImg = findViewById(R.id.base_topbar_right_img);
        mBackImg = findViewById(R.id.base_topbar_left_img);
        mJumpImg = findViewById(R.id.base_topbar_jump_img);
        mRefreshImg = findViewById(R.id.base_topbar_refresh_img);
        frame_top_bar = findViewById(R.id.frame_top_bar);

        // Appconfig.isShowTopBar decides once, at creation, whether the whole bar with title,
        // back, jump, refresh and share controls is shown.
        if (Appconfig.isShowTopBar) {
            frame_top_bar.setVisibility(View.VISIBLE);
        } else {
            frame_top_bar.setVisibility(View.GONE);
        }
        settingWebView();
        settingWebView2();
    }

    private void settingWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves cached resources even when stale and uses the network
        // only on a cache miss.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.getSettings().setBuiltInZoomControls(true);// 原网页基础上缩放
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDomStorageEnabled(true); // 开启DOM缓存
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.getSettings().setAppCacheEnabled(true);
        // Keeps the default user agent and appends fixed tokens plus the installed version name.
        // For example, when the version can't be read it ends in "Avu/1.0 AvuSpu/108".
        String userAgent = mWebView.getSettings().getUserAgentString() + " Chid/4734 Gameid/838 Avu/" + getAppVersionName() + " AvuSpu/108";
        mWebView.getSettings().setUserAgentString(userAgent);
        mWebView.getSettings().setSupportZoom(false); // 禁止缩放
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setHorizontalScrollbarOverlay(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Log.e("lake", "mWebView url\n" + url);
                if (url.startsWith("havu:")) {
                    workSelf(url);
                    return true;
                }

                // 非 http(s) 链接和站外网页交给系统处理
                if (!url.startsWith("http:") && !url.startsWith("https:")
                        || !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(firstUrl).getHost())) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception ex) {
                        // If no app can handle the intent, the exception is logged and the link is
                        // still consumed, so nothing loads.
                        Log.e("lake", ex.getMessage());

                    }
                    return true;
                }
                return false;
            }
        });
        // Channel JSON from the application is parsed when present. An empty or malformed value
        // leaves an empty object, which is passed to Appconfig.getQuery for the suffix.
        JSONObject result = new JSONObject();
        Log.e("lake", "AiweiyouApplication.channelJson \n" + AiweiyouApplication.channelJson);

        if (!TextUtils.isEmpty(AiweiyouApplication.channelJson)) {
            try {
                result = new JSONObject(AiweiyouApplication.channelJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // firstUrl serves as both the page loaded here and the host reference for link routing.
        firstUrl = getIntent().getStringExtra("firstUrl") + Appconfig.getQuery(result);
        Log.e("lake", "firstUrl\n" + firstUrl);

        mWebView.loadUrl(firstUrl);
        // Exposes this activity to the page as window.android; only methods marked
        // @JavascriptInterface are callable from it.
        mWebView.addJavascriptInterface(MainWebActivity.this, "android");

        // The back button walks WebView history first and closes the activity only when no history
        // is left, the same rule onKeyDown applies to the hardware back key.
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });

        mJumpImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads whatever setGoToURL last stored in Appconfig.JUMP_URL.
                mWebView.loadUrl(Appconfig.JUMP_URL);
            }
        });

        mRefreshImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });
    }

    private void workSelf(String url) {
        Log.e("avu url", "url\n" + url);
        if ("havu://loginOnekey".equals(url)) {
            phoneLoginExt.startLogin();
        }

    }

    /**
     * The same app ID is used for creating the API, for registration, and as PayReq.appId in
     * wxPay.
     */
    private void regToWx() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Asks WeChat for user-info authorization. WechatAuthReceiver answers the page when a
     * "wechatlogin" broadcast arrives.
     */
    private void send() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the Umeng share API, so shares that return through
        // onActivityResult can reach UmengSnsPostListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /* 登录注册部分 window.android.getUserAccount */
    @JavascriptInterface
    public String getUserAccount() {
        String uid = (String) SharedPreferencesUtils.getParam(this, "uid", "");
        String token = (String) SharedPreferencesUtils.getParam(this, "token", "");

        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
            userData = "";
            return userData;
        }
        userData = json.toString();

        return userData;
    }

    @JavascriptInterface
    public void setUserAccount(final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String uid = jsonObject.getString("uid");
                    String token = jsonObject.getString("token");
                    SharedPreferencesUtils.setParam(MainWebActivity.this, "uid", uid);
                    SharedPreferencesUtils.setParam(MainWebActivity.this, "token", token);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void setTitle(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTitle.setText(title);
            }
        });
    }

    @JavascriptInterface
    public void setShare(final String jsonString) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    boolean wxsession = jsonObject.getBoolean("wxsession");
                    boolean wxtimeline = jsonObject.getBoolean("wxtimeline");
                    boolean qq = jsonObject.getBoolean("qq");
                    boolean qzone = jsonObject.getBoolean("qzone");
                    List<SHARE_MEDIA> shareList = new ArrayList<>();
                    if (wxsession) {
                        shareList.add(SHARE_MEDIA.WEIXIN);
                    }
                    if (wxtimeline) {
                        shareList.add(SHARE_MEDIA.WEIXIN_CIRCLE);
                    }
                    if (qq) {
                        shareList.add(SHARE_MEDIA.QQ);
                    }
                    if (qzone) {
                        shareList.add(SHARE_MEDIA.QZONE);
                    }
                    displaylist = new SHARE_MEDIA[shareList.size()];
                    for (int i = 0; i < shareList.size(); i++) {
                        displaylist[i] = shareList.get(i);
                    }
                    if (displaylist.length > 0) {
                        mShareImg.setVisibility(View.VISIBLE);
                    } else {
                        mShareImg.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @JavascriptInterface
    public void setShareContent(final String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Appconfig.SHARE_TITLE = jsonObject.getString("title");
            Appconfig.SHARE_TEXT = jsonObject.getString("text");
            Appconfig.SHARE_IMAGE = jsonObject.getString("image");
            Appconfig.SHARE_URL = jsonObject.getString("url");
            Appconfig.SHARE_WXSESSION = jsonObject.getString("wxsession");
            Appconfig.SHARE_WXTIMELINE = jsonObject.getString("wxtimeline");
            Appconfig.SHARE_QQ = jsonObject.getString("qq");
            Appconfig.SHARE_QZONE = jsonObject.getString("qzone");
            initShare();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setRefresh(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    mRefreshImg.setVisibility(View.VISIBLE);
                } else {
                    mRefreshImg.setVisibility(View.GONE);
                }
            }
        });
    }

    @JavascriptInterface
    public void setBack(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    mBackImg.setVisibility(View.VISIBLE);
                } else {
                    mBackImg.setVisibility(View.GONE);
                }
            }
        });
    }

    @JavascriptInterface
    public void clearCache() {
        clearCacheFolder(getCacheDir(), System.currentTimeMillis());
    }

    /**
     * Returns the number of files and folders deleted at any depth. A subdirectory is emptied
     * recursively before its own delete attempt, because File.delete fails on a non-empty
     * directory. Any exception, including from a null listFiles result, is caught, so the count
     * gathered so far is returned.
     */
    private int clearCacheFolder(File dir, long beforeTime) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    //递归删除目录中的子目录下
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, beforeTime);
                    }
                    //最后修改时间早于 beforeTime 的删除
                    if (child.lastModified() < beforeTime) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    @JavascriptInterface
    public void setGoToURL(String url) {
        Appconfig.JUMP_URL = url;
    }

    /**
     * False while api is null; otherwise WeChat must be installed and must report API support.
     */
    private boolean isWechatInstall() {
        return api == null ? false : (api.isWXAppInstalled() && api.isWXAppSupportAPI());
    }


    @JavascriptInterface
    public void wxAuth(String callback) {
        Appconfig.FUNCTION_WECHAT_CALLBACK = callback;
        if (isWechatInstall()) {
            Toast.makeText(MainWebActivity.this, "正在授权登录，请稍后", Toast.LENGTH_SHORT).show();
            send();
        } else {
            Toast.makeText(MainWebActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
        }
    }


    @JavascriptInterface
    public void wxPay(String data, String callback) {
        Appconfig.FUNCTION_PAY_CALLBACK = callback;
        try {
            JSONObject jsonObject = new JSONObject(data);
            PayReq req = new PayReq();
            req.appId = "YOUR_WECHAT_APP_ID";
            req.partnerId = jsonObject.getString("partnerId");
            req.prepayId = jsonObject.getString("prepayId");
            req.packageValue = jsonObject.getString("package");
            req.nonceStr = jsonObject.getString("nonceStr");
            req.timeStamp = jsonObject.getString("timeStamp");
            req.sign = jsonObject.getString("sign");
            api.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setGoTo(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    mJumpImg.setVisibility(View.VISIBLE);
                } else {
                    mJumpImg.setVisibility(View.GONE);
                }
            }
        });
    }

    @JavascriptInterface
    public void update(final String updateUrl) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(updateUrl)) {
                    DownLoadPlugDialog downLoadPlugDialog = new DownLoadPlugDialog(MainWebActivity.this, updateUrl, false);
                    downLoadPlugDialog.show();
                }
            }
        });

    }


    @JavascriptInterface
    public void shareComplete(String callback) {
        Appconfig.FUNCTION_SHARE_COMPLETE_CALLBACK = callback;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wechatAuthReceiver != null)
            unregisterReceiver(wechatAuthReceiver);
        if (wechatPayReceiver != null)
            unregisterReceiver(wechatPayReceiver);
        if (wechatShareReceiver != null)
            unregisterReceiver(wechatShareReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * After a successful share, calls the page's share-complete callback with a per-platform event
     * name: QQ gives 'onMenuShareQQ', Qzone 'onMenuShareQzone', WeChat session
     * 'onMenuShareAppMessage' and timeline 'onMenuShareTimeline'. Errors and cancels are not
     * reported to the page.
     */
    private class UmengSnsPostListener implements UMShareListener {

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            if (share_media == SHARE_MEDIA.QQ) {
                mWebView.loadUrl("javascript:" + Appconfig.FUNCTION_SHARE_COMPLETE_CALLBACK + "('onMenuShareQQ')");
            } else if (share_media == SHARE_MEDIA.QZONE) {
                mWebView.loadUrl("javascript:" + Appconfig.FUNCTION_SHARE_COMPLETE_CALLBACK + "('onMenuShareQzone')");
            } else if (share_media == SHARE_MEDIA.WEIXIN) {
                mWebView.loadUrl("javascript:" + Appconfig.FUNCTION_SHARE_COMPLETE_CALLBACK + "('onMenuShareAppMessage')");
            } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                mWebView.loadUrl("javascript:" + Appconfig.FUNCTION_SHARE_COMPLETE_CALLBACK + "('onMenuShareTimeline')");
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    }

    /**
     * Ignores the intent's contents and relies on type: 0 reports 'onMenuShareAppMessage' and 1
     * reports 'onMenuShareTimeline'.
     */
    class WechatShareReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (type == 0) {
                mWebView.loadUrl("javascript:" + Appconfig.FUNCTION_SHARE_COMPLETE_CALLBACK + "('onMenuShareAppMessage')");
            } else if (type == 1) {
                mWebView.loadUrl("javascript:" + Appconfig.FUNCTION_SHARE_COMPLETE_CALLBACK + "('onMenuShareTimeline')");
            }
        }
    }

    /**
     * Set by the share board: 0 for WeChat session, 1 for timeline. Choosing QQ or Qzone leaves it
     * unchanged, and before any WeChat choice it keeps the int default of 0.
     */
    private int type;

    /**
     * Passes the "err" extra to the pay callback as the single argument built by jsString.
     * String.valueOf turns a missing extra into the text "null".
     */
    class WechatPayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String err = intent.getStringExtra("err");
            mWebView.loadUrl("javascript:" + Appconfig.FUNCTION_PAY_CALLBACK + "(" + jsString(String.valueOf(err)) + ")");
        }
    }

    /**
     * Does not read the intent; it reports the stored uid and token as JSON text passed through
     * jsString. Each value is "" when nothing is stored.
     */
    class WechatAuthReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String uid = (String) SharedPreferencesUtils.getParam(MainWebActivity.this, "uid", "");
            String token = (String) SharedPreferencesUtils.getParam(MainWebActivity.this, "token", "");

            JSONObject json = new JSONObject();
            try {
                json.put("uid", uid);
                json.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mWebView.loadUrl("javascript:" + Appconfig.FUNCTION_WECHAT_CALLBACK + "(" + jsString(json.toString()) + ")");
        }
    }

    /**
     * Falls back to "1.0" if the package info can't be read.
     */
    private String getAppVersionName() {
        String versionName = "1.0";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {

        }
        return versionName;
    }
}
