/*
 * Keeps a full-screen activity's content above a soft keyboard by resizing the first child of
 * android.R.id.content. It shrinks the child to the visible window height when the keyboard is
 * judged open, and restores MATCH_PARENT when it is judged closed. assistActivity attaches a
 * global-layout listener to that child, and every layout pass repeats the check.
 */
package com.evdalio.h5_game.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏时软键盘不会缩小布局(Android bug 5497): 键盘弹出时把内容的高度改为可见区域高度
 */
public class AndroidBug5497Workaround {
    private View mChildOfContent;
    /**
     * Visible height at the last check. It starts at 0, so the first layout always counts as a
     * change and is measured.
     */
    private int usableHeightPrevious;

    /**
     * Call this after setContentView, because the constructor takes child 0 of the content frame.
     * The instance stays alive through its listener, so nothing needs to hold it.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        // Acting only when the height changes keeps the requestLayout below, which causes another
        // global layout, from resizing again and again.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            // 可见区域少了四分之一以上时认为键盘弹出
            ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
            // Example: the root is 2000 px high and 1200 px are visible. The difference of 800 is
            // above 500, so the child is set to 1200. With 1900 px visible the difference is 100,
            // so the child goes back to MATCH_PARENT.
            params.height = usableHeightSansKeyboard - usableHeightNow > usableHeightSansKeyboard / 4
                    ? usableHeightNow : ViewGroup.LayoutParams.MATCH_PARENT;
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
