package com.zenlarel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: launches SpActivity as the launcher does, follows it to MainActivity
 * and prints what the main screen shows. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        SpActivity launcher = Robolectric.buildActivity(SpActivity.class).setup().get();
        // The intent that SpActivity started is passed on, so MainActivity gets the same extras it
        // would get after a real launch.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        android.webkit.WebView page = ScreenTest.systemView(main);
        View bar = main.findViewById(R.id.frame_top_bar);
        // setup() has already run create, start and resume, so this shows whether SpActivity
        // called finish() during them.
        System.out.println("Launcher finished: " + launcher.isFinishing());
        System.out.println("Main screen URL: " + shadowOf(page).getLastLoadedUrl());
        System.out.println("User agent: " + page.getSettings().getUserAgentString());
        System.out.println("Top bar: " + (bar.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + ", title \"" + ((TextView) main.findViewById(R.id.base_topbar_center_text)).getText() + "\"");
    }
}
