/*
 * Shows a page's alert() in a non-cancelable dialog on the given activity, releasing the script
 * only when its one button is pressed.
 */
package com.syvador.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

// 页面的 alert() 用本活动的对话框显示
public class Webcc extends WebChromeClient {
    private final Activity activity;

    public Webcc(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The page's script is blocked until confirm is called.
                        result.confirm();
                    }
                }).show();
        // Returning true tells the WebView the alert is handled, so it shows none of its own.
        return true;
    }
}
