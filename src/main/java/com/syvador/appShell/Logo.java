/*
 * Splash screen. It asks for storage and coarse-location permissions, creates the
 * /sdcard/appShell/ folder, and starts a worker thread that initialises Session with a Geocoder.
 * The thread then waits three seconds and sends code 1 to the handler. On the main thread, the
 * handler opens Index and finishes the splash, so Back from Index does not return here.
 */
package com.syvador.appShell;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;

import com.syvador.mijiajjrac.R;
import com.syvador.session.Session;

import java.io.File;
import java.lang.ref.WeakReference;

public class Logo extends Activity {
    private web_layout_hh handler;

    // 这个类用来执行 跳转
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.logo);
        handler = new web_layout_hh(this);
        // The request runs asynchronously, and neither the folder creation nor the worker thread
        // waits for the user's answer.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        File file = new File("/sdcard/appShell/");
        if (!file.exists()) {
            file.mkdir();
        }

        // Session.init runs before the sleep, so the splash stays up for the init time plus three
        // seconds.
        new Thread() {
            public void run() {
                Session.init(Logo.this, new Geocoder(Logo.this));
                try {
                    Thread.sleep(3000);
                    handler.sendEmptyMessage(1);
                } catch (Exception ignored) {
                }
            }
        }.start();
    }

    /**
     * The results are only printed; nothing else in the code depends on whether the permissions
     * were granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        System.out.println("permissions="+permissions);
        System.out.println("grantResults="+grantResults);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed while the splash is showing, so it cannot be closed before the switch
        // to Index.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the activity weakly, so a message that arrives after the activity has been collected
     * is ignored.
     */
    public static class web_layout_hh extends Handler {
        private final WeakReference<Activity> activityRef;

        public web_layout_hh(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = activityRef.get();
            if (activity != null) {

                switch (msg.what) {
                    case 1:
                        Intent intent = new Intent();
                        intent.setClass(activity, Index.class);
                        activity.startActivity(intent);
                        activity.finish();
                        break;
                }

            }
        }
    }
}
