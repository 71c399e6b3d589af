package com.evdalio.sdk.entity;

import android.content.Context;

import com.evdalio.sdk.core.MasterAPI;
import com.evdalio.sdk.utils.AESEncryptor;
import com.evdalio.sdk.utils.XDeviceManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Builds a server request: the common game and device fields (game_id, sp_channel, device_id,
 * platform, version, timestamp, path) plus what was put, as one JSON object posted in the form
 * field "data" to {@link #getPrefixURL}. The int of {@link #getHttpParams} says whether that JSON
 * is encrypted: 1 AES-encrypts it with ENCRYPT_KEY and sends it as Base64 (requests that carry
 * account data: login, WeChat binding), 0 sends the JSON text as it is (check_adult, which carries
 * only the common fields and is answered for the session's user).
 */
public class ParamsGenerate {
    public static String ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";
    private static final String IV = "1234567890123456";
    private final Context mContext;
    private final JSONObject mParams = new JSONObject();
    private String mPath = "";

    public ParamsGenerate(Context context) {
        this.mContext = context;
    }

    public void put(String key, Object value) {
        try {
            mParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getHttpParams(String path, int encrypt) {
        mPath = path;
        GameParams game = MasterAPI.getInstance().getGameParams();
        JSONObject data = new JSONObject();
        try {
            data.put("game_id", game.getGameId());
            data.put("sp_channel", game.getReferer());
            data.put("device_id", XDeviceManager.getInstance().getImei(mContext));
            data.put("platform", game.getPlatform());
            data.put("version", XDeviceManager.getVersionName(mContext));
            data.put("timestamp", System.currentTimeMillis() / 1000);
            data.put("path", path);
            for (Iterator<String> keys = mParams.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.put(key, mParams.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return encrypt == 1 ? AESEncryptor.encrypt(ENCRYPT_KEY, IV, data.toString()) : data.toString();
    }

    /**
     * The URL to post to: base joined to the path last given to getHttpParams.
     */
    public String getPrefixURL(String base) {
        String host = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        return host + (mPath.startsWith("/") ? "" : "/") + mPath;
    }
}
