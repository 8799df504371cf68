// Stand-in for Google's fused location provider, which is not served at a version that fits: an
// Api for the real GoogleApiClient whose client connects at once and hands on to Android's
// LocationManager (GPS for high accuracy, the network provider otherwise). Like a bound service, it
// reports each connection step on the client's handler thread.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.zzf;
import com.google.android.gms.common.internal.zzp;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LocationServices {

    private static final Api.zzc<Client> KEY = new Api.zzc<>();

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API",
            new Api.zza<Client, Api.ApiOptions.NoOptions>() {
                @Override
                public Client zza(Context context, Looper looper, zzf settings, Api.ApiOptions.NoOptions options,
                                  GoogleApiClient.ConnectionCallbacks callbacks,
                                  GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new Client(context, looper, callbacks);
                }
            }, KEY);

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {

        /**
         * The library returns its fused best estimate; this stub returns the newest fix by time
         * among the enabled providers' last known locations, or null when none has one.
         */
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = client.zza(KEY).locationManager;
            Location last = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) last = location;
            }
            return last;
        }

        /**
         * Unlike the library, this stub returns nothing and ignores the request's interval: the
         * fastest interval becomes LocationManager's minimum time, with no minimum distance.
         */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            Client locationClient = client.zza(KEY);
            android.location.LocationListener forward = listener::onLocationChanged;
            locationClient.listeners.put(listener, forward);
            String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            locationClient.locationManager.requestLocationUpdates(provider, request.getFastestInterval(), 0, forward, locationClient.looper);
        }
    }

    static class Client implements Api.zzb {

        final LocationManager locationManager;
        final Looper looper;
        private final GoogleApiClient.ConnectionCallbacks callbacks;
        final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();
        private boolean connected;

        Client(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
            this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            this.looper = looper;
            this.callbacks = callbacks;
        }

        @Override
        public void zza(final GoogleApiClient.zza progress) {
            connected = true;
            new Handler(looper).post(() -> progress.zza(new ConnectionResult(ConnectionResult.SUCCESS)));
        }

        @Override
        public void disconnect() {
            for (android.location.LocationListener listener : listeners.values()) locationManager.removeUpdates(listener);
            listeners.clear();
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public void zza(zzp accountAccessor, Set<Scope> scopes) {
            new Handler(looper).post(() -> callbacks.onConnected(null));
        }

        @Override
        public boolean zzmE() {
            return false;
        }

        @Override
        public boolean zznb() {
            return false;
        }

        @Override
        public android.content.Intent zznc() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder zzoT() {
            return null;
        }
    }
}
