/*
 * Abstract template dialog that builds its content through four subclass hooks, then sizes and
 * places its window from the screen orientation and the scale given at construction. onCreate
 * removes the title and runs loadLayout, findViewById, setListener and processLogic in that order.
 * It then either fills the display or scales the window down, applies the gravity and turns on
 * full-screen. The String overloads of setContentView and findViewById look up resource ids by
 * name through XResourceUtil, so subclasses can refer to layouts and views by name. While a view
 * holds focus, a touch that reaches the dialog hides the soft keyboard instead of getting the
 * default handling.
 */
package com.evdalio.sdk.HBView.view;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.evdalio.sdk.utils.CommonUtil;
import com.evdalio.sdk.utils.XResourceUtil;

/**
 * 自定义Dialog的模板类
 * <p>
 * <p><strong>子类实现要求：</strong></p>
 * <ol>
 * <li>重写{@link #loadLayout()}方法，在此方法中使用{@link #setContentView(int)}设置根布局</li>
 * <li>重写{@link #findViewById()}方法，在此方法中根据根布局查找布局对象</li>
 * <li>重写{@link #setListener()}方法，在此方法中为布局对象设置监听器</li>
 * <li>重写{@link #processLogic()}方法，在此方法中实现界面加载的业务逻辑</li>
 * </ol>
 */
public abstract class BaseAccoutn_Dialog extends Dialog implements
        View.OnClickListener {
    /**
     * Size factor for the scale-down branch: it multiplies the base dp size and, in portrait, sets
     * the height-to-width ratio; the boolean-only constructor leaves it at 0.
     */
    private float mScale;
    /**
     * When true, onCreate ignores mScale and sizes the window from the full display metrics.
     */
    private boolean mMatchParent;

    /**
     * Applied as the window gravity in onCreate; only the constructor with an int direction
     * changes it from centered.
     */
    private int mGravity = Gravity.CENTER;

    public BaseAccoutn_Dialog(Context context, float scale) {
        super(
                context,
                XResourceUtil.getStyleId(context,
                        "yx_DialogStyle"));// 利用自定义主题进行初始化
        this.mScale = scale;
    }

    public BaseAccoutn_Dialog(Context context, float scale, int direction) {
        super(
                context,
                XResourceUtil.getStyleId(context,
                        "yx_DialogStyle"));// 利用自定义主题进行初始化
        this.mScale = scale;
        this.mGravity = direction;
    }

    /**
     * styleId must be a decimal theme resource id; Integer.parseInt throws NumberFormatException
     * on anything else, and gravity stays centered.
     */
    public BaseAccoutn_Dialog(Context context, float scale, String styleId) {

        super(context, Integer.parseInt(styleId));

        this.mScale = scale;

    }

    /**
     * 设置对话框的内容充满整个父窗口
     *
     * @param context
     * @param mMatchParent
     */
    public BaseAccoutn_Dialog(Context context, boolean mMatchParent) {
        super(
                context,// 设置自定义主题
                XResourceUtil.getStyleId(context,
                        "yx_DialogStyle"));
        this.mMatchParent = mMatchParent;
    }

    @Override
    protected void onCreate(Bundle savedinstancestate) {
        // requestWindowFeature must run before any content view is set, and initView sets one, so
        // this call has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedinstancestate);
        // The hooks run before the window is sized, so the views that findViewById looks up
        // already exist when setListener and processLogic use them.
        initView();
        // 设置窗口大小及位置
        Window window = getWindow();
        // Transparent window background, so only the inflated layout's own drawables show inside
        // the sized window.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();

        // Fill branch: portrait takes the whole display, while landscape keeps the full height but
        // only 11/20 of the width.
        if (mMatchParent) {
            // 设置对话框的内容充满整个父窗口
            if (CommonUtil.getScreenDirection(getContext()) == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {// 竖屏

                lp.width = CommonUtil.getWidthMetrics(getContext());
                lp.height = CommonUtil.getHeightMetrics(getContext());
            } else {// 横屏
                // Integer arithmetic, e.g. 1920 * 11 / 20 = 1056 px.
                lp.width = CommonUtil.getWidthMetrics(getContext())
                        * 11 / 20;
                lp.height = CommonUtil.getHeightMetrics(getContext());
            }
        } else {
            // 设置对话框的宽高等比例缩减
            if (CommonUtil.getScreenDirection(getContext()) == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {// 竖屏
                // Portrait picks a base width in dp by screen-width bucket, each multiplied by
                // mScale: 720 and above uses 480, and 480 to 719 uses 440. For example, a 600
                // screen with mScale 0.8 passes 352 to dip2px.
                int screenWidth = CommonUtil.getScreenWidth(getContext());

                if (screenWidth >= 720) {
                    lp.width = CommonUtil.dip2px(getContext(), 480f * mScale);
                } else if (screenWidth >= 480) {
                    lp.width = CommonUtil.dip2px(getContext(), 440f * mScale);
                } else {
                    // Below 480 the dialog takes the full display width; the * 10 / 10 leaves the
                    // value as it is.
                    lp.width = CommonUtil.getWidthMetrics(getContext())
                            * 10 / 10;
                }
                // Height follows width times mScale, so mScale 1.0 gives a square window, and 0.8
                // on a 500 px width gives 400 px.
                lp.height = (int) (1.0f * lp.width * mScale);
            } else {// 横屏
                // Landscape uses the same buckets on screen height but sets the height from them;
                // below 480 it takes 88% of the display height times mScale, e.g. 400 * 0.88 * 1.0
                // = 352 px.
                int screenHeight = CommonUtil.getScreenHeight(getContext());

                if (screenHeight >= 720) {
                    lp.height = CommonUtil.dip2px(getContext(), 480f * mScale);
                } else if (screenHeight >= 480) {
                    lp.height = CommonUtil.dip2px(getContext(), 440f * mScale);
                } else {
                    lp.height = (int) (CommonUtil
                            .getHeightMetrics(getContext()) * 0.88f * mScale);
                }
                // In landscape the width is 11/20 of the display width whatever mScale is.
                lp.width = CommonUtil.getWidthMetrics(getContext()) * 11
                        / 20;
            }
        }
        // Size and gravity take effect only once setAttributes is called with the modified params.
        lp.gravity = mGravity;
        window.setAttributes(lp);
        // Outside touches never cancel the dialog, so subclasses close it through their own
        // controls or the back key.
        this.setCanceledOnTouchOutside(false);
        // Hides the status bar over this dialog's window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Fixed hook order: the layout comes first so findViewById has views to search, then listeners
     * are set on those views, then the screen logic runs.
     */
    private void initView() {
        loadLayout();
        findViewById();
        setListener();
        processLogic();
    }

    /**
     * 设置根布局
     *
     * @param layoutName
     */
    public void setContentView(String layoutName) {
        // Looks the layout id up by name at run time, so a renamed or missing layout resource
        // shows up only when the dialog is created.
        super.setContentView(XResourceUtil.getLayoutId(getContext(), layoutName));
    }

    @Override
    public void setContentView(int resId) {
        super.setContentView(resId);
    }

    /**
     * 根据根布局查找布局对象
     *
     * @param id 布局对象的标识
     */
    public View findViewById(String id) {
        // Call only after loadLayout has set the content; before that there is no view tree to
        // search.
        return super.findViewById(XResourceUtil.getId(getContext(), id));
    }

    /**
     * 加载根布局界面
     * <p>
     * 方法中调用{@link #setContentView(int)}设置根布局
     */
    protected abstract void loadLayout();

    /**
     * 查找布局对象
     * <p>
     * 方法中调用{@link #findViewById(int)}查找布局对象
     */
    protected abstract void findViewById();

    /**
     * 为布局对象设置监听器
     */
    protected abstract void setListener();

    /**
     * 对界面加载的逻辑进行业务处理
     */
    protected abstract void processLogic();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a focused view, the touch is consumed and the result of hideSoftInputFromWindow is
        // returned, skipping Dialog's own handling. Without focus, the event goes to Dialog as
        // usual.
        if (this.getCurrentFocus() != null) {
            // 点击空白位置 隐藏软键盘
            InputMethodManager mInputMethodManager = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            return mInputMethodManager.hideSoftInputFromWindow(this
                    .getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

}
