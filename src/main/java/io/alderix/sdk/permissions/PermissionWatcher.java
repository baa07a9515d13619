/*
 * Polls the location-permission state on a Handler and sends a local broadcast whenever it flips.
 * The constructor records a baseline, and each check compares against the last seen value, so only
 * transitions are broadcast. start runs one check at once, and every check reposts itself after
 * PermissionsMonitor.REPEAT_AFTER, so polling continues until stop removes the pending runnable.
 * The running flag makes repeated start or stop calls no-ops.
 */
package io.alderix.sdk.permissions;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class PermissionWatcher {

    private static final String LOG_TAG = PermissionWatcher.class.getSimpleName();
    private Context context;
    private PermissionManager permissionManager;
    private Handler handler;
    private Runnable pollRunnable;
    private LocalBroadcastManager broadcastManager;
    private boolean permissionGranted;
    private boolean running;

    public PermissionWatcher(Context context, PermissionManager permissionManager, Handler handler,
                             LocalBroadcastManager broadcastManager) {
        this.context = context;
        this.permissionManager = permissionManager;
        // Baseline taken at construction, so a change between here and start is broadcast on the
        // first check.
        this.permissionGranted = permissionManager.isPermissionGranted(context);
        this.handler = handler;
        this.pollRunnable = new Runnable() {
            @Override
            public void run() {
                checkAndBroadcast();
            }
        };
        this.broadcastManager = broadcastManager;
    }

    public void start() {
        // Without this guard a second start would post a second, parallel poll chain.
        if(running) {
            return;
        }
        running = true;
        checkAndBroadcast();
    }

    public void stop() {
        if(!running) {
            return;
        }
        running = false;
        handler.removeCallbacks(pollRunnable);
    }

    private void checkAndBroadcast() {
        boolean state = permissionManager.isPermissionGranted(context);
        if(state != permissionGranted) {
            // permission value changed
            permissionGranted = state;
            Intent intent = new Intent("io.alderix.sdk.permissions_changed_actions");
            // Restricts delivery to receivers in this app's own package.
            intent.setPackage(context.getPackageName());
            intent.putExtra("EXTRA_STATE", permissionGranted);
            Log.d(LOG_TAG, "About to broadcast permission value change to "+ state);
            broadcastManager.sendBroadcast(intent);
        }
        // Rescheduled whether or not the state changed, which keeps the poll alive.
        scheduleNextCheck();
    }

    private void scheduleNextCheck() {
        handler.postDelayed(pollRunnable, PermissionsMonitor.REPEAT_AFTER);
    }
}
