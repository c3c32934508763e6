package com.zenlarel.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.zenlarel.app.wxapi.WXEntryActivity;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** What the screens' tests share: the page's WebView, waiting for other threads, and playing WeChat. */
abstract class ScreenTest {

    /** The system WebView that the X5 WebView with this id falls back to. */
    static android.webkit.WebView systemView(Activity activity, int id) {
        // Throws ClassCastException when the id names another view, or when getView() does not
        // return a system WebView.
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) activity.findViewById(id)).getView();
    }

    static android.webkit.WebView systemView(Activity activity) {
        return systemView(activity, R.id.webview);
    }

    /**
     * Robolectric's shadow records what the page was given, such as the last loaded URL.
     */
    static ShadowWebView page(Activity activity, int id) {
        return shadowOf(systemView(activity, id));
    }

    static ShadowWebView page(Activity activity) {
        return page(activity, R.id.webview);
    }

    /** Makes a bridge call from another thread, as the page's JavaScript does, and waits for it to return. */
    static void fromBridgeThread(Runnable call) throws InterruptedException {
        // Work that the call posts to the main looper has not run after join, because the main
        // looper runs on the test thread; use idleUntil for that.
        Thread bridgeThread = new Thread(call);
        bridgeThread.start();
        bridgeThread.join();
    }

    /** Runs the main looper until the condition holds: the work comes from okhttp's or the app's own threads. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The wait gives up after 10 seconds, and fail ends the loop by throwing. A condition that
        // already holds returns at once, without running the looper.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The pause gives the background threads time to post their results before the next
            // check.
            Thread.sleep(10);
        }
    }

    /**
     * Registers the package with Robolectric's package manager, so getPackageInfo finds it, as
     * WXAPIFactory's isWXAppInstalled does.
     */
    static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The intent with which WeChat starts WXEntryActivity to reply. */
    static Intent wechatReply(int type, int errCode, String code) {
        // The extra names are those that BaseResp and SendAuth.Resp read. Type 1 gives a
        // SendAuth.Resp that carries the code.
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("resp_type", type)
                .putExtra("resp_err_code", errCode)
                .putExtra("auth_code", code);
    }
}
