package com.soldaro.virtualcointracking.network;

import d.a.a.h;
import d.b.a.a_2;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import java.util.concurrent.TimeUnit;

/**
 * Builds Retrofit service proxies; each helper below fixes the base URL for one host.
 */
public class ServiceFactory {

    private static final Integer timeoutSeconds = 30;

    /**
     * Every call builds a fresh OkHttp client and Retrofit instance, so nothing is shared between
     * services.
     */
    static <S> S createService(Class<S> serviceClass, String baseUrl) {
        Retrofit.Builder builder =
                new Retrofit.Builder().baseUrl(baseUrl).a(h.a()).a(a_2.a());

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // The same 30-second limit goes to three client timeout settings; timeoutSeconds unboxes
        // to a long here.
        httpClient.a(timeoutSeconds, TimeUnit.SECONDS);
        httpClient.c(timeoutSeconds, TimeUnit.SECONDS);
        httpClient.b(timeoutSeconds, TimeUnit.SECONDS);
        builder.a(httpClient.a());
        Retrofit retrofit = builder.a();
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
