/*
 * Base activity that puts every page into one frame: onCreate sets the wc_activity layout, then
 * calls init_gb, where a subclass inflates its own layout into wc_main and sets the title that
 * onTitleChanged copies into the top bar. It also gives a two-button dialog whose clicks call
 * overridable hooks, a blocking wait dialog, a main-thread Handler that forwards messages to
 * msgReCall, and the app's version name and code.
 */
package com.syvador.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.syvador.mijiajjrac.R;

// 页面基类：顶栏标题 + 内容框，对话框、等待框与版本信息
public abstract class Wc_Activity extends Activity {
    public static final int OPENDHK = 1;
    private AlertDialog dhk;
    private ProgressDialog wint;

    /**
     * Built on the main looper, so messages sent from worker threads run msgReCall on the UI
     * thread.
     */
    public final Handler webhh = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            msgReCall(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before init_gb, or Set_Main_info and Hidden_top would find no wc_main or
        // wc_title.
        setContentView(R.layout.wc_activity);
        init_gb();
    }

    protected abstract void init_gb();

    protected void msgReCall(Message msg) {}

    protected void dhk_l_onc() {}

    protected void dhk_r_onc() {}

    protected void back() {
        finish();
    }

    /**
     * Back is consumed and sent to back(), which subclasses override to ask or reload instead of
     * just finishing.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        ((TextView) findViewById(R.id.wc_title)).setText(title);
    }

    protected void Set_Main_info(int layout) {
        getLayoutInflater().inflate(layout, findViewById(R.id.wc_main));
    }

    protected void Hidden_top() {
        findViewById(R.id.wc_title).setVisibility(View.GONE);
    }

    /**
     * Not cancelable, so only a button closes it: left runs dhk_l_onc, right runs dhk_r_onc.
     */
    protected void Open_dhk(View title, String left, String right) {
        dhk = new AlertDialog.Builder(this).setCustomTitle(title).setCancelable(false)
                .setNegativeButton(left, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dhk_l_onc();
                    }
                })
                .setPositiveButton(right, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dhk_r_onc();
                    }
                }).show();
    }

    /**
     * Open_dhk must have run first, since dhk is only set there.
     */
    protected void Close_dhk() {
        dhk.dismiss();
    }

    protected void Open_Wint() {
        // Indeterminate and not cancelable; it stays up until Close_Wint, which needs Open_Wint
        // first.
        wint = ProgressDialog.show(this, null, "请稍候...", true, false);
    }

    protected void Close_Wint() {
        wint.dismiss();
    }

    /**
     * The app's own package is always installed, so the lookup failing is treated as an error.
     */
    private PackageInfo packageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getVersion() {
        return packageInfo().versionName;
    }

    public int getVersionCode() {
        return packageInfo().versionCode;
    }
}
