package com.evdalio.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evdalio.h5_game.R;
import com.evdalio.sdk.UnicornSDK;
import com.evdalio.sdk.activity.SPJsBridge;
import com.evdalio.sdk.activity.SPWebviewActivity;
import com.evdalio.sdk.core.MasterAPI;
import com.evdalio.sdk.entity.GameData;
import com.evdalio.sdk.logic.Constant;
import com.google.gson.Gson;
import com.evdalio.sdk.HBView.view.Main_CustomerDialog;
import com.evdalio.sdk.utils.XResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Apps;
import host.Start;

import static android.os.Looper.getMainLooper;
import static host.Apps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screens, driven from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    /**
     * The shell the last boot() started; page, gameUser, await and seen read from it, so boot()
     * must run before them.
     */
    private Activity app;

    @Test
    public void quickLoginLogsInSavedAccountAndSwitchesToAccountView() {
        boot();
        // A guest is registered from the selector; the restart then shows it in the quick login
        // and logs it in when the countdown ends.
        click(await(Yx_SeleltorLoginView.class), "Ln_quickLogin");
        String user = gameUser();
        restartAndWait(user);
        assertEquals(user, gameUser());
        boot();
        // On the next start, switching before the countdown ends opens the account view with the
        // saved account filled in.
        click(await(Yx_QuickLogin.class), "yx_switch_login");
        assertEquals(user, text(await(Yx_Register.class), "yx_et_account"));
        // Four seconds is past the countdown, yet no game page loads, so switching cancelled the
        // automatic login.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        Start.settle(1000);
        assertNull(page());
        assertTrue(showing(Yx_Register.class) != null);
    }

    @Test
    public void selectorRegistersAGuestAndLogsInWithIt() {
        boot();
        click(await(Yx_SeleltorLoginView.class), "Ln_quickLogin");
        String user = gameUser();
        // Besides the toast, the server's state must list the new guest and the selector must be
        // gone.
        assertTrue(toast().contains("注册成功"));
        assertTrue(http("/test/state", null).contains("\"" + user + "\""));
        assertNull(showing(Yx_SeleltorLoginView.class));
    }

    @Test
    public void accountViewRegistersANewAccountAndLogsIn() {
        String user = name();
        Dialog reg = accountView();
        // yx_tv_switch toggles the account view between logging in and registering; here it
        // registers the new name with password secret1.
        click(reg, "yx_tv_switch");
        type(reg, "yx_et_account", user);
        type(reg, "yx_et_password", "secret1");
        click(reg, "yx_btn_submit");
        assertEquals(user, gameUser());
        assertTrue(http("/test/state", null).contains("\"" + user + "\""));
    }

    @Test
    public void accountViewPromptsAndServerMessagesThenRegisteredLogin() {
        String user = name();
        register(user);
        Dialog reg = accountView();
        // Local prompts come first: an empty account, then a missing password, each as a toast
        // without a request.
        type(reg, "yx_et_account", "");
        click(reg, "yx_btn_submit");
        assertEquals("请输入账号", toast());
        type(reg, "yx_et_account", user);
        click(reg, "yx_btn_submit");
        assertEquals("请输入密码", toast());
        // A wrong password and registering an existing name both produce server messages shown on
        // screen, so seen checks the screen rather than toasts.
        type(reg, "yx_et_password", "wrong12");
        click(reg, "yx_btn_submit");
        seen("密码错误,请重新输入");
        click(reg, "yx_tv_switch");
        click(reg, "yx_btn_submit");
        seen("该账号已被注册");
        // The second toggle returns to logging in, where the right password succeeds.
        click(reg, "yx_tv_switch");
        type(reg, "yx_et_password", "secret1");
        click(reg, "yx_btn_submit");
        assertEquals(user, gameUser());
    }

    @Test
    public void phoneLoginSendsACodeAndLogsInWithIt() {
        String phone = phone();
        Dialog reg = accountView();
        click(reg, "yx_tv_phone_login");
        Dialog ph = await(Yx_photoRegister.class);
        type(ph, "yx_et_register_phone", phone);
        // Asks the server to send a code; the button text then counts down and ends in s.
        click(ph, "yx_login_forget_code");
        assertTrue(Start.until(() -> text(ph, "yx_login_forget_code").endsWith("s"), 8000));
        // The code is read back from the server's record of the last code for that phone.
        type(ph, "yx_et_login_code", code(phone));
        click(ph, "yx_register_phone");
        assertEquals(phone, gameUser());
        assertNull(showing(Yx_photoRegister.class));
        // After a restart the quick login holds the phone as the account and logs in with it.
        restartAndWait(phone);
        assertEquals(phone, gameUser());
    }

    @Test
    public void forgotPasswordResetsInThreeStepsAndClearsTheSavedPassword() throws Exception {
        String user = name(), phone = boundAccount(user);
        loginOnDevice(user);
        Dialog reg = switchToAccountView(user);
        // A local server with no handlers takes the captcha URL, and the dialog is expected to
        // hide img_answer when that fetch fails.
        HttpServer none = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String image = Constant.IMG_CODE_URL;
        Constant.IMG_CODE_URL = "http://127.0.0.1:" + none.getAddress().getPort() + "/index/captcha";
        none.start();
        try {
            canNotLogin(reg, "tv_forget_password");
            Dialog refused = await(ForgetPasswordDialog.class);
            assertTrue(Start.until(() -> view(refused, "img_answer").getVisibility() == View.GONE, 8000));
            refused.dismiss();
        } finally {
            Constant.IMG_CODE_URL = image;
            none.stop(0);
        }
        // With the real captcha URL back, the image shows and its answer is read from the server's
        // last captcha.
        canNotLogin(reg, "tv_forget_password");
        Dialog fp = await(ForgetPasswordDialog.class);
        assertTrue(Start.until(() -> view(fp, "img_answer").getVisibility() == View.VISIBLE, 8000));
        type(fp, "et_account", user);
        type(fp, "et_answer", field(http("/test/last_captcha", null), "captcha"));
        click(fp, "btn_code");
        // The code request needs the right captcha answer; the code itself goes to the bound
        // phone.
        assertTrue(Start.until(() -> "验证码发送成功，请注意查收".equals(toast()), 8000));
        type(fp, "et_code", code(phone));
        type(fp, "et_password", "newpass1");
        type(fp, "et_password_again", "newpass1");
        click(fp, "btn_forget_password");
        assertTrue(Start.until(() -> !fp.isShowing(), 8000));
        assertEquals("密码已重置,请使用新密码登录", toast());
        // The new password works against the server directly (status 0).
        assertEquals("0", field(http("/login", "username=" + user + "&password=newpass1"), "status"));
        // The restart cannot log in with the cleared password, so it lands in the account view
        // with the password prompt and no game page.
        restartAndWait(user);
        await(Yx_Register.class);
        assertEquals("请输入密码", toast());
        assertNull(page());
    }

    @Test
    public void forgotAccountListsDeviceAccountsAndServiceShowsContacts() {
        String user = name();
        register(user);
        loginOnDevice(user);
        Dialog reg = switchToAccountView(user);
        canNotLogin(reg, "tv_forget_account");
        Dialog fa = await(ForgetAccountDialog.class);
        // A popup built with the shell has a measured content width, so its layout is measured
        // when it is constructed.
        assertTrue(new CanNotLoginPopupWindow(app, 0).getContentView().getMeasuredWidth() > 0);
        ListView list = (ListView) view(fa, "lv_accounts");
        // Only the one account logged in on this device is listed.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(user, list.getAdapter().getItem(0));
        click(fa, "tv_contact_service");
        // The contact number is read from the server's settings, then expected both from the
        // forgotten-account dialog and from the contact-us item.
        String gmPhone = field(http("/test/settings", ""), "gm_phone");
        seen(gmPhone);
        await(Main_CustomerDialog.class).dismiss();
        canNotLogin(reg, "tv_contact_us");
        seen(gmPhone);
    }

    @Test
    public void quickLoginTakesNewestAccountAndStalePasswordGoesToAccountView() {
        String first = name(), second = first + "x";
        register(first);
        register(second);
        loginOnDevice(first);
        // Logging in the second account after the first makes it the newest saved one.
        login(switchToAccountView(first), second);
        // Changes the second account's password in the helper's session, so the password saved on
        // the device goes stale.
        http("/user/center/edit_pass", "old_password=secret1&password=other12");
        restartAndWait(second);
        // The quick login tries the newest account, gets the wrong-password message and falls back
        // to the account view without loading the game page.
        seen("密码错误,请重新输入");
        await(Yx_Register.class);
        assertNull(page());
    }

    @Test
    public void h5LoginPageCompletesTheLoginInThePageSession() {
        // native_status=0 makes start_game open an H5 login page instead of the native dialogs.
        http("/test/settings", "native_status=0");
        try {
            boot();
            assertTrue(Start.until(() -> MasterAPI.getInstance().getNativeStatus() == 0, 10000));
            // Dismisses each shown dialog with a back press so start_game can be pressed.
            ShadowDialog.getShownDialogs().forEach(Dialog::onBackPressed);
            app.findViewById(R.id.start_game).performClick();
            Intent open = shadowOf(app).getNextStartedActivity();
            assertTrue(open.getBooleanExtra("is_login", false));
            SPWebviewActivity h5 = Robolectric.buildActivity(SPWebviewActivity.class, open).setup().get();
            SPJsBridge spsdk = (SPJsBridge) shadowOf((android.webkit.WebView) h5.findViewById(XResourceUtil.getId(h5, "web_view"))).getJavascriptInterface("spsdk");
            String user = name();
            register(user);
            // Logs in over HTTP in a separate session named page, as the H5 page would.
            String answer = http("/login", "username=" + user + "&password=secret1", "page");
            // The page's cookie carries that login's session id, so the SDK continues in the
            // page's session.
            CookieManager.getInstance().setCookie(open.getStringExtra("url"), "sid=" + field(answer, "session_id"));
            // The JavaScript bridge receives the login answer; the game page must then get the
            // user and the login page must finish.
            spsdk.login(answer);
            assertEquals(user, gameUser());
            assertTrue(h5.isFinishing());
            UnicornSDK.getInstance().setGameData(new Gson().fromJson("{serverid:'s1',roleId:'h5',roleName:'h5'}", GameData.class), 1);
            UnicornSDK.getInstance().pay("6", "60 gems", "gems", "h5", o -> { });
            String[] adult = {null};
            UnicornSDK.getInstance().getCertificationInfo((code, age, msg) -> adult[0] = msg);
            // Pay and certification then run as that user: the server records the order, and the
            // certification message comes back.
            assertTrue(Start.until(() -> http("/test/state", null).contains("\"user\":\"" + user + "\",\"price\":\"6\"") && adult[0] != null, 10000));
            assertEquals("未实名认证", adult[0]);
        } finally {
            http("/test/settings", "native_status=1");
            // The SDK keeps the native status it fetched, so the field is reset along with the
            // server setting.
            MasterAPI.getInstance().nativeStatus = 1;
        }
    }

    private void boot() {
        Start.grantAll();
        app = Apps.boot();
    }

    private Dialog accountView() {
        boot();
        click(await(Yx_SeleltorLoginView.class), "Ln_accountLogin");
        return await(Yx_Register.class);
    }

    /**
     * Shown dialogs include dismissed ones, so only a dialog still showing counts; the first match
     * is answered, else null.
     */
    private static <T extends Dialog> T showing(Class<T> c) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (c.isInstance(d) && d.isShowing()) {
                return c.cast(d);
            }
        }
        return null;
    }

    private <T extends Dialog> T await(Class<T> c) {
        // On timeout the failure names the dialog type and describes the shell's screen.
        assertTrue(c.getSimpleName() + "\n" + Start.describe(app), Start.until(() -> showing(c) != null, 10000));
        return showing(c);
    }

    private void seen(String text) {
        // Passes when the text appears anywhere in the screen description within 8 s, whether in a
        // dialog or a toast.
        assertTrue(text + "\n" + Start.describe(app), Start.until(() -> Start.describe(app).contains(text), 8000));
    }

    private String page() {
        // Null until the shell's web view has loaded a URL.
        return shadowOf((android.webkit.WebView) app.findViewById(R.id.wb_dream_web)).getLastLoadedUrl();
    }

    /** Waits for the game page, then its loginSuccess call, which runs only once the page is ready; answers the username the page got. */
    private String gameUser() {
        android.webkit.WebView web = app.findViewById(R.id.wb_dream_web);
        assertTrue(Start.describe(app), Start.until(() -> "http://127.0.0.1:18080/game/index.html".equals(page()), 10000));
        // No script may run before the ready call, which shows that loginSuccess waits for it.
        assertNull(shadowOf(web).getLastEvaluatedJavascript());
        pageReady(web);
        // Takes the first word after username and any non-word characters, e.g.
        // {"username":"u1234"} gives u1234.
        Matcher m = Pattern.compile("username\\W+(\\w+)").matcher(shadowOf(web).getLastEvaluatedJavascript());
        assertTrue(m.find());
        return m.group(1);
    }

    /** An account with a bound phone, made over HTTP as another device would; answers the phone. */
    private static String boundAccount(String user) {
        String phone = phone();
        register(user);
        // Binding takes two steps in the helper's session: step 1 sends a code to the phone, step
        // 2 posts it back.
        http("/user/center/cellphone", "step=1&binding_phone=" + phone);
        http("/user/center/cellphone", "step=2&binding_phone=" + phone + "&binding_code=" + code(phone));
        return phone;
    }

    /** Logs the account (password secret1) in through the account view, so the device saves it. */
    private void loginOnDevice(String user) {
        // The password typed is secret1, as register sets.
        login(accountView(), user);
    }

    private void login(Dialog reg, String user) {
        type(reg, "yx_et_account", user);
        type(reg, "yx_et_password", "secret1");
        click(reg, "yx_btn_submit");
        assertEquals(user, gameUser());
    }

    /** Starts again: the quick login shows the account and logs in with it only when its countdown ends. */
    private void restartAndWait(String user) {
        boot();
        assertEquals(user, text(await(Yx_QuickLogin.class), "yx_auto_login_username"));
        // Before the countdown ends the game page must still be empty.
        assertNull(page());
        // Three seconds of looper time let the countdown finish; callers then check gameUser or
        // the screen it falls back to.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Starts again and leaves the quick login for the account view before its countdown ends. */
    private Dialog switchToAccountView(String user) {
        boot();
        Dialog quick = await(Yx_QuickLogin.class);
        // The quick login must show the given account before it is left for the account view.
        assertEquals(user, text(quick, "yx_auto_login_username"));
        click(quick, "yx_switch_login");
        return await(Yx_Register.class);
    }

    private static void canNotLogin(Dialog reg, String item) {
        // Opens the can't-log-in popup, clicks the named item in it, and idles the looper so its
        // dialog or screen appears.
        click(reg, "yx_tv_can_not_login");
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(XResourceUtil.getId(reg.getContext(), item)).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String toast() {
        // Null if no toast has shown yet.
        return ShadowToast.getTextOfLatestToast();
    }

    private static void register(String user) {
        // Every account made here uses password secret1, which the login helpers type.
        http("/register", "username=" + user + "&password=secret1");
    }
}
