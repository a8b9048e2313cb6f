/*
 * Checks the request signing added by the app's shared OkHttp client and the check of the reply's
 * signature. The first test records the request as it leaves, rebuilds the signature base from the
 * form fields and the headers the client added, and compares Sign and PSign with MD5 digests of
 * it. It then checks that NativeUtils.s1 accepts the reply body with its Sign header and rejects
 * it once one space is appended. The second test strips Sign from the reply at the network level
 * and expects the client to answer 404.
 */
package com.welvevio.kqzcdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welvevio.kqzcdriver.network.clientAndApi.HttpClientAndFactory;
import com.welvevio.kqzcdriver.utils.MD5Utils;
import com.welvevio.kqzcdriver.utils.NativeUtils;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SigningTest {

    @Test
    public void requestIsSignedByTheRuleAndTheReplySignatureChecks() throws Exception {
        AtomicReference<Request> sent = new AtomicReference<>();
        OkHttpClient client = HttpClientAndFactory.getInstance().getClient().newBuilder()
                .addNetworkInterceptor(chain -> {
                    sent.set(chain.request());
                    return chain.proceed(chain.request());
                }).build();
        FormBody body = new FormBody.Builder().add("mobile", "13800000000").add("type", "Reset").build();
        try (Response response = client.newCall(new Request.Builder()
                .url("https://api.ridehail.example/base/mobile/captcha").post(body).build()).execute()) {
            Request r = sent.get();
            // The base is the form fields as k=v joined by &, with a trailing &, then the header
            // values in this order with no separators.
            String base = "mobile=13800000000&type=Reset&" + r.header("Token") + r.header("Area") + r.header("Nonce")
                    + r.header("Time") + r.header("Client") + r.header("DeviceID") + r.header("Version");
            // Sign is MD5 of the base plus the literal sign and 0; PSign is MD5 of the base plus
            // Sign plus 1, so it depends on Sign.
            assertEquals(MD5Utils.md5Hex(base + "sign" + "0"), r.header("Sign"));
            assertEquals(MD5Utils.md5Hex(base + r.header("Sign") + "1"), r.header("PSign"));

            String reply = response.body().string();
            assertTrue(reply, reply.contains("\"code\":100"));
            String replySign = response.header("Sign");
            assertTrue(NativeUtils.s1(r.header("Sign"), r.header("Time"), r.header("Token"), reply, r.header("Nonce"), replySign));
            // One space appended to the body makes the same signature fail the check.
            assertFalse(NativeUtils.s1(r.header("Sign"), r.header("Time"), r.header("Token"), reply + " ", r.header("Nonce"), replySign));
        }
    }

    @Test
    public void aReplyWithoutItsSignatureIsRefused() throws Exception {
        OkHttpClient client = HttpClientAndFactory.getInstance().getClient().newBuilder()
                .addNetworkInterceptor(chain -> chain.proceed(chain.request()).newBuilder().removeHeader("Sign").build()).build();
        FormBody body = new FormBody.Builder().add("mobile", "13800000000").add("type", "Reset").build();
        try (Response response = client.newCall(new Request.Builder()
                .url("https://api.ridehail.example/base/mobile/captcha").post(body).build()).execute()) {
            // The missing signature surfaces as HTTP 404 rather than the backend's own reply.
            assertEquals(404, response.code());
        }
    }
}
