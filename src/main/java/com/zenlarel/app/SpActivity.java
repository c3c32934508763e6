/*
 * Starts the app: creation immediately opens MainActivity and finishes this screen, and the back
 * key does the same. openGame instead opens MainActivity and then MainWebActivity with gameUrl on
 * top, falling back to startMain when gameUrl is empty. TimeHandler writes a countdown into reTime
 * and calls startMain on its last message. Because startMain and openGame set reTime to null, any
 * message arriving after that does nothing.
 */
package com.zenlarel.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SpActivity extends MainSSupActivity {
    private View btnSkip;
    private ImageView bigImg;
    private ImageView gameIcon;
    private TextView gameName;
    private TextView reTime;
    private String gameUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The light status bar flag is set on the decor view before super.onCreate.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        super.onCreate(savedInstanceState);

        startMain();
    }

    private void startMain() {
        reTime = null;
        MainActivity.startSelf(SpActivity.this);
        finish();
    }

    public void openGame() {
        Log.e("gameUrl", gameUrl);
        if (TextUtils.isEmpty(gameUrl)) {
            startMain();
            return;
        }
        reTime = null;
        MainActivity.startSelf(SpActivity.this);
        // MainWebActivity is started after MainActivity, so it sits above it on the task.
        MainWebActivity.startSelf(SpActivity.this, gameUrl);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startMain();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getOpenGameInfo() {
    }

    private void updateOpenGameInfo(String gameInfo) {
    }

    private class TimeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (reTime == null) {
                return;
            }
            // Messages 201 to 204 set the text from "4秒" down to "1秒", and 204 also ends this
            // screen through startMain. Other codes change nothing.
            if (msg.what == 201) {
                reTime.setText("4秒");
            }
            if (msg.what == 202) {
                reTime.setText("3秒");
            }
            if (msg.what == 203) {
                reTime.setText("2秒");
            }
            if (msg.what == 204) {
                reTime.setText("1秒");
                startMain();
            }
        }
    }

    TimeHandler timeHandler;

}
