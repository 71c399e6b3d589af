/*
 * Robolectric tests of the SDK's account dialogs, run against the local test server. A new account
 * is registered through login(), and the floating icon then opens the account centre for its gift,
 * service, password, phone, identity and exit entries. Other tests cover the tabbed centre's
 * balance and withdrawal, each password-change check, the ID-card helpers, which context singleton
 * dialogs bind to, and dialog sizes across screen configurations. Server state is read and seeded
 * through http(), and results are seen through toasts, dialog text and the views in the window
 * manager.
 */
package com.evdalio.sdk.HBView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.WindowManager;

import com.evdalio.h5_game.SysWebViewActivity;
import com.evdalio.sdk.HBView.view.*;
import com.evdalio.sdk.activity.SPWebviewActivity;
import com.evdalio.sdk.core.MasterAPI;
import com.evdalio.sdk.utils.XResourceUtil;
import com.evdalio.sdk.view.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import host.Start;

import static host.Apps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests share one instance field, user, which login() sets before any assertion reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {

    @Test
    public void floatMenuAccountCentreServesEachEntry() {
        SysWebViewActivity a = login();
        // Waits for the float icon to be added to the window manager.
        Start.settle(1000);
        FloatManager.getInstance(a).ViewFastDouble(floatIcon(a));
        // After ViewFastDouble, the icon's width must be WRAP_CONTENT.
        assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, floatIcon(a).getLayoutParams().width);
        Dialog acc = openAccountCentre(a);
        assertTrue(Start.describe(a), Start.describe(a).contains(user));
        click(acc, "txt_floatmenu_service");
        Intent gift = shadowOf(a).getNextStartedActivity();
        assertEquals(SPWebviewActivity.class.getName(), gift.getComponent().getClassName());
        // The gift URL must end with the current game id followed by ?sdk=3.
        assertTrue(gift.getStringExtra("url"), gift.getStringExtra("url").endsWith("/game_gift/card/list/game_id/"
                + MasterAPI.getInstance().getGameParams().getGameId() + "?sdk=3"));

        click(acc, "customer_text_line");
        Dialog service = ShadowDialog.getLatestDialog();
        String settings = http("/test/settings", "");
        String shown = Start.describe(a);
        // The service dialog replaces the account centre, and it shows the gm_qq and gm_phone
        // values read from the server's settings.
        assertTrue(shown, service.isShowing() && !acc.isShowing()
                && shown.contains(field(settings, "gm_qq")) && shown.contains(field(settings, "gm_phone")));
        click(service, "iv_back");
        assertTrue(acc.isShowing());

        click(acc, "rl_change_password");
        Dialog pwd = ShadowDialog.getLatestDialog();
        // pass123 is the password login() registered, so the change passes the server's
        // old-password check.
        type(pwd, "et_old_password", "pass123");
        type(pwd, "et_password", "pass456");
        type(pwd, "et_password_again", "pass456");
        click(pwd, "btn_modify_password");
        assertTrue(toast("密码修改成功"));
        assertFalse(pwd.isShowing());

        // The account centre is reopened through the float icon before each entry, because a
        // finished entry dialog leaves it closed.
        acc = openAccountCentre(a);
        click(acc, "rl_user_safe_setting");
        Dialog bind = ShadowDialog.getLatestDialog();
        String phone = phone();
        type(bind, "et_phone", phone);
        click(bind, "btn_code");
        // Waits until the server has issued an SMS code for this number, then types that code.
        assertTrue(Start.until(() -> !code(phone).isEmpty(), 10000));
        type(bind, "et_code", code(phone));
        click(bind, "btn_binding_phone");
        assertTrue(toast("手机绑定成功"));
        // The bound number is shown masked: for 13812345678 this gives 138 + **** + substring(7) =
        // 138****5678.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(acc, "txt_user_safe_setting_next"));

        acc = openAccountCentre(a);
        click(acc, "rl_identity_verification");
        Dialog id = ShadowDialog.getLatestDialog();
        type(id, "et_name", "张三");
        // This 18-digit ID number has birth year 1990, which idNumberToAge reads in another test.
        type(id, "et_id_card", "110101199001011237");
        click(id, "btn_identity_verification");
        assertTrue(toast("实名认证成功"));
        assertFalse(id.isShowing());
        assertEquals("已认证", text(acc, "txt_rl_identity_verification_next"));
        assertTrue(MasterAPI.getInstance().is_real_auth);

        acc = openAccountCentre(a);
        click(acc, "txt_exit");
        // Idles long enough for exit to tear down the session; the registration form reappears,
        // the float icon is gone and the username is empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Dialog reg = ShadowDialog.getLatestDialog();
        assertTrue(reg.isShowing() && view(reg, "yx_btn_submit") != null);
        assertNull(floatIcon(a));
        assertTrue(MasterAPI.getInstance().getUsername().isEmpty());
    }

    @Test
    public void tabbedUserCentreShowsBalanceTabsAndRefusesOverdraft() {
        SysWebViewActivity a = login();
        // Seeds the account with 12.5 through the test endpoint before the centre loads the
        // balance.
        http("/test/add_money", "username=" + user + "&money=12.5");
        MainTabLayout tabs = new MainTabLayout(a);
        tabs.show();
        // The tabbed centre shows the balance with two decimals and two spaces before the
        // currency: 12.5 becomes "12.50  元".
        assertTrue(Start.describe(a), Start.until(() -> Start.describe(a).contains("12.50  元"), 10000));
        assertTrue(Start.describe(a).contains("立即绑定") && Start.describe(a).contains(user));
        TabLayout bar = (TabLayout) view(tabs, "tab_layout1");
        bar.getTabAt(2).select();
        Start.settle(100);
        // Selecting tab 2 shows the gift panel and hides the account panel; tab 1 shows the
        // red-packet panel.
        assertTrue(view(tabs, "giftbag_centre").isShown() && !view(tabs, "Accountuser_centre").isShown());
        assertTrue(Start.describe(a).contains("礼包中心"));
        bar.getTabAt(1).select();
        Start.settle(100);
        assertTrue(view(tabs, "redPacket_centre").isShown() && Start.describe(a).contains("红包中心"));
        bar.getTabAt(0).select();
        Start.until(() -> view(tabs, "Accountuser_centre").isShown(), 5000);

        click(tabs, "yx_Game_conversionMoney");
        Dialog cash = ShadowDialog.getLatestDialog();
        // The withdrawal dialog shows the raw balance "12.5 元" and hides the tab dialog while it
        // is open.
        assertTrue(Start.describe(a), Start.describe(a).contains("12.5 元") && !tabs.isShowing());
        type(cash, "et_money", "100");
        click(cash, "btn_tixian");
        // 100 exceeds the 12.5 balance, so the request is refused on the client with a toast.
        assertEquals("提现金额不能大于可提现余额", ShadowToast.getTextOfLatestToast());
        type(cash, "et_money", "2.5");
        click(cash, "btn_tixian");
        assertTrue(toast("提现申请已提交"));
        // A zero deposit returns the current balance: 12.5 − 2.5 = 10.0.
        assertEquals(10.0, Double.parseDouble(field(http("/test/add_money", "username=" + user + "&money=0"), "money")), 0.001);
        assertTrue(tabs.isShowing() && !cash.isShowing());
        tabs.dismiss();

        UserCenterDialog centre = new UserCenterDialog(a);
        centre.show();
        assertEquals(user, text(centre, "tv_username"));
        centre.dismiss();
        int[] chosen = {0};
        Yx_LoadFileView files = new Yx_LoadFileView(a, type -> chosen[0] = type);
        files.show();
        files.setTitleText("选择文件");
        assertEquals("选择文件", text(files, "tv_dialog_title"));
        files.findViewById(XResourceUtil.getId(a, "vodio_load")).performClick();
        // Clicking vodio_load passes type 2 to the callback and closes the file dialog.
        assertTrue(chosen[0] == 2 && !files.isShowing());
    }

    @Test
    public void passwordChangeChecksEachFieldThenTheServer() {
        SysWebViewActivity a = login();
        Main_PasswordDialog pwd = Main_PasswordDialog.getInstance(a);
        pwd.show();
        // Each row holds old password, new, repeat, and the expected toast. The first four rows
        // are caught by the form's own checks (empty old, empty new, mismatch, same as old); the
        // last one needs the server to reject a wrong old password.
        String[][] cases = {{"", "b", "b", a.getString(XResourceUtil.getStringId(a, "yx_old_password"))},
                {"pass123", "", "", a.getString(XResourceUtil.getStringId(a, "yx_new_password"))},
                {"pass123", "pass456", "pass457", "两次密码不一致"}, {"pass123", "pass123", "pass123", "新密码不能与旧密码相同"},
                {"wrong12", "pass456", "pass456", "原密码错误"}};
        for (String[] c : cases) {
            // The toast is reset so each wait can only match the toast from its own case.
            ShadowToast.reset();
            type(pwd, "et_old_password", c[0]);
            type(pwd, "et_password", c[1]);
            type(pwd, "et_password_again", c[2]);
            click(pwd, "btn_modify_password");
            assertTrue(c[3], Start.until(() -> c[3].equals(ShadowToast.getTextOfLatestToast()), 10000));
            // Every failure keeps the dialog open, so the next case reuses the same fields.
            assertTrue(pwd.isShowing());
        }
    }

    @Test
    public void idCardNameFilterAndAge() {
        // Every character that is not Chinese is dropped, including spaces, letters and digits;
        // input with none gives an empty string.
        assertEquals("张三", Main_idcard_Dialog.filterNonChinese(" 张a三1 "));
        assertEquals("", Main_idcard_Dialog.filterNonChinese("abc 123"));
        int year = java.time.LocalDate.now().getYear();
        // For 18-digit numbers the age is the current year minus the birth year in the number:
        // 1990 and 1949 here.
        assertEquals(year - 1990, Main_idcard_Dialog.idNumberToAge("110101199001011237"));
        assertEquals(year - 1949, Main_idcard_Dialog.idNumberToAge("11010519491231002X"));
        // For this 15-digit number, the expected age is the constant 49 and does not depend on the
        // current year.
        assertEquals(49, Main_idcard_Dialog.idNumberToAge("110105491231002"));
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Main_idcard_Dialog id = new Main_idcard_Dialog(a);
        id.show();
        type(id, "et_name", "李x四7");
        // The name field filters while typing, so "李x四7" is stored as "李四".
        assertEquals("李四", text(id, "et_name"));
    }

    @Test
    public void dialogsAskedForFromAnotherActivityBelongToIt() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get(), next = Robolectric.buildActivity(Activity.class).setup().get();
        for (Activity c : new Activity[]{first, next}) {
            Dialog[] dialogs = {Main_account_dialog.getInstance(c), Main_CustomerDialog.getInstance(c), Main_BindMobileDialog.getInstance(c),
                    Main_PasswordDialog.getInstance(c), Main_idcard_Dialog.getInstance(c), Yx_QuickLogin.getInstance(c),
                    Yx_SeleltorLoginView.getInstance(c), Yx_Register.getInstance(c, true), Yx_photoRegister.getInstance(c, () -> { }),
                    Yx_LoadFileView.getInstance(c, type -> { })};
            for (Dialog d : dialogs) {
                // Asking with the second activity must return a dialog whose base context is that
                // activity, not one cached from the first.
                assertSame(d.getClass().getSimpleName(), c, ((ContextWrapper) d.getContext()).getBaseContext());
            }
        }
    }

    @Test
    public void dialogWindowSizeFollowsOrientationAndScreen() {
        // qualifiers, then scaled dialog width, height, full-screen dialog width, height (px)
        Object[][] cases = {{"w400dp-h700dp-port-xhdpi", 960, 960, 800, 1400}, {"w300dp-h600dp-port-xhdpi", 880, 880, 600, 1200},
                {"w200dp-h400dp-port-mdpi", 200, 200, 200, 400}, {"w700dp-h400dp-land-xhdpi", 770, 960, 770, 800},
                {"w600dp-h300dp-land-xhdpi", 660, 880, 660, 600}, {"w800dp-h300dp-land-mdpi", 440, 264, 440, 300}};
        for (Object[] c : cases) {
            // Changing the qualifiers applies to the activity built next, so each case builds a
            // fresh one.
            RuntimeEnvironment.setQualifiers((String) c[0]);
            Activity a = Robolectric.buildActivity(Activity.class).setup().get();
            Dialog scaled = new Main_DialogTiXian(a, 1), full = new UserCenterDialog(a);
            scaled.show();
            full.show();
            WindowManager.LayoutParams s = scaled.getWindow().getAttributes(), f = full.getWindow().getAttributes();
            assertArrayEquals((String) c[0], new int[]{(int) c[1], (int) c[2], (int) c[3], (int) c[4]},
                    new int[]{s.width, s.height, f.width, f.height});
            scaled.dismiss();
            full.dismiss();
        }
    }

    private Dialog openAccountCentre(Activity a) {
        // Gives the float icon time to be added before searching the window manager for it.
        Start.settle(1000);
        View icon = floatIcon(a);
        assertNotNull("float icon shown", icon);
        ((FloatLayout) icon).getView().performClick();
        Start.settle(100);
        Dialog acc = ShadowDialog.getLatestDialog();
        assertTrue(Start.describe(a), acc.isShowing() && view(acc, "txt_exit") != null);
        return acc;
    }

    private static View floatIcon(Activity a) {
        // Scans every view added through the activity's window manager and returns the first
        // FloatLayout, or null when the icon has been removed.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v instanceof FloatLayout) {
                return v;
            }
        }
        return null;
    }

    /**
     * Name registered by login(); the balance, masking and username checks all compare against it.
     */
    private String user;

    private SysWebViewActivity login() {
        Start.grantAll();
        SysWebViewActivity a = boot();
        assertTrue(Start.until(() -> ShadowDialog.getLatestDialog() != null, 10000));
        // Picks account login from the selector, then switches the form with yx_tv_switch and
        // submits a fresh name with pass123.
        click(ShadowDialog.getLatestDialog(), "Ln_accountLogin");
        Dialog reg = ShadowDialog.getLatestDialog();
        click(reg, "yx_tv_switch");
        user = name();
        type(reg, "yx_et_account", user);
        type(reg, "yx_et_password", "pass123");
        click(reg, "yx_btn_submit");
        // Login counts as done once the form closes; the test fails if that takes longer than
        // Start.until's limit.
        assertTrue(Start.describe(a), Start.until(() -> !reg.isShowing(), 10000));
        return a;
    }
}
