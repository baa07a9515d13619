/*
 * Wipes the SDK's stored handshakes and monitoring regions and resets the beacon monitor whenever
 * the SDK stops or is reset; starting does nothing. Its three dependencies are package-private
 * fields filled by InternalCache_MembersInjector, so clear() needs injection to have happened
 * first.
 */
package io.alderix.sdk.cache;

import android.util.Log;

import io.alderix.sdk.AldeRixBeaconMonitor;
import io.alderix.sdk.entity.HandshakeRepository;
import io.alderix.sdk.entity.MonitoringRegionRepository;
import io.alderix.sdk.listener.SDKEventListener;

import javax.inject.Inject;

public class InternalCache implements SDKEventListener
{
    private static final String TAG = InternalCache.class.getSimpleName();

    @Inject
    MonitoringRegionRepository monitoringRegionRepository;
    @Inject
    HandshakeRepository handshakeRepository;
    @Inject
    AldeRixBeaconMonitor aldeRixBeaconMonitor;


    public InternalCache()
    {
    }

    public void clear()
    {
        Log.d(TAG, "Clearing internal cache...");
        handshakeRepository.deleteAll();
        monitoringRegionRepository.deleteAll();
        aldeRixBeaconMonitor.reset();
    }


    @Override
    public void onSDKStarting()
    {
    }

    @Override
    public void onSDKStopping()
    {
        clear();
    }

    @Override
    public void onSDKReset()
    {
        clear();
    }
}
