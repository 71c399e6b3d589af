/*
 * Message dialog with a transparent window, built from the yx_main_dialog layout, with its five
 * text views found by resource name. The constructor gives cancel, other and confirm one shared
 * listener that dismisses. Each setOn...Listener replaces that listener for its button, so a
 * custom listener has to call dismiss itself if the dialog should close. The setters change texts
 * or hide cancel and other, and no setter hides confirm.
 */
package com.evdalio.sdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evdalio.sdk.utils.XResourceUtil;

/**
 * The SDK's message dialog: title, tip and up to three buttons (cancel, other, confirm). A button
 * without its own listener just closes the dialog.
 */
public class MainDialog extends Dialog {
    private TextView mTvTitle, mTipText, mCancelText, mConfirmText, mOther;

    public MainDialog(Context context) {
        // The style and layout are resolved by name at runtime through XResourceUtil, not through
        // generated R fields.
        super(context, XResourceUtil.getStyleId(context, "yx_deedit_dialog"));
        // Clears the window background so that only the layout's own shape shows.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(XResourceUtil.getLayoutId(context, "yx_main_dialog"));
        mTvTitle = findViewById(XResourceUtil.getId(context, "tv_dialog_title"));
        mTipText = findViewById(XResourceUtil.getId(context, "tv_dialog_tip"));
        mCancelText = findViewById(XResourceUtil.getId(context, "tv_dialog_cancel"));
        mOther = findViewById(XResourceUtil.getId(context, "tv_dialog_other"));
        mConfirmText = findViewById(XResourceUtil.getId(context, "tv_dialog_confirm"));
        // One listener shared by the three buttons until a setter replaces it.
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        mCancelText.setOnClickListener(dismiss);
        mOther.setOnClickListener(dismiss);
        mConfirmText.setOnClickListener(dismiss);
    }

    public void setTitleText(String title) {
        mTvTitle.setText(title);
    }

    public void setTipText(String tiptext) {
        mTipText.setText(tiptext);
    }

    public void setCancelText(String text) {
        mCancelText.setText(text);
    }

    /*确定*/
    public void setConfirmText(String text) {
        mConfirmText.setText(text);
    }

    /*更多*/
    public void setOtherText(String text) {
        mOther.setText(text);
    }

    /**
     * Replaces the dismissing default, so the new listener decides whether the dialog closes.
     */
    public void setOnConfirmListener(View.OnClickListener listener) {
        mConfirmText.setOnClickListener(listener);
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        mCancelText.setOnClickListener(listener);
    }

    public void setOnOtherListener(View.OnClickListener listener) {
        mOther.setOnClickListener(listener);
    }

    /**
     * true hides the button and takes away its space; false shows it again.
     */
    public void setCancelIsGone(boolean isGone) {
        mCancelText.setVisibility(isGone ? View.GONE : View.VISIBLE);
    }

    public void setOtherIsGone(boolean isGone) {
        mOther.setVisibility(isGone ? View.GONE : View.VISIBLE);
    }
}
