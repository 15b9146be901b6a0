package com.elvatix.proximity;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Gets current location using {@link LocationManager} and returns the location
 * in a {@link LocationResult}'s instance passed as parameter for
 * {@link #getLocation(Context, LocationResult)}
 * 
 * 
 */
public class ProximityService {
    Timer fallbackTimer;
    TimerTask lastLocationTask;
    LocationManager lm;
    LocationResult locationResult;
    boolean gps_enabled = false;
    boolean network_enabled = false;

    /**
     * Fetches the current location
     * 
     * @param context
     *            The calling context
     * @param result
     *            LocationResult object which will be called with the location
     * @return true if there is at least one location provider enabled,
     *         otherwise false
     */
    public boolean getLocation(final Context context, LocationResult result) {
        // the LocationResult callback passes the location value to the caller
        locationResult = result;
        // The LocationManager is fetched once and reused on later calls.
        if (lm == null)
            lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // exceptions will be thrown if provider is not permitted.
        try {
            // isProviderEnabled can throw when the provider is not permitted. The flag then keeps
            // its previous value, which is false on the first call.
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // don't start listeners if no provider is enabled
        if (!gps_enabled && !network_enabled)
            return false;

        // An interval of 0 ms and a distance of 0 m ask for updates as often as the provider can
        // supply them.
        if (gps_enabled)
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0F,
                    locationListenerGps);
        if (network_enabled)
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0F,
                    locationListenerNetwork);
        // If no listener reports within 20000 ms (20 s), GetLastLocation falls back to the last
        // known fixes. A request still pending is replaced, its timer cancelled.
        if (fallbackTimer != null)
            fallbackTimer.cancel();
        fallbackTimer = new Timer();
        lastLocationTask = new GetLastLocation();
        fallbackTimer.schedule(lastLocationTask, 20000);
        return true;
    }

    LocationListener locationListenerGps = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The first fix from either provider ends the request. The fallback timer is cancelled
            // and both listeners are removed, so no further updates come from either provider.
            // Once the fallback task has started, it reports instead.
            if (!lastLocationTask.cancel())
                return;
            fallbackTimer.cancel();
            locationResult.gotLocation(location);
            lm.removeUpdates(this);
            lm.removeUpdates(locationListenerNetwork);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    LocationListener locationListenerNetwork = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Same as the GPS listener: the first fix cancels the timer and stops both providers.
            if (!lastLocationTask.cancel())
                return;
            fallbackTimer.cancel();
            locationResult.gotLocation(location);
            lm.removeUpdates(this);
            lm.removeUpdates(locationListenerGps);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * This runs on the Timer's own thread, so gotLocation can be called off the main thread here.
     * Its timer ends once it has run.
     */
    class GetLastLocation extends TimerTask {
        final Timer timer = fallbackTimer;

        @Override
        public void run() {
            timer.cancel();
            lm.removeUpdates(locationListenerGps);
            lm.removeUpdates(locationListenerNetwork);

            Location net_loc = null, gps_loc = null;
            if (gps_enabled)
                gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (network_enabled)
                net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            // if there are both values use the latest one
            if (gps_loc != null && net_loc != null) {
                // When both providers have a fix, the one with the newer timestamp wins. If the
                // times are equal, the network fix is used.
                if (gps_loc.getTime() > net_loc.getTime())
                    locationResult.gotLocation(gps_loc);
                else
                    locationResult.gotLocation(net_loc);
                return;
            }

            if (gps_loc != null) {
                locationResult.gotLocation(gps_loc);
                return;
            }
            if (net_loc != null) {
                locationResult.gotLocation(net_loc);
                return;
            }
            // Neither provider has a last known fix, so receivers must accept null.
            locationResult.gotLocation(null);
        }
    }

    public static abstract class LocationResult {
        /**
         * Must be overridden for the fetched location to be returned
         * 
         * @param location
         *            The current geographical location or null if there was an
         *            error
         */
        public abstract void gotLocation(Location location);
    }
}
