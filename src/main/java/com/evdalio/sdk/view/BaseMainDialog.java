package com.evdalio.sdk.view;

import android.content.Context;

import com.evdalio.sdk.HBView.view.BaseAccoutn_Dialog;

/**
 * The user centre's dialog template: {@link BaseAccoutn_Dialog} under another name.
 */
public abstract class BaseMainDialog extends BaseAccoutn_Dialog {

    public BaseMainDialog(Context context, boolean mMatchParent) {
        super(context, mMatchParent);
    }
}
