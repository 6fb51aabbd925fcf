/*
 * Finds the device's country code from a single network-provider location fix. The constructor
 * registers a location listener. The first fix starts a background Geocoder lookup and unregisters
 * the listener. The lookup stores the country code under lock_, and onPostExecute then tells the
 * Listener whether a code is available. destruct() clears the listener, so a lookup still in
 * flight ends without a callback.
 */
package jp.co.ixvonor.bale.gp;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import jp.co.ixvonor.bale.Log;

final class ReverseGeocoder {
    /**
     * Guards listener_ and countryCode_, which the background lookup, onPostExecute and outside
     * callers all touch.
     */
    private final Object lock_ = new Object();
    private Listener listener_;
    /**
     * Stays null until a lookup yields a code; onPostExecute treats null as failure.
     */
    private String countryCode_;
    
    private final LocationManager locationManager_;
    private final LocationListener locationListener_;
    
    /**
     * Returns null instead of throwing when the listener is null or construction fails, for
     * example when requestLocationUpdates throws, so callers must check the result.
     */
    static ReverseGeocoder create(Context context, Listener listener) {
        ReverseGeocoder result = null;
        
        Log.print("create");
        
        if (listener == null) {
            Log.print("listener is null");
        } else {
            try {
                result = new ReverseGeocoder(context, listener);
            } catch (Exception e) {
                Log.print(e);
            }
        }
        
        return result;
    }
    
    /**
     * Null until a lookup has succeeded.
     */
    String countryCode() {
        synchronized (lock_) {
            return countryCode_;
        }
    }
    
    /**
     * The listener is cleared before updates are removed, so a task that finishes afterwards finds
     * null in onPostExecute and stays silent.
     */
    void destruct() {
        synchronized (lock_) {
            listener_ = null;
        }
        
        locationManager_.removeUpdates(locationListener_);
    }
    
    private ReverseGeocoder(final Context context, Listener listener) {
        listener_ = listener;
        
        locationManager_ = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        
        // Each fix hands the location to a new task and then unregisters this listener, so later
        // fixes start no further lookups.
        locationListener_ = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Log.print("onLocationChanged");
                
                new ReverseGeocodingTask(context).execute(location);
                
                // must stop location update
                locationManager_.removeUpdates(this);
            }

            @Override
            public void onProviderDisabled(String provider) {
                Log.print("onProviderDisabled");
            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.print("onProviderEnabled");
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.print("onStatusChanged");
            }
        };
        
        // Network-provider updates with a minimum interval of 1000 ms and distance of 1.0 m; they
        // run until the first fix or destruct().
        locationManager_.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 1.0f, locationListener_);
    }
    
    interface Listener {
        void reverseGeocodingSucceeded(ReverseGeocoder reverseGeocoder);
        void reverseGeocodingFailed   (ReverseGeocoder reverseGeocoder);
    }
    
    private final class ReverseGeocodingTask extends AsyncTask<Location, Void, Void> {
        private final Context context_;
        
        ReverseGeocodingTask(Context context) {
            context_ = context;
        }
        
        @Override
        protected Void doInBackground(Location... params) {
            // Addresses are resolved in the device's default locale.
            final Geocoder geocoder = new Geocoder(context_, Locale.getDefault());
            final List<Address> addresses;
            
            try {
                final Location location = params[0];
                
                // Asks for at most one address for the fix's coordinates.
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 0x01);
            } catch (IOException e) {
                // On I/O failure countryCode_ is left as it was, so onPostExecute reports failure
                // unless an earlier lookup succeeded.
                Log.print(e);
                return null;
            }
            
            if (addresses == null || addresses.isEmpty()) {
                Log.print("addresses is null or empty");
                return null;
            }
            
            synchronized (lock_) {
                // Only the first address is used; its country code may itself be null, which is
                // then reported as failure.
                countryCode_ = addresses.get(0x00).getCountryCode();
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            final Listener listener;
            final String countryCode;
            
            // Both values are copied under the lock, and the listener is then called outside it.
            synchronized(lock_) {
                listener    = listener_;
                countryCode = countryCode_;
            }
            
            // A null listener here means destruct() already ran.
            if (listener != null) {
                if (countryCode != null) {
                    listener.reverseGeocodingSucceeded(ReverseGeocoder.this);
                } else {
                    listener.reverseGeocodingFailed(ReverseGeocoder.this);
                }
            }
        }
    }
}
