/*
 * Receives WeChat SDK callbacks and turns each result into an app broadcast before finishing.
 * onCreate hands the launching intent to the SDK, which calls onResp. A failed pay response
 * broadcasts "wechatpay" with its error code. A successful login exchanges the auth code with the
 * server and stores uid and token, then broadcasts "wechatlogin". A successful share broadcasts
 * "wechatshare", and a successful pay broadcasts "wechatpay" with "0".
 */
package com.zenlarel.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenlarel.app.utils.Appconfig;
import com.zenlarel.app.utils.SharedPreferencesUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    private AQuery aQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        aQuery = new AQuery(this);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the intent so getIntent returns it; handleIntent is called only from onCreate.
        setIntent(intent);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i("Lake", resp.getType() + "   hhhhhhhhhhhhhhhhhhhhhhhh");
        Log.i("Lake", resp.errStr + "   errStr");
        Log.i("Lake", resp.transaction + "   transaction");
        Log.i("Lake", resp.openId + "   openId");
        Bundle bundle = new Bundle();
        // Any non-zero errCode ends the activity. Only a pay response (type 5) reports it, as the
        // code's string in the err extra; for example, -2 becomes "-2".
        if (resp.errCode != 0) {
            if (resp.getType() == 5) {
                String err = "" + resp.errCode;
                Intent payIntent = new Intent();
                payIntent.setAction("wechatpay");
                payIntent.putExtra("err", err);
                WXEntryActivity.this.sendBroadcast(payIntent);
            }
            finish();
            return;
        } else {

            Log.i("ssd", resp.getType() + "   hhhhhhhhhhhhhhhhhhhhhhhh");
            // Type 1 carries an auth code. It is appended to the login URL and sent as a GET with
            // OkHttp off the main thread, and the activity stays open until a callback finishes
            // it.
            if (resp.getType() == 1) {
                String code = ((SendAuth.Resp) resp).code;
                String url = Appconfig.WX_LOGIN_URL + code;
                Log.i("ssd", "received   code");
                Log.i("ssd", "login request   url");
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .get()
                        .url(url)
                        .build();
                Call call = client.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp callbacks run off the main thread, so the toast and finish are
                        // posted to the UI thread.
                        WXEntryActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(WXEntryActivity.this, "请求失败，请检查网络", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String res;
                        try {
                            // The body is read on the callback thread; a read failure is routed to
                            // onFailure, so the user sees the same network-error toast.
                            res = response.body().string();
                        } catch (IOException e) {
                            onFailure(call, e);
                            return;
                        }
                        WXEntryActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Both keys must be present: a missing one throws
                                    // JSONException before either value is stored, and shows the
                                    // login-failed toast instead.
                                    JSONObject jsonObject = new JSONObject(res);
                                    String uid = jsonObject.getString("uid");
                                    String token = jsonObject.getString("token");
                                    SharedPreferencesUtils.setParam(WXEntryActivity.this, "uid", uid);
                                    SharedPreferencesUtils.setParam(WXEntryActivity.this, "token", token);
                                    // The broadcast carries no extras; uid and token reach
                                    // listeners only through the preferences written above.
                                    Intent intent = new Intent();
                                    intent.setAction("wechatlogin");
                                    WXEntryActivity.this.sendBroadcast(intent);

                                    Log.i("ssd", "1111111222222222333339999as  " + uid);
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(WXEntryActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }
                        });
                    }

                });
            } else if (resp.getType() == 2) {
                // A successful share (type 2) is broadcast without extras.
                Log.i("ssd", resp.getType() + "   aaaaaaaaaaaaaaz");
                Intent shareIntent = new Intent();
                shareIntent.setAction("wechatshare");
                sendBroadcast(shareIntent);
                finish();
            } else if (resp.getType() == 5) {
                // Success sends "0" in the same err extra the failure path fills, so one receiver
                // handles both outcomes. A successful response of any other type matches no branch
                // and is not finished here.
                Log.i("ssd", resp.getType() + "  bbbbbbbzzz");
                Intent payIntent = new Intent();
                payIntent.setAction("wechatpay");
                payIntent.putExtra("err", "0");
                sendBroadcast(payIntent);

                finish();
            }
        }
    }

}
