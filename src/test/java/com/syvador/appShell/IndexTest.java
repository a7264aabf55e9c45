package com.syvador.appShell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;
import com.syvador.session.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

import stubs.LoginServer;

@RunWith(RobolectricTestRunner.class)
public class IndexTest {
    static final String PAGES = "file:///android_asset/page/";
    Application app = RuntimeEnvironment.getApplication();
    Index index;

    @Before
    public void start() {
        index = Robolectric.buildActivity(Index.class).setup().get();
    }

    static String loaded(Index index) {
        return shadowOf(index.web).getLastLoadedUrl();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splashAsksPermissionsFillsSessionAndOpensLogin() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        Logo logo = Robolectric.buildActivity(Logo.class).setup().get();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(logo).getLastRequestedPermission().requestedPermissions[1]);
        Thread.sleep(3200);
        idle();
        Intent next = shadowOf(logo).getNextStartedActivity();
        assertTrue(logo.isFinishing());
        index = Robolectric.buildActivity(Index.class, next).setup().get();
        assertEquals(PAGES + "appcase/login/login.html", loaded(index));
        assertEquals("a1b2", Js.call(index.web, "getDT"));
    }

    @Test
    public void storedUserOpensPageOfTag() {
        index.databest.edit().putString("UID", "7").putString("TAG", "1").commit();
        assertEquals(PAGES + "appcase/login/mainindex.html", loaded(Robolectric.buildActivity(Index.class).setup().get()));
        index.databest.edit().putString("TAG", "2").commit();
        assertEquals(PAGES + "appcase/xszj/home.html", loaded(Robolectric.buildActivity(Index.class).setup().get()));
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
            idle();
            wait = ShadowDialog.getLatestDialog();
        }
        server.stop(0);
        assertFalse(wait.isShowing());
    }

    @Test
    public void rightLoginStoresIdAndOpensApp() throws Exception {
        login("lisi", "abc123", true);
        assertEquals("1002", index.databest.getString("id", null));
        assertEquals(PAGES + "app/index.html", loaded(index));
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

    @Test
    public void dialogueRightButtonRunsItsFunctionAndCloses() throws Exception {
        Js.call(index.web, "openDialogue", "确认删除？", "取消", "no", "删除", "yes");
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("javascript:yes()", loaded(index));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void addressComesFromLastLocation() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(30.25);
        location.setLongitude(120.15);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        Address address = new Address(Locale.CHINA);
        address.setLocality("杭州市");
        address.setSubLocality("西湖区");
        Geocoder geocoder = new Geocoder(app);
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        Session.init(app, geocoder);
        assertEquals("杭州市,西湖区", Js.call(index.web, "getAdd"));
    }
}
