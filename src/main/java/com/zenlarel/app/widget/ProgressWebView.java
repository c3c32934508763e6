/*
 * A com.tencent.smtt WebView that overlays a 3-pixel horizontal progress bar along its top edge,
 * driven by its own chrome client. The bar is added as a child with absolute layout params. It is
 * shown while a page loads and hidden at 100%. On every scroll it is moved so it stays at the
 * visible top instead of scrolling away with the content.
 */
package com.zenlarel.app.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.tencent.smtt.sdk.WebView;
import com.zenlarel.app.R;

public class ProgressWebView extends WebView {

    private ProgressBar progressbar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 3, 0, 0));
        Drawable drawable = context.getResources().getDrawable(R.drawable.barcolor);
        progressbar.setProgressDrawable(drawable);
        addView(progressbar);
        progressbar.setVisibility(GONE);
        // Setting this client replaces any earlier one. A caller that later sets its own chrome
        // client loses the bar updates unless it extends this class.
        setWebChromeClient(new WebChromeClient());

    }

    public class WebChromeClient extends com.tencent.smtt.sdk.WebChromeClient {

        /**
         * 更新加载进度条
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Any value below 100 makes the bar visible again and sets it, so a new load after
            // completion reappears at whatever progress the engine reports.
            if (newProgress == 100) {
                progressbar.setVisibility(GONE);
            } else {
                if (progressbar.getVisibility() == GONE) {
                    progressbar.setVisibility(VISIBLE);
                }
                progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // l and t are the new scroll offsets; copying them into the absolute x and y keeps the bar
        // pinned to the top-left of the viewport.
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressbar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

}
