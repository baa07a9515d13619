/*
 * Holds a fused location client, a permission manager, a context, a handler and an optional
 * LocationUpdateListener set through setCallback. The static isMockLocation check is usable
 * without any instance.
 */
package io.alderix.sdk.core.detection.virtual.location;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.location.FusedLocationProviderClient;

import io.alderix.sdk.core.detection.virtual.snapshot.LocationSnapshot;
import io.alderix.sdk.permissions.PermissionManager;

public class MockLocationGuard {

    private static final String TAG = MockLocationGuard.class.getSimpleName();

    private FusedLocationProviderClient client;
    private LocationUpdateListener callback;
    private PermissionManager permissionManager;

    private Context context;
    private Handler handler;

    public MockLocationGuard(
            Context context,
            FusedLocationProviderClient client,
            PermissionManager permissionManager,
            Handler handler
    ) {
        this.client = client;
        this.permissionManager = permissionManager;
        this.context = context;
        this.handler = handler;
    }

    public void setCallback(LocationUpdateListener callback) {
        this.callback = callback;
    }

    /**
     * A null snapshot counts as not mock. Otherwise the result comes from
     * LocationSnapshot.isMockLocation.
     */
    public static boolean isMockLocation(LocationSnapshot snapshot) {
        return snapshot != null && snapshot.isMockLocation();
    }

}
