package com.syvador.appShell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static final String PAGES = "file:///android_asset/page/";

    static String loaded(Intent intent) {
        Index index = Robolectric.buildActivity(Index.class, intent).setup().get();
        return shadowOf(index.web).getLastLoadedUrl();
    }

    @Test
    public void splashOpensIndexOnLogin() throws Exception {
        Logo logo = Robolectric.buildActivity(Logo.class).setup().get();
        Thread.sleep(3200);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(logo).getNextStartedActivity();
        assertEquals(Index.class.getName(), next.getComponent().getClassName());
        assertTrue(logo.isFinishing());
        assertEquals(PAGES + "appcase/login/login.html", loaded(next));
    }

    @Test
    public void storedUserOpensPageOfTag() {
        SharedPreferences data = RuntimeEnvironment.getApplication().getSharedPreferences("data", 0);
        data.edit().putString("UID", "7").putString("TAG", "1").commit();
        assertEquals(PAGES + "appcase/login/mainindex.html", loaded(null));
        data.edit().putString("TAG", "2").commit();
        assertEquals(PAGES + "appcase/xszj/home.html", loaded(null));
    }
}
