/*
 * Hosts a WebView that shows HTML pages bundled in the app's assets. It exposes a JavaScript
 * bridge named appShell that lets those pages read and store the login ids, open Web screens, show
 * a two-button dialog, dial a number and log in. The start page depends on the stored UID and TAG
 * values. Bridge calls arrive off the main thread, so the ones that change the page post message
 * codes to the web_layout_hh handler, which does the work on the main thread. Results from the Web
 * screens, keyed by request codes 1000 and 1001, either clear the session or reload the page.
 */
package com.syvador.appShell;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextPaint;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvador.mijiajjrac.R;
import com.syvador.session.Session;
import com.syvador.tool.MD5;
import com.syvador.ui.Wc_Activity;
import com.syvador.ui.Webcc;
import com.syvador.web.WebTool;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Index extends Wc_Activity {
    /**
     * Public so the static handler can load pages through its weak activity reference.
     */
    public WebView web;
    private web_layout_hh handler;
    /**
     * Private store that holds the keys UID, PID, TAG, id and ifone, and is shared by the bridge,
     * the handler and onActivityResult.
     */
    public SharedPreferences prefs;
    /**
     * Built once in init_gb and shown again on every back press, so its buttons and texts are set
     * only once.
     */
    private AlertDialog.Builder normalDialog;

    @Override
    protected void init_gb() {
        Set_Main_info(R.layout.web);
        Hidden_top();
        web = findViewById(R.id.web);
        // Created here, so it is bound to the looper of the thread that runs init_gb; bridge
        // methods post to it instead of touching the WebView themselves.
        handler = new web_layout_hh(this);

        // 存储数据
        prefs = getSharedPreferences("data", MODE_PRIVATE);
        //初始化dialog
        normalDialog = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so only a button closes it: the positive one finishes
        // the activity and the negative one only dismisses the dialog.
        normalDialog.setCancelable(false);
        normalDialog.setIcon(R.drawable.mjls);
        normalDialog.setTitle("提示");
        normalDialog.setMessage("您真的要退出吗？");
        normalDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        normalDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {}
        });

        // 网站链接设置
        web.setBackgroundColor(Color.WHITE);
        //是否允许缩放
        web.getSettings().setSupportZoom(true);
        // 是否支持js代码
        web.getSettings().setJavaScriptEnabled(true);
        //是否允许跨域
        web.getSettings().setAllowUniversalAccessFromFileURLs(true);
        web.getSettings().setAllowFileAccessFromFileURLs(true);
        // Pages reach the webjs methods as window.appShell.
        web.addJavascriptInterface(new webjs(), "appShell");
        web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        //不缓存
        web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        //设置背景颜色透明
        web.setBackgroundColor(Color.TRANSPARENT);

        web.setWebChromeClient(new Webcc(this));
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Navigation only happens with an active network; without one, even an asset page
                // is not loaded and only a toast appears.
                ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cManager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    // Asset pages stay inside this WebView and every other URL goes to an outside
                    // app; if no app can open it, the exception is only printed.
                    if (isAssetUrl(url)) {
                        view.loadUrl(url);
                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(Index.this, "网络未连接，请链接网络", Toast.LENGTH_SHORT).show();
                }
                // Always returns true, so the WebView never navigates by itself; the asset branch
                // loads the page explicitly.
                return true;
            }
        });

        // A missing UID means the login page. When TAG is "1", or absent (it defaults to "1"),
        // mainindex is shown; any other TAG shows the xszj home. Writing null for a key with
        // putString removes it, so after a logout this check reaches the login page.
        if (prefs.getString("UID", null) == null) {
            web.loadUrl("file:///android_asset/page/appcase/login/login.html");
        } else {
            if ("1".equals(prefs.getString("TAG", "1"))){
                web.loadUrl("file:///android_asset/page/appcase/login/mainindex.html");
            }else{
                web.loadUrl("file:///android_asset/page/appcase/xszj/home.html");
            }
        }
    }

    private static boolean isAssetUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        return "file".equalsIgnoreCase(uri.getScheme())
                && path != null
                && path.startsWith("/android_asset/")
                && !uri.getPathSegments().contains("..");
    }

    /**
     * Written by openDialogue on the bridge thread and read later on the main thread, when the
     * dialog opens and when its buttons are clicked.
     */
    private String leftJs, rightJs, leftText, rightText;
    private TextView titleView;

    @Override
    protected void dhk_l_onc() {
        // leftJs is taken as the name of a page function and called with no arguments, e.g. "onOk"
        // runs javascript:onOk(); the dialog closes whether or not a function was given.
        if (leftJs != null && !"".equals(leftJs)){
            web.loadUrl("javascript:"+leftJs+"()");
        }
        Close_dhk();
    }

    @Override
    protected void dhk_r_onc() {
        if (rightJs != null && !"".equals(rightJs)){
            web.loadUrl("javascript:"+rightJs+"()");
        }
        Close_dhk();
    }

    private final class webjs {
        @JavascriptInterface
        public void tomain() {
            // Code 1 makes the handler load the app index page and set ifone to false.
            handler.sendEmptyMessage(1);
        }

        @JavascriptInterface
        public void alert(String text) {
            Toast.makeText(Index.this, text, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public String getVersionInfo(){
            // Returns both values joined by a comma, for example "1.2,3".
            return getVersion() + "," + getVersionCode();
        }

        @JavascriptInterface
        public void goback() {
            Index.this.finish();
        }

        /**
         * Opens Web with the extras http, tit and top under request code 1000; a RESULT_OK reply
         * clears the stored ids and shows the login page.
         */
        @JavascriptInterface
        public void go_to(String http, String tit, String top) {
            ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cManager.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                Intent intent = new Intent();
                intent.putExtra("http",http);
                intent.putExtra("tit",tit);
                intent.putExtra("top",top);
                intent.setClass(Index.this, Web.class);
                Index.this.startActivityForResult(intent, 1000);
            } else {
                Toast.makeText(Index.this, "网络未连接", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Same as go_to but with request code 1001, so the current page reloads whatever result
         * Web returns.
         */
        @JavascriptInterface
        public void go_to2(String http, String tit, String top) {
            ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cManager.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                Intent intent = new Intent();
                intent.putExtra("http",http);
                intent.putExtra("tit",tit);
                intent.putExtra("top",top);
                intent.setClass(Index.this, Web.class);
                Index.this.startActivityForResult(intent, 1001);
            } else {
                Toast.makeText(Index.this, "网络未连接", Toast.LENGTH_SHORT).show();
            }
        }

        @JavascriptInterface
        public void go_to3() {
            // Code 88 makes the handler remove UID, PID and TAG and load the login page.
            handler.sendEmptyMessage(88);
        }

        @JavascriptInterface
        public void openDialogue(String titleTxt, String left, String leftjs, String right, String rightjs) {
            titleView = new TextView(Index.this);
            titleView.setText(titleTxt);
            titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(16);
            titleView.setTextColor(0xFF878787);
            TextPaint textPaint = titleView.getPaint();
            textPaint.setFakeBoldText(true);

            // The script names and button texts are kept in fields until the button callbacks read
            // them.
            leftJs = leftjs;
            rightJs = rightjs;
            leftText = left;
            rightText = right;
            // Posts OPENDHK; msgReCall handles that code by opening the dialog with titleView,
            // leftText and rightText.
            webhh.sendMessage(webhh.obtainMessage(Wc_Activity.OPENDHK));
        }

        @JavascriptInterface
        public void toTel(String tel){
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL only opens the dialer with the number filled in; it does not place the
            // call.
            Uri data = Uri.parse("tel:"+tel);
            intent.setData(data);
            startActivity(intent);
        }

        @JavascriptInterface
        public String getDT(){
            return Session.deviceToken;
        }

        @JavascriptInterface
        public String getAdd(){
            // Returns "city,district" from the values held in Session.
            return Session.city+","+Session.district;
        }

        @JavascriptInterface
        public String getId(){
            // Missing keys become empty strings, so with no login the result is ",".
            return prefs.getString("UID", "")+","+prefs.getString("PID", "");
        }

        /**
         * The TAG stored here decides which page init_gb loads on the next start.
         */
        @JavascriptInterface
        public void setId(String uid, String pid, String tag){
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("UID", uid);
            edit.putString("PID", pid);
            edit.putString("TAG", tag);
            edit.commit();
            edit.apply();
        }

        @JavascriptInterface
        public void tologin(final String uname, final String upass){
            // Runs the login on a worker thread. Code 800 shows the wait view, then a GET request
            // is sent with the MD5 value of the password. A "str" of "err" posts 200 (a toast) and
            // 201 (close the wait view and reload). Any other reply stores "id" and posts 202,
            // which closes the wait view and loads the app index. Any exception takes the 200/201
            // path with a different toast text.
            new Thread(){
                @Override
                public void run(){
                    String pass = MD5.encryption(upass);
                    try {
                        handler.sendEmptyMessage(800);
                        // String.valueOf turns a null name into the text "null" before it is
                        // URL-encoded.
                        JSONObject json = WebTool.reJsonGet("http://app.example/app/logincheckinter.do?uname="+URLEncoder.encode(String.valueOf(uname), "UTF-8")+"&pwd="+pass);
                        if ("err".equals(json.getString("str"))){
                            Message msg = new Message();
                            msg.what = 200;
                            msg.obj = "用户名或密码错误";
                            handler.sendMessage(msg);
                            handler.sendEmptyMessage(201);
                        } else {
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putString("id", json.getString("id"));
                            edit.commit();
                            edit.apply();
                            handler.sendEmptyMessage(202);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = 200;
                        msg.obj = "登录失败";
                        handler.sendMessage(msg);
                        handler.sendEmptyMessage(201);
                    }
                }
            }.start();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1000 with RESULT_OK logs out. Request code 1001 reloads on any result.
        // Request code 1002 with RESULT_OK loads the asset index.html.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("UID", null);
            edit.putString("PID", null);
            edit.putString("TAG", null);
            edit.commit();
            edit.apply();
            web.loadUrl("file:///android_asset/page/appcase/login/login.html");
        } else if (requestCode == 1001) {
            web.reload();
        } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK){
            web.loadUrl("file:///android_asset/index.html");
        }
    }

    private long getDaysSinceStart() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        long days = 999L;
        try {
            Date one = new Date();
            Date two = df.parse("2017-07-03");
            long time1 = one.getTime();
            long time2 = two.getTime();
            long diff = time1 - time2;
            days = diff / (1000 * 60 * 60 * 24);
        } catch (Exception e) {
        }
        return days;
    }

    @Override
    protected void msgReCall(Message msg){
        int tag = msg.what;
        Toast.makeText(this,String.valueOf(tag),Toast.LENGTH_SHORT).show();

        // OPENDHK is posted by openDialogue; the dialog is opened here on the main thread.
        if (tag == OPENDHK){
            Open_dhk(titleView,leftText,rightText);
        }
    }

    @Override
    protected void back(){
        // Back never closes the screen directly; the screen closes only through the dialog's
        // positive button.
        normalDialog.show();
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive; once the activity has been collected, messages are ignored.
     */
    public static class web_layout_hh extends Handler {
        private final WeakReference<Index> activityRef;
        public web_layout_hh(Index activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            Index activity = activityRef.get();
            if(activity != null){
                int tag = msg.what;

                // The message codes are 1 (app index), 88 (logout), 200 (toast msg.obj), 201
                // (close wait and reload), 202 (close wait and app index) and 800 (open wait).
                if (tag == 1) {
                    activity.web.loadUrl("file:///android_asset/page/app/index.html");
                    SharedPreferences.Editor edit = activity.prefs.edit();
                    edit.putBoolean("ifone", false);
                    edit.commit();
                    edit.apply();
                } else if (tag == 88) {
                    SharedPreferences.Editor edit = activity.prefs.edit();
                    edit.putString("UID", null);
                    edit.putString("PID", null);
                    edit.putString("TAG", null);
                    edit.commit();
                    edit.apply();
                    activity.web.loadUrl("file:///android_asset/page/appcase/login/login.html");
                } else if (tag == 200) {
                    Toast.makeText(activity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                } else if (tag == 201) {
                    // Reloading after a failed login brings the login page back to its first
                    // state.
                    activity.Close_Wint();
                    activity.web.reload();
                } else if (tag == 202) {
                    activity.Close_Wint();
                    activity.web.loadUrl("file:///android_asset/page/app/index.html");
                } else if (tag == 800) {
                    activity.Open_Wint();
                }

            }
        }
    }

}
