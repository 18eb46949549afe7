/*
 * Requests a single position fix from the system location service and hands it to the caller's
 * callback on the main thread. The network provider is preferred and GPS is the fallback. With
 * neither provider enabled, nothing is requested.
 */
package tw.alvenor.free.travel.taiwan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/** Asks the location service for one position. */
public class LocationHelper {
    public interface LocationCallback {
        void onLocationChanged(Location location);
    }

    /** False when neither the network nor the GPS provider is enabled. */
    @SuppressLint("MissingPermission")
    public boolean requestLocation(Context context, final LocationCallback callback) {
        // No permission check happens here. MainActivity1 calls this only once
        // ACCESS_FINE_LOCATION is granted; without that grant, requestSingleUpdate throws a
        // SecurityException.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider;
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            provider = LocationManager.NETWORK_PROVIDER;
        else if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            provider = LocationManager.GPS_PROVIDER;
        else
            return false;
        // The update arrives once, on the main looper, so the callback runs on the UI thread.
        manager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationChanged(location);
            }
        }, Looper.getMainLooper());
        return true;
    }
}
