/*
 * Keeps one process-wide manager built from an SdkComponent, which supplies every collaborator,
 * and moves the SDK between started and stopped. initialize creates the instance under initLock,
 * or hands a new key to the existing one; getInstance throws until that has happened. enable,
 * disable, reinitialize and the first state check each schedule the background job, then post the
 * real work to the component's handler, so startSdk and stopSdk run on that handler's thread.
 * isEnabled reads context.isSDKStarted, while enable and disable write context.setEnabled. A
 * fingerprint of API key and URL kept in the context decides when stored data is wiped.
 */
package io.alderix.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import io.alderix.sdk.android.BackgroundService;
import io.alderix.sdk.android.jobs.JobDispatcher;
import io.alderix.sdk.android.wakeup.WakeupManager;
import io.alderix.sdk.components.SdkComponent;
import io.alderix.sdk.components.impl.DefaultSdkComponent;
import io.alderix.sdk.core.service.BeaconService;
import io.alderix.sdk.events.listener.DataConnectionListener;
import io.alderix.sdk.main.BeaconsManager;
import io.alderix.sdk.main.DataManager;
import io.alderix.sdk.main.MetadataManager;
import io.alderix.sdk.main.TagsManager;
import io.alderix.sdk.model.impl.AldeRixContext;
import io.alderix.sdk.permissions.PermissionWatcher;
import io.alderix.sdk.sync.DataCleaner;
import io.alderix.sdk.sync.DeviceManager;
import io.alderix.sdk.util.Utils;

/**
 * Entry point of the AldeRix SDK. Initializes the SDK and enables / disables it.
 */
public class AldeRixSDKManager implements DataConnectionListener {
    private static final String TAG = AldeRixSDKManager.class.getSimpleName();
    /**
     * initLock guards creation and reads of instance. enableLock serializes enable, disable and
     * isEnabled; enable calls isEnabled while holding it, which Java's reentrant monitors allow.
     */
    private static final Object initLock = new Object();
    private static final Object enableLock = new Object();

    /**
     * Assigned only in createInstance, which is reached only from initialize while initLock is
     * held.
     */
    private static AldeRixSDKManager instance;

    private final BeaconService realBeaconService;
    private final BeaconService virtualBeaconService;
    private final AldeRixContext context;
    private final Handler handler;
    private final PermissionWatcher permissionWatcher;
    private final LocalBroadcastManager broadcastManager;
    private final WakeupManager wakeupManager;
    private final JobDispatcher jobDispatcher;
    private final DeviceManager deviceManager;
    private final TagsManager tagsManager;
    private final BeaconsManager beaconsManager;
    private final MetadataManager metadataManager;
    private final DataManager dataManager;
    private final Intent serviceIntent;
    private final SdkComponent components;
    private final DataCleaner dataCleaner;

    private AldeRixSDKManager(SdkComponent components) {
        realBeaconService = components.getRealBeaconService();
        virtualBeaconService = components.getVirtualBeaconService();
        context = components.getAldeRixContext();
        handler = components.getHandler();
        permissionWatcher = components.getPermissionWatcher();
        broadcastManager = components.getBroadcastManager();
        wakeupManager = components.getWakeupManager();
        jobDispatcher = components.getJobManager();
        deviceManager = components.getDeviceManager();
        tagsManager = components.getTagsManager();
        beaconsManager = components.getBeaconsManager();
        metadataManager = components.getMetadataManager();
        dataManager = components.getDataManager();
        dataCleaner = components.getDataCleaner();
        this.components = components;
        // Used only below Android O, where startSdk and stopSdk start and stop the background
        // service directly.
        serviceIntent = new Intent(context.getApplicationContext(), BackgroundService.class);
    }

    public static AldeRixSDKManager getInstance() {
        synchronized (initLock) {
            if (instance == null) {
                throw new RuntimeException("AldeRix SDK must be initialized");
            }
            return instance;
        }
    }

    /**
     * The existing instance is kept on a repeat call: the Context argument is then ignored and
     * only the key is applied, later, on the handler thread.
     */
    public static void initialize(Context context, final String apiKey) {
        synchronized (initLock) {
            Log.d(TAG, "Initializing AldeRix SDK...");
            if (instance != null) {
                instance.reinitialize(apiKey);
            } else {
                DefaultSdkComponent components = new DefaultSdkComponent(context, apiKey);
                createInstance(components);
            }
        }
    }

    public static boolean isInitialized() {
        synchronized (initLock) {
            return instance != null;
        }
    }

    /**
     * The background job is scheduled even when the SDK is already started. The flag is set at
     * once, but the start itself runs later on the handler.
     */
    public void enable() {
        synchronized (enableLock) {
            jobDispatcher.scheduleBackgroundJob();
            if (isEnabled()) {
                return;
            }
            context.setEnabled(true);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    startSdk();
                }
            });
        }
    }

    /**
     * There is no early return, so every call posts stopSdk, and each stop clears stored data
     * again.
     */
    public void disable() {
        synchronized (enableLock) {
            jobDispatcher.scheduleBackgroundJob();
            context.setEnabled(false);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stopSdk();
                }
            });
        }
    }

    public boolean isEnabled() {
        synchronized (enableLock) {
            return context.isSDKStarted();
        }
    }

    public TagsManager getTagsManager() {
        return tagsManager;
    }

    public BeaconsManager getBeaconsManager() {
        return beaconsManager;
    }

    public MetadataManager getMetadataManager() {
        return metadataManager;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    /**
     * The key is flushed before the fingerprint is recomputed, so the hash covers the new key. The
     * SDK restarts only when a previous fingerprint existed and differs, and the SDK is enabled.
     */
    private void reinitialize(final String apiKey) {
        jobDispatcher.scheduleBackgroundJob();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Reinitialise AldeRix SDK with new Api Key...");
                context.flushApiKey(apiKey);
                boolean changed = updateFingerprint();
                if (changed && isEnabled()) {
                    stopSdk();
                    startSdk();
                }
            }
        });
    }

    /**
     * The listener is registered before checkState, so connection callbacks can reach the instance
     * as soon as it exists.
     */
    private static void createInstance(SdkComponent components) {
        instance = new AldeRixSDKManager(components);
        components.registerListener(instance);
        instance.checkState();
    }

    /**
     * On first creation this brings the running state in line with the stored flag. An SDK that is
     * not enabled still goes through stopSdk, which clears data.
     */
    private void checkState() {
        jobDispatcher.scheduleBackgroundJob();
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateFingerprint();
                if (isEnabled()) {
                    startSdk();
                } else {
                    stopSdk();
                }
            }
        });
    }

    /**
     * A fingerprint is a hash of sdk configuration values that provide
     * a unique identifier. These are:
     * - api url
     * - api key
     *
     * This is to make sure the SDK config hasn't changed after it has been initialized.
     * If the the fingerprint doesnt match it means that some values have changed and therefore
     * the sdk needs to be re initiated
     */
    private boolean updateFingerprint() {
        // Example: on first run the stored fingerprint is null, so the new hash is saved and false
        // is returned without clearing. If the key later changes, the hashes differ, clearData
        // runs and true is returned.
        boolean changed = false;
        String oldFingerPrint = context.getFingerPrint();
        String newFingerPrint = Utils.sha512Base64(context.getApiKey() + "-" + context.getApiURL());
        if (oldFingerPrint != null && !newFingerPrint.equals(oldFingerPrint)) {
            changed = true;
            dataCleaner.clearData();
        }
        context.setFingerPrint(newFingerPrint);
        return changed;
    }

    private void startSdk() {
        Log.d(TAG, "Starting AldeRix SDK...");
        // This may make a blocking registration request on the handler thread. On failure nothing
        // is started, and onDataConnectionAvailable can retry later.
        String deviceId = deviceManager.getOrRegisterDeviceId();
        if (deviceId == null) {
            Log.d(TAG, "Couldnt start no device id...");
            return;
        }
        // Scanning, the permission watcher, periodic handshake jobs and wakeups start only after a
        // device id exists. The ACTION_STARTED broadcast is sent last.
        realBeaconService.start();
        virtualBeaconService.start();
        permissionWatcher.start();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.getApplicationContext().startService(serviceIntent);
        }
        jobDispatcher.schedulePeriodicHandshakeJob();
        wakeupManager.schedule();
        Intent intent = new Intent(AlderixSdk.ACTION_STARTED);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The steps run in order: scanners and the service stop, data is cleared, ACTION_STOPPED is
     * broadcast, and then jobs and wakeups are cancelled.
     */
    private void stopSdk() {
        Log.d(TAG, "Stoping AldeRix SDK...");
        realBeaconService.stop();
        virtualBeaconService.stop();
        permissionWatcher.stop();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.getApplicationContext().stopService(serviceIntent);
        }
        dataCleaner.clearData();
        Intent intent = new Intent(AlderixSdk.ACTION_STOPPED);
        broadcastManager.sendBroadcast(intent);
        jobDispatcher.cancelAllJobs();
        wakeupManager.cancel();
    }

    @Override
    public void onDataConnectionAvailable() {
        // This retries a start that was flagged as started but never obtained a device id, for
        // example after a failed registration.
        if (context.isSDKStarted() && context.getDeviceId() == null) {
            startSdk();
        }
    }

    @Override
    public void onDataConnectionLost() {

    }


    /**
     * Package-private; AlderixSdk.getComponents reaches the components through it.
     */
    SdkComponent getComponents() {
        return components;
    }
}
