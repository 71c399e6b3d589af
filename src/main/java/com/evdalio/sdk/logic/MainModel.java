/*
 * Sends the SDK's requests to its server and applies each answer. Every public method builds a
 * ParamsGenerate for the activity, adds its own fields and hands it to post. post packs everything
 * into the single "data" field and sends it to the URL built from Constant.BASE_URL. Answers
 * either update state on the MasterAPI singleton (config, login switches, the pay order, pay price
 * and pay flag, the username) or go to the caller's callback; reports nobody waits for are only
 * logged. queryPayStatus reads the order and price that an earlier thirdPay or channelPay stored,
 * so one of those must succeed first.
 */
package com.evdalio.sdk.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.bytedance.applog.AppLog;
import com.kwai.monitor.log.TurboAgent;
import com.qq.gdt.action.GDTAction;
import com.evdalio.sdk.activity.MainDialog;
import com.evdalio.sdk.activity.SPWebviewActivity;
import com.evdalio.sdk.core.MasterAPI;
import com.evdalio.sdk.core.callback.LoginCallback;
import com.evdalio.sdk.core.callback.PayCallback;
import com.evdalio.sdk.entity.CPParams;
import com.evdalio.sdk.entity.ConfigInfo;
import com.evdalio.sdk.entity.GameData;
import com.evdalio.sdk.entity.LoginResult;
import com.evdalio.sdk.entity.LoginUserInfo;
import com.evdalio.sdk.entity.ParamsGenerate;
import com.evdalio.sdk.entity.PayOrder;
import com.evdalio.sdk.entity.Response;
import com.evdalio.sdk.http.OKHttpCallback;
import com.evdalio.sdk.http.OkHttp;
import com.evdalio.sdk.http.OkHttpParams;
import com.evdalio.sdk.utils.LogUtil;
import com.evdalio.sdk.utils.XCommUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server requests of MasterAPI: config, device activation, role report, pay and the update
 * check. Every request is built by ParamsGenerate (encrypted, int 1) and answered on the main
 * thread.
 */
public class MainModel {

    /**
     * Posts what generate holds to its Constant path; LoginModel sends through it too.
     */
    static <T> void post(Context context, String path, ParamsGenerate generate, OKHttpCallback<T> callback) {
        // The path is not added to the URL; it travels inside the "data" field through
        // getHttpParams, so every request goes to the same prefix URL and the path alone tells
        // requests apart.
        OkHttpParams params = new OkHttpParams();
        params.put("data", generate.getHttpParams(path, 1));
        OkHttp.getInstance(context).post(generate.getPrefixURL(Constant.BASE_URL), params, true, callback);
    }

    /**
     * The answer's JSON object, for the fields its entity does not carry; empty when unparsable.
     */
    private static JSONObject parse(String json) {
        // Callers read only optInt/optString from this object, so an empty object makes each read
        // fall back to its default; requestConfig then keeps the values MasterAPI already has.
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Logs the answer of a request whose result nobody waits for.
     */
    private static OKHttpCallback<Response> logAnswer(final String path) {
        // The path serves only as the log prefix, so success and failure lines of the different
        // reports can be told apart.
        return new OKHttpCallback<Response>() {
            @Override
            public void onSuccess(String json, Response data) {
                LogUtil.i(Constant.TAG, path + ": " + json);
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.e(Constant.TAG, path + ": " + e.getMessage());
            }
        };
    }

    /**
     * Fills MasterAPI's ConfigInfo and takes over the server's login switches (obtained_status,
     * native_status, game_url) when it sends them.
     */
    public void requestConfig(Activity activity) {
        post(activity, Constant.SDK_CONFIG, new ParamsGenerate(activity), new OKHttpCallback<ConfigInfo>() {
            @Override
            public void onSuccess(String json, ConfigInfo data) {
                MasterAPI api = MasterAPI.getInstance();
                // ConfigInfo is stored before the raw switches are read, so the entity is kept
                // even when the JSON has none of them.
                api.setConfigInfo(data);
                JSONObject config = parse(json);
                // Each default is the current field value, so a missing key changes nothing; for
                // example, an answer without "native_status" leaves api.nativeStatus as it was.
                api.obtainedStatus = config.optInt("obtained_status", api.obtainedStatus);
                api.nativeStatus = config.optInt("native_status", api.nativeStatus);
                api.gameurl = config.optString("game_url", api.gameurl);
            }

            @Override
            public void onFailure(Exception e) {
                // On failure nothing on MasterAPI is touched, so the previous config and switches
                // stay in force.
                LogUtil.e(Constant.TAG, "config: " + e.getMessage());
            }
        });
    }

    public void active(Activity activity) {
        // Only the fields that ParamsGenerate adds by itself are sent; the answer is just logged.
        post(activity, Constant.DEVICE_ACTIVE, new ParamsGenerate(activity), logAnswer(Constant.DEVICE_ACTIVE));
    }

    public void validUser(Activity activity, String token, int type) {
        // Token and type are passed on unchanged; no check is made here, and the answer is only
        // logged.
        ParamsGenerate generate = new ParamsGenerate(activity);
        generate.put("token", token);
        generate.put("type", type);
        post(activity, Constant.VALID_USER, generate, logAnswer(Constant.VALID_USER));
    }

    /**
     * Enter-game report of the role.
     */
    public void enterData(Activity activity, GameData gameData, String username) {
        // Starts from the shared role fields and adds the data type, level and vip that only this
        // report carries.
        ParamsGenerate generate = role(activity, gameData, username);
        generate.put("data_type", gameData.getDataType());
        generate.put("level", gameData.getLevel());
        generate.put("vip", gameData.getVip());
        post(activity, Constant.ENTER_GAME, generate, logAnswer(Constant.ENTER_GAME));
    }

    /**
     * Builds the account and role fields that enterData and thirdPay both send, as a fresh
     * ParamsGenerate that each caller then extends.
     */
    private static ParamsGenerate role(Activity activity, GameData gameData, String username) {
        ParamsGenerate generate = new ParamsGenerate(activity);
        generate.put("username", username);
        generate.put("server_id", gameData.getServerid());
        generate.put("server_name", gameData.getServerName());
        generate.put("role_id", gameData.getRoleId());
        generate.put("role_name", gameData.getRoleName());
        return generate;
    }

    /**
     * Creates the order on the server (answered with the order and its "pay_url"), keeps it for queryPayStatus and opens its pay page; the pay
     * flag makes MasterAPI.onResume query the order. A refusal is shown through Constant.MSG_RECEIVER.
     */
    public void thirdPay(final Activity activity, GameData gameData, String username, final String price, String productName, String extInfo) {
        ParamsGenerate generate = role(activity, gameData, username);
        generate.put("money", price);
        generate.put("product_name", productName);
        generate.put("ext", extInfo);
        post(activity, Constant.PAY_SUBMIT, generate, new OKHttpCallback<PayOrder>() {
            @Override
            public void onSuccess(String json, PayOrder order) {
                // Price and order are stored before the pay page opens, so a later queryPayStatus
                // finds this order's id and price. The pay URL is read from the raw JSON because
                // PayOrder does not carry it.
                if (order.getStatus() == 0) {
                    MasterAPI.getInstance().pay_price = price;
                    MasterAPI.getInstance().setPayOrder(order);
                    MasterAPI.getInstance().setIsPay(true);
                    XCommUtil.startWebViewActivity(activity, "支付", parse(json).optString("pay_url"), SPWebviewActivity.class);
                } else {
                    // A non-zero status stores nothing, so any order kept from an earlier call
                    // stays the one queryPayStatus will ask about.
                    XCommUtil.sendBroadcast(activity, order.getMsg());
                }
            }

            @Override
            public void onFailure(Exception e) {
                XCommUtil.sendBroadcast(activity, e.getMessage());
            }
        });
    }

    /**
     * Asks the kept order's status; status 0 means paid, and the purchase is then reported to the
     * attribution service of the type: 1 AppLog, 2 TurboAgent, 3 GDTAction.
     */
    public void queryPayStatus(Activity activity, final int type) {
        // The order is captured once here, so the answer is reported with the same order id even
        // if another order is stored while the request runs.
        final PayOrder order = MasterAPI.getInstance().getPayOrder();
        ParamsGenerate generate = new ParamsGenerate(activity);
        generate.put("order_id", order.getOrderid());
        post(activity, Constant.PAY_STATUS_QUERY, generate, new OKHttpCallback<Response>() {
            @Override
            public void onSuccess(String json, Response data) {
                // Any status other than 0 returns without a report, so a pending or failed payment
                // sends nothing to the attribution services.
                if (data.getStatus() != 0) {
                    return;
                }
                // The price is read when the answer arrives, from the pay_price that thirdPay or
                // SdkChannel.pay stored as a string in yuan.
                String price = MasterAPI.getInstance().pay_price;
                JSONObject purchase = new JSONObject();
                try {
                    // Amount is the price string as stored, for example "6.00", and the currency
                    // is always CNY.
                    purchase.put("order_id", order.getOrderid()).put("currency", "CNY").put("amount", price);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A type other than 1, 2 or 3 reports nothing, even for a paid order.
                if (type == 1) {
                    AppLog.onEventV3("purchase", purchase);
                } else if (type == 2) {
                    // TurboAgent takes the price as a number, so "6.00" becomes 6.0.
                    TurboAgent.onPay(Double.parseDouble(price));
                } else if (type == 3) {
                    GDTAction.logAction("PURCHASE", purchase);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.e(Constant.TAG, "pay status: " + e.getMessage());
            }
        });
    }

    /**
     * The server's pay switch: its "type" (0 channel pay, otherwise the SDK's own pay) goes to
     * result.
     */
    public void paySys(final Activity activity, final MasterAPI.PaySysResult result) {
        post(activity, Constant.SDK_PAY_SWITCH, new ParamsGenerate(activity), new OKHttpCallback<Response>() {
            @Override
            public void onSuccess(String json, Response data) {
                if (data.getStatus() == 0) {
                    // optInt gives 0 when "type" is missing, so such an answer selects channel
                    // pay.
                    result.onResult(parse(json).optInt("type"));
                } else {
                    XCommUtil.sendBroadcast(activity, data.getMsg());
                }
            }

            @Override
            public void onFailure(Exception e) {
                XCommUtil.sendBroadcast(activity, e.getMessage());
            }
        });
    }

    /**
     * Order through the combined channel; the server's order goes to callback. The order's own
     * CPParams, when given, replace the session's CP data.
     */
    public void channelPay(Activity activity, String price, String ext, String product_id, String product_name, CPParams cpParams, String cpName, String cpData, String username, String server, final PayCallback callback) {
        ParamsGenerate generate = new ParamsGenerate(activity);
        generate.put("money", price);
        generate.put("ext", ext);
        generate.put("product_id", product_id);
        generate.put("product_name", product_name);
        generate.put("cp_name", cpName);
        // Order-level CP data wins over the session's cpData, while cp_name always comes from the
        // cpName argument.
        generate.put("cp_data", cpParams != null ? cpParams.getCPData() : cpData);
        generate.put("username", username);
        generate.put("server_id", server);
        post(activity, Constant.COMBINE_SDK_PAY, generate, new OKHttpCallback<PayOrder>() {
            @Override
            public void onSuccess(String json, PayOrder order) {
                // The order is stored whatever its status, before the callback runs, so
                // queryPayStatus can use it from inside the callback.
                MasterAPI.getInstance().setPayOrder(order);
                callback.onResult(order);
            }

            @Override
            public void onFailure(Exception e) {
                // A failed request still reaches the callback, as an order with status 404 and the
                // exception message, so the caller gets an answer on success and on failure.
                PayOrder order = new PayOrder();
                order.setStatus(404);
                order.setMsg(e.getMessage());
                callback.onResult(order);
            }
        });
    }

    /**
     * Checks a channel login with the server; a valid one answers status 1 with the session.
     */
    public void verificationLogin(Activity activity, CPParams cpParams, String referer, final LoginCallback callback) {
        ParamsGenerate generate = new ParamsGenerate(activity);
        generate.put("cp_name", cpParams.getCpName());
        generate.put("cp_data", cpParams.getCPData());
        generate.put("referer", referer);
        post(activity, Constant.COMBINE_SDK_LOGIN, generate, new OKHttpCallback<LoginUserInfo>() {
            @Override
            public void onSuccess(String json, LoginUserInfo data) {
                LoginResult result = new LoginResult();
                result.setMsg(data.getMsg());
                result.setStatus(data.getStatus());
                // The server's status 0 becomes status 1 for the caller, with username, token,
                // session and timestamp. Any other status is passed through unchanged with its
                // message. Only a successful login sets MasterAPI's username.
                if (data.getStatus() == 0) {
                    result.setStatus(1);
                    result.setUsername(data.getUser().getUsername());
                    result.setToken(data.getUser().getToken());
                    result.setSession_id(data.getSession_id());
                    result.setTimestamp(data.getTimestamp());
                    MasterAPI.getInstance().setUsername(data.getUser().getUsername());
                }
                callback.onResult(result);
            }

            @Override
            public void onFailure(Exception e) {
                LoginResult result = new LoginResult();
                // A failed request reaches the callback as status 404 with the exception message.
                result.setStatus(404);
                result.setMsg(e.getMessage());
                callback.onResult(result);
            }
        });
    }

    /**
     * Shows the update dialog when the server's version code is above the app's; its confirm opens
     * the download URL.
     */
    public void requestVersionInfo(final Activity activity, int version_code, final String download_url) {
        // current stays 0 when the package lookup fails, so any positive server version then shows
        // the dialog.
        int current = 0;
        try {
            current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Equal counts as up to date: server 12 and app 12 return without a dialog, and only
        // server 13 or higher shows it.
        if (version_code <= current) {
            return;
        }
        MainDialog dialog = new MainDialog(activity);
        // Cancel and the other button are hidden and the dialog cannot be cancelled, so confirm is
        // the only way to act on it.
        dialog.setCancelIsGone(true);
        dialog.setOtherIsGone(true);
        dialog.setTitleText("版本更新");
        dialog.setTipText("发现新版本,请更新后进入游戏");
        dialog.setConfirmText("立即更新");
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW hands the download URL to whatever app handles it.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(download_url)));
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }
}
