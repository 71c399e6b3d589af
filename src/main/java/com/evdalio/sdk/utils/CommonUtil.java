package com.evdalio.sdk.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.evdalio.sdk.core.MasterAPI;
import com.evdalio.sdk.entity.Account;
import com.evdalio.sdk.entity.AccountDao;
import com.evdalio.sdk.entity.DaoMaster;
import com.evdalio.sdk.entity.DaoSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class CommonUtil {
    /**
     * 账号数据库名, MainController sets it from the package and the SDK host before initDaoSession.
     */
    public static String DB_NAME;
    private static DaoSession mDaoSession;

    /**
     * Reads a properties file from assets; null when the file is missing.
     */
    public static Map<String, String> getAssetPropConfig(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            Properties properties = new Properties();
            properties.load(new InputStreamReader(in, "UTF-8"));
            Map<String, String> map = new HashMap<String, String>();
            for (String key : properties.stringPropertyNames()) {
                map.put(key, properties.getProperty(key));
            }
            return map;
        } catch (IOException e) {
            LogUtil.e("asset " + fileName + " not found: " + e.getMessage());
            return null;
        }
    }

    public static void initDaoSession(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME);
        mDaoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static DaoSession getDaoSession() {
        return mDaoSession;
    }

    /**
     * A non-empty loginFile (Constant.LOGIN_FILE) marks a completed login: the account is saved
     * as usable (status 1). An empty one saves it after a refused login, as not usable (status 0).
     * The account belongs to the current game.
     */
    public static void saveLoginAccount(Context context, String userName, String password, String loginFile) {
        int gameId = Integer.parseInt(MasterAPI.getInstance().getGameParams().getGameId());
        saveLoginAccount(userName, password, gameId, TextUtils.isEmpty(loginFile) ? 0 : 1);
    }

    /**
     * Saves an account logged in through the channel for the given game, as usable.
     */
    public static void saveLoginAccount(Context context, String userName, String password, int gameId) {
        saveLoginAccount(userName, password, gameId, 1);
    }

    private static void saveLoginAccount(String userName, String password, int gameId, int status) {
        Account account = getLoginAccount(userName);
        if (account == null) {
            account = new Account();
            account.setUserName(userName);
        }
        account.setPassword(password);
        account.setGame_id(gameId);
        account.setStatus(status);
        saveLoginAccount(account);
    }

    /**
     * Saves the account as it is, now as the last login.
     */
    public static void saveLoginAccount(Account account) {
        account.setTimesTamp(System.currentTimeMillis());
        mDaoSession.getAccountDao().insertOrReplace(account);
    }

    public static Account getLoginAccount(String userName) {
        List<Account> list = mDaoSession.getAccountDao().queryBuilder()
                .where(AccountDao.Properties.UserName.eq(userName))
                .orderDesc(AccountDao.Properties.TimesTamp).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    public static Account getLastLoginAccount() {
        List<Account> list = mDaoSession.getAccountDao().queryBuilder()
                .orderDesc(AccountDao.Properties.TimesTamp).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The last account that is usable (status 1) and still has its password.
     */
    public static Account getLastEffectiveAccount() {
        List<Account> list = mDaoSession.getAccountDao().queryBuilder()
                .where(AccountDao.Properties.Status.eq(1), AccountDao.Properties.Password.notEq(""))
                .orderDesc(AccountDao.Properties.TimesTamp).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * This game's accounts, newest first.
     */
    public static List<Account> getGameAllAccount(int gameId) {
        return mDaoSession.getAccountDao().queryBuilder()
                .where(AccountDao.Properties.Game_id.eq(gameId))
                .orderDesc(AccountDao.Properties.TimesTamp).list();
    }

    /**
     * Width of the app's display area in px.
     */
    public static int getWidthMetrics(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightMetrics(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Width of the whole screen in px, system bars included.
     */
    public static int getScreenWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /**
     * ActivityInfo.SCREEN_ORIENTATION_PORTRAIT or SCREEN_ORIENTATION_LANDSCAPE, from the current
     * configuration.
     */
    public static int getScreenDirection(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 获取url的域名, e.g. "http://127.0.0.1:8080/a" gives "127.0.0.1".
     */
    public static String getHost(String url) {
        return Uri.parse(url).getHost();
    }

    /**
     * Shows the message in a dialog with one confirm button; context must be an Activity.
     */
    public static void showMessage(Context context, String msg) {
        new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
    }
}
