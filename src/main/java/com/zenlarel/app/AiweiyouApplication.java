/*
 * Captures the Application as a static instance on startup and loads the bundled channel
 * parameters into channelJson as one trimmed JSON string. The static getters read device and
 * install identifiers through that instance, so they need onCreate to have run first.
 * getCpsChannel parses channelJson again on each call.
 */
package com.zenlarel.app;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.zenlarel.app.utils.SharedPreferencesUtils;

import java.io.InputStream;
import java.util.Scanner;
import java.util.UUID;

public class AiweiyouApplication extends Application {

    /** 渠道参数（res/raw/channel.json），JSON 对象字符串 */
    public static String channelJson = "";

    private static AiweiyouApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        InputStream in = getResources().openRawResource(R.raw.channel);
        // The \\A delimiter matches only at the start of input, so next() returns the whole
        // resource as a single token.
        channelJson = new Scanner(in, "UTF-8").useDelimiter("\\A").next().trim();
    }

    /** OAID 由厂商服务提供，本机没有该服务 */
    public static String getOaid() {
        return "";
    }

    public static String getImei() {
        // A missing permission, a SecurityException or a null IMEI all give an empty string, never
        // null.
        if (instance.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            String imei = ((TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getInstallID() {
        // The first call stores a random UUID under installId, and later calls, also after
        // restarts, return that stored value.
        String installId = (String) SharedPreferencesUtils.getParam(instance, "installId", "");
        if (installId.isEmpty()) {
            installId = UUID.randomUUID().toString();
            SharedPreferencesUtils.setParam(instance, "installId", installId);
        }
        return installId;
    }

    public static String getCpsChannel() {
        return JSON.parseObject(channelJson).getString("cps");
    }
}
