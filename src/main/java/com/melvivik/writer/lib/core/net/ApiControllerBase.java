/*
 * Subclasses supply only the base URL. Each getRetrofitInstance call builds a new OkHttpClient
 * with PWRequestInterceptor and a new Retrofit, rather than reusing one. The authorization
 * callback is the only per-controller state, and the interceptor's listener is passed in per call.
 */
package com.melvivik.writer.lib.core.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvivik.writer.lib.core.tool.callback.PWAuthorizationCallBack;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the SDK's API controllers: the base URL of their backend, the authorization callback
 * that supplies the token, and a Retrofit with Gson over OkHttp carrying PWRequestInterceptor.
 */
public abstract class ApiControllerBase {

    /**
     * Lenient Gson also accepts malformed JSON, such as unquoted names. Callers can pass their own
     * Gson to the two-argument overload instead.
     */
    protected Gson gson = new GsonBuilder().setLenient().create();

    private PWAuthorizationCallBack authorizationCallback;

    public abstract String getBaseUrl();

    public PWAuthorizationCallBack getAuthorizationCallback() {
        return authorizationCallback;
    }

    public void setAuthorizationCallback(PWAuthorizationCallBack authorizationCallback) {
        this.authorizationCallback = authorizationCallback;
    }

    /**
     * This is true as soon as any callback is set, before it has supplied a token. Setting null
     * makes it false again.
     */
    public boolean isAuthorized() {
        return authorizationCallback != null;
    }

    protected Retrofit getRetrofitInstance(PWRequestInterceptor.RequestInterceptorListener listener) {
        return getRetrofitInstance(gson, listener);
    }

    /**
     * Connect, read and write timeouts are each 120 seconds. getBaseUrl is read here, at build
     * time, so a changed URL only affects instances built later. Retrofit rejects a base URL that
     * does not end in a slash.
     */
    protected Retrofit getRetrofitInstance(Gson gson, PWRequestInterceptor.RequestInterceptorListener listener) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .addInterceptor(new PWRequestInterceptor(listener))
                .build();
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }
}
