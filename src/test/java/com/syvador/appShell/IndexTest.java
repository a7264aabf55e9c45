package com.syvador.appShell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.LoginServer;

@RunWith(RobolectricTestRunner.class)
public class IndexTest {
    static final String PAGES = "file:///android_asset/page/";
    Index index;

    @Before
    public void start() {
        index = Robolectric.buildActivity(Index.class).setup().get();
    }

    // 经 appShell.tologin 登录，等到等待框打开又关闭
    void login(String name, String pass, boolean serverUp) throws Exception {
        HttpServer server = LoginServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        if (!serverUp) {
            server.stop(0);
        }
        Js.call(index.web, "tologin", name, pass);
        Dialog wait = null;
        for (int i = 0; i < 200 && (wait == null || wait.isShowing()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            wait = ShadowDialog.getLatestDialog();
        }
        server.stop(0);
        assertFalse(wait.isShowing());
    }

    @Test
    public void rightLoginStoresIdAndOpensApp() throws Exception {
        login("lisi", "abc123", true);
        assertEquals("1002", index.databest.getString("id", null));
        assertEquals(PAGES + "app/index.html", shadowOf(index.web).getLastLoadedUrl());
    }

    @Test
    public void wrongPasswordSaysSoAndReloads() throws Exception {
        login("lisi", "123456", true);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(index.web).getReloadInvocations());
        assertFalse(index.databest.contains("id"));
    }

    @Test
    public void noServerFailsLogin() throws Exception {
        login("lisi", "abc123", false);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(index.web).getReloadInvocations());
    }
}
