/*
 * Builds Retrofit services that return RxJava 2 types, decode JSON with Gson and run on an OkHttp
 * client with 30-second connect, read and write timeouts. Each host helper passes a fixed base URL
 * to createService, which makes a new client and Retrofit instance on every call. An interceptor
 * sends each request URL through apiUrl, so the optional host override reaches every service built
 * here.
 */
package com.soldaro.virtualcointracking.network;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ServiceFactory {

    /**
     * Shared by all three timeouts; auto-unboxed to int when passed to the OkHttp builder.
     */
    private static final Integer timeoutSeconds = 30;

    /**
     * The one place that reads the API-host setting: with the system property
     * virtualcointracking.apiHost set (e.g. "http://127.0.0.1:8089"), the URL's scheme, host and
     * port are replaced by it; unset, the URL is returned unchanged.
     */
    public static String apiUrl(String url) {
        String apiHost = System.getProperty("virtualcointracking.apiHost");
        if (apiHost == null || apiHost.isEmpty())
            return url;
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return apiHost + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    static <S> S createService(Class<S> serviceClass, String baseUrl) {
        Retrofit.Builder builder =
                new Retrofit.Builder().baseUrl(baseUrl)
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create());

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(timeoutSeconds, TimeUnit.SECONDS);
        httpClient.readTimeout(timeoutSeconds, TimeUnit.SECONDS);
        httpClient.writeTimeout(timeoutSeconds, TimeUnit.SECONDS);
        // Every request, whether built on the base URL or on an absolute URL, goes through apiUrl.
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The query string survives because only the part before the path is swapped;
                // headers and body are carried over by newBuilder.
                return chain.proceed(chain.request().newBuilder()
                        .url(apiUrl(chain.request().url().toString())).build());
            }
        });
        builder.client(httpClient.build());
        Retrofit retrofit = builder.build();
        return retrofit.create(serviceClass);
    }

    static <S> S createCoinMarketCapService(Class<S> serviceClass) {
        return createService(serviceClass, "https://api.coinmarketcap.com");
    }

    static <S> S createGraphService(Class<S> serviceClass) {
        return createService(serviceClass, "https://graphs2.coinmarketcap.com");
    }

    static <S> S createCompareService(Class<S> serviceClass) {
        return createService(serviceClass, "https://www.cryptocompare.com");
    }

    static <S> S createCryptowatchService(Class<S> serviceClass) {
        return createService(serviceClass, "https://api.cryptowat.ch");
    }

    static <S> S createJasonbaseService(Class<S> serviceClass) {
        return createService(serviceClass, "https://www.jasonbase.com");
    }
}
