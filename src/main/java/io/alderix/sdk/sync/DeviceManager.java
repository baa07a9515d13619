/*
 * Handles device-level calls to the backend: it obtains a device id once and caches it in the
 * AldeRixContext, and it sends metadata only when it differs from what was last sent. Both methods
 * make blocking requests on the caller's thread and report the outcome without throwing.
 */
package io.alderix.sdk.sync;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import io.alderix.sdk.AlderixSdk;
import io.alderix.sdk.api.ApiRequestFactory;
import io.alderix.sdk.api.request.ApiRequest;
import io.alderix.sdk.api.response.DeviceUuidResponse;
import io.alderix.sdk.model.impl.AldeRixContext;
import io.alderix.sdk.util.Utils;

import java.util.HashMap;

/**
 * Registers the device with the backend and keeps its metadata up to date.
 */
public class DeviceManager {

    private static final String TAG = DeviceManager.class.getSimpleName();

    private ApiRequestFactory api;
    private AldeRixContext context;
    private LocalBroadcastManager broadcastManager;

    public DeviceManager(AldeRixContext context,
                         ApiRequestFactory api,
                         LocalBroadcastManager broadcastManager) {
        this.context = context;
        this.api = api;
        this.broadcastManager = broadcastManager;
    }

    public void updateMetadata(HashMap<String, Object> meta, ResultCallback callback) {
        // The map's hash is compared with the stored one. If they match, the call succeeds with no
        // request. The hash is saved only after a successful request, so a failed update is sent
        // again next time.
        String hash = Utils.hashOfMap(meta);
        String oldhash = context.getMedataDataHash();
        if (oldhash != null && hash.equals(oldhash)) {
            callback.onResult(true, null);
            return;
        }
        ApiRequest.Result result = api.metadataRequest(meta).executeBlocking();
        if (result.isFailed()) {
            Throwable error = result.getError();
            // A failure without a Throwable still gets a readable message; a failure with one
            // wraps it as the cause.
            String errorMessage = error == null ? "Failed to Update metadata" : error.getMessage();
            callback.onResult(false, new Exception(errorMessage, error));
            return;
        }
        context.setMetaDataHash(hash);
        callback.onResult(true, null);
    }

    /**
     * A cached id is returned with no network call. If registration fails,
     * ACTION_PARTIALLY_STARTED is broadcast, null is returned, which stops startSdk, and nothing
     * is saved, so the next call tries again.
     */
    public String getOrRegisterDeviceId() {
        String deviceId = context.getDeviceId();
        if (deviceId == null) {
            ApiRequest.Result result = api.deviceUuidRequest().executeBlocking();
            if (result.isFailed()) {
                Intent intent = new Intent(AlderixSdk.ACTION_PARTIALLY_STARTED);
                broadcastManager.sendBroadcast(intent);
                Log.e(TAG, "Couldnt registerReceiver device. SDK will not enable");
                return null;
            }
            DeviceUuidResponse response = (DeviceUuidResponse) result.getValue();
            deviceId = response.getData().getUuid();
            context.saveDeviceId(deviceId);
        }
        return deviceId;
    }

    public interface ResultCallback {
        void onResult(boolean success, Exception e);
    }
}
