/*
 * Builds and caches the Retrofit clients used for API calls, one for the main server and one for
 * the EDC2 server. Each builder adds the same four interceptors plus any extra ones passed in,
 * then sets the matching server. The getService methods rebuild a client whenever the requested
 * Server is not equal to the cached one. setAuthToken rebuilds the main client with an
 * authentication interceptor, and clearAuthToken resets both servers to empty and rebuilds without
 * one.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.api;

import com.annimon.stream.Stream;
import com.fenravex.clinicaldevelopment.myclinicaldiary.api.interceptors.AddCookiesInterceptor;
import com.fenravex.clinicaldevelopment.myclinicaldiary.api.interceptors.AuthenticationInterceptor;
import com.fenravex.clinicaldevelopment.myclinicaldiary.api.interceptors.CheckConnectionInterceptor;
import com.fenravex.clinicaldevelopment.myclinicaldiary.api.interceptors.LanguageParamInterceptor;
import com.fenravex.clinicaldevelopment.myclinicaldiary.api.interceptors.SetCookieInterceptor;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.Server;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.GsonUtils;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.TextUtils;

import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import okio.ByteString;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * @noinspection SameParameterValue, unchecked, WeakerAccess
 */

public final class ServiceGenerator {
    private static Retrofit retrofit;
    public static Server server = new Server("");
    private static Retrofit retrofitEDC2;
    public static Server serverEdc2 = new Server("");
    private static boolean isAuthenticated = false;
    private static String authToken;

    private ServiceGenerator() {
        //private constructor
    }

    public static void clearAuthToken() {
        isAuthenticated = false;
        // serverEdc2 is reset but retrofitEDC2 is not rebuilt here; the next getServiceEdc2 call
        // rebuilds it because the server no longer matches.
        server = new Server("");
        serverEdc2 = new Server("");
        generateRetrofit(server);
    }

    static <S> S create(Class<S> serviceClass) {
        return getService(server, serviceClass);
    }

    /**
     * Passing a new base URL swaps the shared main client, which affects later create(Class) calls
     * as well.
     */
    static <S> S create(String baseUrl, Class<S> serviceClass) {
        return getService(new Server(baseUrl), serviceClass);
    }

    static <S> S createEdc2(String baseUrl, Class<S> serviceClass) {
        return getServiceEdc2(new Server(baseUrl), serviceClass);
    }

    /**
     * OkHttp runs interceptors in the order they are added, so the extra ones, such as
     * authentication, run after the connection, language and cookie interceptors.
     */
    private static void generateRetrofit(Server serverUrl, Interceptor... interceptors) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(new CheckConnectionInterceptor());
        httpClient.addInterceptor(new LanguageParamInterceptor());
        httpClient.addInterceptor(new AddCookiesInterceptor());
        httpClient.addInterceptor(new SetCookieInterceptor());

        httpClient.connectTimeout(1, TimeUnit.MINUTES);
        Stream.of(interceptors).forEach(httpClient::addInterceptor);
        server = serverUrl;
        retrofit =
                new Retrofit.Builder()
                        .baseUrl(server.getServerUrl())
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create(GsonUtils.getGson()))
                        .client(httpClient.build())
                        .build();
    }

    private static <S> S getService(Server serverUrl, Class<S> serviceClass) {
        // A rebuild here passes no extra interceptors, so a client rebuilt for a different server
        // no longer carries the authentication interceptor.
        if (retrofit == null || !server.equals(serverUrl)) {
            generateRetrofit(serverUrl);
        }
        return retrofit.create(serviceClass);
    }

    private static void generateRetrofitEdc2(Server serverUrl, Interceptor... interceptors) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(new CheckConnectionInterceptor());
        httpClient.addInterceptor(new LanguageParamInterceptor());
        httpClient.addInterceptor(new AddCookiesInterceptor());
        httpClient.addInterceptor(new SetCookieInterceptor());
        httpClient.connectTimeout(1, TimeUnit.MINUTES);
        Stream.of(interceptors).forEach(httpClient::addInterceptor);
        serverEdc2 = serverUrl;
        retrofitEDC2 =
                new Retrofit.Builder()
                        .baseUrl(serverEdc2.getEdc2ServerUrl())
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create(GsonUtils.getGson()))
                        .client(httpClient.build())
                        .build();
    }

    private static <S> S getServiceEdc2(Server serverUrl, Class<S> serviceClass) {
        if (retrofitEDC2 == null || !serverEdc2.equals(serverUrl)) {
            generateRetrofitEdc2(serverUrl);
        }
        return retrofitEDC2.create(serviceClass);
    }

    public static boolean isAuthenticated() {
        return isAuthenticated;
    }

    /**
     * Builds an HTTP Basic header with an empty user name and the token as the password. For
     * example, token "abc" becomes ":abc", which encodes to "Basic OmFiYw==". The bytes come from
     * the platform default charset. An empty or null token changes nothing.
     */
    public static void setAuthToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            authToken = String.format("Basic %s",
                    ByteString.encodeString(String.format(
                            ":%s",
                            token), Charset.defaultCharset())
                            .base64());
            // The client is rebuilt on the current server so that every later request carries the
            // header.
            generateRetrofit(server, new AuthenticationInterceptor(authToken));
            isAuthenticated = true;
        }
    }

    public static String getAuthToken() {
        return authToken;
    }

    /**
     * Changes only the flag; the clients and the stored token stay as they are.
     */
    public static void setIsAuthenticated(boolean isAuthenticated) {
        ServiceGenerator.isAuthenticated = isAuthenticated;
    }

}
