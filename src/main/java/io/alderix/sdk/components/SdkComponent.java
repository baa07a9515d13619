/*
 * Internal service locator for the SDK. Besides the public managers, it hands out shared handlers,
 * schedulers, services and stores. It also attaches listener objects to system event receivers
 * through registerListener and fills in the dependencies of JobService classes.
 */
package io.alderix.sdk.components;

import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import io.alderix.sdk.api.job.ActiveBeaconsNetworkJob;
import io.alderix.sdk.api.job.HandshakeNetworkJob;
import io.alderix.sdk.android.jobs.JobDispatcher;
import io.alderix.sdk.android.wakeup.WakeupManager;
import io.alderix.sdk.core.detection.ble.alarm.AlarmScheduler;
import io.alderix.sdk.core.detection.virtual.job.LocationJob;
import io.alderix.sdk.core.service.BeaconService;
import io.alderix.sdk.model.impl.AldeRixContext;
import io.alderix.sdk.permissions.PermissionWatcher;
import io.alderix.sdk.sync.DataCleaner;
import io.alderix.sdk.sync.DeviceManager;

public interface SdkComponent extends ComponentProvider {

    <T> T registerListener(T listener);

    void configureJob(LocationJob job);

    /**
     * The system creates job services itself, so each one calls its configureJob overload from
     * onCreate to receive its dependencies.
     */
    void configureJob(HandshakeNetworkJob handshake);

    void configureJob(ActiveBeaconsNetworkJob handshake);

    DeviceManager getDeviceManager();

    AldeRixContext getAldeRixContext();

    JobDispatcher getJobManager();

    AlarmScheduler getBleScanJobs();

    BeaconService getRealBeaconService();

    BeaconService getVirtualBeaconService();

    Handler getHandler();

    PermissionWatcher getPermissionWatcher();

    LocalBroadcastManager getBroadcastManager();

    WakeupManager getWakeupManager();

    DataCleaner getDataCleaner();
}
