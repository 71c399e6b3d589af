// Stand-in for the device: boots the app's launcher activity in Robolectric, with the stand-in
// game server on loopback, and prints what the screen then shows. It is the program's start
// command (see README), not a test.
package host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdalio.h5_game.SysWebViewActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Start {

    public static void main(String[] args) throws Exception {
        stubserver.GameServer.start(18080, 9037);
        Result result = new JUnitCore().run(Request.method(Boot.class, "boot"));
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Boot {
        @Test
        public void boot() {
            grantAll();
            Activity activity = Robolectric.buildActivity(SysWebViewActivity.class).setup().get();
            until(() -> ShadowDialog.getLatestDialog() != null, 10000);
            settle(1500);
            System.out.println(describe(activity));
        }
    }

    /** Grants what the SDK asks for at start, as a user would. */
    public static void grantAll() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until the condition holds (server answers arrive on it) or time runs out. */
    public static boolean until(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Runs the main looper for the given time. */
    public static void settle(long millis) {
        until(() -> false, millis);
    }

    /** The window, the dialogs showing and their texts, and the toasts, as text. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder("Window: " + activity.getClass().getSimpleName() + "\n");
        texts(activity.getWindow().getDecorView(), sb, "  ");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                sb.append("Dialog: ").append(dialog.getClass().getSimpleName()).append('\n');
                texts(dialog.getWindow().getDecorView(), sb, "  ");
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            sb.append("Toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(indent).append(view.getClass().getSimpleName()).append(": ")
                    .append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), sb, indent);
            }
        }
    }
}
