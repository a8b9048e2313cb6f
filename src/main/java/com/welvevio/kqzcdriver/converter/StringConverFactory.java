package com.welvevio.kqzcdriver.converter;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converter for String only; other types are left to the next factory.
 * <ul>
 * <li>A String response is the body as plain text.</li>
 * <li>A String request body (such as a {@code @Part("name") String} of a multipart request) is
 * sent as the text itself, not JSON-quoted, with content type exactly
 * "application/json; charset=UTF-8". The signing interceptor in HttpClientAndFactory picks the
 * signed multipart fields by that content type.</li>
 * </ul>
 */
public class StringConverFactory extends Converter.Factory {

    /**
     * Parsed from this exact text: MediaType.toString() gives it back unchanged.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == String.class) {
            return StringResponseBodyConverter.INSTANCE;
        }
        return null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        if (type == String.class) {
            return StringRequestBodyConverter.INSTANCE;
        }
        return null;
    }

    static final class StringResponseBodyConverter implements Converter<ResponseBody, String> {
        static final StringResponseBodyConverter INSTANCE = new StringResponseBodyConverter();

        @Override
        public String convert(ResponseBody value) throws IOException {
            try {
                return value.string();
            } finally {
                value.close();
            }
        }
    }

    static final class StringRequestBodyConverter implements Converter<String, RequestBody> {
        static final StringRequestBodyConverter INSTANCE = new StringRequestBodyConverter();

        @Override
        public RequestBody convert(String value) {
            // UTF-8 bytes, matching the charset in the content type.
            return RequestBody.create(MEDIA_TYPE, value.getBytes(java.nio.charset.Charset.forName("UTF-8")));
        }
    }
}
