/*
 * Offers a choice between loading an image or a video in a borderless dialog and reports the
 * choice to a LoadFileLinener as a number. getInstance keeps one shared dialog and reuses it only
 * while it is showing. The setters fill in or wire the title, tip, cancel, confirm and other texts
 * and toggle their visibility, and none of them changes the choice callbacks.
 */
package com.evdalio.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdalio.sdk.master.LoadFileLinener;
import com.evdalio.sdk.utils.XResourceUtil;

/**
 * 选择加载文件方式的对话框
 */

public class Yx_LoadFileView extends Dialog {
	/**
	 * The dialog on screen; when none is, getInstance makes one for its context and listener.
	 */
	private static Yx_LoadFileView yx_LoadFileView;
	private TextView mTvTitle,mTipText,mCancelText,mConfirmText,mOther;
	private LinearLayout mLlOtt;
	private LinearLayout mImageLoad;
	private LinearLayout mVideoLoad;
	/**初始化对话框*/
	public static Yx_LoadFileView getInstance(Context context, final LoadFileLinener listener) {
		// While a dialog is showing, the context and listener passed in are ignored and the
		// showing one is returned; otherwise a new dialog replaces the stored one. The check is
		// repeated inside the lock so that two threads which both saw no showing dialog create
		// only one.
		if (yx_LoadFileView == null || !yx_LoadFileView.isShowing()) {
			synchronized (Yx_LoadFileView.class) {
				if (yx_LoadFileView == null || !yx_LoadFileView.isShowing()) {
					yx_LoadFileView = new Yx_LoadFileView(context, listener);
				}
			}
		}
		return yx_LoadFileView;
	}

	/**
	 * The listener receives 1 for mImageLoad, 2 for mVideoLoad and 3 for a touch on the window.
	 * Each choice also closes the dialog.
	 */
	public Yx_LoadFileView(Context context, final LoadFileLinener listener) {
		super(context, XResourceUtil.getStyleId(context, "yx_deedit_dialog"));
		// A transparent window background leaves only the inflated layout visible.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Inflated without a parent, and only its dialog_view child becomes the content below.
		View mView = LayoutInflater.from(context).inflate(XResourceUtil.getLayoutId(context, "yx_loadfile"), null);
		LinearLayout mLlayout = mView.findViewById(XResourceUtil.getId(context, "dialog_view"));
		mImageLoad = mView.findViewById(XResourceUtil.getId(context, "phone_load"));
		mVideoLoad = mView.findViewById(XResourceUtil.getId(context, "vodio_load"));
		mTvTitle = mView.findViewById(XResourceUtil.getId(context, "tv_dialog_title"));
		mTipText = mView.findViewById(XResourceUtil.getId(context, "tv_dialog_tip"));
		mCancelText = mView.findViewById(XResourceUtil.getId(context, "tv_dialog_cancel"));
		mOther = mView.findViewById(XResourceUtil.getId(context, "tv_dialog_other"));
		mConfirmText = mView.findViewById(XResourceUtil.getId(context, "tv_dialog_confirm"));
		mLlOtt = mView.findViewById(XResourceUtil.getId(context, "ll_ott"));
		// The back press does not close the dialog, so leaving it always goes through one of the
		// three listener codes.
		setCancelable(false);// 按返回，对话框不消失
		mImageLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.call(1);
				dismiss();
			}
		});
		mVideoLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.call(2);
				dismiss();
			}
		});
		setCancelable(false);
		getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN acts, closing the dialog before the listener gets 3, which is
				// the reverse of the click order above; returning true consumes every event.
				if(event.getAction()==MotionEvent.ACTION_DOWN){//点击事件
					dismiss();
					listener.call(3);
				}
				return true;
			}
		});
		// The content fills the window in both directions.
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		setContentView(mLlayout, mParams);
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

	/*确定*/
	public void setOnConfirmListener(View.OnClickListener listener) {
		mConfirmText.setOnClickListener(listener);
	}
	/*取消*/
	public void setOnCancelListener(View.OnClickListener listener) {
		mCancelText.setOnClickListener(listener);
	}
	/**
	 * 更多
	 */
	public void setOnOtherListener(View.OnClickListener listener){
		mOther.setOnClickListener(listener);
	}

	/**
	 * Hiding the cancel text also hides ll_ott, and showing it shows both.
	 */
	public void setCancelIsGone(boolean isGone) {
		if (isGone) {
			mCancelText.setVisibility(View.GONE);
			mLlOtt.setVisibility(View.GONE);
		} else {
			mCancelText.setVisibility(View.VISIBLE);
			mLlOtt.setVisibility(View.VISIBLE);
		}
	}

	public void setOtherIsGone(boolean isGone) {
		if (isGone) {
			mOther.setVisibility(View.GONE);
		} else {
			mOther.setVisibility(View.VISIBLE);
		}
	}

}
