// What the tests share: a fresh start of the shell, the stand-in server's answers, a dialog's views.
package host;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evdalio.h5_game.SysWebViewActivity;
import com.evdalio.h5_game.utils.QWebView;
import com.evdalio.sdk.HBView.view.*;
import com.evdalio.sdk.utils.ButtonUtil;
import com.evdalio.sdk.utils.XResourceUtil;
import com.evdalio.sdk.view.*;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.GameServer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Apps {
    /** The shell the last boot() started. */
    public static ActivityController<SysWebViewActivity> shell;
    private static String cookie = "";

    static {
        try {
            GameServer.start(18080, 9037);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** As a new process would: no SDK dialog singleton, last click or showing dialog left; then the shell starts. */
    public static SysWebViewActivity boot() {
        try {
            for (Class<?> c : new Class<?>[]{Yx_QuickLogin.class, Yx_SeleltorLoginView.class, Yx_Register.class, Yx_photoRegister.class,
                    Main_account_dialog.class, Main_PasswordDialog.class, Main_idcard_Dialog.class, Main_BindMobileDialog.class,
                    Main_CustomerDialog.class, FloatManager.class}) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
            Field click = ButtonUtil.class.getDeclaredField("lastButtonId");
            click.setAccessible(true);
            click.setInt(null, -1);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
        shell = Robolectric.buildActivity(SysWebViewActivity.class).setup();
        return shell.get();
    }

    /** The server's answer to a GET (form null) or a POST of form fields; in session sid, else in the one it keeps like a second device. */
    public static String http(String path, String form, String... sid) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
            c.setRequestProperty("Cookie", sid.length > 0 ? "sid=" + sid[0] : cookie);
            if (form != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(form.getBytes(UTF_8));
            }
            String set = c.getHeaderField("Set-Cookie");
            cookie = set == null || sid.length > 0 ? cookie : set.split(";")[0];
            return new String(c.getInputStream().readAllBytes(), UTF_8);
        } catch (Exception e) {
            throw new AssertionError(path, e);
        }
    }

    /** A field of a JSON answer, as text. */
    public static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(json);
        assertTrue(json, m.find());
        return m.group(1);
    }

    /** The last code the server "sent" to the phone. */
    public static String code(String phone) {
        return field(http("/test/last_code?phone=" + phone, null), "code");
    }

    public static String name() {
        return "u" + System.nanoTime() % 100000000;
    }

    public static String phone() {
        return "13" + (100000000 + System.nanoTime() % 900000000);
    }

    public static View view(Dialog d, String id) {
        return d.findViewById(XResourceUtil.getId(d.getContext(), id));
    }

    public static String text(Dialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    public static void type(Dialog d, String id, String s) {
        ((TextView) view(d, id)).setText(s);
    }

    /** Clicks as a user would, later than the SDK's double-click guard, and lets the answer run. */
    public static void click(Dialog d, String id) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        assertTrue(id, view(d, id).performClick());
        Start.settle(100);
    }

    /** The game page's ready call, as it makes it at the end of its script; the calls waiting for it then run. */
    public static void pageReady(WebView web) {
        ((QWebView.PageReady) shadowOf(web).getJavascriptInterface("_dsb")).dsinit();
        Start.settle(50);
    }

    /** Whether a toast containing the text shows within 10 s. */
    public static boolean toast(String text) {
        return Start.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(text), 10000);
    }
}
