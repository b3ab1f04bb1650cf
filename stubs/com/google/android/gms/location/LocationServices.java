// Stand-in for Google Play services location's LocationServices (it needs the Play services app): hands out the
// fused-location client, which works over android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
