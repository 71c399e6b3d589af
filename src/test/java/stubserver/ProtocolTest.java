/*
 * Checks that a request sealed by the SDK's ParamsGenerate comes back from the game server's
 * decrypt with the same fields, and that the base URL and an unsealed request look as the server
 * side expects. Permissions are granted before the app boots, as a user would grant them at
 * start-up.
 */
package stubserver;

import com.evdalio.h5_game.SysWebViewActivity;
import com.evdalio.sdk.entity.ParamsGenerate;
import com.evdalio.sdk.logic.Constant;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Apps;
import host.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    @Test
    public void requestsEncodedByTheSdkDecodeOnTheServer() throws Exception {
        Start.grantAll();
        SysWebViewActivity activity = Apps.boot();

        ParamsGenerate generate = new ParamsGenerate(activity);
        // The value mixes non-ASCII text, a space, & and =, so the round trip shows they survive
        // sealing and are not split apart as form fields.
        generate.put("username", "游客 a&b=c");
        String sealed = generate.getHttpParams(Constant.LOGIN, 1);
        assertFalse(sealed.contains("username"));
        JSONObject opened = new JSONObject(GameServer.decrypt(sealed));
        assertEquals("游客 a&b=c", opened.getString("username"));
        assertEquals("1001", opened.getString("game_id"));
        assertEquals(Constant.LOGIN, opened.getString("path"));
        assertEquals("http://127.0.0.1:18080/login", generate.getPrefixURL(Constant.BASE_URL));

        // With 0 as the second argument the result parses directly as JSON, so this request is not
        // sealed and its channel field can be read as it is.
        JSONObject plain = new JSONObject(generate.getHttpParams(Constant.ANTI_ADDICTION, 0));
        assertEquals("jrtt_unicorn", plain.getString("sp_channel"));
    }
}
