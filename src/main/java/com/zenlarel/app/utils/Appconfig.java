/*
 * Holds mutable static settings shared across the app: server URLs, share texts and platform
 * flags, a jump URL, a top-bar flag and the names of page callbacks, all assigned at runtime by
 * other code. getQuery turns a JSONObject into a query string, and makeUrl prefixes it with
 * HOME_URL.
 */
package com.zenlarel.app.utils;

import android.net.Uri;

import java.util.Iterator;

import org.json.JSONObject;

public class Appconfig {

    /** 首页 */
    public static String HOME_URL = "https://play.webgames.example/";
    /** 微信登录：用 code 换 uid/token */
    public static String WX_LOGIN_URL = "https://login.webgames.example/account/api.php?c=login&d=wx_app_login&code=";
    /** 激活统计 */
    public static String STAT_URL = "https://app-stat-gateway.example/app";

    /** 微信登录、支付、分享结果广播只收本应用（同签名）发出的 */
    public static final String RESULT_PERMISSION = "com.zenlarel.app.permission.WECHAT_RESULT";

    /** 顶部栏由网页通过 android 接口控制 */
    public static boolean isShowTopBar = true;

    public static String SHARE_TITLE = "";
    public static String SHARE_TEXT = "";
    public static String SHARE_IMAGE = "";
    public static String SHARE_URL = "";
    public static String SHARE_WXSESSION = "";
    public static String SHARE_WXTIMELINE = "";
    public static String SHARE_QQ = "";
    public static String SHARE_QZONE = "";

    public static String JUMP_URL = "";

    public static String FUNCTION_BACK_CALLBACK = "";
    public static String FUNCTION_WECHAT_CALLBACK = "";
    public static String FUNCTION_PAY_CALLBACK = "";
    public static String FUNCTION_SHARE_COMPLETE_CALLBACK = "";

    /** 参数拼成 ?a=1&b=2，没有参数时为空串 */
    public static String getQuery(JSONObject params) {
        StringBuilder query = new StringBuilder();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Uri.encode escapes '&', '=' and spaces in keys and values, so the value "a b&c" is
            // sent as a%20b%26c and cannot split into extra pairs. Pair order follows the keys()
            // iterator.
            query.append(query.length() == 0 ? "?" : "&")
                    .append(Uri.encode(key)).append('=').append(Uri.encode(params.optString(key)));
        }
        return query.toString();
    }

    public static String makeUrl(JSONObject params) {
        // HOME_URL is read at call time, so a reassigned HOME_URL takes effect on the next call.
        return HOME_URL + getQuery(params);
    }
}
