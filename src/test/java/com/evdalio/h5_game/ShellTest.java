/*
 * Robolectric tests of the game shell activity booted by host.Apps. They cover the permission
 * retry dialogs and SDK init, the exit dialog, logout and re-login, the splash screen, bridge
 * calls from the page, and the offline refresh button. The private helpers find views by resource
 * name and wait for dialogs through Start.until. The login helper clicks quick login and then
 * signals page readiness, so each test that needs a user gets one from the SDK's guest flow.
 */
package com.evdalio.h5_game;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalio.h5_game.utils.SysDSBridgeApi;
import com.evdalio.sdk.UnicornSDK;
import com.evdalio.sdk.activity.SPWebviewActivity;
import com.evdalio.sdk.activity.SplashActivity;
import com.evdalio.sdk.core.MainController;
import com.evdalio.sdk.core.MainSDK;
import com.evdalio.sdk.master.SdkChannel;
import com.evdalio.sdk.utils.XResourceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import host.Start;

import static host.Apps.boot;
import static host.Apps.http;
import static host.Apps.pageReady;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * Every test that checks navigation compares the WebView's last loaded URL against this
     * address, so the shell must load exactly this string after login or refresh.
     */
    private static final String GAME = "http://127.0.0.1:18080/game/index.html";

    private static View view(Activity a, String name) {
        // Ids are resolved at run time from their resource names through XResourceUtil, so a
        // renamed layout id makes the lookup return no view.
        return a.findViewById(XResourceUtil.getId(a, name));
    }

    /** The view by id name in the newest showing dialog that holds it, after waiting for it. */
    private static View dialogView(Activity a, String name) {
        int id = XResourceUtil.getId(a, name);
        // One-element array so the polling lambda can hand the found view back; the loop keeps
        // overwriting it, so the last matching showing dialog in the shown-dialogs list wins.
        View[] v = new View[1];
        assertTrue(Start.describe(a), Start.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(id) != null) {
                    v[0] = d.findViewById(id);
                }
            }
            return v[0] != null;
        }, 10000));
        return v[0];
    }

    private static String tip(Activity a) {
        // Reads the message line of whichever SDK tip dialog currently holds tv_dialog_tip, after
        // dialogView has waited for it to appear.
        return ((TextView) dialogView(a, "tv_dialog_tip")).getText().toString();
    }

    private static WebView web(Activity a) {
        // Casts without checking, so the layout must keep a WebView under the id wb_dream_web.
        return (WebView) view(a, "wb_dream_web");
    }

    /** Guest login through the selector; returns the JSON the page's loginSuccess handler got once the page was ready, not before. */
    private static JSONObject login(SysWebViewActivity a) throws Exception {
        dialogView(a, "Ln_quickLogin").performClick();
        // Login must first navigate the WebView to GAME; the test fails if that does not happen
        // within Start.until's 10000 limit.
        assertTrue(Start.describe(a), Start.until(() -> GAME.equals(shadowOf(web(a)).getLastLoadedUrl()), 10000));
        // No script may have run yet: the login result has to be held back until the page reports
        // ready.
        assertNull(shadowOf(web(a)).getLastEvaluatedJavascript());
        pageReady(web(a));
        String js = shadowOf(web(a)).getLastEvaluatedJavascript();
        // The first script after readiness must call the page's loginSuccess handler; the
        // assertion message is the script itself, so a failure shows what ran instead.
        assertTrue(js, js.startsWith("window[\"loginSuccess\"]"));
        // Takes everything from the '[' after the first ",[" up to but not including the last
        // character, wraps it as {"a":[...]}, and reads element 0 as a string. In other words, the
        // handler's argument list is a JSON array whose first element is itself JSON text.
        String arg = new JSONObject("{\"a\":" + js.substring(js.indexOf(",[") + 1, js.length() - 1) + "}").getJSONArray("a").getString(0);
        return new JSONObject(arg);
    }

    /** Start errors: denied permissions show the SDK's dialog whose confirm retries; a missing asset throws naming the file. */
    @Test
    public void deniedPermissionsAskAgainAndMissingAssetIsNamed() throws Exception {
        SysWebViewActivity a = boot();
        // The first permission request carries code 207, and it is answered with READ_PHONE_STATE
        // denied.
        assertEquals(207, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(207, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要获取手机状态用于提供更优质的游戏服务", tip(a));
        // The permission is granted before confirm is clicked, so the retry can move on to the 202
        // request that the next assertion expects.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        dialogView(a, "tv_dialog_confirm").performClick();
        Start.settle(200);
        assertEquals(202, shadowOf(a).getLastRequestedPermission().requestCode);
        // The 202 request asks for two permissions, and both are denied using the permission array
        // the activity actually requested.
        a.onRequestPermissionsResult(202, shadowOf(a).getLastRequestedPermission().requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("需要获取手机存储权限用于账号保存和新版本下载等功能", tip(a));
        Start.grantAll();
        dialogView(a, "tv_dialog_confirm").performClick();
        // With every permission granted, confirm lets start-up reach the login selector.
        assertNotNull(dialogView(a, "Ln_quickLogin"));

        // Wraps the application but returns the system asset manager, which lacks the app's own
        // assets, so MainSDK.init cannot find its properties file.
        Context noAssets = new ContextWrapper(a.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        try {
            MainSDK.init(noAssets, new SdkChannel(), false);
            fail("init went on without its asset");
        } catch (RuntimeException e) {
            // The exception message has to name the missing file, so the error points at the
            // asset.
            assertTrue(e.getMessage(), e.getMessage().contains("unicorn_plugin_config.properties"));
        }
    }

    /** Back press shows the exit dialog (continue: 404, confirm: 1); logout brings back the start button, whose login reaches the next game page once it is ready. */
    @Test
    public void exitDialogAndLogoutBringBackStartButton() throws Exception {
        Start.grantAll();
        SysWebViewActivity a = boot();
        dialogView(a, "Ln_quickLogin");
        a.onBackPressed();
        assertEquals("大侠,您累了么,是否要退出游戏休息一下?", tip(a));
        Dialog exit = ShadowDialog.getLatestDialog();
        // Clicking tv_dialog_other must close the exit dialog while keeping the activity alive.
        dialogView(a, "tv_dialog_other").performClick();
        assertFalse(exit.isShowing());
        assertFalse(a.isFinishing());
        int[] code = new int[1];
        // The exit listener is registered before confirm is clicked, so confirming delivers code 1
        // to it.
        UnicornSDK.getInstance().exit((c, msg) -> code[0] = c);
        dialogView(a, "tv_dialog_confirm").performClick();
        assertEquals(1, code[0]);

        // The token and the last script are saved so the second login can be checked against them.
        String token = login(a).getString("token"), before = shadowOf(web(a)).getLastEvaluatedJavascript();
        assertEquals(View.GONE, view(a, "start_game").getVisibility());
        UnicornSDK.getInstance().logout();
        // Idles the main looper so the delayed work queued by logout can restore the start button
        // and blank the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(View.VISIBLE, view(a, "start_game").getVisibility());
        assertEquals("about:blank", shadowOf(web(a)).getLastLoadedUrl());
        view(a, "start_game").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(Start.describe(a), Start.until(() -> GAME.equals(shadowOf(web(a)).getLastLoadedUrl()), 10000));
        // Until pageReady is called again, no new script may run, so the last script is still the
        // one from the first login.
        assertEquals(before, shadowOf(web(a)).getLastEvaluatedJavascript());
        pageReady(web(a));
        // The new loginSuccess script must not carry the earlier token, so each login returns a
        // fresh one.
        assertFalse(shadowOf(web(a)).getLastEvaluatedJavascript().contains(token));

        // The listener is cleared first, then the controller's own logout is checked to empty the
        // stored username.
        MainController.getInstance().setLogoutListener(null);
        MainController.getInstance().logout();
        assertTrue(com.evdalio.sdk.core.MasterAPI.getInstance().getUsername().isEmpty());
    }

    /** The splash shows the named image, then finishes. */
    @Test
    public void splashShowsItsImageThenFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("splashImgName", "yx_splash_img");
        // The extra names the mipmap resource the splash should show; setup() runs the activity
        // through its creation callbacks.
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        ImageView image = (ImageView) ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(XResourceUtil.getMipmapId(s, "yx_splash_img"), shadowOf(image.getDrawable()).getCreatedFromResId());
        assertFalse(s.isFinishing());
        // The activity has not finished before the looper is idled; after 2100 ms it is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(s.isFinishing());
    }

    /** The page's bridge logs in, reports role data, pays and asks for certification; validUser asks the server. */
    @Test
    public void bridgeCallsReachTheSdkAndServer() throws Exception {
        Start.grantAll();
        SysWebViewActivity a = boot();
        JSONObject user = login(a);
        String name = user.getString("username");
        // Takes the object registered under the JavaScript name "_dsbridge" and calls its methods
        // directly, as the page script would.
        SysDSBridgeApi page = (SysDSBridgeApi) shadowOf(web(a)).getJavascriptInterface("_dsbridge");
        // The role name embeds the logged-in username, so the server state check matches only this
        // run's report.
        page.setGameData("{\"serverid\":\"7\",\"serverName\":\"s7\",\"roleId\":\"r1\",\"roleName\":\"hero" + name + "\",\"level\":\"3\",\"vip\":\"0\",\"dataType\":1}");
        assertTrue(Start.until(() -> http("/test/state", null).contains("\"role_name\":\"hero" + name + "\""), 10000));
        page.pay("{\"price\":\"6\",\"productdesc\":\"60元宝\",\"productname\":\"元宝\",\"ext\":\"x1\"}");
        Intent[] pay = new Intent[1];
        // Polls for the activity that pay started; the one-element array lets the lambda keep the
        // intent for the class check.
        assertTrue(Start.describe(a), Start.until(() -> (pay[0] = shadowOf(a).getNextStartedActivity()) != null, 10000));
        assertEquals(SPWebviewActivity.class.getName(), pay[0].getComponent().getClassName());
        // By the time the pay page opens, the server state already records this user's order at
        // price 6.
        assertTrue(http("/test/state", null).contains("\"user\":\"" + name + "\",\"price\":\"6\""));
        page.getCertificationInfo();
        // The certification reply goes back to the page through a handler whose name starts with
        // getCertificationInf.
        assertTrue(Start.until(() -> shadowOf(web(a)).getLastEvaluatedJavascript().startsWith("window[\"getCertificationInf\"]"), 10000));
        assertTrue(shadowOf(web(a)).getLastEvaluatedJavascript().contains("未实名认证"));
        page.showCertification();
        assertNotNull(Start.describe(a), dialogView(a, "et_id_card"));

        // Logs are cleared so both validUser outcomes found below come from these two calls.
        ShadowLog.clear();
        MainController.getInstance().validUser(user.getString("token"), 1);
        MainController.getInstance().validUser("nobody", 1);
        // A real token must log the valid-user message with the username, and "nobody" must log
        // the invalid-user message.
        assertTrue(Start.until(() -> logs().contains("有效用户\",\"username\":\"" + name) && logs().contains("用户无效"), 10000));
    }

    /** tv_put_in loads the typed URL; a page finishing offline shows refresh_game, whose click toasts or reloads. */
    @Test
    public void debugUrlAndRefreshWhenOffline() throws Exception {
        Start.grantAll();
        SysWebViewActivity a = boot();
        dialogView(a, "Ln_quickLogin");
        // The login selector is dismissed so the activity's own views are used directly.
        ShadowDialog.getLatestDialog().dismiss();
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the shell treat itself as offline; the real network info is
        // kept so it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Firing the page-finished callbacks while offline is what makes refresh_game visible.
        shadowOf(web(a)).performSuccessfulPageLoadClientCallbacks();
        ((EditText) view(a, "et_url")).setText(" http://127.0.0.1:18080/game/other.html ");
        view(a, "tv_put_in").performClick();
        Start.settle(100);
        assertEquals("http://127.0.0.1:18080/game/other.html", shadowOf(web(a)).getLastLoadedUrl());
        View refresh = view(a, "refresh_game");
        assertEquals(View.VISIBLE, refresh.getVisibility());
        refresh.performClick();
        // While offline, refresh only shows the no-network toast and keeps the button visible.
        assertEquals(a.getString(R.string.yx_no_network), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Once online, refresh hides the button and goes back to GAME, not to the URL typed
        // earlier.
        refresh.performClick();
        Start.settle(100);
        assertEquals(View.GONE, refresh.getVisibility());
        assertEquals(GAME, shadowOf(web(a)).getLastLoadedUrl());
    }

    private static String logs() {
        // Joins every captured log message with newlines, so substring checks can span the whole
        // log.
        StringBuilder sb = new StringBuilder();
        ShadowLog.getLogs().forEach(l -> sb.append(l.msg).append('\n'));
        return sb.toString();
    }
}
