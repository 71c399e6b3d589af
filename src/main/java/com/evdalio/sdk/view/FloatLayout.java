/*
 * Floating icon view meant to sit in its own window: the constructor fills in the caller's window
 * layout params, applies the saved side and starts the hide timer. The icon's touch listener
 * drives everything after that. A press cancels hiding, and a move past the touch slop drags the
 * window by changing params.x and params.y. Lifting saves the new side, snaps to that edge and
 * restarts the timer. The view must already be added to windowManager with these params, since
 * drags call updateViewLayout on it.
 */
package com.evdalio.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evdalio.sdk.logic.NoDuplicateClickListener;
import com.evdalio.sdk.utils.CommonUtil;
import com.evdalio.sdk.utils.PreferebceManager;
import com.evdalio.sdk.utils.XPreferenceUtil;
import com.evdalio.sdk.utils.XResourceUtil;

/**
 * 悬浮图标: dragged anywhere, it sticks to the nearer side when let go (the side is kept by
 * PreferebceManager), and slides half out of sight when left alone for HIDE_DELAY ms.
 */
@SuppressLint("ViewConstructor")
public class FloatLayout extends FrameLayout {
    private static final long HIDE_DELAY = 3000;
    private final WindowManager.LayoutParams mParams;
    private final WindowManager mWindowManager;
    private final PreferebceManager mPreferenceManager;
    private final View mFloatView, mNewPoint;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mTouchSlop;
    private boolean mIsRight;
    private float mDownX, mDownY;
    private int mStartX, mStartY;
    private boolean mMoved;

    /**
     * Hides half the icon by translating the view, not moving the window: with a 120-pixel width
     * on the right side it shifts 60 pixels right, so half lies beyond the edge it is stuck to.
     */
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            setTranslationX(mIsRight ? getWidth() / 2f : -getWidth() / 2f);
        }
    };

    public FloatLayout(Activity context, WindowManager.LayoutParams params, WindowManager windowManager) {
        super(context);
        mParams = params;
        mWindowManager = windowManager;
        mPreferenceManager = new PreferebceManager(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        inflate(context, XResourceUtil.getLayoutId(context, "yx_float_layout"), this);
        mFloatView = findViewById(XResourceUtil.getId(context, "yx_float_icon"));
        mNewPoint = findViewById(XResourceUtil.getId(context, "yx_float_new_point"));
        mNewPoint.setVisibility(XPreferenceUtil.getPreference(context, "isnew", false) ? VISIBLE : GONE);
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.RGBA_8888;
        // Not focusable so keys stay with the app's own window, and not touch-modal so touches
        // outside the icon reach the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        setLeftRightResource();
        mFloatView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onIconTouch(v, event);
            }
        });
        startTimerCount();
    }

    private boolean onIconTouch(View v, MotionEvent event) {
        // These are offsets from the press point; on ACTION_DOWN they are computed from the
        // previous press and ignored.
        float dx = event.getRawX() - mDownX;
        float dy = event.getRawY() - mDownY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelTimerCount();
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                // Records the window's position at the press; moves add the finger's offset to it.
                mStartX = mParams.x;
                mStartY = mParams.y;
                mMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once past the slop the gesture stays a drag even if the finger drifts back; with
                // a slop of 16, a 20-pixel move starts it.
                mMoved |= Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop;
                if (mMoved) {
                    // With RIGHT gravity x counts from the right edge, so it grows leftwards.
                    mParams.x = mStartX + (int) (mIsRight ? -dx : dx);
                    mParams.y = mStartY + (int) dy;
                    mWindowManager.updateViewLayout(this, mParams);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mMoved) {
                    // The side follows where the finger lifts: on a 1080-pixel-wide screen, rawX
                    // 700 is past 540 and picks the right.
                    mPreferenceManager.setDisplayRight(event.getRawX() > CommonUtil.getWidthMetrics(getContext()) / 2f);
                    setLeftRightResource();
                    mWindowManager.updateViewLayout(this, mParams);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The listener consumes every event, so the click listener only runs through
                    // this call, and only for a tap that never became a drag.
                    v.performClick();
                }
                // Any release or cancel restarts the hide countdown.
                startTimerCount();
                break;
        }
        return true;
    }

    /**
     * Puts the icon against the saved side; the caller updates the window layout.
     */
    public void setLeftRightResource() {
        mIsRight = mPreferenceManager.isDisplayRight();
        mParams.gravity = Gravity.TOP | (mIsRight ? Gravity.RIGHT : Gravity.LEFT);
        // x is reset so the icon snaps flush to the chosen edge; y is kept.
        mParams.x = 0;
        mFloatView.setBackgroundResource(XResourceUtil.getMipmapId(getContext(), "yx_little_flower"));
        // The new-point sits on the corner facing the screen.
        ((LayoutParams) mNewPoint.getLayoutParams()).gravity = Gravity.TOP | (mIsRight ? Gravity.LEFT : Gravity.RIGHT);
        mNewPoint.requestLayout();
    }

    public View getView() {
        return mFloatView;
    }

    public void setNoDuplicateClickListener(NoDuplicateClickListener listener) {
        mFloatView.setOnClickListener(listener);
    }

    public void setHideNewPoint() {
        mNewPoint.setVisibility(GONE);
    }

    public void startTimerCount() {
        // Removing first keeps a single pending hide, so each call restarts the full 3-second
        // wait.
        mHandler.removeCallbacks(mHideRunnable);
        mHandler.postDelayed(mHideRunnable, HIDE_DELAY);
    }

    /**
     * Stops the timer and brings a half-hidden icon back.
     */
    public void cancelTimerCount() {
        mHandler.removeCallbacks(mHideRunnable);
        setTranslationX(0);
    }
}
