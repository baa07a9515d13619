/*
 * Polls the permission state every 30 seconds on the given Handler and broadcasts an app-scoped
 * intent only when the granted flag flips. The constructor records the starting state, and start
 * runs the first check at once. Each check then posts the next one, so polling continues until
 * stop removes the pending callback. The boolean EXTRA_STATE carries the new state.
 */
package io.alderix.sdk.permissions;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import io.alderix.sdk.AldeRixPermissionManager;

public class PermissionsMonitor {

    private static final String TAG = PermissionsMonitor.class.getSimpleName();

    public static final String ACTION_ALDERIX_PERMISSIONS_CHANGED = "io.alderix.sdk.permissions_changed_actions";
    public static final String EXTRA_STATE = "EXTRA_STATE";

    public final static long REPEAT_AFTER = 30000L;

    private Context context;
    /**
     * This is the last observed grant state; a broadcast fires only when a fresh check differs
     * from it.
     */
    private boolean value;
    private AldeRixPermissionManager permissionManager;
    private Handler handler;
    private Runnable repeatRunnable;
    private boolean started;

    public PermissionsMonitor(Context context, AldeRixPermissionManager permissionManager, Handler handler) {
        this.context = context;
        this.permissionManager = permissionManager;
        // Seeding from the current state means the state at construction produces no broadcast,
        // only later changes do.
        this.value = this.permissionManager.isPermissionGranted(context);
        this.handler = handler;
        this.repeatRunnable = new Runnable() {
            @Override
            public void run() {
                evaluate();
            }
        };
    }

    public void start() {
        // This guard keeps a second start from launching a second self-reposting chain.
        if (started) {
            return;
        }

        started = true;
        evaluate();
    }

    public void stop() {
        if (!started) {
            return;
        }

        started = false;
        // Removing the queued runnable ends the chain, since only evaluate reposts it.
        handler.removeCallbacks(repeatRunnable);
    }

    private void evaluate() {
        boolean tempValue = permissionManager.isPermissionGranted(context);

        if (tempValue != value) {
            value = tempValue;
            Intent intent = new Intent(ACTION_ALDERIX_PERMISSIONS_CHANGED);
            intent.setPackage(context.getPackageName());
            intent.putExtra(EXTRA_STATE, value);

            Log.d(TAG, "About to broadcast permission value change to " + value);
            context.sendBroadcast(intent);
        }
        // The next check is rescheduled whether or not the state changed, which keeps the fixed
        // 30-second cadence.
        repeat();
    }

    private void repeat() {
        handler.postDelayed(repeatRunnable, REPEAT_AFTER);
    }

}
