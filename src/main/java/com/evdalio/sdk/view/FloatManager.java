/*
 * Keeps one floating icon, a FloatLayout, attached through the window manager of the first
 * Activity passed to getInstance. createView adds the icon once, storing either the given server,
 * role and user ids with type "1", or "0" placeholders with type "0". removeView stops the icon's
 * animation and timer and detaches it, and isDisplay keeps adds and removes in step. One
 * WindowManager.LayoutParams object is shared by every FloatLayout created and every add or update
 * call, so the position and width left by one view carry into the next. Clicking the icon hides
 * its new-point marker and opens the account dialog.
 */
package com.evdalio.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.evdalio.sdk.HBView.view.Main_account_dialog;
import com.evdalio.sdk.logic.NoDuplicateClickListener;
import com.evdalio.sdk.utils.ButtonUtil;
import com.evdalio.sdk.utils.CommonUtil;
import com.evdalio.sdk.utils.PreferebceManager;
import com.evdalio.sdk.utils.XPreferenceUtil;
import com.evdalio.sdk.utils.XResourceUtil;

/**
 * 悬浮管理类，控制着悬浮图标的显示
 */
public class FloatManager {
    /**
     * Set by getInstance and cleared only by clean; later getInstance calls return it whatever
     * Activity they pass.
     */
    private static FloatManager instance;
    /**
     * 是否显示浮窗
     */
    private boolean isDisplay = false;
    /**
     * 窗口管理者
     */
    private WindowManager windowManager;
    /**
     * 上下文
     */
    private Activity context;
    /**
     * 偏好设置
     */
    private PreferebceManager mPreferenceManager;
    private int postDelayedTime = 20;
    /**
     * 小浮窗视图
     */
    FloatLayout floatLayout;
    private boolean isHide;
    private AnimationDrawable mAnimationDrawable;
    private int floatLayoutWidth;
    //判断小浮窗是否在屏幕右侧
    private boolean isRight;
    private String roleid;
    private String serverid;
    private String sdkuid;
    /**
     * Created once with the manager and reused; each FloatLayout constructor receives it, which is
     * why createView reads the width back from it afterwards.
     */
    private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
    private PopupWindow popupWindow;
    private String cText;
    private boolean isOneClick = true;
    private String type;

    //构造
    public FloatManager(Activity context) {
        this.context = context;
        mPreferenceManager = new PreferebceManager(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    //单例模式
    public static FloatManager getInstance(Activity context) {
        if (instance == null) {
            synchronized (FloatManager.class) {
                if (instance == null)
                    instance = new FloatManager(context);
            }
        }
        return instance;
    }


    /**
     * Only drops the static reference; a view that is still attached stays in the window, so
     * removeView must come first when both are needed.
     */
    public void clean() {
        instance = null;
    }

    /**
     * Needs a prior createView: floatLayout is null before that, and updateViewLayout throws
     * IllegalArgumentException once removeView has detached the view.
     */
    public void upUIView() {
        floatLayout.setLeftRightResource();
        windowManager.updateViewLayout(floatLayout, windowParams);
    }

    /**
     * 添加悬浮窗口视图
     */
    public void createView(String serverid, String roleid, String sdkuid) {
        // A repeat call while the icon is shown does nothing, so the ids and type from the first
        // call remain.
        if (isDisplay) {
            return;
        }
        floatLayout = new FloatLayout(context, windowParams, windowManager);
        floatLayout.setNoDuplicateClickListener(floatViewClick);
        // Read after the FloatLayout constructor so it captures whatever width that set;
        // dismissPopupWindow restores this value.
        floatLayoutWidth = windowParams.width;
        windowManager.addView(floatLayout, windowParams);
        isDisplay = true;
        this.serverid = serverid;
        this.roleid = roleid;
        this.sdkuid = sdkuid;
        this.type = "1";
    }

    public void createView() {
        if (isDisplay) {
            return;
        }
        floatLayout = new FloatLayout(context, windowParams, windowManager);
        floatLayout.setNoDuplicateClickListener(floatViewClick);
        floatLayoutWidth = windowParams.width;
        // Example: on a screen 1920 pixels high the icon starts at y = 1920 * 2 / 3 = 1280;
        // multiplying before dividing keeps 2/3 from truncating to 0. The other overload does not
        // set y, so it keeps the last value in the shared params.
        windowParams.y = CommonUtil.getHeightMetrics(context) * 2 / 3;
        windowManager.addView(floatLayout, windowParams);
        isDisplay = true;
        this.serverid = "0";
        this.roleid = "0";
        this.sdkuid = "0";
        this.type = "0";
    }

    /**
     * 移除悬浮窗口视图
     */
    public void removeView() {
        // Runs before the display check, so the flag is cleared even when no icon is shown.
        XPreferenceUtil.setParam(context, "isnew", false);
        if (!isDisplay) {
            return;
        }
        if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }
        if (floatLayout != null) {
            // The timer is stopped before the view is detached; floatLayout still points to the
            // detached view until the next createView replaces it.
            floatLayout.cancelTimerCount();
            windowManager.removeView(floatLayout);
        }

        isDisplay = false;
    }

    /**
     * 小浮窗点击事件
     */
    private NoDuplicateClickListener floatViewClick = new NoDuplicateClickListener() {

        @Override
        public void onNoDuplicateClick(View v) {
            floatLayout.setHideNewPoint();
            // isRight only records the saved side; either branch shows the same account dialog.
            isRight = mPreferenceManager.isDisplayRight();
            if (isRight) {
                Main_account_dialog.getInstance(context).show();
            } else {
                Main_account_dialog.getInstance(context).show();
            }


            initView();
        }
    };


    /**
     * 隐藏PopupWindow
     */
    private void dismissPopupWindow() {
        // On API 28 and above, the width saved in createView and the default icon background are
        // restored before the popup closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            windowParams.width = floatLayoutWidth;
            windowManager.updateViewLayout(floatLayout, windowParams);
            floatLayout.getView().setBackgroundResource(XResourceUtil.getMipmapId(context, "yx_little_flower"));
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (floatLayout != null) {
            // Restarts the timer that cancelTimerCount stops.
            floatLayout.startTimerCount();
        }

    }


    public void cancelTimerCount() {
        if (floatLayout != null) {
            floatLayout.cancelTimerCount();
        }
    }

    public void ViewFastDouble(View v) {
        // Taps on the same view id that ButtonUtil judges too close together are dropped.
        if (ButtonUtil.isFastDoubleClick(v.getId())) {
            return;
        }
        dismissPopupWindow();
    }

    public boolean isOneClick() {
        return isOneClick;
    }

    public void setOneClick(boolean oneClick) {
        isOneClick = oneClick;
    }

    private void initView() {

    }

    public void imlogin(String serverid, String roleid, String sub_game_uid) {

    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    break;
                default:
            }
        }
    };

}
