/*
 * Reports whether the mobile-data or Wi-Fi network is currently connected. It asks the
 * ConnectivityManager for that transport's NetworkInfo on every call, using the context held since
 * construction. A missing service or missing network info gives false.
 */
package com.seldevik.jhix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MobileInternetConnectionDetector
{
    /**
     * Held for the detector's lifetime, so an Activity passed here stays referenced as long as the
     * detector does.
     */
    private Context _context;

    public MobileInternetConnectionDetector(Context context)
    {
        this._context = context;
    }

    public boolean checkMobileInternetConn()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null)
        {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Only the mobile transport is checked; a device online through another network type
            // reports false here.
            return networkInfo != null && networkInfo.isConnected();
        } else
        {
            return false;
        }

    }

    public boolean checkWIFIInternetConn()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null)
        {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Same check for the Wi-Fi transport alone.
            return networkInfo != null && networkInfo.isConnected();
        } else
        {
            return false;
        }

    }


}
