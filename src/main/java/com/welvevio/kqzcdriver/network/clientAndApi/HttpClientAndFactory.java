/*
 * Holds the shared HTTP setup: one signing OkHttpClient, one plain client, and the static
 * converter and call-adapter factories that Network passes to each Retrofit builder. init() must
 * run before getInstance(), because getInstance() returns the static field as it is and Network
 * dereferences it at once. The signing client is built on first use and carries MyInterceptor. It
 * sorts a request's form or JSON-multipart parameters into one string, signs it through
 * NativeUtils and adds the signature headers, then buffers the response and checks its Sign
 * header. A response that fails the check is reported and its status is rewritten to 404.
 */
package com.welvevio.kqzcdriver.network.clientAndApi;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.welvevio.kqzcdriver.converter.GsonConverterFactory;
import com.welvevio.kqzcdriver.converter.StringConverFactory;
import com.welvevio.kqzcdriver.converter.StringGsonConverFactory;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.manage.CarPositionManager;
import com.welvevio.kqzcdriver.manage.UserManager;
import com.welvevio.kqzcdriver.utils.LogUtils;
import com.welvevio.kqzcdriver.utils.NativeUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.net.Proxy;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class HttpClientAndFactory {

    /**
     * Set only by init(); calling init() again replaces it with a new object whose clients are
     * rebuilt on next use.
     */
    private static HttpClientAndFactory instance;
    private OkHttpClient client;
    private MyInterceptor interceptor;
    private static final Charset UTF8 = Charset.forName("UTF-8");


    public static void init() {
         instance = new HttpClientAndFactory();
    }


    public static HttpClientAndFactory getInstance() {
        return instance;
    }



    /**
     * Built on the first call and reused after that; it uses no proxy, connect times out after 15
     * s, and reads and writes each time out after 50 s.
     */
    public OkHttpClient getClient() {
        if (client == null) {
            interceptor = new MyInterceptor();
            client = new OkHttpClient
                    .Builder()
                    .proxy(Proxy.NO_PROXY)
                    .addInterceptor(interceptor)
                    .readTimeout(50L,TimeUnit.SECONDS)
                    .writeTimeout(50L,TimeUnit.SECONDS)
                    .connectTimeout(15L,TimeUnit.SECONDS)
                    .build();
        }

        return client;
    }

    private OkHttpClient plainClient;

    /**
     * A default OkHttpClient without MyInterceptor, so requests sent through it are neither signed
     * nor checked.
     */
    public OkHttpClient getPlainClient() {
        if (plainClient == null) {
            plainClient = new OkHttpClient();
        }
        return plainClient;
    }

    /**
     * Created once when the class loads and shared by every Retrofit instance that Network builds.
     */
    private static Converter.Factory gsonConverterFactory = GsonConverterFactory.create();
    private static Converter.Factory stringConverterFactory = new StringConverFactory();
    private static Converter.Factory stringGsonConverterFactory = StringGsonConverFactory.create();
    private static CallAdapter.Factory rxJavaCallAdapterFactory = RxJavaCallAdapterFactory.create();

    public static Converter.Factory getGsonConverterFactory() {
        return gsonConverterFactory;
    }


    public static Converter.Factory getStringConverterFactory() {
        return stringConverterFactory;
    }

    public static Converter.Factory getStringGsonConverterFactory() {
        return stringGsonConverterFactory;
    }

    /**
     * Runs the request asynchronously on the signing client; the returned Call lets the caller
     * cancel it.
     */
    public Call enqueueRequest(@NonNull Request request, @NonNull Callback callback){
        Call call = getClient().newCall(request);
        call.enqueue(callback);
        return call;
    }


    /**
     * Builds a bodyless GET, so the interceptor adds all signature headers and signs the
     * EmptyParam placeholder.
     */
    public Call requestUrl(String url,Callback callback){
        return enqueueRequest(new Request.Builder().url(url).build(),callback);
    }

    public static CallAdapter.Factory getRxJavaCallAdapterFactory() {
        return rxJavaCallAdapterFactory;
    }


    /**
     * 为每个请求添加签名请求头，并校验服务器返回数据的签名
     */
    private class MyInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder  builder = chain.request().newBuilder();
            // TreeMap keeps keys in String order, so fields added as b=2, a=1 are joined as
            // "a=1&b=2&"; a repeated name keeps only its last value.
            TreeMap paramsMap = new TreeMap();
            RequestBody requestBody= chain.request().body();
            if (requestBody instanceof FormBody){
                FormBody body = (FormBody) requestBody;
                int bodySize=body.size();
                for(int i=0;i<bodySize;i++){
                    // Names and values are stored URL-encoded here and decoded together once the
                    // string is joined.
                    paramsMap.put(body.encodedName(i),body.encodedValue(i));
                }

            }else if (requestBody instanceof MultipartBody){
                MultipartBody body = (MultipartBody) requestBody;
                List<MultipartBody.Part> parts =body.parts();
                for(int i=0;i<parts.size();i++){
                    MultipartBody.Part part=parts.get(i);
                    // Only parts whose content type text matches exactly are signed; file parts
                    // and parts of any other type stay out of the signature.
                    if (part.body().contentType().toString().equals("application/json; charset=UTF-8")){
                        Buffer buffer = new Buffer();
                        // Copies the part body into a separate Buffer and reads it back as UTF-8
                        // text to use as the value.
                        part.body().writeTo(buffer);
                        buffer.flush();
                        buffer.close();
                        String value=buffer.readByteString().utf8();
                        //"Content-Disposition", "form-data; name=\"fileName\""
                        String key=part.headers().values("content-disposition").get(0);
                        // Cuts from just after the first quote to one character before the end, so
                        // `form-data; name="fileName"` yields fileName; this works only when the
                        // quoted name ends the header.
                        key=key.substring(key.indexOf("\"")+1,key.length()-1);
                        paramsMap.put(key,value);
                    }
                }
            }
            StringBuffer paramsSort = new StringBuffer();
            // Every entry, the last included, ends with "&"; with no parameters the string is
            // "EmptyParam&".
            if (!paramsMap.isEmpty()){
                for (String key : (Set<String>) paramsMap.keySet()) {
                    paramsSort.append(key).append("=").append((String) paramsMap.get(key)).append("&");
                }
            }else {
                paramsSort.append("EmptyParam").append("&");
            }
            // Without a login the literal "guest" is both sent and signed as the token.
            String token = "guest";
            // System.nanoTime() gives a fresh nonce for each request, and the same value goes into
            // the signature and the Nonce header.
            String nonce = String.valueOf(System.nanoTime());
            String time = AppCacheManager.getInstance().getServerTime()+"";
            String time2 = String.valueOf(time);
            String deviceID = AppCacheManager.getInstance().getDeviceId();
            if(UserManager.getInstance().isLoggedIn()){
                token=UserManager.getInstance().getToken();
            }
            String area = CarPositionManager.getInstance().getCityCode();
            // Spaces become underscores here, so the Client header and both signatures use the
            // same underscored text.
            String client = AppCacheManager.getInstance().getClientInfo().replace(" ","_");
            // Decodes the whole joined string, so the signature covers plain values, for example
            // "name=a%20b&" becomes "name=a b&" and "+" becomes a space.
            String params = URLDecoder.decode(paramsSort.toString(),"UTF-8");
            // 由本地库计算请求签名，第二个签名基于第一个签名
            String asign = NativeUtils.s2(params, token, area, nonce, time, client, deviceID, String.valueOf(20071), "sign", 0);
            String bsign = NativeUtils.s2(params, token, area, nonce, time, client, deviceID, String.valueOf(20071), asign, 1);
            // Each header carries a value that was also passed to s2, with 20071 used for both the
            // Version header and both signatures.
            builder.addHeader("Version", String.valueOf(20071));
            builder.addHeader("Token", token);
            builder.addHeader("Area", area);
            builder.addHeader("Nonce", nonce);
            builder.addHeader("Time", time2);
            builder.addHeader("Client", client);// 需要处理空格符
            builder.addHeader("DeviceID", deviceID);
            builder.addHeader("Sign", asign);
            builder.addHeader("PSign", bsign);
            Request request = builder.build();
            StringBuilder sb = new StringBuilder();
            sb.append("-----------[ ").append(request.url()).append("] request-----------").append("\r\n");
            sb.append("parsm->").append(params).append("\r\n");
            // The log shows "***" instead of the token; the other signing inputs and both
            // signatures are logged as they are.
            sb.append("token->").append("***").append("\r\n");
            sb.append("area->").append(area).append("\r\n");
            sb.append("nonce->").append(nonce).append("\r\n");
            sb.append("timeLong->").append(time).append("\r\n");
            sb.append("clientInfo->").append(client).append("\r\n");
            sb.append("deviceId->").append(deviceID).append("\r\n");
            sb.append("versionCode->").append(String.valueOf(20071)).append("\r\n");
            sb.append("sign->").append(asign).append("\r\n");
            sb.append("psign->").append(bsign).append("\r\n");
            LogUtils.logError("okHttp",sb.toString());

            Response response = chain.proceed(request);
            String responseASign = response.headers().get("Sign");
            ResponseBody reponseBody = response.body();
            BufferedSource source= reponseBody.source();
            // Loads the whole body into the source's buffer so it can be read here before
            // Retrofit's converter reads it.
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer=source.buffer();
            Charset charset=UTF8;
            MediaType contentType = reponseBody.contentType();

            if (contentType != null) {
                charset = contentType.charset(UTF8);
            }
            // snapshot() copies the buffered bytes without consuming them, so the body passed on
            // is still complete.
            String responseData=buffer.snapshot().string(charset);
            sb.delete(0,sb.length()-1);
            sb.append("-----------[ ").append(request.url()).append("] reponse-----------").append("\r\n");
            sb.append("response->").append(responseData);
            LogUtils.logError("okHttp",sb.toString());
            // The check needs the response Sign header plus this request's asign, time, token and
            // nonce, so a missing header fails as well.
            if (TextUtils.isEmpty(responseASign) || !NativeUtils.s1(asign, time2, token, responseData, nonce, responseASign)) {
                CrashReport.postCatchedException(new Exception("服务器返回数据校验失败"));
                // Only the status changes and the body is kept; Retrofit treats 404 as
                // unsuccessful, so the Observable gets an error instead of the parsed body.
                response = response.newBuilder().code(404).build();
            }
            return response;
        }
    }
}
