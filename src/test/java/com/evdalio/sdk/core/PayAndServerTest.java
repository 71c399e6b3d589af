/*
 * Drives the SDK's pay, role data, certification, notice, pay push, update and config rules
 * through the MasterAPI and UnicornSDK singletons under Robolectric. Results are checked against
 * the local server's /test endpoints, AppLog.EVENTS, toasts, dialogs, broadcasts and started
 * activities. Most tests first call boot() or login(): these restart the shell through Apps.boot
 * and, for login, register a guest from the selector, so later SDK calls run in that user's
 * session. Server settings posted with set() stay until changed again, so each test that alters
 * one resets it in a finally block; static SDK fields set directly are put back the same way.
 */
package com.evdalio.sdk.core;

import android.app.*;
import android.content.*;
import android.content.res.AssetManager;
import android.view.*;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.evdalio.h5_game.SysWebViewActivity;
import com.evdalio.sdk.HBView.view.Main_idcard_Dialog;
import com.evdalio.sdk.UnicornSDK;
import com.evdalio.sdk.entity.*;
import com.evdalio.sdk.http.OkHttp;
import com.evdalio.sdk.logic.Constant;
import com.evdalio.sdk.master.SdkChannel;
import com.evdalio.sdk.utils.*;
import com.google.gson.Gson;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.zip.*;

import host.Apps;
import host.Start;

import static android.os.Looper.getMainLooper;
import static host.Apps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Pay, role data, certification, notices, pay push and update, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class PayAndServerTest {
    /**
     * Tests read and overwrite these singletons' state directly and put back what they change.
     */
    final MasterAPI M = MasterAPI.getInstance();
    final UnicornSDK U = UnicornSDK.getInstance();

    /**
     * Posts form fields to the server's settings endpoint; the values stay until another post,
     * which is why tests reset them in finally blocks.
     */
    static void set(String settings) { http("/test/settings", settings); }
    static Application app() { return RuntimeEnvironment.getApplication(); }
    static int id(String name) { return XResourceUtil.getId(app(), name); }

    /**
     * Role data on server s1 whose role id and name both equal the given name, so the server state
     * can be searched for it.
     */
    static GameData role(String name) {
        return new Gson().fromJson("{serverid:'s1',roleId:'" + name + "',roleName:'" + name + "'}", GameData.class);
    }

    /** A fresh process, then the shell starts and shows its first dialog. */
    SysWebViewActivity boot() {
        // Permissions are granted before the shell starts; the wait then allows up to 10 s for the
        // first dialog.
        Start.grantAll();
        SysWebViewActivity a = Apps.boot();
        assertTrue(Start.until(() -> ShadowDialog.getLatestDialog() != null, 10000));
        return a;
    }

    /** Boots and registers a guest from the login selector, as a new player does. */
    void login() {
        boot();
        // Clearing the username first makes the wait below see only the name this login sets.
        M.setUsername("");
        click(ShadowDialog.getLatestDialog(), "Ln_quickLogin");
        assertTrue(Start.until(() -> !M.getUsername().isEmpty(), 10000));
    }

    /** Pays as the app does: the order id of the pay page it opens. */
    String pay() {
        // The ext argument carries a fresh name(), so each order differs; the callback is ignored
        // because the order id is read from the opened pay page.
        U.pay("6", "60 gems", "gems", "ext" + name(), o -> { });
        Intent[] i = {null};
        // Each poll consumes one started activity, so any activities started before the pay page
        // are skipped until SPWebviewActivity appears.
        assertTrue(Start.until(() -> (i[0] = shadowOf(app()).getNextStartedActivity()) != null
                && i[0].getComponent().getClassName().endsWith("SPWebviewActivity"), 10000));
        // The greedy pattern drops everything up to the last order_id=, so for
        // ...?a=1&order_id=P42 the result is P42; anything after the id would stay attached.
        return i[0].getStringExtra("url").replaceAll(".*order_id=", "");
    }

    /** Back from the pay page: the status query runs 55 s later. */
    void resumeAndQuery() {
        // Returning from the pay page is modelled as a pause then a resume of the shell.
        shell.pause().resume();
        // 56 s of main-looper time is one second past the 55 s delay, so the query is due; settle
        // then lets its HTTP answer arrive.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(56));
        Start.settle(1500);
    }

    @Test
    public void payOpensThePagesOrderAndReportsItOnlyOncePaid() {
        login();
        U.setGameData(role("r" + name()), 1);
        String unpaid = pay();
        // The server already records the order with the logged-in user, price 6 and product gems
        // when the page opens, before any payment.
        assertTrue(http("/test/state", null).contains("\"id\":\"" + unpaid + "\",\"user\":\"" + M.getUsername() + "\",\"price\":\"6\",\"product\":\"gems\""));
        resumeAndQuery();
        // The query on an unpaid order must not put any AppLog event naming it.
        assertFalse(AppLog.EVENTS.toString().contains(unpaid));
        String paid = pay();
        // Only this second order is marked paid before its query, so only it is expected as a
        // purchase event.
        http("/test/mark_paid", "order_id=" + paid);
        resumeAndQuery();
        assertTrue(AppLog.EVENTS.toString().contains("purchase {\"order_id\":\"" + paid));
    }

    @Test
    public void roleDataReportsEnterGameAndAttribution() {
        login();
        String r = "role" + name();
        // Sending level-1 role data should make the server store the role name within 5 s and add
        // an AppLog event starting with User that carries it.
        U.setGameData(role(r), 1);
        assertTrue(Start.until(() -> http("/test/state", null).contains("\"role_name\":\"" + r), 5000));
        assertTrue(AppLog.EVENTS.stream().anyMatch(e -> e.startsWith("User") && e.contains(r)));
    }

    static String idCard(int age) {
        // Six fixed digits, the birth date age years back in yyyyMMdd form, then 123, giving 17
        // digits before the check character.
        String s = "110101" + LocalDate.now().minusYears(age).format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int sum = 0;
        // Weight for position i is 2^(17-i) mod 11: i=0 gives 131072 mod 11 = 7, i=16 gives 2; the
        // weighted sum mod 11 indexes the check characters, e.g. a remainder of 2 picks X.
        for (int i = 0; i < 17; i++) sum += (s.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        return s + "10X98765432".charAt(sum % 11);
    }

    /**
     * Asks for certification info and answers code and age joined by a space, failing if no
     * callback arrives within 5 s.
     */
    String info() {
        String[] r = {null};
        U.getCertificationInfo((code, age, msg) -> r[0] = code + " " + age);
        assertTrue(Start.until(() -> r[0] != null, 5000));
        return r[0];
    }

    static String sid() throws Exception {
        Field f = OkHttp.class.getDeclaredField("sCookies");
        f.setAccessible(true);
        return ((Map<String, List<okhttp3.Cookie>>) f.get(null)).get("127.0.0.1").get(0).value();
    }

    @Test
    public void certificationShowsTheDialogAndTellsAdultMinorOrFailure() throws Exception {
        login();
        U.showCertification((code, msg) -> { });
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof Main_idcard_Dialog && d.isShowing());
        type(d, "et_name", "李四");
        // An ID for age 10 is expected to be reported by info() as 12 10.
        type(d, "et_id_card", idCard(10));
        click(d, "btn_identity_verification");
        assertTrue(toast("实名认证成功"));
        assertEquals("12 10", info());
        // Certifying again over HTTP in the SDK's session with a 30-year-old ID changes the answer
        // to 11 30 without the dialog.
        http("/user/center/certification", "bd_name=Li&bd_idcard=" + idCard(30), sid());
        assertEquals("11 30", info());
        // After logout the same call answers 10 0.
        U.logout();
        assertEquals("10 0", info());
    }

    @Test
    public void noticesShowTheBannerAndTheDialog() {
        String text = "sale" + name();
        try {
            set("notice_type=1&notice=" + text);
            login();
            // Searches the root views of all windows for an auto_scroll_text view whose text
            // equals the notice.
            assertTrue(Start.until(() -> WindowManagerGlobal.getInstance().getWindowViews().stream()
                    .map(v -> (TextView) v.findViewById(id("auto_scroll_text"))).anyMatch(t -> t != null && text.contentEquals(t.getText())), 10000));
            set("notice_type=2");
            // With notice_type=2 a repeated startScrollText is expected to show a dialog whose
            // text has 公告 and then the notice; (?s) lets the match span lines.
            M.startScrollText(shell.get());
            assertTrue(Start.until(() -> Start.describe(shell.get()).matches("(?s).*公告.*" + text + ".*"), 10000));
        } finally {
            set("notice_type=0&notice=");
        }
    }

    @Test
    public void paidOrderPushBecomesThePurchaseBroadcast() throws Exception {
        login();
        U.setGameData(role("w" + name()), 1);
        String o = pay();
        http("/test/mark_paid", "order_id=" + o);
        // No resume or query runs here: marking the order paid alone must lead to a com.sp.ad
        // broadcast of type ad_purchase whose params include the order id.
        assertTrue(Start.until(() -> shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "com.sp.ad".equals(i.getAction())
                && "ad_purchase".equals(i.getStringExtra("ad_type")) && i.getStringExtra("ad_params").contains(o)), 10000));

        String ws = Constant.WEBSOCKET_URL;
        // A plain socket on a free loopback port takes the connection the SDK opens to the changed
        // WEBSOCKET_URL; only the accept is awaited.
        try (java.net.ServerSocket secure = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            Constant.WEBSOCKET_URL = "wss://127.0.0.1:" + secure.getLocalPort() + "/pay/order/socket_connect?";
            boot();
            // Clearing the username and idling 3 s lets the restarted quick login run out its
            // countdown and log in again before the accept.
            M.setUsername("");
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue(Start.until(() -> !M.getUsername().isEmpty(), 10000));
            // accept throws if the SDK does not connect within 10 s, failing the test.
            secure.setSoTimeout(10000);
            secure.accept().close();
        } finally {
            Constant.WEBSOCKET_URL = ws;
        }
    }

    @Test
    public void newerServerVersionShowsTheUpdateDialogOnLogin() {
        String url = "http://127.0.0.1:18080/apk/" + name();
        try {
            set("version_code=99&update_switch=1&download_url=" + url);
            SysWebViewActivity a = boot();
            // Waits until the config fetched at boot has the switch on before start_game is
            // pressed.
            assertTrue(Start.until(() -> M.getConfigInfo().getUpdate_switch() == 1, 5000));
            a.findViewById(id("start_game")).performClick();
            assertTrue(Start.until(() -> Start.describe(a).contains("版本更新"), 5000));
            click(ShadowDialog.getLatestDialog(), "tv_dialog_confirm");
            // Confirming must start an activity whose data is exactly the download URL.
            assertEquals(url, shadowOf(app()).getNextStartedActivity().getDataString());
        } finally {
            set("version_code=1&update_switch=0&download_url=");
            // The SDK keeps the fetched config, so it is replaced with an empty one as well.
            M.setConfigInfo(new ConfigInfo());
        }
    }

    @Test
    public void paySysChecksInOrderThenTheSwitchPicksChannelPay() {
        login();
        GameParams gp = M.getGameParams();
        List<PayOrder> orders = new ArrayList<>();
        Runnable req = () -> M.reqPayOrder("6", "ext", "p1", "gems", orders::add);
        // With both game and CP params missing the request throws and toasts 1002.
        M.setGameParams(null); M.setCpParams(null);
        assertThrows(RuntimeException.class, req::run);
        assertTrue(toast("1002"));
        // Restoring game params moves the failure to 1004; adding CP params then moves it to 1001,
        // the code the thirdPay test gets with no role data.
        M.setGameParams(gp);
        req.run();
        assertTrue(toast("1004"));
        M.setCpParams(new CPParams("unicorn"));
        req.run();
        assertTrue(toast("1001"));
        try {
            set("pay_type=0");
            U.setGameData(role("p" + name()), 1);
            req.run();
            assertTrue(Start.until(() -> !orders.isEmpty(), 10000));
            assertEquals(0, orders.get(0).getStatus());
            assertTrue(http("/test/state", null).contains(orders.get(0).getOrderid()));
        } finally {
            set("pay_type=1");
        }
    }

    @Test
    public void thirdPayChecksRoleDataThenInitThenLogin() {
        boot();
        // Logged out and with no role data, pay toasts 1001, so the role data check comes before
        // the login check.
        U.logout();
        M.setGameData(null);
        U.pay("6", "d", "gems", "e", o -> { });
        assertTrue(toast("1001"));
        M.setGameData(role("t"));
        GameParams gp = M.getGameParams();
        M.setGameParams(null);
        // With role data set but game params missing, thirdPay toasts 1002 even though nobody is
        // logged in.
        M.thirdPay("6", "gems", "e");
        assertTrue(toast("1002"));
        M.setGameParams(gp);
        // With role data and game params set but no login, pay ends at 1003.
        U.pay("6", "d", "gems", "e", o -> { });
        assertTrue(toast("1003"));
    }

    static Notice.DataBean notice(long start, long end) {
        return new Gson().fromJson("{type:2,start_time:" + start + ",end_time:" + end + "}", Notice.DataBean.class);
    }

    @Test
    public void scrollTextShowsOnlyFromStartUntilBeforeEnd() {
        boot();
        // Unix seconds, the unit of the notice's start_time and end_time.
        long now = System.currentTimeMillis() / 1000;
        int shown = ShadowDialog.getShownDialogs().size();
        // A notice starting in 60 s and one whose end equals now must add no dialog, so the end
        // bound is exclusive.
        M.showScrollText(notice(now + 60, now + 120));
        M.showScrollText(notice(now - 120, now));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // A notice starting now adds exactly one dialog, so the start bound is inclusive.
        M.showScrollText(notice(now, now + 60));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void loginSysIsTheServersInReviewElseLocalWhenServerSaysZero() {
        boolean review = MainSDK.isReview;
        int obtained = M.obtainedStatus, local = M.mLoginSys;
        try {
            // In review the server's obtainedStatus wins even when it is 0 and the local value is
            // 2.
            M.obtainedStatus = 0; M.mLoginSys = 2; MainSDK.isReview = true;
            assertEquals(0, M.getLoginSys());
            MainSDK.isReview = false;
            // Outside review a server value of 0 falls back to the local 2, while a nonzero server
            // value is used.
            assertEquals(2, M.getLoginSys());
            M.obtainedStatus = 1;
            assertEquals(1, M.getLoginSys());
        } finally {
            MainSDK.isReview = review; M.obtainedStatus = obtained; M.mLoginSys = local;
        }
    }

    /** The app with a game config of this sp_channel (none for null). */
    static Context withChannel(String channel) throws Exception {
        // The zip's assets folder holds the app's plugin config plus a game config with
        // game_id=1001 and, unless null, sp_channel; only getAssets is overridden, so MainSDK.init
        // reads these files while everything else comes from the application.
        File zip = File.createTempFile("assets", ".zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("assets/unicorn_plugin_config.properties"));
            z.write(app().getAssets().open("unicorn_plugin_config.properties").readAllBytes());
            z.putNextEntry(new ZipEntry("assets/unicorn_game_config.properties"));
            z.write(("game_id=1001\n" + (channel == null ? "" : "sp_channel=" + channel)).getBytes());
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(zip.getPath());
        return new ContextWrapper(app()) {
            @Override public AssetManager getAssets() { return assets; }
        };
    }

    @Test
    public void channelTypeComesFromSpChannel() throws Exception {
        // Paired by index: jrtt_a 1, gdt_a 3, other 0, ks_a 2, and no sp_channel 2.
        String[] channels = {"jrtt_a", "gdt_a", "other", "ks_a", null};
        int[] types = {1, 3, 0, 2, 2};
        try {
            for (int i = 0; i < channels.length; i++) {
                MainSDK.init(withChannel(channels[i]), new SdkChannel(), false);
                // The channel is the failure message, so a failing pair names itself.
                assertEquals(channels[i], types[i], MainSDK.getAdPlatform());
            }
        } finally {
            // Re-inits with the app's own assets so later tests see its real channel.
            MainSDK.init(app(), new SdkChannel(), false);
        }
    }

    @Test
    public void updataUrlEndsBaseWithOneSlashAndPrefixesOnce() {
        boot();
        // After boot BASE_URL already ends in a single slash and the scroll URL joins it without a
        // doubled slash.
        String base = "http://127.0.0.1:18080", scroll = base + "/form/item/get/model/game_announcement";
        assertEquals(base + "/", Constant.BASE_URL);
        assertEquals(scroll, Constant.SCROLL_TEXT_URL);
        // Calling updateUrl again must not add a second slash.
        Constant.updateUrl();
        assertEquals(base + "/", Constant.BASE_URL);
        // A base without a trailing slash gets one, and SCROLL_TEXT_URL is rebuilt from it with
        // the path added once.
        Constant.BASE_URL = base;
        Constant.updateUrl();
        assertEquals(base + "/", Constant.BASE_URL);
        assertEquals(scroll, Constant.SCROLL_TEXT_URL);
    }
}
