// Stand-in for Google Play services location's LocationCallback (it needs the Play services app): receives the
// updates FusedLocationProviderClient.requestLocationUpdates asked for.
package com.google.android.gms.location;

public class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
