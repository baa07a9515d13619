// Stand-in for Google Play services' SettingsClient, written for this SDK.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/** Checks whether the device's location setting allows the requested updates. */
public class SettingsClient {

    /** Status code of a failed check: the user would have to turn location on. */
    private static final int RESOLUTION_REQUIRED = 6;

    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    /** Succeeds when location is on (any provider enabled), else fails with an ApiException. */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        if (isLocationOn()) {
            return Task.forResult(new LocationSettingsResponse());
        }
        return Task.forException(new ApiException(RESOLUTION_REQUIRED, "location is turned off"));
    }

    private boolean isLocationOn() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !manager.isLocationEnabled()) {
            return false;
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
