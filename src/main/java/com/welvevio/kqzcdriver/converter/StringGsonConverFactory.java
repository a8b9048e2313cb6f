/*
 * Combines two factories into one. For each type Retrofit asks about, the String factory is tried
 * first, and the Gson factory only when that returns null. Gson accepts any type, so this factory
 * never declines a body type, and a factory added after it on the same Retrofit builder is never
 * asked.
 */
package com.welvevio.kqzcdriver.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * The converter all API interfaces use: String as in StringConverFactory (plain-text responses,
 * String request parts sent as-is with content type "application/json; charset=UTF-8"), every
 * other type through Gson.
 */
public class StringGsonConverFactory extends Converter.Factory {

    /**
     * Both delegates are built once per instance and kept for its life.
     */
    private final StringConverFactory stringFactory = new StringConverFactory();
    private final GsonConverterFactory gsonFactory = GsonConverterFactory.create();

    public static StringGsonConverFactory create() {
        return new StringGsonConverFactory();
    }

    /**
     * Private, so instances come only from create().
     */
    private StringGsonConverFactory() {
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // String must be tried first: the Gson factory would also accept String and read the body
        // as a JSON string instead of raw text.
        Converter<ResponseBody, ?> converter = stringFactory.responseBodyConverter(type, annotations, retrofit);
        return converter != null ? converter : gsonFactory.responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Same order for requests; otherwise a String part would go out JSON-quoted, e.g. abc sent
        // as "abc".
        Converter<?, RequestBody> converter = stringFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
        return converter != null ? converter
                : gsonFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
