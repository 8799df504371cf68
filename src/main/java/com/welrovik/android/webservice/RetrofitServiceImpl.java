/*
 * Builds and caches one Retrofit client per backend. On its first call, each getter creates a
 * Retrofit instance with the base URL from a string resource, a Gson converter and a fresh
 * OkHttpClient. It then keeps the generated service in a static field, so later calls return that
 * service and ignore the context they pass. Only the events client adds the token and timezone
 * query parameters, and all three log each request and response.
 */
package com.welrovik.android.webservice;

import android.util.Log;

import com.welrovik.android.MainApplication;
import com.welrovik.android.R;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.joda.time.DateTimeZone;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class RetrofitServiceImpl {

    /**
     * Null until the matching getter first runs; set once and never reset, so resource values read
     * at that moment stay in use for the rest of the process.
     */
    private static EventsService EVENTS_SERVICE = null;
    private static OfferService OFFER_SERVICE = null;
    private static ImagesService IMAGE_SERVICE = null;

    private RetrofitServiceImpl() {
        // Private constructor
    }

    public static EventsService getEventService(final MainApplication context) {
        if (EVENTS_SERVICE == null) {
            Retrofit restAdapter = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.config_api_url))
                    .client(getOkHttpClient(context, true))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            EVENTS_SERVICE = restAdapter.create(EventsService.class);
        }
        return EVENTS_SERVICE;
    }

    public static OfferService getOfferService(final MainApplication context) {
        if (OFFER_SERVICE == null) {
            Retrofit restAdapter = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.config_offers_url))
                    .client(getOkHttpClient(context, false))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            OFFER_SERVICE = restAdapter.create(OfferService.class);
        }
        return OFFER_SERVICE;
    }

    public static ImagesService getImageService(final MainApplication context) {
        if (IMAGE_SERVICE == null) {
            Retrofit restAdapter = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.config_images_url))
                    .client(getOkHttpClient(context, false))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            IMAGE_SERVICE = restAdapter.create(ImagesService.class);
        }
        return IMAGE_SERVICE;
    }

    /**
     * Each call builds a new client. addTokenAndTimezone adds the "token" and "timezone" query
     * parameters to every request.
     */
    public static OkHttpClient getOkHttpClient(final MainApplication context, final boolean addTokenAndTimezone) {
        OkHttpClient okHttpClient = new OkHttpClient();
        // Added as an application interceptor, it runs once per call, above OkHttp's redirect and
        // retry handling, so the rewritten URL is what gets sent.
        okHttpClient.interceptors().add(new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {

                // Rewrite URL with the correct params... mostly adding timezone and token
                Request original = chain.request();
                HttpUrl originalHttpUrl = original.httpUrl();

                HttpUrl url;
                // Both values are looked up for each request rather than once when the client is
                // built.
                if (addTokenAndTimezone)
                    url = originalHttpUrl.newBuilder()
                            .addQueryParameter("token", context.getUserInfoPreferences().getAccessToken("no-token"))
                            .addQueryParameter("timezone", DateTimeZone.getDefault().getID())
                            .build();
                else
                    url = originalHttpUrl;

                // Rebuild the request with new URL
                Request request = chain.request().newBuilder().url(url).build();
                // Timing spans only chain.proceed, so the logged milliseconds cover sending and
                // receiving; for example, 12345678 ns prints as 12.3ms.
                long t1 = System.nanoTime();
                // Log the URL without the token query parameter
                Log.d("request", String.format("Sending request %s on %s%n%s",
                        originalHttpUrl, chain.connection(), request.headers()));

                // If proceed throws, the exception propagates and the response line is never
                // logged.
                Response response = chain.proceed(request);

                long t2 = System.nanoTime();
                Log.d("request", String.format("Received response for %s in %.1fms%n%s",
                        originalHttpUrl, (t2 - t1) / 1e6d, response.headers()));

                // Continue
                return response;
            }
        });
        return okHttpClient;
    }

}
