/*
 * Shows the page that the calling activity puts in the extras: "tit" becomes the bar title, "top"
 * equal to "0" hides the bar, and "http" is loaded into a WebView whose scripts can call
 * appShell.goback().
 */
package com.syvador.appShell;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvador.mijiajjrac.R;
import com.syvador.ui.Wc_Activity;
import com.syvador.ui.Webcc;

// 打开 Index 传来的页面：extras http、tit、top
public class Web extends Wc_Activity {
    @Override
    protected void init_gb() {
        Set_Main_info(R.layout.web);
        setTitle(getIntent().getStringExtra("tit"));
        // A missing "top" extra gives null here, so the bar stays visible.
        if ("0".equals(getIntent().getStringExtra("top"))) {
            Hidden_top();
        }
        WebView web = findViewById(R.id.web);
        web.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks inside this WebView.
        web.setWebViewClient(new WebViewClient());
        web.setWebChromeClient(new Webcc(this));
        web.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void goback() {
                // Only this path sets RESULT_OK; the back key just finishes, so the caller gets
                // the default RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        }, "appShell");
        web.loadUrl(getIntent().getStringExtra("http"));
    }
}
