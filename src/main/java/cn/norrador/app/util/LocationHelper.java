package cn.norrador.app.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Location fixes from the platform's GPS and network providers (raw WGS-84), handed to the
 * listener as ApiResults between start() and stop(). Without the location permission the listener
 * gets one failed result.
 */
public class LocationHelper {

    public interface LocationListener {
        void onLocation(ApiResult result);
    }

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final LocationManager manager;
    private final LocationListener listener;

    private final android.location.LocationListener updates = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            listener.onLocation(new ApiResult(true, location.getLatitude(), location.getLongitude()));
        }

        // Required by the interface before API 30; provider changes need no action here.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationHelper(Context context, LocationListener listener) {
        this.manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        this.listener = listener;
    }

    public void start() {
        try {
            for (String provider : PROVIDERS) {
                if (manager.getAllProviders().contains(provider)) {
                    manager.requestLocationUpdates(provider, 10000, 10, updates, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            listener.onLocation(new ApiResult(false, 0, 0));
        }
    }

    public void stop() {
        manager.removeUpdates(updates);
    }

    /** The newest last-known fix of the providers, or null. */
    public Location getLastLocation() {
        Location last = null;
        try {
            for (String provider : PROVIDERS) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return last;
    }
}
