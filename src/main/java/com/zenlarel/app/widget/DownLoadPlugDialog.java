/*
 * Shows a progress dialog that starts downloading the linked file on a background thread as soon
 * as it is constructed, saves it under the external Download folder, and then starts the install
 * intent. The worker thread only writes the shared fields fileSize, downLoadFileSize and filename
 * and posts integer codes; the handler reads them to update the bar and text. Cancelling sets a
 * volatile flag that the read loop checks and deletes the partial file. In force mode, a cancel or
 * a network error also finishes the activity and exits the process.
 */
package com.zenlarel.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlarel.app.R;
import com.zenlarel.app.utils.NetworkConnectUtil;
import com.zenlarel.app.utils.OpenIntent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownLoadPlugDialog extends Dialog implements View.OnClickListener {//更新通知

    private ProgressBar progressBar;
    private TextView progressTxt;
    private Button cancelBtn;
    /**
     * Content length reported by the server. It is set and checked to be positive before DOWN_LOAD
     * is posted, so the handler's divisions by it never see zero.
     */
    private int fileSize;
    private int downLoadFileSize;
    private String filename;
    private Context mActivity;
    private String mLink;
    private Thread thread;
    /**
     * When true the download is mandatory: cancelling or an HTTP_ERROR ends the app instead of
     * only closing the dialog.
     */
    private boolean isForce;
    /**
     * Written by the UI thread in stopThread and read by the download loop; volatile makes the
     * write visible to the worker without locking.
     */
    private volatile boolean stopRequested;


    public DownLoadPlugDialog(Context context,String link,boolean isForce) {
        super(context, R.style.alertDialog_style);
        mActivity = context;
        mLink=link;
        this.isForce=isForce;
        setContentView(R.layout.dialog_download_plug);
        progressBar = findViewById(R.id.progress);
        progressTxt = findViewById(R.id.alert_dialog_msg);
        cancelBtn = findViewById(R.id.alert_dialog_undo_btn);
        cancelBtn.setOnClickListener(this);

        // An IOException from connecting, opening or reading is reported as HTTP_ERROR. Other
        // exceptions, including the RuntimeExceptions downFile throws after posting its own
        // HTTP_ERROR, are only printed, so no second error message is sent.
        thread= new Thread() {
            @Override
            public void run() {
                try {
                    downFile(mLink, Environment.getExternalStorageDirectory() + "/Download/");
                } catch (IOException e) {
                    e.printStackTrace();
                    sendMsg(HTTP_ERROR);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.alert_dialog_undo_btn){
            stopThread();
        }
    }


    /**
     * Runs on the worker thread and reads while the network is reported connected. End of stream
     * or a stop request closes both streams and returns, posting DOWN_LOAD_FINISH only when no
     * stop was requested. If the network drops, the loop ends and HTTP_ERROR is posted.
     */
    public void downFile(String link, String path) throws IOException {
        File mFile = new File(path);

        // Creates only the final directory level; a failure here surfaces later when
        // FileOutputStream opens the file.
        if (!mFile.exists()) {
            mFile.mkdir();
        }

        // The file name is fixed, so each download truncates and overwrites the previous file at
        // the same path.
        filename = path + "yoyocard.apk";

        URL url = new URL(link);
        URLConnection con = url.openConnection();
        con.connect();
        InputStream is = con.getInputStream();
        fileSize = con.getContentLength();

        // getContentLength returns -1 when the length is unknown; that or zero aborts here,
        // because the handler's progress math divides by fileSize.
        if (fileSize <= 0) {
            sendMsg(HTTP_ERROR);
            is.close();
            throw new RuntimeException("无法获知文件大小 ");
        }

        if (is == null) {
            sendMsg(HTTP_ERROR);
            throw new RuntimeException("stream is null");
        }

        FileOutputStream fos = new FileOutputStream(filename);
        byte buf[] = new byte[1024];
        downLoadFileSize = 0;
        //---------------循环读取文件------------

        sendMsg(DOWN_LOAD);

        while (NetworkConnectUtil.isNetworkConnected(mActivity)) {
            int numread = is.read(buf);
            if (numread != -1) {
                //--------写入文件-----------

                fos.write(buf, 0, numread);

                downLoadFileSize += numread;
                sendMsg(DOWN_LOAD_ING);

                // After each chunk the loop continues unless a stop was requested; a stop falls
                // through to the same close-and-return path as end of stream.
                if (!stopRequested) {
                    continue;
                }
            }

            fos.close();
            // A stopped download closes quietly because stopThread has already dismissed the
            // dialog.
            if (!stopRequested) {
                sendMsg(DOWN_LOAD_FINISH);
            }

            try {
                is.close();
            } catch (Exception ex) {
                Log.e("tag", "error: " + ex.getMessage(), ex);
            }
            return;
        }

        // 网络断开
        fos.close();
        is.close();
        sendMsg(HTTP_ERROR);
    }

    /**
     * Posts the code to the handler, which processes it on the looper of the thread that
     * constructed the dialog.
     */
    private void sendMsg(int flag) {

        Message msg = new Message();
        msg.what = flag;
        handler.sendMessage(msg);
    }

    public static final int DOWN_LOAD = 0;//开始下载
    public static final int DOWN_LOAD_ING = 1;//下载中
    public static final int DOWN_LOAD_FINISH = 2;//下载完成，打开安装
    public static final int HTTP_ERROR = -3;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case DOWN_LOAD:
                        // 开始下载时设置最大值，再继续更新进度
                        progressBar.setMax(fileSize + fileSize / 90);
                    // DOWN_LOAD has no break, so after setting the max it falls through and also
                    // draws the first progress.
                    case DOWN_LOAD_ING:
                        // Below 5% the bar runs ahead by fileSize/15. For a 9,000,000-byte file at
                        // 300,000 bytes (3.3%), the bar shows 900,000 out of a max of 9,100,000
                        // (fileSize + fileSize/90).
                        if ((double) downLoadFileSize / fileSize < 0.05) {
                            progressBar.setProgress(downLoadFileSize + fileSize / 15);
                        } else {
                            progressBar.setProgress(downLoadFileSize);
                        }
                        // Computed in long so downLoadFileSize*100 cannot overflow int for files
                        // above about 21 MB. The text is capped at 99%, so it never reads 100%
                        // before the finish message.
                        int downLoadPercent = (int) (downLoadFileSize * 100L / fileSize);
                        if (downLoadPercent >= 99) {
                            progressTxt.setText("已下载" + 99 + "%");
                        } else {
                            progressTxt.setText("已下载" + downLoadPercent + "%");
                        }
                        break;
                    // Dismisses the dialog and launches the install intent built for the saved
                    // file.
                    case DOWN_LOAD_FINISH:
                        cancel();
                        Intent intent = OpenIntent.getApkFileIntent(new File(filename));
                        mActivity.startActivity(intent);
                        break;
                    // The force branch casts the context to Activity, so in force mode the dialog
                    // must be created with an Activity.
                    case HTTP_ERROR: {
                        cancel();
                        Toast.makeText(mActivity, "请求失败，请检查网络", Toast.LENGTH_LONG).show();
                        if(isForce){
                            ((Activity) mActivity).finish();
                            System.exit(0);
                        }
                    }
                    break;
                    // Code -1 shows the "error" string read from the message's data bundle.
                    case -1:
                        Bundle b = msg.getData();
                        String err = b.getString("error");
                        Toast.makeText(mActivity, err, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Called from the cancel button on the UI thread. It sets the stop flag, interrupts the
     * worker, dismisses the dialog and deletes the partly written file.
     */
    private void stopThread(){
        stopRequested = true;
        if(thread!=null){
            thread.interrupt();
        }

        cancel();

        File file=new File(filename);
        if(file.exists()){
            file.delete();
        }

        if(isForce){
            ((Activity) mActivity).finish();
            System.exit(0);
        }
    }

}
