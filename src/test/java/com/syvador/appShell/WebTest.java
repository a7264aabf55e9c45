package com.syvador.appShell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.syvador.mijiajjrac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
    static final String PAGE = "file:///android_asset/page/app/index.html";

    static Web open(String top) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Web.class)
                .putExtra("http", PAGE).putExtra("tit", "详情").putExtra("top", top);
        return Robolectric.buildActivity(Web.class, intent).setup().get();
    }

    @Test
    public void showsTitleAndPageThenGoesBackWithOk() throws Exception {
        Web web = open("1");
        TextView title = (TextView) web.findViewById(R.id.wc_title);
        assertEquals("详情", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        WebView view = (WebView) web.findViewById(R.id.web);
        assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
        Js.call(view, "goback");
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
    }

    @Test
    public void topZeroHidesBarAndBackKeyGivesNoResult() {
        Web web = open("0");
        assertEquals(View.GONE, web.findViewById(R.id.wc_title).getVisibility());
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
    }
}
