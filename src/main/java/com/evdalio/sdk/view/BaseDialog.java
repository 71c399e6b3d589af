package com.evdalio.sdk.view;

import android.content.Context;

import com.evdalio.sdk.HBView.view.BaseAccoutn_Dialog;

/**
 * The SDK's dialog template: {@link BaseAccoutn_Dialog} under the name the login screens use.
 */
public abstract class BaseDialog extends BaseAccoutn_Dialog {

    public BaseDialog(Context context, float scale) {
        super(context, scale);
    }

    public BaseDialog(Context context, boolean mMatchParent) {
        super(context, mMatchParent);
    }
}
