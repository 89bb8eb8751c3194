package com.zalnetia.iot.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zalnetia.iot.AppTestBase;
import com.zalnetia.iot.eventbus.KickOutEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** checkResponse, the gate every cloud reply passes: only the body's errorcode decides. */
@RunWith(RobolectricTestRunner.class)
public class ApiPostTest extends AppTestBase {

    @Test
    public void aReplyWithoutOrWithZeroErrorcodeIsReturned() throws Throwable {
        assertEquals("t", check(200, "{\"token\":\"t\"}").getString("token"));
        assertEquals("t", check(500, "{\"errorcode\":0,\"token\":\"t\"}").getString("token"));
    }

    @Test
    public void errorcode4PostsAKickOutAndThrowsTokenExpired() throws Throwable {
        KickOutListener listener = new KickOutListener();
        EventBus.getDefault().register(listener);
        try {
            check(200, "{\"errorcode\":4,\"message\":\"token expired\"}");
            fail("no exception");
        } catch (TokenExpireException expected) {
            assertEquals(1, listener.heard.size());
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }

    @Test
    public void otherErrorcodesThrowTheCodeTheJoinedMessagesAndTheProperty() throws Throwable {
        try {
            check(200, "{\"errorcode\":2,\"message\":\"duplicate \",\"error_msg\":\"name\",\"property\":\"name\"}");
            fail("no exception");
        } catch (ApiException e) {
            assertEquals(2, e.getCode());
            assertEquals("duplicate name", e.getMessage());
            assertEquals("name", e.getProperty());
        }
        try {
            check(200, "{\"errorcode\":8}");
            fail("no exception");
        } catch (ApiException e) {
            assertEquals(8, e.getCode());
            assertEquals("", e.getMessage());
            assertEquals("", e.getProperty());
        }
    }

    public static class KickOutListener {
        final List<KickOutEvent> heard = new ArrayList<>();

        @Subscribe
        public void on(KickOutEvent event) {
            heard.add(event);
        }
    }

    private static JSONObject check(int status, String body) throws Throwable {
        Response response = new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/api").build())
                .protocol(Protocol.HTTP_1_1).code(status).message("status")
                .body(ResponseBody.create(body, ApiPost.JSON))
                .build();
        Method checkResponse = ApiPost.class.getDeclaredMethod("checkResponse", Response.class);
        checkResponse.setAccessible(true);
        try {
            return (JSONObject) checkResponse.invoke(null, response);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
