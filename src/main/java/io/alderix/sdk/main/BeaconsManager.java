package io.alderix.sdk.main;

import io.alderix.sdk.model.AldeRixBeacon;

import java.util.Collection;

public interface BeaconsManager {

    /**
     * BeaconsManagerImpl invokes this on its callback handler with the current detected beacons.
     */
    interface GetDetectedBeaconsCallBack {
        void onComplete(Collection<AldeRixBeacon> beacons);
    }

    /**
     * Fetches the beacons detected by the SDK.
     *
     * @param callback The GetDetectedBeaconsCallBack instance to return the values.
     */
    void getDetectedBeacons(GetDetectedBeaconsCallBack callback);
}
