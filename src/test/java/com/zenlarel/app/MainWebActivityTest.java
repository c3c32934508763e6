/*
 * Robolectric tests for the second web screen, opened through MainWebActivity.startSelf from a
 * plain Activity so that the real launch Intent is used. They check the channel query on the first
 * URL, the jump, refresh and back controls, the progress bar, and how WeChat pay results reach the
 * page.
 */
package com.zenlarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.zenlarel.app.utils.Appconfig;
import com.zenlarel.app.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainWebActivityTest extends ScreenTest {

    private Activity opener;
    private MainWebActivity second;
    private ShadowWebView page;
    private MainWebActivity bridge;

    @Before
    public void setUp() {
        opener = Robolectric.buildActivity(Activity.class).setup().get();
        MainWebActivity.startSelf(opener, "https://game.example/g");
        Intent opened = shadowOf(opener).getNextStartedActivity();
        second = Robolectric.buildActivity(MainWebActivity.class, opened).setup().get();
        page = page(second);
        bridge = (MainWebActivity) page.getJavascriptInterface("android");
    }

    @Test
    public void secondScreenOpensUrlWithChannelAndItsOwnBridge() {
        // The same chid, gameid and cps query as on the main screen is appended to the given URL.
        // An empty URL is refused with a toast and starts nothing.
        assertEquals("https://game.example/g?chid=4734&gameid=838&cps=0", page.getLastLoadedUrl());
        assertSame(second, bridge);

        shadowOf(opener).clearNextStartedActivities();
        MainWebActivity.startSelf(opener, "");
        assertEquals("url为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(opener).getNextStartedActivity());
    }

    /**
     * The jump and refresh icons start hidden and appear once the bridge enables them. Jump loads
     * the URL set by setGoToURL, and refresh reloads once. The back icon and the hardware back key
     * both go back in history, giving two goBack calls.
     */
    @Test
    public void topBarIconsJumpRefreshAndGoBack() {
        View jump = second.findViewById(R.id.base_topbar_jump_img);
        View refresh = second.findViewById(R.id.base_topbar_refresh_img);
        assertEquals(View.GONE, jump.getVisibility());
        bridge.setGoToURL("https://game.example/jump");
        bridge.setGoTo(true);
        bridge.setRefresh(true);
        assertEquals(View.VISIBLE, jump.getVisibility());
        assertEquals(View.VISIBLE, refresh.getVisibility());
        jump.performClick();
        assertEquals("https://game.example/jump", page.getLastLoadedUrl());
        refresh.performClick();
        assertEquals(1, page.getReloadInvocations());

        page.setCanGoBack(true);
        second.findViewById(R.id.base_topbar_left_img).performClick();
        second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, page.getGoBackInvocations());
    }

    /**
     * A progress value below 100 shows the bar with that value, and 100 hides it.
     */
    @Test
    public void progressBarShowsWhileThePageLoads() {
        // The progress bar is the WebView's first child view.
        ProgressBar bar = (ProgressBar) systemView(second).getChildAt(0);
        page.getWebChromeClient().onProgressChanged(systemView(second), 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        page.getWebChromeClient().onProgressChanged(systemView(second), 100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    /**
     * wxPay sends the order to the WeChat package, with prepayId passed as pay_prepay_id. WeChat
     * replies of type 5 reach the page as onPay with the error code as a quoted string, here 0 and
     * then -2. A wechatpay broadcast from this app passes its err text through unchanged.
     */
    @Test
    public void wechatPaySendsOrderAndCallsThePageWithResult() throws Exception {
        installApp("com.tencent.mm");
        bridge.wxPay("{\"partnerId\":\"p\",\"prepayId\":\"wx01\",\"package\":\"Sign=WXPay\",\"nonceStr\":\"n\",\"timeStamp\":\"1\",\"sign\":\"s\"}", "onPay");
        Intent toWechat = shadowOf(second).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWechat.getPackage());
        assertEquals("wx01", toWechat.getStringExtra("pay_prepay_id"));

        Robolectric.buildActivity(WXEntryActivity.class, wechatReply(5, 0, null)).setup();
        shadowOf(second.getMainLooper()).idle();
        assertEquals("javascript:onPay(\"0\")", page.getLastLoadedUrl());

        Robolectric.buildActivity(WXEntryActivity.class, wechatReply(5, -2, null)).setup();
        shadowOf(second.getMainLooper()).idle();
        assertEquals("javascript:onPay(\"-2\")", page.getLastLoadedUrl());

        second.sendBroadcast(new Intent("wechatpay").putExtra("err", "user's cancel"));
        shadowOf(second.getMainLooper()).idle();
        assertEquals("javascript:onPay(\"user's cancel\")", page.getLastLoadedUrl());

        // The same broadcast sent from another package's context is ignored, so the last loaded
        // URL stays as it was, in line with RESULT_PERMISSION in Appconfig.
        installApp("com.other.app");
        second.createPackageContext("com.other.app", 0).sendBroadcast(new Intent("wechatpay").putExtra("err", "0"));
        shadowOf(second.getMainLooper()).idle();
        assertEquals("javascript:onPay(\"user's cancel\")", page.getLastLoadedUrl());
    }
}
