/*
 * Reports whether the app holds both fine and coarse location permissions: requiredPermissions
 * supplies the fixed list and isPermissionGranted checks each in turn, returning false at the
 * first one not granted.
 */
package io.alderix.sdk.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

public class PermissionManager {

    public String[] requiredPermissions() {
        return new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    public boolean isPermissionGranted(Context context) {
        String[] permissions = requiredPermissions();
        for (String permission: permissions) {
            // The check API is chosen by platform level, ContextCompat from API 23 and
            // PermissionChecker below it; either way the result is compared to PERMISSION_GRANTED.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            } else {
                if (PermissionChecker.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        // Reached only when every listed permission is granted.
        return true;
    }

}
