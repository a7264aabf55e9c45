/*
 * Static holder filled once by init: the device id and the city and district of the last cached
 * network fix, read by the rest of the app.
 */
package com.syvador.session;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import java.util.List;

public class Session {
    /**
     * These stay null until init sets them; city and district keep their earlier values when no
     * fix or address is found.
     */
    public static String deviceToken, city, district;

    // 启动时填写设备号，及最近位置的市、区；无权限或无位置时保持不变
    public static void init(Context context, Geocoder geocoder) {
        deviceToken = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // This only reads a cached fix and never asks for a new one; without location
            // permission it throws SecurityException, which the catch below absorbs.
            Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                // Only the first address is used, and its locality or sub-locality may itself be
                // null.
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    city = addresses.get(0).getLocality();
                    district = addresses.get(0).getSubLocality();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
