/*
 * Builds an ACTION_VIEW Intent for an APK file with a file: Uri and the package-archive MIME type,
 * flagged to start in a new task.
 */
package com.zenlarel.app.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OpenIntent {

    /** 安装 APK 的 Intent */
    public static Intent getApkFileIntent(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        return intent;
    }
}
