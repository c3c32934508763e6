/*
 * Loads a payment page into the activity's WebView with an extra Referer header. Inside the view
 * it keeps http and https navigation, and it hands any other URL scheme to the system as a view
 * intent. The constructor and each onPay call look up the WebView again and reinstall the client,
 * so a view replaced in the layout is picked up before the load.
 */
package com.zenlarel.app.vm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenlarel.app.R;
import com.zenlarel.app.utils.Lake;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayHolder {

    private JSONObject sfPayjson;
    private TextView tv_charge_title;
    Activity activity;
    private WebView wv;
    private View view_back;
    private int flag = 0;
    private String param;

    public PayHolder(Activity activity) {
        this.activity = activity;
        initView();
    }


    public void onPay(String url) {
        Lake.e(url);
        initView();
        // The header map applies to this top-level request only, so later navigations the page
        // triggers go through the client without the Referer.
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", "https://play.webgames.example");
        wv.loadUrl(url, extraHeaders);
    }

    protected void initView() {
        wv = activity.findViewById(R.id.wv_content);
        settingWebView();
    }

    private void settingWebView() {
        wv.setWebViewClient(new TCWebViewClient());
    }

    protected void finish() {

    }

    private class TCWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("lake", "mWebView url" + "\n" + url);
            // Web schemes get the default decision, which lets the WebView load them itself.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            // Any other scheme is opened as ACTION_VIEW. If no activity handles it, the exception
            // is only logged, and returning true still stops the WebView from trying to load it.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
            } catch (Exception e) {
                Log.e("lake", e.getMessage());
            }
            return true;
        }
    }

}
