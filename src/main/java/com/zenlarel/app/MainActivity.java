/*
 * Hosts a web page in a web view and bridges it to native features in both directions. Page
 * scripts call the methods exposed under the name "android" to set the title, show or hide top-bar
 * buttons, store account data, configure sharing, start WeChat login or a pay page, and report
 * analytics events. Results go back to the page by loading "javascript:" URLs that call function
 * names the page registered earlier, which are kept in static Appconfig fields. Three broadcast
 * receivers, registered in onCreate and unregistered in onDestroy, carry WeChat login, pay and
 * share outcomes into the page. The share board choice stored in type links a share to its later
 * completion broadcast.
 */
package com.zenlarel.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

import com.bytedance.applog.GameReportHelper;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.Util;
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
import com.zenlarel.app.utils.Lake;
import com.zenlarel.app.utils.PhoneLoginExt;
import com.zenlarel.app.utils.SharedPreferencesUtils;
import com.zenlarel.app.widget.DownLoadPlugDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends MainSupActivity implements View.OnClickListener {

    private static String TAG = "MainActivity";

    private ImageView mJumpImg, mRefreshImg, mBackImg, mShareImg, mSearch;
    private TextView mTitle;
    /**
     * WeChat API handle set by regToWx in onCreate; isWechatInstall treats a null handle as WeChat
     * not installed.
     */
    private IWXAPI api;
    private Button wechat;

    private View frame_top_bar;

    private PhoneLoginExt phoneLoginExt;

    /**
     * Starts the activity with a plain intent and no extras, so the page URL always comes from the
     * channel data in settingWebView.
     */
    public static void startSelf(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_main);

        // Each receiver accepts only senders that hold Appconfig.RESULT_PERMISSION, and
        // RECEIVER_NOT_EXPORTED keeps other apps from reaching it; the instances are kept in
        // fields so onDestroy can unregister them.
        IntentFilter filter = new IntentFilter();
        filter.addAction("wechatlogin");
        wechatAuthReceiver = new WechatAuthReceiver();
        registerReceiver(wechatAuthReceiver, filter, Appconfig.RESULT_PERMISSION, null, RECEIVER_NOT_EXPORTED);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("wechatpay");
        wechatPayReceiver = new WechatPayReceiver();
        registerReceiver(wechatPayReceiver, filter2, Appconfig.RESULT_PERMISSION, null, RECEIVER_NOT_EXPORTED);

        IntentFilter filter3 = new IntentFilter();
        filter3.addAction("wechatshare");
        wechatShareReceiver = new WechatShareReceiver();
        registerReceiver(wechatShareReceiver, filter3, Appconfig.RESULT_PERMISSION, null, RECEIVER_NOT_EXPORTED);

        // Registers with WeChat before initView loads the page, so a wxAuth call from the page
        // finds api already set.
        regToWx();
        initView();


        phoneLoginExt = new PhoneLoginExt(this);
        phoneLoginExt.setDelegate(new PhoneLoginExt.PhoneLoginExtDelegate() {
            @Override
            public void onPhoneLoginExtSuccess(String loginToken) {
                Log.e("lake", "onPhoneLoginExtSuccess" + loginToken);
                // The token is placed inside single quotes as the only argument of the page
                // function oneKeyLogin.
                mWebView.loadUrl("javascript:oneKeyLogin('" + loginToken + "')");
            }

            @Override
            public void onPhoneLoginExtFail(String errMsg) {
                Log.e("lake", "onPhoneLoginExtFail" + errMsg);
                mWebView.loadUrl("javascript:oneKeyLoginErr('" + errMsg + "')");
            }
        });
        // Only logs whether quick login is available; startLogin is not gated on this result.
        Log.e("lake", "canQuickLogin:" + phoneLoginExt.checkEnvAvailable());
    }


    /**
     * Called by setShareContent each time the page sends new content, replacing the share button
     * listener. The image is built once here from SHARE_IMAGE, but the title, text and
     * per-platform target URLs are read from Appconfig only when the user picks a platform, so
     * later content changes reach them.
     */
    private void initShare() {

        final UMImage image = new UMImage(this, Appconfig.SHARE_IMAGE);
        mShareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The board lists the platforms that setShare last stored in displaylist, in that
                // order.
                new ShareAction(MainActivity.this).setDisplayList(displaylist)
                        .setListenerList(new UmengSnsPostListener())
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                if (share_media == SHARE_MEDIA.WEIXIN) {
                                    // Type 0 marks a WeChat chat share so WechatShareReceiver
                                    // later reports onMenuShareAppMessage; QQ and Qzone leave type
                                    // unchanged and report through UmengSnsPostListener.onResult
                                    // instead.
                                    type = 0;
                                    new ShareAction(MainActivity.this)
                                            .setPlatform(SHARE_MEDIA.WEIXIN)
                                            .setCallback(new UmengSnsPostListener())
                                            .withTitle(Appconfig.SHARE_TITLE)
                                            .withText(Appconfig.SHARE_TEXT)
                                            .withTargetUrl(Appconfig.SHARE_WXSESSION)
                                            .withMedia(image)
                                            .share();
                                } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                                    // Type 1 marks a WeChat timeline share, which
                                    // WechatShareReceiver reports as onMenuShareTimeline.
                                    type = 1;
                                    new ShareAction(MainActivity.this)
                                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                            .setCallback(new UmengSnsPostListener())
                                            .withTitle(Appconfig.SHARE_TITLE)
                                            .withText(Appconfig.SHARE_TEXT)
                                            .withTargetUrl(Appconfig.SHARE_WXTIMELINE)
                                            .withMedia(image)
                                            .share();
                                } else if (share_media == SHARE_MEDIA.QQ) {
                                    new ShareAction(MainActivity.this)
                                            .setPlatform(SHARE_MEDIA.QQ)
                                            .setCallback(new UmengSnsPostListener())
                                            .withTitle(Appconfig.SHARE_TITLE)
                                            .withText(Appconfig.SHARE_TEXT)
                                            .withTargetUrl(Appconfig.SHARE_QQ)
                                            .withMedia(image)
                                            .share();
                                } else if (share_media == SHARE_MEDIA.QZONE) {
                                    new ShareAction(MainActivity.this)
                                            .setPlatform(SHARE_MEDIA.QZONE)
                                            .setCallback(new UmengSnsPostListener())
                                            .withTitle(Appconfig.SHARE_TITLE)
                                            .withText(Appconfig.SHARE_TEXT)
                                            .withTargetUrl(Appconfig.SHARE_QZONE)
                                            .withMedia(image)
                                            .share();
                                }
                            }
                        })
                        .open();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        // These lookups must come before settingWebView, which attaches click listeners to mSearch
        // and mBackImg.
        mTitle = findViewById(R.id.base_topbar_center_text);
        mShareImg = findViewById(R.id.base_topbar_right_img);
        mBackImg = findViewById(R.id.base_topbar_left_img);
        mSearch = findViewById(R.id.search);

        frame_top_bar = findViewById(R.id.frame_top_bar);
        // The top bar, which holds the title, back, search and share views, shows only when the
        // static config flag is set.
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
        // Cached copies are used even when stale and the network is used only on a cache miss.
        mWebView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.getSettings().setAppCacheEnabled(true);
        // The new user agent is the default one plus space-separated fixed tokens and the app
        // version; with version 1.0 it ends in "Chid/4734 Gameid/838 Avu/1.0 NewAppPay".
        String defaultUserAgent = mWebView.getSettings().getUserAgentString();
        String channelId = " Chid/4734";
        String gameId = " Gameid/838";
        String appVersion = " Avu/" + getAppVersionName();
        String newAppPay = " NewAppPay";
        String userAgent = defaultUserAgent + channelId + gameId + appVersion + newAppPay;
        mWebView.getSettings().setUserAgentString(userAgent);

        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        //滚动条
        mWebView.setHorizontalScrollbarOverlay(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Log.e("lake", "mWebView url\n" + url);
                if (url.startsWith("havu:")) {
                    workSelf(url);
                    return true;
                } else if ((url.startsWith("http:") || url.startsWith("https:"))
                        && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(Appconfig.HOME_URL).getHost())) {
                    // 本站网页交给 WebView 自己加载
                } else {
                    // 站外网页和其他协议交给系统处理
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.e("lake", e.getMessage());
                    }
                    return true;
                }
                return false;
            }
        });
        // An empty or malformed channel string leaves an empty JSON object, which is still passed
        // to makeUrl.
        JSONObject jsonObject = new JSONObject();
        Log.e("lake", "AiweiyouApplication.channelJson \n" + AiweiyouApplication.channelJson);
        if (!TextUtils.isEmpty(AiweiyouApplication.channelJson)) {
            try {
                jsonObject = new JSONObject(AiweiyouApplication.channelJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String url = Appconfig.makeUrl(jsonObject);
        Log.e("lake", "url\n" + url);
        mWebView.loadUrl(url);

        // Every @JavascriptInterface method of this activity becomes callable from page scripts as
        // window.android.
        mWebView.addJavascriptInterface(this, "android");


        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWebView.loadUrl("javascript:loadSearchPanel()");
            }
        });

        // When the page has registered a back callback through initBack, the press is only
        // reported to the page's willBack(), which may call realBack; otherwise the activity goes
        // back itself. The stored callback name is tested but not called.
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("console", "返回事件=======");
                if (Util.isEmpty(Appconfig.FUNCTION_BACK_CALLBACK)) {
                    realBack();
                } else {
                    mWebView.loadUrl("javascript:willBack()");
                }
            }
        });
    }

    /**
     * Bridge calls arrive off the UI thread, so the work is posted to it. The web view goes back
     * one history entry, or the activity closes when there is no history.
     */
    @JavascriptInterface
    public void realBack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    private void workSelf(String url) {
        Log.e("avu url", "url\n" + url);
        if ("havu://loginOnekey".equals(url)) {
            phoneLoginExt.startLogin();
        }
    }

    //点击监听
    @Override
    public void onClick(View view) {
    }

    /**
     * The third argument asks the WeChat SDK to check the app signature; the same ID must be used
     * for creation and registration.
     */
    private void regToWx() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Sends a login authorization request with the user-info scope. Nothing here waits for the
     * reply.
     */
    private void send() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }


    /**
     * Maps each finished Umeng share to the event name passed to the page's share-complete
     * callback; cancel and error report nothing.
     */
    private class UmengSnsPostListener implements UMShareListener {

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (platform == SHARE_MEDIA.QQ) {
            } else if (platform == SHARE_MEDIA.QZONE) {
            } else if (platform == SHARE_MEDIA.WEIXIN) {
            } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            }
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (platform == SHARE_MEDIA.QQ) {
                // The function name is the one the page last gave to shareComplete.
                mWebView.loadUrl("javascript:" + Appconfig.FUNCTION_SHARE_COMPLETE_CALLBACK + "('onMenuShareQQ')");
            } else if (platform == SHARE_MEDIA.QZONE) {
                mWebView.loadUrl("javascript:" + Appconfig.FUNCTION_SHARE_COMPLETE_CALLBACK + "('onMenuShareQzone')");
            } else if (platform == SHARE_MEDIA.WEIXIN) {
                mWebView.loadUrl("javascript:" + Appconfig.FUNCTION_SHARE_COMPLETE_CALLBACK + "('onMenuShareAppMessage')");
            } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                mWebView.loadUrl("javascript:" + Appconfig.FUNCTION_SHARE_COMPLETE_CALLBACK + "('onMenuShareTimeline')");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK so that platform flows that return through
        // onActivityResult can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Accepts the call from the page and changes nothing.
     */
    @JavascriptInterface
    public void setGoTo(boolean goTo) {
    }

    @JavascriptInterface
    public void setRefresh(boolean refresh) {
    }

    @JavascriptInterface
    public void setShareIcon(boolean shareIcon) {
    }

    /**
     * Runs directly on the bridge thread and returns synchronously to the script. With nothing
     * stored it returns {"uid":"","token":""}, and it also keeps the returned string in userData.
     */
    @JavascriptInterface
    public String getUserAccount() {
        String uid = (String) SharedPreferencesUtils.getParam(this, "uid", "");
        String token = (String) SharedPreferencesUtils.getParam(this, "token", "");
        JSONObject obj = new JSONObject();

        try {
            obj.put("uid", uid);
            obj.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
            userData = "";
            return userData;
        }

        userData = obj.toString();
        return userData;
    }

    /**
     * Expects JSON with string keys uid and token. Both are read before either is saved, so a
     * missing key throws and neither value is saved.
     */
    @JavascriptInterface
    public void setUserAccount(final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(data);
                    String uid = obj.getString("uid");
                    String token = obj.getString("token");
                    SharedPreferencesUtils.setParam(MainActivity.this, "uid", uid);
                    SharedPreferencesUtils.setParam(MainActivity.this, "token", token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @JavascriptInterface
    public void ttRegister() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameReportHelper.onEventRegister("wechat", true);
            }
        });

    }

    @JavascriptInterface
    public void ttPay(final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(json);

                    GameReportHelper.onEventPurchase(
                            "props",             // 道具类型
                            obj.getString("name"),          // 道具名称
                            obj.getString("pid"),          // 道具ID
                            1,                                 // 道具数量
                            "wechat",                     // 货币类型  代表微信
                            "¥",                            // 货币单位
                            true,                           // 是否是成功购买
                            Integer.parseInt(obj.getString("money"))      // 花费金额
                    );

                } catch (JSONException | NumberFormatException e) {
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
    public void setShare(final String btnStates) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(btnStates);

                    boolean wxsession = obj.getBoolean("wxsession");
                    boolean wxtimeline = obj.getBoolean("wxtimeline");
                    boolean qq = obj.getBoolean("qq");
                    boolean qzone = obj.getBoolean("qzone");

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

                    // Copies the list into the array field that initShare's board reads when the
                    // share button is clicked.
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
    public void setShareContent(final String content) {
        try {
            JSONObject obj = new JSONObject(content);
            Appconfig.SHARE_TITLE = obj.getString("title");
            Appconfig.SHARE_TEXT = obj.getString("text");
            Appconfig.SHARE_IMAGE = obj.getString("image");
            Appconfig.SHARE_URL = obj.getString("url");
            Appconfig.SHARE_WXSESSION = obj.getString("wxsession");
            Appconfig.SHARE_WXTIMELINE = obj.getString("wxtimeline");
            Appconfig.SHARE_QQ = obj.getString("qq");
            Appconfig.SHARE_QZONE = obj.getString("qzone");

            initShare();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setSearch(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSearch.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }


    /**
     * 是否能够回退
     *
     * @param show
     */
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
        clearCacheFolder(this.getCacheDir(), System.currentTimeMillis());
    }

    /**
     * Recursive: each child directory is emptied first and then deleted itself if older than the
     * cutoff, since deleting a directory succeeds only once it is empty. The count includes files
     * and directories. An exception stops the scan of that directory but keeps the count so far;
     * clearCache ignores the result.
     */
    private int clearCacheFolder(File dir, long beforeTime) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, beforeTime);
                    }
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
    public void setGoToURL(final String url) {
        Appconfig.JUMP_URL = url;
    }

    /**
     * 判断微信是否安装
     *
     * @return
     */
    private boolean isWechatInstall() {

        if (api == null) {
            return false;
        }

        if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
            return true;
        } else {
            return false;
        }

    }

    @JavascriptInterface
    public void initBack(final String callback) {
        Appconfig.FUNCTION_BACK_CALLBACK = callback;
    }

    @JavascriptInterface
    public void wxAuth(final String callback) {
        Appconfig.FUNCTION_WECHAT_CALLBACK = callback;

        if (isWechatInstall()) {
            Toast.makeText(this, "正在授权登录，请稍后", Toast.LENGTH_SHORT).show();
            send();
        } else {
            Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void wxPay(final String orderInfo, final String callback) {
        Lake.e("wxPay wxPay wxPay wxPay start");
        Appconfig.FUNCTION_PAY_CALLBACK = callback;
    }

    @JavascriptInterface
    public void h5Pay(final String payUrl, final String callback) {
        Lake.e("h5Pay h5Pay h5Pay h5Pay start====" + payUrl);
        WxPayAvuActivity.startSelf(this, payUrl);
        Appconfig.FUNCTION_PAY_CALLBACK = callback;
    }

    @JavascriptInterface
    public void destroyPay() {
        Appconfig.FUNCTION_PAY_CALLBACK = "";
    }

    @JavascriptInterface
    public void update(final String updateUrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(updateUrl)) {

                    DownLoadPlugDialog downLoadPlugDialog = new DownLoadPlugDialog(MainActivity.this, updateUrl, false);
                    downLoadPlugDialog.show();
                }
            }
        });

    }

    @JavascriptInterface
    public void shareComplete(final String callback) {
        Appconfig.FUNCTION_SHARE_COMPLETE_CALLBACK = callback;
    }

    /**
     * Ignores the intent's contents and reads uid and token from preferences, so these must be
     * stored before the broadcast arrives. With callback "onWx" it loads javascript:onWx(...),
     * where the single argument is the uid/token JSON passed through jsString.
     */
    class WechatAuthReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String uid = (String) SharedPreferencesUtils.getParam(MainActivity.this, "uid", "");
            String token = (String) SharedPreferencesUtils.getParam(MainActivity.this, "token", "");
            JSONObject obj = new JSONObject();

            try {
                obj.put("uid", uid);
                obj.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mWebView.loadUrl("javascript:" + Appconfig.FUNCTION_WECHAT_CALLBACK + "(" + jsString(obj.toString()) + ")");
        }
    }

    class WechatPayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "err" extra becomes the string "null" through String.valueOf before it is
            // passed through jsString.
            String errMsg = intent.getStringExtra("err");
            mWebView.loadUrl("javascript:" + Appconfig.FUNCTION_PAY_CALLBACK + "(" + jsString(String.valueOf(errMsg)) + ")");
        }
    }

    class WechatShareReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the last WeChat choice on the share board. Type starts at 0, so a broadcast
            // before any choice reports onMenuShareAppMessage.
            if (type == 0) {
                mWebView.loadUrl("javascript:" + Appconfig.FUNCTION_SHARE_COMPLETE_CALLBACK + "('onMenuShareAppMessage')");
            } else if (type == 1) {
                mWebView.loadUrl("javascript:" + Appconfig.FUNCTION_SHARE_COMPLETE_CALLBACK + "('onMenuShareTimeline')");
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null checks keep unregistering safe if onCreate stopped before a receiver was
        // registered.
        if (wechatAuthReceiver != null) {
            unregisterReceiver(wechatAuthReceiver);
        }
        if (wechatPayReceiver != null) {
            unregisterReceiver(wechatPayReceiver);
        }
        if (wechatShareReceiver != null) {
            unregisterReceiver(wechatShareReceiver);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // On each resume while a pay callback is set, including the return from WxPayAvuActivity,
        // the page's onResume() is called so it can check the payment.
        if (!Util.isEmpty(Appconfig.FUNCTION_PAY_CALLBACK)) {
            mWebView.loadUrl("javascript:onResume()");
        }
    }

    /**
     * Falls back to "1.0" if the package lookup fails; the result becomes the Avu token of the
     * user agent.
     */
    private String getAppVersionName() {
        String versionName = "1.0";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(),
                    0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
        }
        Lake.e("version version version version version version version version version " + versionName);
        return versionName;
    }

    private WechatAuthReceiver wechatAuthReceiver;
    private WechatPayReceiver wechatPayReceiver;
    private WechatShareReceiver wechatShareReceiver;
    private boolean hasShare;

    /**
     * The last JSON string returned by getUserAccount, or empty if building it failed.
     */
    private String userData;
    /**
     * Set on the share board: 0 for WeChat chat and 1 for WeChat timeline; read by
     * WechatShareReceiver.
     */
    private int type;
    /**
     * Platforms shown on the share board, replaced by each successful setShare call.
     */
    SHARE_MEDIA[] displaylist;

}
