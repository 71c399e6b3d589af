/*
 * Holds the SDK's shared string constants: manifest and preference key names, broadcast action
 * strings, fixed page links and server endpoint paths. Most endpoint fields are mutable statics
 * that start as paths relative to a host. On its first call only, updateUrl rewrites twelve of
 * them into full URLs, using BASE_URL without its trailing slash. BASE_URL must therefore hold its
 * final value before that first call, because later changes never reach the rewritten paths.
 * Fields joined at class load, such as KEFU_URL and ID_CARD_VERIFY, keep the host values they had
 * then.
 */
package com.evdalio.sdk.logic;

public class Constant {
    public static final String SUCCESS = "0";
    public static final String META_ENCRYPT_KEY = "ENCRYPT_KEY";
    public static final String META_GAME_ID = "game_id";
    public static final String META_GAME_NAME = "game_name";
    public static final String META_GAME_ALIAS = "game_alias";
    public static final String META_URL = "SDK_URL";
    public static final String META_AD_PARAM = "ad_param";
    public static final String META_TAG = "DEBUG_TAG";
    public static final String META_WS_URL = "WS_URL";
    public static final String META_DEVELOPER_SERVER = "developer_server";
    public static final String META_PLATFORM = "platform";
    public static final String META_CHANNELS = "sp_channel";
    public static final String NATIVE_INTERFACE = "Native";
    public static final String SAVE_DIR = "YXSDK";
    public static final String AD_TYPE = "ad_type";
    public static final String AD_REGISTER = "ad_register";
    public static final String AD_ENTER_GAME = "ad_enter_game";
    public static final String AD_PURCHASE = "ad_purchase";
    public static final String AD_PARAMS = "ad_params";
    public static final String AD_SEND_RECEIVER = "com.sp.ad";
    public static final String MSG_RECEIVER = "com.sp.msg";
    public static final String USER_PAGE_RECEIVER = "com.sp.userpage";
    public static final String LOGIN_PAGE_RECEIVER = "com.sp.loginpage";
    public static final String REGISTER_PAGE_RECEIVER = "com.sp.registerpage";
    /**
     * Same value as QR_MOBILE_URL.
     */
    public static final String SP_MOBILE_URL = "https://s.portal.example";

    public static final String QR_MOBILE_URL = "https://s.portal.example";
    public static final String MAIN_HOST = "http://i.gamesdk.example/";

    public static final String REGISTER_FILE = "csregister";
    public static final String LOGIN_FILE = "cslogin";

    /**
     * Copied from SAVE_DIR at class load, so it starts as "YXSDK", the same text LogUtil uses as
     * its tag; assigning one later does not change the other.
     */
    public static String TAG = Constant.SAVE_DIR;

    /**
     * LOGIN and REGISTER are not in updateUrl's list, so they stay relative paths.
     */
    public static String LOGIN = "/login";
    public static String REGISTER = "/register";

    /**
     * Not final: updateUrl appends a trailing slash when missing, so it ends with "/" after that
     * call.
     */
    public static String BASE_URL = "http://i.gamesdk.example";
    /**
     * updateUrl never touches this host; KEFU_URL and SPECIAL_KEFU_URL copy it once at class load.
     */
    public static String BASE_H5_URL = "https://m.portal.example";
    /**
     * Unlike the other paths it has no leading slash, so it joins directly onto a host ending in
     * "/", which BASE_URL does after updateUrl.
     */
    public static String VALID_USER = "sdk/valid_user";
    public static String SDK_PAY_SWITCH = "/sdk/yapsw";
    public static String SDK_FILTER_SWITCH = "/sdk/filter_data";

    public static String PHONE_LOGIN = "/login/openid/!/type/cellphone";
    //绑定手机界面跳转
    public static String BINDING_PHONE = "/user/center/cellphone";
    //修改密码界面跳转
    public static String CHANGE_PASSWORD = "/user/center/edit_pass";
    //找回密码
    public static String GET_PASSWORD = "/user/center/get_pass";
    /**
     * updateUrl puts the host in front of this one, unlike GET_PASSWORD above.
     */
    public static String GET_PASSWORD_PAGE = "/user/center/get_pass?sdk=3";
    //用户中心界面跳转
    public static String USER_CENTER = "/user/center/index?sdk=3";
    //实名认证
    public static String REAL_NAME_AUTHENTICATION = "/user/center/certification";
    //客户服务界面
    public static String CUSTOMER_SERVICE = "/kefu/kefu.html?sdk=3";
    /**
     * 客服页
     */
    public static final String KEFU_URL = Constant.BASE_H5_URL + "/kefu/";
    /**
     * Joined once at class load, like KEFU_URL above, so a later assignment to BASE_H5_URL does
     * not reach it.
     */
    public static final String SPECIAL_KEFU_URL = Constant.BASE_H5_URL + "/html/kefu_forsdk_nomore.html";

    //查询订单状态
    public static String PAY_STATUS_QUERY = "/pay/order/sdk_query";
    //提交支付订单
    public static String PAY_SUBMIT = "/pay/order/submit";
    //获取游戏余额
    public static String PAY_USER_CASH = "/game_wx/pay_pack/user_cash";
    //分服游戏登录接口
    public static String COMBINE_SDK_LOGIN = "/game/combine_sdk/login";
    //分服支付购买接口
    public static String COMBINE_SDK_PAY = "/game/combine_sdk/pay";

    //分服查询是否填写绑定微信号
    public static String COMBINE_GET_WECHAT = "/user/center/check_wechat";

    public static boolean JLibraryInit = false;
    //实名认证URL
    public static final String ID_CARD_VERIFY = BASE_URL + "/special/id_card/";

    //防沉迷检查
    public static String ANTI_ADDICTION = "/user/center/check_adult";

    //忘记密码界面
    public static String FIND_PASSWORD = "/getpass.php";
    //游戏礼包界面
    public static String GAME_GIFT = "/game_gift/card/list/game_id/";
    //任务中心连接
    public static String TASK_CENTER_URL = "/api/taskSystem.php?do=taskList";
    //Midas支付连接
    public static String MIDAS_PAY = "/api/combine_sdk/pay.php";
    //图片验证码连接
    public static String IMG_CODE_URL = "/index/captcha";

    //websocket 连接Url
    public static String WEBSOCKET_URL = ":9037/pay/order/socket_connect?";
    //websocket 通知服务器充值消息回调Url
    public static String WEBSOCKET_PAYMSG_URL = "/sdk/callback_pay_log";

    /**
     * LOGIN_H5 and CUSTOMER_AGREEMENT are among the twelve paths that updateUrl prefixes with the
     * host, after which they are full URLs.
     */
    public static String LOGIN_H5 = "/login?sdk=3";
    public static String CUSTOMER_AGREEMENT = "/err_page/agreement.html";


    // sdk配置信息
    public static String SDK_CONFIG = "/sdk/config";
    //滚动文字
    public static String SCROLL_TEXT_URL = "/form/item/get/model/game_announcement";

    /**
     * Like SDK_CONFIG and the PAY_ and COMBINE_ paths, these are not in updateUrl's list and stay
     * relative to a host.
     */
    public static String DEVICE_ACTIVE = "/sdk/device_active";
    public static String ENTER_GAME = "/sdk/enter_game";

    /**
     * 登录服务协议
     */
    public static final String SP_CUSTOMER_PROTOCOL = "http://m.portal.example/html/usersProtocol.html";
    /**
     * 服务协议
     */
    public static final String QR_CUSTOMER_PROTOCOL = "http://m.portal.example/html/usersProtocol_qr.html";
    public static final String QR_CUSTOMER_OTHER = "http://m.portal.example/html/usersProtocol_other.html";

    // 规范BASE_URL末尾的斜杠，并只在第一次调用时为相对路径拼接域名
    public static void updateUrl() {
        String baseUrl = Constant.BASE_URL;
        // After this branch BASE_URL ends with "/" and baseUrl has one trailing slash fewer, so
        // paths starting with "/" join without a double slash. An empty BASE_URL makes substring
        // throw StringIndexOutOfBoundsException.
        if ("/".equals(baseUrl.substring(baseUrl.length() - 1))) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        } else {
            Constant.BASE_URL += "/";
        }
        // Later calls still normalize BASE_URL but skip this block, so the twelve paths keep the
        // first call's host even if BASE_URL has changed since.
        if (!isInit) {
            Constant.FIND_PASSWORD = baseUrl + Constant.FIND_PASSWORD;
            Constant.MIDAS_PAY = baseUrl + Constant.MIDAS_PAY;
            Constant.LOGIN_H5 = baseUrl + Constant.LOGIN_H5;
            Constant.GET_PASSWORD_PAGE = baseUrl + Constant.GET_PASSWORD_PAGE;
            Constant.CUSTOMER_AGREEMENT = baseUrl + Constant.CUSTOMER_AGREEMENT;
            Constant.USER_CENTER = baseUrl + Constant.USER_CENTER;
            Constant.CUSTOMER_SERVICE = baseUrl + Constant.CUSTOMER_SERVICE;
            Constant.GAME_GIFT = baseUrl + Constant.GAME_GIFT;
            Constant.TASK_CENTER_URL = baseUrl + Constant.TASK_CENTER_URL;
            Constant.IMG_CODE_URL = baseUrl + Constant.IMG_CODE_URL;
            Constant.SCROLL_TEXT_URL = baseUrl + Constant.SCROLL_TEXT_URL;
            Constant.WEBSOCKET_PAYMSG_URL = baseUrl + Constant.WEBSOCKET_PAYMSG_URL;
            isInit = true;
        }
    }

    /**
     * Declared after updateUrl but set to false during class initialization, before any call can
     * run.
     */
    private static boolean isInit = false;

    public static final int SPF_KEY_SDKVERSION_DEFVALUE = 100;
    public static final String SPF_NAME = "sp_spf";
}
