/*
 * Shows a full-screen splash with no title bar, creates the notification channels and, one second
 * later, opens Login and finishes itself. The delay works in two steps: finishTask is posted to
 * finishHandler with a 1000 ms delay, and it then sends a message to the same handler, whose
 * handleMessage starts Login.
 */
package com.fw.gps.pnkj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.fw.gps.pnkj.R;
import com.fw.gps.util.NotificationHelper;

public class Loading extends BActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.loading);
        NotificationHelper.createChannels(this);

        // The delayed post is tied to this handler, which lets onDestroy cancel it by removing
        // finishTask.
        finishHandler.postDelayed(finishTask, 1000);

    }

    @Override
    protected void onDestroy() {
        // Leaving the splash before its second is up (Back) does not open Login.
        finishHandler.removeCallbacks(finishTask);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding anything, so the menu has no items.
        return true;
    }

    public Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Intent intent = new Intent();
            intent.setClass(Loading.this, Login.class);

            startActivity(intent);
            finish();
        }
    };

    Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 0;
            finishHandler.sendMessage(msg);

        }

    };
}
