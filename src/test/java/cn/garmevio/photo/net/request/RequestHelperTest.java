/*
 * Sends one GET and one encrypted POST through RequestHelper on the app's Volley queue to
 * StubServer, and checks replies built from the parameters the server decoded. The listeners write
 * the body, or the error turned into a body, into a one-element array. await polls that array
 * while idling the main looper, where Volley delivers its responses.
 */
package cn.garmevio.photo.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.garmevio.photo.MyApplication;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stub.server.StubServer;

/** The request encoding and signing of HttpUrlUtils, as the stand-in server decodes and checks it. */
@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {

    /**
     * Gives up after 15 s and returns null, which then fails the test when it is parsed.
     */
    private static String await(final String[] reply) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (reply[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return reply[0];
    }

    private static Response.Listener<String> into(final String[] reply) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The first write wins the array slot; await stops as soon as it is non-null.
                reply[0] = response;
            }
        };
    }

    private static Response.ErrorListener errorInto(final String[] reply) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error also fills the slot, so await returns at once instead of waiting out
                // its 15 s.
                reply[0] = "{\"volley_error\":\"" + error + "\"}";
            }
        };
    }

    @Test
    public void serverDecodesSignedGetAndEncryptedPost() throws Exception {
        StubServer.start();

        // GET: req=Base64(signed JSON) in the query, with a non-ASCII parameter.
        Map<String, Object> tips = new HashMap<>();
        // The non-ASCII value checks that it survives the encoding, since the server's reply list
        // must contain it.
        tips.put("keyword", "风光");
        String[] got = new String[1];
        RequestHelper.get("http://api.example/mobile/v3.0/pub/search_tips.php", MyApplication.getRequestQueue(),
                into(got), errorInto(got), tips);
        JSONObject list = new JSONObject(await(got));
        assertTrue(list.toString(), list.getJSONArray("list").toString().contains("风光"));

        // POST with the XXTEA-encrypted param, as the password login sends it.
        Map<String, Object> login = new HashMap<>();
        login.put("platform", "poco");
        login.put("openid", "ann");
        login.put("pwd", "123456");
        String[] posted = new String[1];
        // The last two arguments are null and true. A reply holding user id 100001 shows the
        // server decoded the credentials and found the account.
        RequestHelper.request("http://api.service.example/mobile/v3.0/account/login.php",
                MyApplication.getRequestQueue(), into(posted), errorInto(posted), login, null, true);
        JSONObject reply = new JSONObject(await(posted));
        assertEquals(reply.toString(), 100001,
                reply.getJSONObject("info").getJSONObject("access_info").getInt("user_id"));
    }
}
