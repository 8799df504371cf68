/*
 * The app creates one instance of this class per process, and onCreate runs before any screen
 * opens. It builds one Volley request queue, an image loader with a memory-bounded bitmap cache,
 * four preference stores, and the services that depend on them. Every later call reads these
 * fields through the getters, so a getter returns null only if it is called before onCreate has
 * run. relogin is the one method that changes state. It empties the user-info store, which the
 * login checks then read as logged out.
 */
package com.welrovik.android;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.google.android.gms.analytics.Tracker;
import com.welrovik.android.beans.UserSummaryBean;
import com.welrovik.android.cm_service_client.CMClient;
import com.welrovik.android.conversations_synchronization.ConversationsManager;
import com.welrovik.android.models.UserSummary;
import com.welrovik.android.preferences.GcmPreferences;
import com.welrovik.android.preferences.LocalPreferences;
import com.welrovik.android.preferences.LoginPreferences;
import com.welrovik.android.preferences.UserInfoPreferences;
import com.welrovik.android.utilities.AnalyticsTracker;
import com.welrovik.android.utilities.TrackersManager;
import com.welrovik.android.webservice.WebServiceImpl;

import net.danlew.android.joda.JodaTimeAndroid;

import java.io.File;

/**
 * Holds the app-wide services. All of them are created in onCreate.
 */
public class MainApplication extends Application {

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private UserInfoPreferences userInfoPreferences;
    private LocalPreferences localPreferences;
    private LoginPreferences loginPreferences;
    private GcmPreferences gcmPreferences;
    private WebServiceImpl webService;
    private ConversationsManager conversationsManager;
    private AnalyticsTracker analyticsTracker;
    private TrackersManager trackersManager;
    private CMClient cmClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialised before any service below is built, so anything they create with Joda-Time
        // finds its time zone data loaded.
        JodaTimeAndroid.init(this);

        // Built as Volley.newRequestQueue does, without its pre-API-9 HttpClient branch.
        requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
        // start launches the queue's cache and network dispatcher threads. Until then, added
        // requests sit in the queue and are not sent.
        requestQueue.start();
        // The cache gets one eighth of the heap limit, counted in bytes. For example, a 256 MB
        // limit gives 268435456 / 8 = 33554432 bytes of bitmaps.
        imageLoader = new ImageLoader(requestQueue, new BitmapCache((int) (Runtime.getRuntime().maxMemory() / 8)));
        userInfoPreferences = new UserInfoPreferences(this);
        localPreferences = new LocalPreferences(this);
        loginPreferences = new LoginPreferences(this);
        gcmPreferences = new GcmPreferences(this);
        // Must come after the queue and userInfoPreferences exist, because the web service
        // receives both here and shares them with the rest of the app.
        webService = new WebServiceImpl(requestQueue, getString(R.string.config_api_url), userInfoPreferences);
        conversationsManager = new ConversationsManager(this);
        analyticsTracker = new AnalyticsTracker(this);
        trackersManager = new TrackersManager(this);
        cmClient = new CMClient(this);
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public UserInfoPreferences getUserInfoPreferences() {
        return userInfoPreferences;
    }

    public LocalPreferences getLocalPreferences() {
        return localPreferences;
    }

    public LoginPreferences getLoginPreferences() {
        return loginPreferences;
    }

    public GcmPreferences getGcmPreferences() {
        return gcmPreferences;
    }

    public WebServiceImpl getWebService() {
        return webService;
    }

    public ConversationsManager getConversationsManager() {
        return conversationsManager;
    }

    public AnalyticsTracker getAnalyticsTracker() {
        return analyticsTracker;
    }

    /** @return the Google Analytics tracker, or null while Play Services is unavailable. */
    public Tracker getTracker() {
        return trackersManager.getAppTracker();
    }

    public CMClient getCmClient() {
        return cmClient;
    }

    /** @return the logged-in user; null when logged out. */
    public UserSummary getCurrentUser() {
        return UserSummaryBean.getCurrentUserSummary(this);
    }

    /**
     * Drops the stored session. Screens that enforce login then open the login screen.
     */
    public void relogin() {
        userInfoPreferences.edit().clear().apply();
    }

    /** In-memory bitmap cache for the image loader, bounded in bytes. */
    private static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        /**
         * maxBytes is read as bytes only because sizeOf below reports each bitmap's byte count.
         */
        BitmapCache(int maxBytes) {
            super(maxBytes);
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Without this override, LruCache counts every entry as 1, and maxBytes would limit
            // the number of bitmaps instead of their memory.
            return bitmap.getByteCount();
        }

        @Override
        public Bitmap getBitmap(String url) {
            // A null result is a miss, and ImageLoader then fetches the image through the request
            // queue.
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            // Adding past the limit evicts the least recently used bitmaps until the total fits
            // again.
            put(url, bitmap);
        }
    }
}
