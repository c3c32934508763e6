package com.zenlarel.app;

import android.app.Activity;

/**
 * 所有页面的基类
 */
public class MainSSupActivity extends Activity {
}
