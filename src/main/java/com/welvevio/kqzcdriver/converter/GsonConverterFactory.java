/*
 * Wraps Retrofit's converter-gson factory around one Gson instance and forwards every request and
 * response conversion to it unchanged. Callers get a factory of this package's type that behaves
 * exactly like the library's.
 */
package com.welvevio.kqzcdriver.converter;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gson converter for every type: response bodies are parsed as JSON, request bodies written as
 * "application/json; charset=UTF-8". Hands on to Retrofit's converter-gson.
 */
public final class GsonConverterFactory extends Converter.Factory {

    /**
     * All conversion happens here; this class adds no behaviour of its own.
     */
    private final retrofit2.converter.gson.GsonConverterFactory delegate;

    public static GsonConverterFactory create() {
        // A plain new Gson(): no custom adapters or naming policy, so JSON keys match field names
        // as written unless a field is annotated, as in PayOrderBean.
        return new GsonConverterFactory(new Gson());
    }

    /**
     * Private, so instances come only from create().
     */
    private GsonConverterFactory(Gson gson) {
        delegate = retrofit2.converter.gson.GsonConverterFactory.create(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return delegate.responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return delegate.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
