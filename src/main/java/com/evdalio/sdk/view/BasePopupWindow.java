package com.evdalio.sdk.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evdalio.sdk.utils.XResourceUtil;

/**
 * 自定义PopupWindow的模板类
 * <p>
 * Subclasses set the layout in {@link #loadViewLayout()} (by name through
 * {@link #setContentView(String)}), then look up views, set listeners and run their logic, in that
 * order, all from the constructor.
 */
public abstract class BasePopupWindow extends PopupWindow implements View.OnClickListener {
    protected Context mContext;
    protected View mContentView;

    /**
     * @param layoutResId the layout to show, or 0 when {@link #loadViewLayout()} sets it by name
     */
    public BasePopupWindow(Context context, int layoutResId) {
        super(context);
        mContext = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so a touch outside or the back key closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        if (layoutResId != 0) {
            setContentView(View.inflate(context, layoutResId, null));
        }
        loadViewLayout();
        findViewById();
        setListener();
        processLogic();
    }

    public void setContentView(String layoutName) {
        setContentView(View.inflate(mContext, XResourceUtil.getLayoutId(mContext, layoutName), null));
    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        mContentView = contentView;
    }

    public View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    /**
     * Fades the content out, then dismisses.
     */
    public void dismissAnimation() {
        mContentView.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    public abstract void loadViewLayout();

    public abstract void findViewById();

    public abstract void setListener();

    public abstract void processLogic();
}
