/*
 * Robolectric tests that drive Index the way page scripts do, by calling methods on its appShell
 * bridge, and then check what the shadows record: loaded URLs, toasts, the latest dialog, started
 * intents and index.prefs. Each test gets a fresh Index from start(). Work that the code posts to
 * the main looper only runs when idle() drains it. Login tests route HTTP through a local
 * LoginServer by means of proxy properties. Web and Logo are built from the intents Index or Logo
 * started, and their results are handed back by hand with receiveResult.
 */
package com.syvador.appShell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.syvador.mijiajjrac.R;
import com.syvador.session.Session;
import com.syvador.ui.Webcc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Locale;

import stubs.LoginServer;

@RunWith(RobolectricTestRunner.class)
public class IndexTest {
    static final String LOGIN = "file:///android_asset/page/appcase/login/login.html";
    static final String APP = "file:///android_asset/page/app/index.html";
    /**
     * A down event, as onKeyDown receives on a real back press.
     */
    static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    Application app = RuntimeEnvironment.getApplication();
    Index index;

    @Before
    public void start() {
        // setup() runs create, start and resume, so init_gb has already run and index.web is set.
        index = Robolectric.buildActivity(Index.class).setup().get();
    }

    // 如页面里的 JS 一样调用 appShell 桥
    static Object call(WebView web, String name, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("appShell");
        // getMethods lists only public methods, and the first name match wins, so overloads are
        // not told apart.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                // Needed because the bridge is an anonymous, non-public class, and invoking its
                // methods reflectively would otherwise be refused.
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    Object js(String name, Object... args) throws Exception {
        return call(index.web, name, args);
    }

    static String loaded(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    static void idle() {
        // Runs the queued main-looper work, such as webhh messages and work posted by dialog
        // clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void click(int button) {
        // idle() afterwards lets anything the click posted run before the test checks results.
        dialog().getButton(button).performClick();
        idle();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    void noNetwork() {
        // A null active network is what the no-network test relies on.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void splashAsksPermissionsFillsSessionAndOpensLogin() throws Exception {
        // Set before Logo starts, so that getDT can later return this id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        Logo logo = Robolectric.buildActivity(Logo.class).setup().get();
        // The permission request is expected to name coarse location as its second entry.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(logo).getLastRequestedPermission().requestedPermissions[1]);
        // Waits 3.2 s of real time, then drains the looper before reading the next started
        // activity.
        Thread.sleep(3200);
        idle();
        Intent next = shadowOf(logo).getNextStartedActivity();
        assertTrue(logo.isFinishing());
        index = Robolectric.buildActivity(Index.class, next).setup().get();
        assertEquals(LOGIN, loaded(index.web));
        assertEquals("a1b2", js("getDT"));
    }

    @Test
    public void storedUserOpensPageOfTag() throws Exception {
        // Arguments are id, password and tag; a new Index is built after each call, so its start
        // page must come from stored values that outlive the activity (tag 1 and tag 2 lead to
        // different pages).
        js("setId", "7", "", "1");
        assertEquals("file:///android_asset/page/appcase/login/mainindex.html", loaded(Robolectric.buildActivity(Index.class).setup().get().web));
        js("setId", "7", "", "2");
        assertEquals("file:///android_asset/page/appcase/xszj/home.html", loaded(Robolectric.buildActivity(Index.class).setup().get().web));
    }

    // 经 appShell.tologin 登录，等到等待框打开又关闭
    void login(String name, String pass, boolean serverUp) throws Exception {
        // Port 0 lets the system pick a free port; making that port the HTTP proxy sends
        // plain-HTTP requests to this server whatever host the login URL names.
        HttpServer server = LoginServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        if (!serverUp) {
            // Stopping before the call makes the request fail, which tests the error path.
            server.stop(0);
        }
        js("tologin", name, pass);
        Dialog wait = null;
        // Polls at most 200 × 25 ms = 5 s, leaving once a dialog has appeared and is no longer
        // showing.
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
        // The id is expected under the prefs key "id", and the app page is loaded.
        assertEquals("1002", index.prefs.getString("id", null));
        assertEquals(APP, loaded(index.web));
    }

    @Test
    public void wrongPasswordSaysSoAndReloads() throws Exception {
        login("lisi", "123456", true);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // A failed login is expected to show a toast and reload the page exactly once, leaving no
        // id stored.
        assertEquals(1, shadowOf(index.web).getReloadInvocations());
        assertFalse(index.prefs.contains("id"));
    }

    @Test
    public void noServerFailsLogin() throws Exception {
        login("lisi", "abc123", false);
        // An unreachable server gives a different toast from wrong credentials, but the page is
        // still reloaded once.
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(index.web).getReloadInvocations());
    }

    @Test
    public void dialogueRightButtonRunsItsFunctionAndCloses() throws Exception {
        // Arguments are message, left text, left function, right text and right function; a button
        // runs its function by loading javascript:name() into index.web.
        js("openDialogue", "确认删除？", "取消", "no", "删除", "yes");
        idle();
        assertEquals("取消", dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("javascript:yes()", loaded(index.web));
        assertFalse(dialog().isShowing());
    }

    @Test
    public void addressComesFromLastLocation() throws Exception {
        // Without this grant getLastKnownLocation would throw and Session would keep its old
        // values.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(30.25);
        location.setLongitude(120.15);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        Address address = new Address(Locale.CHINA);
        address.setLocality("杭州市");
        address.setSubLocality("西湖区");
        Geocoder geocoder = new Geocoder(app);
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        Session.init(app, geocoder);
        // getAdd is expected to join city and district with a comma.
        assertEquals("杭州市,西湖区", js("getAdd"));
    }

    @Test
    public void idsAreStoredAndCleared() throws Exception {
        js("setId", "u1", "p1", "2");
        // The id and the second value come back joined by a comma, so after clearing the result is
        // just ",".
        assertEquals("u1,p1", js("getId"));
        // tomain posts its work, so idle() must run before the page and the "ifone" flag are
        // checked.
        js("tomain");
        idle();
        assertEquals(APP, loaded(index.web));
        assertFalse(index.prefs.getBoolean("ifone", true));
        js("go_to3");
        idle();
        assertEquals(",", js("getId"));
        assertFalse(index.prefs.contains("TAG"));
        assertEquals(LOGIN, loaded(index.web));
    }

    /**
     * Calls a go method with URL, title and top flag, and returns the intent that Index started,
     * after checking that it targets Web.
     */
    Intent started(String go, String top) throws Exception {
        js(go, APP, "详情", top);
        Intent intent = shadowOf(index).getNextStartedActivity();
        assertEquals(Web.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void webShowsPageAndItsGobackLogsIndexOut() throws Exception {
        js("setId", "u1", "p1", "1");
        Intent intent = started("go_to", "1");
        Web web = Robolectric.buildActivity(Web.class, intent).setup().get();
        TextView title = web.findViewById(R.id.wc_title);
        assertEquals("详情", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        WebView view = web.findViewById(R.id.web);
        assertEquals(APP, loaded(view));
        call(view, "goback");
        assertTrue(web.isFinishing());
        // Web set RESULT_OK through goback, and receiveResult hands that code to Index, which is
        // expected to clear the ids and go back to login.
        shadowOf(index).receiveResult(intent, shadowOf(web).getResultCode(), null);
        assertEquals(",", js("getId"));
        assertEquals(LOGIN, loaded(index.web));
    }

    @Test
    public void webWithTopZeroHidesBarAndItsBackKeyReloadsIndex() throws Exception {
        Intent intent = started("go_to2", "0");
        Web web = Robolectric.buildActivity(Web.class, intent).setup().get();
        assertEquals(View.GONE, web.findViewById(R.id.wc_title).getVisibility());
        web.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(web.isFinishing());
        // The back key sets no result, so Index gets RESULT_CANCELED and is expected to reload
        // once rather than log out.
        shadowOf(index).receiveResult(intent, shadowOf(web).getResultCode(), null);
        assertEquals(1, shadowOf(index.web).getReloadInvocations());
        assertEquals(LOGIN, loaded(index.web));
    }

    @Test
    public void linksLoadAssetsInPlaceAndOpenOthersOutside() {
        WebViewClient client = index.web.getWebViewClient();
        // Asset URLs are expected to load in the same WebView, while other URLs go to an
        // ACTION_VIEW intent.
        client.shouldOverrideUrlLoading(index.web, APP);
        assertEquals(APP, loaded(index.web));
        client.shouldOverrideUrlLoading(index.web, "http://a.example/");
        Intent view = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://a.example/", view.getAction() + " " + view.getDataString());
    }

    @Test
    public void noNetworkStopsLinksAndPages() throws Exception {
        noNetwork();
        // With no network, a link is blocked with a toast and the page stays at login; go_to shows
        // its own toast and starts nothing.
        index.web.getWebViewClient().shouldOverrideUrlLoading(index.web, APP);
        assertEquals("网络未连接，请链接网络", ShadowToast.getTextOfLatestToast());
        assertEquals(LOGIN, loaded(index.web));
        js("go_to", APP, "详情", "1");
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(index).getNextStartedActivity());
    }

    @Test
    public void dialsToastsTellsVersionAndGoesBack() throws Exception {
        js("toTel", "10086");
        Intent dial = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:10086", dial.getAction() + " " + dial.getDataString());
        js("alert", "已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        // Version name and version code joined by a comma, as set in the build.
        assertEquals("1.0,1", js("getVersionInfo"));
        js("goback");
        assertTrue(index.isFinishing());
    }

    @Test
    public void backKeyAsksBeforeExit() {
        // Back on Index is expected to ask first: the left button keeps it open and the right
        // button finishes it.
        index.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertEquals("您真的要退出吗？", message(dialog()));
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(index.isFinishing());
        index.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(index.isFinishing());
    }

    @Test
    public void pageAlertShowsInDialog() {
        // A null JsResult is enough here because no button is clicked.
        new Webcc(index).onJsAlert(index.web, APP, "已保存", null);
        assertEquals("已保存", message(dialog()));
    }
}
