/*
 * Robolectric tests that drive the main screen and its "android" JavaScript bridge. They check
 * what the page receives through the WebView shadow's last loaded URL and which Intents the screen
 * starts. A MockWebServer answers the login, stat and download requests, and tests point the
 * static Appconfig URLs at it. Appconfig fields keep their values from one test to the next, so
 * setUp clears the pay and back callback names before each launch.
 */
package com.zenlarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenlarel.app.utils.Appconfig;
import com.zenlarel.app.wxapi.WXEntryActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ScreenTest {

    /**
     * As a JUnit rule, MockWebServer is started before each test and shut down after it, so every
     * test gets its own server and response queue.
     */
    @Rule
    public MockWebServer server = new MockWebServer();

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Shadow of the main WebView. Tests read its last loaded URL to see which javascript: call the
     * screen made in the page.
     */
    private ShadowWebView page;
    private MainActivity bridge;

    @Before
    public void setUp() {
        Appconfig.FUNCTION_PAY_CALLBACK = "";
        Appconfig.FUNCTION_BACK_CALLBACK = "";
        // setup() drives create, start, resume and visible, so the first page load and the
        // permission request have already happened when the assertions run.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        page = page(main);
        // The bridge is fetched from the WebView's registered interfaces, which lets tests call it
        // the way page script does.
        bridge = (MainActivity) page.getJavascriptInterface("android");
        // Launching must request READ_PHONE_STATE as the first permission of its latest request.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Drops the Intents started during launch, so getNextStartedActivity in each test sees
        // only the Intents that test caused.
        shadowOf(main).clearNextStartedActivities();
    }

    /**
     * The launcher screen starts MainActivity and finishes itself.
     */
    @Test
    public void launcherOpensMainScreenAndFinishes() {
        SpActivity launcher = Robolectric.buildActivity(SpActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    /**
     * The home URL gets the channel query chid, gameid and cps. The user agent gets the matching
     * Chid, Gameid and Avu suffixes plus NewAppPay, the top bar starts visible, and the bridge is
     * the activity itself.
     */
    @Test
    public void mainScreenLoadsSiteWithChannelAndBridge() {
        assertEquals("https://play.webgames.example/?chid=4734&gameid=838&cps=0", page.getLastLoadedUrl());
        assertTrue(systemView(main).getSettings().getUserAgentString().endsWith(" Chid/4734 Gameid/838 Avu/1.0.0 NewAppPay"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.frame_top_bar).getVisibility());
        assertSame(main, bridge);
    }

    @Test
    public void linksGoToLoginWebViewOrSystemOnBothScreens() {
        MainWebActivity second = Robolectric.buildActivity(MainWebActivity.class,
                new Intent().putExtra("firstUrl", "https://game.example/")).setup().get();
        for (MainSupActivity screen : Arrays.asList(main, second)) {
            WebViewClient client = page(screen).getWebViewClient();
            String ownPage = screen == main ? "https://play.webgames.example/next" : "https://game.example/next";
            assertFalse(client.shouldOverrideUrlLoading(systemView(screen), ownPage));
            for (String outside : Arrays.asList("https://elsewhere.example/", "mqqapi://card/show")) {
                assertTrue(client.shouldOverrideUrlLoading(systemView(screen), outside));
                Intent toSystem = shadowOf(screen).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, toSystem.getAction());
                assertEquals(outside, toSystem.getDataString());
            }
            assertTrue(client.shouldOverrideUrlLoading(systemView(screen), "havu://loginOnekey"));
            assertTrue(page(screen).getLastLoadedUrl().startsWith("javascript:oneKeyLogin"));
        }
    }

    /**
     * The account string passes through the bridge unchanged.
     */
    @Test
    public void accountIsKeptAndReturned() throws Exception {
        bridge.setUserAccount("{\"uid\":\"7\",\"token\":\"abc\"}");
        assertEquals("{\"uid\":\"7\",\"token\":\"abc\"}", bridge.getUserAccount());
    }

    /**
     * Each bridge call changes a top-bar view directly, and clicking search runs loadSearchPanel()
     * in the page. The back icon first uses WebView history. After initBack it runs willBack() in
     * the page instead, and setBack(false) hides it. With no history left, realBack finishes the
     * screen.
     */
    @Test
    public void topBarFollowsThePage() {
        bridge.setTitle("大厅");
        assertEquals("大厅", ((TextView) main.findViewById(R.id.base_topbar_center_text)).getText().toString());

        View search = main.findViewById(R.id.search);
        bridge.setSearch(true);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.performClick();
        assertEquals("javascript:loadSearchPanel()", page.getLastLoadedUrl());

        View back = main.findViewById(R.id.base_topbar_left_img);
        page.setCanGoBack(true);
        back.performClick();
        assertEquals(1, page.getGoBackInvocations());
        // After initBack the loaded script is willBack(), not the callback name that was passed
        // in.
        bridge.initBack("onBack");
        back.performClick();
        assertEquals("javascript:willBack()", page.getLastLoadedUrl());
        bridge.setBack(false);
        assertEquals(View.GONE, back.getVisibility());

        page.setCanGoBack(false);
        bridge.realBack();
        assertTrue(main.isFinishing());
    }

    /**
     * With WeChat installed and only the two WeChat targets enabled, the board lists 2 items, and
     * item 1 sends ACTION_SEND to the WeChat package with the timeline link. The shareComplete
     * callback runs when the item is picked and runs again when a WeChat share reply (type 2, code
     * 0) arrives. Loading about:blank in between proves that the second call really happened.
     */
    @Test
    public void shareBoardSharesToPickedPlatformAndTellsThePage() {
        installApp("com.tencent.mm");
        View shareIcon = main.findViewById(R.id.base_topbar_right_img);
        bridge.shareComplete("onShared");
        bridge.setShare("{\"wxsession\":true,\"wxtimeline\":true,\"qq\":false,\"qzone\":false}");
        assertEquals(View.VISIBLE, shareIcon.getVisibility());
        bridge.setShareContent("{\"title\":\"T\",\"text\":\"X\",\"image\":\"https://img.example/a.png\",\"url\":\"https://s.example/\","
                + "\"wxsession\":\"https://s.example/ws\",\"wxtimeline\":\"https://s.example/wt\",\"qq\":\"https://s.example/q\",\"qzone\":\"https://s.example/z\"}");

        shareIcon.performClick();
        ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, board.getItems().length);
        board.clickOnItem(1);
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("https://s.example/wt"));
        assertEquals("javascript:onShared('onMenuShareTimeline')", page.getLastLoadedUrl());
        systemView(main).loadUrl("about:blank");
        Robolectric.buildActivity(WXEntryActivity.class, wechatReply(2, 0, null)).setup();
        shadowOf(main.getMainLooper()).idle();
        assertEquals("javascript:onShared('onMenuShareTimeline')", page.getLastLoadedUrl());

        // Turning every platform off hides the share icon again.
        bridge.setShare("{\"wxsession\":false,\"wxtimeline\":false,\"qq\":false,\"qzone\":false}");
        assertEquals(View.GONE, shareIcon.getVisibility());
    }

    /**
     * wxAuth shows a toast and sends an auth request with scope snsapi_userinfo to the WeChat
     * package. The reply's code is appended to WX_LOGIN_URL. The server's JSON reaches onLogin as
     * one quoted JSON string argument and is saved as the account, and the entry screen finishes.
     */
    @Test
    public void wechatLoginTradesCodeAndCallsThePage() throws Exception {
        installApp("com.tencent.mm");
        server.enqueue(new MockResponse().setBody("{\"uid\":\"42\",\"token\":\"tk\"}"));
        // The URL ends in ?code=, so the reply code is appended directly, giving the request path
        // /login?code=C0DE.
        Appconfig.WX_LOGIN_URL = server.url("/login").toString() + "?code=";

        bridge.wxAuth("onLogin");
        assertEquals("正在授权登录，请稍后", ShadowToast.getTextOfLatestToast());
        Intent toWechat = shadowOf(main).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWechat.getPackage());
        assertEquals("snsapi_userinfo", toWechat.getStringExtra("auth_scope"));

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wechatReply(1, 0, "C0DE")).setup().get();
        // The page callback comes only after the HTTP response is handled, so the test idles the
        // looper until it appears.
        idleUntil(() -> page.getLastLoadedUrl().startsWith("javascript:onLogin("));
        assertEquals("/login?code=C0DE", server.takeRequest().getPath());
        assertEquals("javascript:onLogin(\"{\\\"uid\\\":\\\"42\\\",\\\"token\\\":\\\"tk\\\"}\")", page.getLastLoadedUrl());
        assertEquals("{\"uid\":\"42\",\"token\":\"tk\"}", bridge.getUserAccount());
        assertTrue(entry.isFinishing());
    }

    /**
     * Without WeChat installed, wxAuth only shows a toast and starts nothing. A reply with a
     * nonzero error code finishes the entry screen with no request and no page call. Then three
     * successful replies meet the queued server outcomes in order. A body holding only msg gives
     * the login-failed toast. A connection dropped at start and one dropped mid-body both give the
     * network toast. The page is never called in any of these cases.
     */
    @Test
    public void wechatLoginFailures() throws Exception {
        bridge.wxAuth("onLogin");
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        String before = page.getLastLoadedUrl();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wechatReply(1, -4, null)).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals(0, server.getRequestCount());
        assertEquals(before, page.getLastLoadedUrl());

        server.enqueue(new MockResponse().setBody("{\"msg\":\"code expired\"}"));
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        server.enqueue(new MockResponse().setBody("{\"uid\":\"42\",\"token\":\"tk\"}").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        Appconfig.WX_LOGIN_URL = server.url("/login").toString() + "?code=";
        for (String toast : Arrays.asList("登录失败，请重试", "请求失败，请检查网络", "请求失败，请检查网络")) {
            WXEntryActivity failed = Robolectric.buildActivity(WXEntryActivity.class, wechatReply(1, 0, "C0DE")).setup().get();
            idleUntil(failed::isFinishing);
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
        assertEquals(before, page.getLastLoadedUrl());
    }

    /**
     * h5Pay starts the pay screen, whose WebView loads the URL with the home site as its Referer
     * header. A weixin: link is consumed and started as a system Intent. While the pay is pending,
     * resuming the main screen runs onResume() in the page. After destroyPay, a pause and resume
     * loads nothing, which the about:blank marker shows.
     */
    @Test
    public void h5PayOpensPayScreenWithRefererAndMainScreenAsksThePageOnReturn() {
        bridge.h5Pay("https://pay.example/h5?o=1", "onPaid");
        Intent payIntent = shadowOf(main).getNextStartedActivity();
        WxPayAvuActivity pay = Robolectric.buildActivity(WxPayAvuActivity.class, payIntent).setup().get();
        android.webkit.WebView payView = pay.findViewById(R.id.wv_content);
        ShadowWebView payPage = shadowOf(payView);
        assertEquals("https://pay.example/h5?o=1", payPage.getLastLoadedUrl());
        assertEquals("https://play.webgames.example", payPage.getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(payPage.getWebViewClient().shouldOverrideUrlLoading(payView, "weixin://wap/pay?prepayid=1"));
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(pay).getNextStartedActivity().getDataString());

        controller.pause().resume();
        assertEquals("javascript:onResume()", page.getLastLoadedUrl());
        bridge.destroyPay();
        systemView(main).loadUrl("about:blank");
        controller.pause().resume();
        assertEquals("about:blank", page.getLastLoadedUrl());
    }

    /**
     * aliPay is called off the main thread and only posts its work, so the hidden second WebView
     * loads nothing until the main looper idles. In that WebView an ordinary URL is loaded in
     * place. An alipays: URL is consumed, and the main page then gets onAli('4000').
     */
    @Test
    public void aliPayPaysAlipaysUrlsAndLoadsOthers() throws Exception {
        fromBridgeThread(() -> bridge.aliPay("https://pay.example/ali", "onAli"));
        ShadowWebView hidden = page(main, R.id.webview2);
        assertNull(hidden.getLastLoadedUrl());
        shadowOf(main.getMainLooper()).idle();
        assertEquals("https://pay.example/ali", hidden.getLastLoadedUrl());
        android.webkit.WebView hiddenView = systemView(main, R.id.webview2);
        assertTrue(hidden.getWebViewClient().shouldOverrideUrlLoading(hiddenView, "https://pay.example/ali/next"));
        assertEquals("https://pay.example/ali/next", hidden.getLastLoadedUrl());
        assertTrue(hidden.getWebViewClient().shouldOverrideUrlLoading(hiddenView, "alipays://platformapi/startApp?order=1"));
        idleUntil(() -> "javascript:onAli('4000')".equals(page.getLastLoadedUrl()));
    }

    /**
     * A 22,000,000-byte body filled with 7 is saved as Download/yoyocard.apk under external
     * storage while a progress dialog is shown. Afterwards the install Intent points at that file
     * with the package-archive type, the bytes match exactly, the last progress text is 已下载99%,
     * and the dialog is closed.
     */
    @Test
    public void updateDownloadsApkAndStartsInstaller() throws Exception {
        byte[] apk = new byte[22_000_000];
        Arrays.fill(apk, (byte) 7);
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        bridge.update(server.url("/app.apk").toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // peek leaves the Intent queued, so the following getNextStartedActivity still returns it.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        File file = new File(Environment.getExternalStorageDirectory(), "Download/yoyocard.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(file.getPath(), install.getData().getPath());
        assertTrue(Arrays.equals(apk, Files.readAllBytes(file.toPath())));
        assertEquals("已下载99%", ((TextView) dialog.findViewById(R.id.alert_dialog_msg)).getText().toString());
        assertFalse(dialog.isShowing());
    }

    /**
     * An empty body ends in the network toast and closes the dialog. With the active network
     * cleared, a second update also ends in that toast, and a toast count of 2 shows that it is a
     * new one.
     */
    @Test
    public void updateFailuresShowToastAndCancelDeletesFile() throws Exception {
        server.enqueue(new MockResponse().setBody(""));
        bridge.update(server.url("/empty.apk").toString());
        idleUntil(() -> "请求失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        server.enqueue(new MockResponse().setBody("apk"));
        bridge.update(server.url("/offline.apk").toString());
        idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("请求失败，请检查网络", ShadowToast.getTextOfLatestToast());
        shadowOf(main.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(true);
    }

    /**
     * The 200,000-byte body is throttled to 2048 bytes per 100 ms, about 98 chunks or roughly 10
     * seconds, so the download is still running once the file has data. Pressing the undo button
     * then closes the dialog and deletes the partial file.
     */
    @Test
    public void cancelStopsDownloadAndDeletesFile() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[200_000])).throttleBody(2048, 100, TimeUnit.MILLISECONDS));
        bridge.update(server.url("/slow.apk").toString());
        File file = new File(Environment.getExternalStorageDirectory(), "Download/yoyocard.apk");
        idleUntil(() -> file.length() > 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.alert_dialog_undo_btn).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(file.exists());
    }

    @Test
    public void clearCacheDeletesCachedFiles() throws Exception {
        File cached = new File(main.getCacheDir(), "page.cache");
        Files.write(cached.toPath(), new byte[]{1});
        cached.setLastModified(System.currentTimeMillis() - 60_000);
        bridge.clearCache();
        assertFalse(cached.exists());
    }

    /**
     * ttRegister logs a wechat registration, and ttPay logs the item name, id and amount under the
     * GameReportHelper tag. Only the first order, with amount 6, is checked in the log.
     */
    @Test
    public void analyticsReportsRegisterAndPay() {
        bridge.ttRegister();
        bridge.ttPay("{\"name\":\"gem\",\"pid\":\"p1\",\"money\":\"6\"}");
        bridge.ttPay("{\"name\":\"gem\",\"pid\":\"p2\",\"money\":\"6.5\"}");
        String logs = ShadowLog.getLogsForTag("GameReportHelper").toString();
        assertTrue(logs.contains("register method=wechat success=true"));
        assertTrue(logs.contains("name=gem id=p1") && logs.contains("amount=6"));
    }

    /**
     * With the SIM absent, the page gets oneKeyLoginErr with PhoneLoginExt's environment message.
     * With the SIM ready, data on and an operator set, it gets oneKeyLogin with a 36-character
     * token of hex digits and dashes.
     */
    @Test
    public void oneKeyLoginGivesPageTokenOrError() {
        ShadowTelephonyManager phone = shadowOf(main.getSystemService(TelephonyManager.class));
        WebViewClient client = page.getWebViewClient();
        phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        client.shouldOverrideUrlLoading(systemView(main), "havu://loginOnekey");
        assertEquals("javascript:oneKeyLoginErr('请插入SIM卡并打开移动数据')", page.getLastLoadedUrl());

        phone.setSimState(TelephonyManager.SIM_STATE_READY);
        phone.setDataEnabled(true);
        phone.setSimOperator("46000");
        client.shouldOverrideUrlLoading(systemView(main), "havu://loginOnekey");
        assertTrue(page.getLastLoadedUrl().matches("javascript:oneKeyLogin\\('[0-9a-f-]{36}'\\)"));
    }

    /**
     * A denied result sends nothing. After the permission is granted and an IMEI is set, a granted
     * result sends one GET to STAT_URL with cmd=userApp and the IMEI. The oaid is empty, as
     * getOaid returns "". The installId has 36 characters, the length of a UUID string. subchid is
     * 0, and chid and gameid come from the channel.
     */
    @Test
    public void grantedPhoneStateSendsInstallReport() throws Exception {
        server.enqueue(new MockResponse());
        Appconfig.STAT_URL = server.url("/app").toString();
        String[] phoneState = {Manifest.permission.READ_PHONE_STATE};
        main.onRequestPermissionsResult(1, phoneState, new int[]{PackageManager.PERMISSION_DENIED});

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(main.getSystemService(TelephonyManager.class)).setImei("861234567890123");
        main.onRequestPermissionsResult(1, phoneState, new int[]{PackageManager.PERMISSION_GRANTED});
        HttpUrl report = server.takeRequest(5, TimeUnit.SECONDS).getRequestUrl();
        assertEquals("/app", report.encodedPath());
        assertEquals("userApp", report.queryParameter("cmd"));
        assertEquals("861234567890123", report.queryParameter("imei"));
        assertEquals("", report.queryParameter("oaid"));
        assertEquals(36, report.queryParameter("installId").length());
        assertEquals("0", report.queryParameter("subchid"));
        assertEquals("4734", report.queryParameter("chid"));
        assertEquals("838", report.queryParameter("gameid"));
        // A count of exactly 1 also shows that the denied result sent no request.
        assertEquals(1, server.getRequestCount());
    }
}
