/*
 * Shows a brief, view-less screen that turns the display on and appears over the lock screen. On
 * resume it calls JApplication.handleCallStateChange. If it stays resumed for 15 seconds, it
 * finishes and opens MainActivity on tab 1. Any pause cancels that timeout and finishes it.
 */
package com.zenrimex.cyvabex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.LoginManager;

public class EmptyActivity extends AppCompatActivity {

    private Runnable timeoutTask;

    public static void start(Context context) {
        Intent intent = new Intent(context, EmptyActivity.class);
        // NEW_TASK allows starting from a non-activity context. NO_HISTORY and
        // EXCLUDE_FROM_RECENTS keep this screen out of the back stack and recents.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.info("EmptyActivity", "onCreate start");
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window flags are applied before super.onCreate so they are in place before the
        // window is shown.
        params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        window.setAttributes(params);
        super.onCreate(savedInstanceState);
        DebugLog.info("EmptyActivity", "onCreate end");
    }

    @Override
    protected void onResume() {
        DebugLog.info("EmptyActivity", "onResume start");
        super.onResume();
        JApplication.handleCallStateChange();
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                DebugLog.info("EmptyActivity", "timeout:finish->start Main");
                finish();
                MainActivity.startWithTab(getApplicationContext(), 1);
            }
        };
        // The runnable is kept in timeoutTask so onPause can remove the same instance from the
        // shared handler.
        LoginManager.handler.postDelayed(timeoutTask, 15000);
        DebugLog.info("EmptyActivity", "onResume end");
    }

    @Override
    protected void onPause() {
        DebugLog.info("EmptyActivity", "onPause start");
        super.onPause();
        // Removing the task here means the timeout fires only if the activity stays resumed for
        // the full 15000 ms. The activity finishes on any pause whether or not the task was
        // pending.
        if (timeoutTask != null) {
            LoginManager.handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
        finish();
        DebugLog.info("EmptyActivity", "onPause end");
    }
}
