/*
 * Builds the whole SDK object graph once, in the constructor, and returns the same instances from
 * every getter. Construction follows dependency order, so each object is created after everything
 * it takes. The event receivers are created before the first registerListener call, which attaches
 * any object that implements a listener interface to the matching receivers. Most objects share
 * one background Handler on a dedicated HandlerThread, and the four public managers also get a
 * main-looper Handler. JobService classes created by the system pull in their dispatchers or
 * ApiExecutor through configureJob.
 */
package io.alderix.sdk.components.impl;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;
import com.google.gson.Gson;

import io.alderix.sdk.android.wakeup.WakeupManager;
import io.alderix.sdk.api.ApiExecutor;
import io.alderix.sdk.api.ApiRequestFactory;
import io.alderix.sdk.api.job.ActiveBeaconsNetworkJob;
import io.alderix.sdk.api.job.HandshakeNetworkJob;
import io.alderix.sdk.components.SdkComponent;
import io.alderix.sdk.core.detection.ble.BeaconScanner;
import io.alderix.sdk.core.detection.ble.alarm.AlarmScheduler;
import io.alderix.sdk.core.detection.ble.alarm.ScanResultDispatcher;
import io.alderix.sdk.core.detection.ble.core.ScannerFactory;
import io.alderix.sdk.core.detection.ble.tracker.BeaconTracker;
import io.alderix.sdk.core.detection.BeaconDetector;
import io.alderix.sdk.core.detection.TagsBroadcaster;
import io.alderix.sdk.core.detection.virtual.VirtualDetector;
import io.alderix.sdk.core.detection.virtual.geofence.GeofenceDispatcher;
import io.alderix.sdk.core.detection.virtual.geofence.GeofenceMonitor;
import io.alderix.sdk.core.detection.virtual.job.LocationJob;
import io.alderix.sdk.core.detection.virtual.location.LastLocationHolder;
import io.alderix.sdk.core.detection.virtual.location.LocationDispatcher;
import io.alderix.sdk.core.detection.virtual.location.LocationMonitor;
import io.alderix.sdk.core.detection.virtual.location.MockLocationGuard;
import io.alderix.sdk.core.service.BeaconService;
import io.alderix.sdk.core.service.RealBeaconService;
import io.alderix.sdk.core.service.VirtualBeaconService;
import io.alderix.sdk.events.listener.BluetoothListener;
import io.alderix.sdk.events.listener.DataConnectionListener;
import io.alderix.sdk.events.listener.LifecycleListener;
import io.alderix.sdk.events.listener.PermissionListener;
import io.alderix.sdk.events.receiver.BluetoothStateReceiver;
import io.alderix.sdk.events.receiver.DataConnectionReceiver;
import io.alderix.sdk.events.receiver.LocationReceiver;
import io.alderix.sdk.events.receiver.PermissionsReceiver;
import io.alderix.sdk.android.jobs.JobDispatcher;
import io.alderix.sdk.main.impl.BeaconsManagerImpl;
import io.alderix.sdk.main.impl.DataManagerImpl;
import io.alderix.sdk.main.impl.MetadataManagerImpl;
import io.alderix.sdk.main.impl.TagsManagerImpl;
import io.alderix.sdk.main.MetadataManager;
import io.alderix.sdk.main.TagsManager;
import io.alderix.sdk.main.manager.DetectedBeaconsManager;
import io.alderix.sdk.main.manager.AldeRixDataManager;
import io.alderix.sdk.model.impl.AldeRixContext;
import io.alderix.sdk.permissions.PermissionManager;
import io.alderix.sdk.permissions.PermissionWatcher;
import io.alderix.sdk.storage.StorageProvider;
import io.alderix.sdk.storage.impl.HandlerStorageProvider;
import io.alderix.sdk.store.BeaconSetValue;
import io.alderix.sdk.store.HandshakeValue;
import io.alderix.sdk.store.MonitoringRegionValue;
import io.alderix.sdk.store.AlderixBeaconActiveValue;
import io.alderix.sdk.store.TagsChangeSetValue;
import io.alderix.sdk.sync.BeaconSource;
import io.alderix.sdk.sync.CallbackDispatcher;
import io.alderix.sdk.sync.DataCleaner;
import io.alderix.sdk.sync.DeviceManager;
import io.alderix.sdk.sync.RegionMonitor;
import io.alderix.sdk.util.Utils;

public class DefaultSdkComponent implements SdkComponent {

    /**
     * Name of the private SharedPreferences file opened in the constructor.
     */
    private static final String SETTINGS_NAME = "proxseesdk_settings";

    // Utils
    private final Gson gson;
    /**
     * Background handler from createHandler. It is passed to the receivers, monitors, detectors
     * and managers, so work they post to it runs on that background thread rather than the main
     * thread.
     */
    private final Handler handler;
    private final LocalBroadcastManager broadcastManager;

    /**
     * Each receiver sends its events to the listeners added through registerListener. No getter
     * exposes the receivers.
     */
    private final DataConnectionReceiver dataConnectionReceiver;
    private final BluetoothStateReceiver stateReceiver;
    private final LocationReceiver locationReceiver;
    private final PermissionsReceiver permissionsReceiver;
    private final JobDispatcher jobManager;

    /**
     * These value stores all wrap the single storage provider below.
     */
    private final AlderixBeaconActiveValue activeBeaconsValue;
    private final MonitoringRegionValue monitoringRegionValue;
    private final BeaconSetValue dataStore;
    private final HandshakeValue handshakeValue;
    /**
     * HandlerStorageProvider built from the application context; every value store reads and
     * writes through it.
     */
    private final StorageProvider storage;

    // Android services
    private final FusedLocationProviderClient fusedLocationClient;
    private final SettingsClient settingsClient;
    private final GeofencingClient geofencingClient;
    private final WakeupManager wakeupManager;

    // Providers
    private final PermissionManager permissionManager;
    private final PermissionWatcher permissionWatcher;
    private final AldeRixContext aldeRixContext;
    /**
     * Request factory shared by CallbackDispatcher, BeaconSource and DeviceManager.
     */
    private final ApiRequestFactory apiRequestFactory;
    private final BeaconScanner beaconScanner;
    private final BeaconTracker beaconTracker;

    // Alderix services
    private final SharedPreferences settings;
    private final CallbackDispatcher callbackDispatcher;
    private final TagsBroadcaster tagsBroadcaster;
    private final BeaconSource beaconSource;
    private final BeaconDetector beaconDetector;
    private final RegionMonitor regionMonitor;
    private final DataCleaner dataCleaner;

    // Job services
    private final ApiExecutor apiExecutor;
    private final GeofenceDispatcher geofenceDispatcher;
    private final LocationDispatcher locationDispatcher;
    /**
     * Built from the job dispatcher and the scan-result dispatcher, and exposed through
     * getBleScanJobs.
     */
    private final AlarmScheduler bleScanJobs;

    // Detect locations
    private final LocationMonitor locationMonitor;
    private final MockLocationGuard mockLocationGuard;
    private final GeofenceMonitor geofenceManager;
    private final VirtualDetector virtualDetector;
    private final LastLocationHolder locationCache;

    // Beacon manager
    private final BeaconService virtualBeaconService;
    private final BeaconService realBeaconService;

    // SdkConfig manager
    private final AldeRixDataManager dataManager;
    private final DeviceManager deviceManager;

    private final DetectedBeaconsManager beaconsManager;
    private final TagsManager tagsManager;
    private final MetadataManager metadataManager;

    public DefaultSdkComponent(Context applicationContext, String apiKey) {
        // Main-thread handler, kept local and passed only to the four public managers along with
        // the background handler.
        Handler sdkDispatchHandler = new Handler(Looper.getMainLooper());

        // Must exist before AldeRixContext, which takes it together with the default shared
        // preferences.
        settings = applicationContext.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        aldeRixContext = new AldeRixContext(applicationContext,
                apiKey, settings, PreferenceManager.getDefaultSharedPreferences(applicationContext));
        // Must be created before the receivers and every other object below that takes it.
        handler = createHandler();
        gson = Utils.getGson();
        broadcastManager = LocalBroadcastManager.getInstance(applicationContext);

        // receivers
        dataConnectionReceiver = new DataConnectionReceiver(applicationContext, handler);
        // registerListener calls addListener on these four receivers, so all of them must be
        // assigned before its first use below.
        stateReceiver = new BluetoothStateReceiver(applicationContext, handler);
        locationReceiver = new LocationReceiver(applicationContext, handler);
        permissionsReceiver = new PermissionsReceiver(broadcastManager, handler);

        // Needs aldeRixContext and gson, so it follows both.
        apiRequestFactory = new ApiRequestFactory(aldeRixContext, gson);
        // One PermissionManager is shared by the watcher, the scanner factory and the location,
        // mock-location and geofence components.
        permissionManager = new PermissionManager();
        registerListener(permissionManager);
        permissionWatcher = new PermissionWatcher(applicationContext, permissionManager, handler, broadcastManager);
        registerListener(permissionWatcher);

        // One storage provider backs all five value stores. Each store is passed to
        // registerListener, which attaches it to any receiver whose interface it implements.
        storage = new HandlerStorageProvider(applicationContext);
        registerListener(storage);
        monitoringRegionValue = new MonitoringRegionValue(storage);
        registerListener(monitoringRegionValue);
        // This BeaconSetValue is shared by the detector, the cleaner, the real beacon service and
        // the public beacons manager.
        dataStore = new BeaconSetValue(storage);
        registerListener(dataStore);
        handshakeValue = new HandshakeValue(storage);
        registerListener(handshakeValue);
        activeBeaconsValue = new AlderixBeaconActiveValue(storage);
        registerListener(activeBeaconsValue);
        // Kept as a local variable, so it reaches other objects only through TagsBroadcaster,
        // DataCleaner and TagsManagerImpl.
        TagsChangeSetValue tagsChangeSet = new TagsChangeSetValue(storage);
        registerListener(tagsChangeSet);

        geofencingClient = LocationServices.getGeofencingClient(applicationContext);
        settingsClient = LocationServices.getSettingsClient(applicationContext);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(applicationContext);
        // The AlarmManager is used only to build WakeupManager.
        AlarmManager alarmManager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
        wakeupManager = new WakeupManager(applicationContext, alarmManager);
        registerListener(wakeupManager);

        // loctaion
        locationCache = new LastLocationHolder();
        registerListener(locationCache);

        // The factory chooses the scanner and is then discarded. Only the scanner is kept, and it
        // is shared with the tracker and the scan-result dispatcher.
        beaconScanner = new ScannerFactory(applicationContext, permissionManager).getScanner();
        registerListener(beaconScanner);
        // The tracker is built on the same scanner, so it depends on the factory's choice.
        beaconTracker = new BeaconTracker(handler, beaconScanner);
        registerListener(beaconTracker);

        // callbackDispatcher must exist before tagsBroadcaster and apiExecutor, which both take
        // it.
        callbackDispatcher = new CallbackDispatcher(handshakeValue, aldeRixContext, apiRequestFactory);
        registerListener(callbackDispatcher);
        tagsBroadcaster = new TagsBroadcaster(callbackDispatcher, broadcastManager, gson, tagsChangeSet);
        registerListener(tagsBroadcaster);
        locationMonitor = new LocationMonitor(permissionManager, fusedLocationClient, settingsClient, applicationContext, handler);
        registerListener(locationMonitor);
        // beaconSource is shared by ApiExecutor, BeaconDetector, DataCleaner, RegionMonitor and
        // the public beacons manager.
        beaconSource = new BeaconSource(aldeRixContext, activeBeaconsValue, handler, apiRequestFactory);
        registerListener(beaconSource);
        mockLocationGuard = new MockLocationGuard(applicationContext, fusedLocationClient, permissionManager, handler);
        registerListener(mockLocationGuard);
        geofenceManager = new GeofenceMonitor(permissionManager, geofencingClient, applicationContext, handler);
        registerListener(geofenceManager);
        // Combines the location monitor, mock-location guard, geofence monitor and location cache,
        // so all four must be built first.
        virtualDetector = new VirtualDetector(locationMonitor, mockLocationGuard, geofenceManager, locationCache, handler);
        registerListener(virtualDetector);

        // apiExecutor and the two dispatchers are not passed to registerListener, so they get no
        // receiver callbacks registered here.
        apiExecutor = new ApiExecutor(beaconSource, callbackDispatcher, handler, aldeRixContext);
        // These two dispatchers are handed to JobDispatcher and, through configureJob, to
        // LocationJob.
        geofenceDispatcher = new GeofenceDispatcher(geofenceManager, handler);
        locationDispatcher = new LocationDispatcher(locationMonitor, handler);
        // Must be built before beaconDetector and bleScanJobs, which both take it.
        jobManager = new JobDispatcher(applicationContext, geofenceDispatcher, locationDispatcher, apiExecutor, gson);

        // One BeaconDetector is shared by the real and virtual beacon services.
        beaconDetector = new BeaconDetector(beaconSource, dataStore, tagsBroadcaster, jobManager);
        registerListener(beaconDetector);


        // DataCleaner takes the handshake, region, beacon-source, beacon-set and tags stores, so
        // it comes after all of them.
        dataCleaner = new DataCleaner(handshakeValue, monitoringRegionValue, beaconSource, dataStore, tagsChangeSet);
        registerListener(dataCleaner);

        // regionMonitor is shared by realBeaconService and the public beaconsManager.
        regionMonitor = new RegionMonitor(monitoringRegionValue, beaconSource);
        // The real service combines the detector, tracker, region monitor and beacon-set store.
        realBeaconService = new RealBeaconService(beaconDetector, beaconTracker, regionMonitor, dataStore);
        registerListener(realBeaconService);
        // Both services are registered, so each one receives the events of the receivers its
        // interfaces match.
        virtualBeaconService = new VirtualBeaconService(virtualDetector, beaconDetector);
        registerListener(virtualBeaconService);

        // Not passed to registerListener, so it gets no receiver callbacks registered here.
        ScanResultDispatcher resultDispatcher = new ScanResultDispatcher(handler, beaconScanner);

        // Needs jobManager and the scan-result dispatcher, both built above.
        bleScanJobs = new AlarmScheduler(jobManager, applicationContext, resultDispatcher);

        //  Public Data holders
        deviceManager = new DeviceManager(aldeRixContext, apiRequestFactory, broadcastManager);
        // The data and metadata managers share the deviceManager built just above, which
        // getDeviceManager also exposes.
        dataManager = new DataManagerImpl(deviceManager, handshakeValue, handler, sdkDispatchHandler);
        tagsManager = new TagsManagerImpl(broadcastManager, tagsChangeSet, handler, sdkDispatchHandler);
        metadataManager = new MetadataManagerImpl(deviceManager, handler, aldeRixContext, sdkDispatchHandler);

        //  Public managers
        beaconsManager = new BeaconsManagerImpl(dataStore, beaconSource, regionMonitor, handler, sdkDispatchHandler);
    }

    // Registers the object with every receiver whose listener interface it implements.
    @Override
    public <T> T registerListener(T listener) {
        // Each check is independent, so an object that implements several interfaces joins several
        // receivers, and one that implements none is returned without being registered. For
        // example, an object that implements BluetoothListener and PermissionListener is added to
        // stateReceiver and permissionsReceiver only.
        if (listener instanceof BluetoothListener) {
            stateReceiver.addListener((BluetoothListener) listener);
        }
        if (listener instanceof DataConnectionListener) {
            dataConnectionReceiver.addListener((DataConnectionListener) listener);
        }
        // LifecycleListener objects go to the LocationReceiver.
        if (listener instanceof LifecycleListener) {
            locationReceiver.addListener((LifecycleListener) listener);
        }
        if (listener instanceof PermissionListener) {
            permissionsReceiver.addListener((PermissionListener) listener);
        }
        // Returning the argument with its own type lets a caller register and assign in one
        // expression.
        return listener;
    }

    @Override
    public void configureJob(LocationJob job) {
        // LocationJob gets both dispatchers built in the constructor.
        job.setGeofenceDispatcher(geofenceDispatcher);
        job.setLocationDispatcher(locationDispatcher);
    }

    @Override
    public void configureJob(HandshakeNetworkJob job) {
        // Both network jobs receive the same ApiExecutor instance.
        job.setApiHandler(apiExecutor);
    }


    @Override
    public void configureJob(ActiveBeaconsNetworkJob job) {
        // This is the same instance as the one given to the handshake job.
        job.setApiHandler(apiExecutor);
    }

    @Override
    public DeviceManager getDeviceManager() {
        // Every getter returns the instance built once in the constructor, so all callers share
        // its state.
        return deviceManager;
    }

    @Override
    public TagsManager getTagsManager() {
        return tagsManager;
    }

    @Override
    public DetectedBeaconsManager getBeaconsManager() {
        return beaconsManager;
    }

    @Override
    public MetadataManager getMetadataManager() {
        return metadataManager;
    }

    @Override
    public AldeRixDataManager getDataManager() {
        return dataManager;
    }

    @Override
    public AldeRixContext getAldeRixContext() {
        return aldeRixContext;
    }

    @Override
    public JobDispatcher getJobManager() {
        return jobManager;
    }

    @Override
    public AlarmScheduler getBleScanJobs() {
        return bleScanJobs;
    }

    @Override
    public BeaconService getRealBeaconService() {
        return realBeaconService;
    }

    @Override
    public BeaconService getVirtualBeaconService() {
        return virtualBeaconService;
    }

    /**
     * This is the background handler, not the main-thread handler given to the public managers.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public PermissionWatcher getPermissionWatcher() {
        return permissionWatcher;
    }

    @Override
    public LocalBroadcastManager getBroadcastManager() {
        return broadcastManager;
    }

    @Override
    public WakeupManager getWakeupManager() {
        return wakeupManager;
    }

    @Override
    public DataCleaner getDataCleaner() {
        return dataCleaner;
    }

    /**
     * Starts a new HandlerThread and wraps its looper. getLooper blocks until the thread has
     * prepared that looper, so the returned handler can be used at once. The thread is not stored
     * and can be reached only through the handler's looper.
     */
    private static Handler createHandler() {
        // The thread name shows up in thread dumps and debugging tools.
        HandlerThread handlerThread = new HandlerThread("io.alderix.sdk.handlerthread");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        return new Handler(looper);
    }
}
