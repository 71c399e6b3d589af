/*
 * Dialog that lists the user names of accounts saved for the current game and offers a way to
 * customer service; both buttons close it first.
 */
package com.evdalio.sdk.view;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evdalio.sdk.HBView.view.Main_CustomerDialog;
import com.evdalio.sdk.core.MasterAPI;
import com.evdalio.sdk.entity.Account;
import com.evdalio.sdk.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Helps find a forgotten account: lists the accounts saved on this device for this game, and leads
 * to customer service.
 */
public class ForgetAccountDialog extends BaseDialog {

    private Context mContext;
    private ListView mLvAccounts;
    private View mIvBack, mTvContactService;

    public ForgetAccountDialog(Context context) {
        super(context, true);
        mContext = context;
    }

    @Override
    protected void loadLayout() {
        setContentView("yx_forget_account");
    }

    @Override
    protected void findViewById() {
        mLvAccounts = (ListView) findViewById("lv_accounts");
        // The list shows tv_no_account instead whenever the adapter is empty.
        mLvAccounts.setEmptyView(findViewById("tv_no_account"));
        mIvBack = findViewById("iv_back");
        mTvContactService = findViewById("tv_contact_service");
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mTvContactService.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        List<String> names = new ArrayList<>();
        // The game id from the game params must be a decimal integer string, or parseInt throws.
        List<Account> accounts = CommonUtil.getGameAllAccount(Integer.parseInt(MasterAPI.getInstance().getGameParams().getGameId()));
        // A null account list leaves the names empty, so the empty view appears.
        if (accounts != null) {
            for (Account account : accounts) {
                names.add(account.getUserName());
            }
        }
        mLvAccounts.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Back only closes; the contact link also opens the customer service dialog.
        if (v == mTvContactService) {
            Main_CustomerDialog.getInstance(mContext).show();
        }
    }
}
