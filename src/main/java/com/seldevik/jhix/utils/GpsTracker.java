/*
 * Reads the device position for one-off use. The constructor checks permission and providers,
 * records whether a position can be obtained, asks each enabled provider for a single update, and
 * copies the best last known fix into latitude and longitude. Updates that arrive later on the
 * main looper overwrite the same two fields through onLocationChanged, so the getters return
 * whichever fix came last. showSettingsAlert is for callers that found canGetLocation false.
 */
package com.seldevik.jhix.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

/**
 * Localização do aparelho pelo LocationManager: a última posição conhecida do GPS ou da rede, e
 * um pedido de posição nova a cada provedor ativo.
 */
public class GpsTracker implements LocationListener {

    private final Context mContext;
    /**
     * Stays false unless getLocation gets past the permission check with at least one provider
     * enabled, and nothing here sets it back to false afterwards.
     */
    private boolean canGetLocation = false;
    /**
     * Both coordinates stay 0 until a fix is copied in, either from a last known position or from
     * a delivered update.
     */
    private double latitude = 0;
    private double longitude = 0;

    public GpsTracker(Context context) {
        this.mContext = context;
        // The lookup runs only at construction. A tracker made before permission was granted, or
        // while both providers were off, keeps canGetLocation false, and only a new instance
        // checks again.
        getLocation();
    }

    /**
     * canGetLocation is true when a location permission is granted and the GPS or the network
     * provider is on. The GPS position wins over the network one. With no known position yet, the
     * coordinates stay 0 until a requested update arrives.
     */
    @SuppressWarnings({"MissingPermission", "deprecation"})
    private void getLocation() {
        try {
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            boolean isPermitted = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            // Fine or coarse permission is enough. With neither granted, or with no
            // LocationManager, the method returns with canGetLocation false and both coordinates
            // at 0.
            if (locationManager == null || !isPermitted) return;

            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!isGPSEnabled && !isNetworkEnabled) return;
            canGetLocation = true;

            Location location = null;
            // The network provider is read first and GPS second, so a GPS fix replaces a network
            // one. For example, a network fix at A and a GPS fix at B give B; with no GPS fix, A
            // is kept.
            if (isNetworkEnabled) {
                // The single update is requested even when a last known fix exists, and when it
                // arrives on the main looper it overwrites the coordinates with that provider's
                // fix.
                locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, Looper.getMainLooper());
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (isGPSEnabled) {
                locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, Looper.getMainLooper());
                Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (gpsLocation != null) location = gpsLocation;
            }
            // Reuses the listener method, so a cached fix and a fresh one set the fields in the
            // same way.
            if (location != null) onLocationChanged(location);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Asks the user to turn location on; the positive button opens the location settings.
     */
    public void showSettingsAlert() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
            alertDialog.setTitle("Localização");
            alertDialog.setMessage("A localização não está disponível. Deseja abrir as configurações para ativá-la?");
            alertDialog.setPositiveButton("Configurações", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the system location-source settings. Because getLocation ran only at
                    // construction, a new tracker must be made afterwards to see the change.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    mContext.startActivity(intent);
                }
            });
            alertDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
