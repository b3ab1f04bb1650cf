/*
 * Each create call builds a new Retrofit around the one shared OkHttpClient, so the services share
 * its connection pool. createApiWithTimeout derives its client with newBuilder, which keeps that
 * pool but replaces all three timeouts. Both RxJava call adapter factories are registered, so a
 * service interface may declare either version's return types. Any caller can use the plain
 * create, while the timeout variant is available only to subclasses.
 */
package api;

import java.util.concurrent.TimeUnit;

import app.incomingcall.UrlConstants;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the relay server API: form posts to paths relative to
 * UrlConstants.getApiBaseUrl(), answers read with Gson, returned as RxJava 1 Observables or
 * RxJava 2 Singles. The requests run on the thread that subscribes.
 */
public class ApiClientBase {

    /**
     * One client for the life of the process; its default timeouts apply to every service made
     * through create.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public <T> T create(Class<T> service) {
        return retrofit(CLIENT).create(service);
    }

    /**
     * For slow calls: connecting, reading and writing may each take up to timeoutMillis.
     */
    protected <T> T createApiWithTimeout(Class<T> service, long timeoutMillis) {
        // E.g. timeoutMillis 60000 lets each phase take up to one minute; the shared CLIENT keeps
        // its own timeouts unchanged.
        OkHttpClient client = CLIENT.newBuilder()
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .build();
        return retrofit(client).create(service);
    }

    /**
     * The base URL is read for each service, so a changed setting reaches the services made after
     * it. Retrofit resolves the relative paths against a base that ends with a slash.
     */
    private static Retrofit retrofit(OkHttpClient client) {
        // Retrofit.Builder.baseUrl throws IllegalArgumentException for a base whose path does not
        // end in a slash, so without the appended slash a setting such as a path-bearing base
        // would fail when the service is built.
        String baseUrl = UrlConstants.getApiBaseUrl();
        return new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
