/*
 * Lists the runtime permissions the app asks for and checks individual grants against the
 * application context. The phone permission is chosen by OS version, READ_PHONE_NUMBERS on Android
 * 11 and later and READ_PHONE_STATE before, and location adds coarse access on Android 12 and
 * later. getRequiredPermissions adds POST_NOTIFICATIONS on API 33 and later to a shared static
 * list the first time it runs. Each check compares with 0, PackageManager.PERMISSION_GRANTED.
 */
package app.incomingcall;

import android.Manifest;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evdaro.trs.SprintIPRelayApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import base.BaseActivity;

public abstract class Permissions
{
    /**
     * A growable list, not a fixed array, so getRequiredPermissions can append to it; the version
     * test runs once when the class loads.
     */
    private static final List runtimePermissions
            = new ArrayList<>(
                    Arrays.asList(
                            new String[]
                            {
                                    RelayUtils.isAndroid11OrLater() ? Manifest.permission.READ_PHONE_NUMBERS : Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.READ_CONTACTS
                            }));

    private static final String[] locationPermissions
            = RelayUtils.isAndroid12OrLater() ? new String[]
                        {
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        } :
                        new String[] { Manifest.permission.ACCESS_FINE_LOCATION };

    public static String[] getLocationPermissions()
    {
        // Returns the same array instance on every call.
        return locationPermissions;
    }

    public static String[] getRequiredPermissions()
    {
        // The contains check stops repeated calls from adding the permission twice.
        if (Build.VERSION.SDK_INT >= 33 && !runtimePermissions.contains("android.permission.POST_NOTIFICATIONS"))
        {
            runtimePermissions.add("android.permission.POST_NOTIFICATIONS");
        }

        // A zero-length array argument makes toArray allocate a new String[] of the right size.
        return (String[]) runtimePermissions.toArray(new String[0]);
    }

    public static boolean hasContactsPermission()
    {
        return ContextCompat.checkSelfPermission(SprintIPRelayApplication.getAppContext(),
                Manifest.permission.READ_CONTACTS) == 0;
    }

    public static boolean hasLocationPermission()
    {
        // Checks fine location only, even where the coarse permission is requested too.
        return ContextCompat.checkSelfPermission(SprintIPRelayApplication.getAppContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == 0;
    }

    public static boolean hasNotificationPermission()
    {
        // Below API 33 notifications need no runtime grant, so this counts as granted.
        return Build.VERSION.SDK_INT < 33 ||
                ContextCompat.checkSelfPermission(SprintIPRelayApplication.getAppContext(),
                "android.permission.POST_NOTIFICATIONS") == 0;
    }

    public static boolean hasPhonePermission()
    {
        return ContextCompat.checkSelfPermission(SprintIPRelayApplication.getAppContext(),
                RelayUtils.isAndroid11OrLater() ? Manifest.permission.READ_PHONE_NUMBERS : Manifest.permission.READ_PHONE_STATE) == 0;
    }

    public static boolean hasStoragePermission()
    {
        return ContextCompat.checkSelfPermission(SprintIPRelayApplication.getAppContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == 0;
    }

    /**
     * Asks the system for the location permissions unless it reports that a rationale should be
     * shown; in that case the activity's onLocationPermissionDenied is called instead.
     */
    public static void requestLocationPermission(BaseActivity activity, int requestCode)
    {
        boolean showRequest;
        if (RelayUtils.isAndroid11OrLater())
        {
            showRequest = !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        }
        else
        {
            showRequest = !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (showRequest)
        {
            // The result arrives in the activity's permission callback tagged with requestCode.
            ActivityCompat.requestPermissions(activity, Permissions.getLocationPermissions(), requestCode);
        }
        else
        {
            activity.onLocationPermissionDenied();
        }
    }
}
