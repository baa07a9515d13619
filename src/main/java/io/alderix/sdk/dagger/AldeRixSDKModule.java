/*
 * Builds the SDK object graph for the component. The constructor creates five broadcast receivers
 * bound to the application context and the SDK handler, and decorate registers an object with each
 * receiver whose listener interface it implements. Most providers follow one pattern: construct
 * the object, member-inject it through the stored component, then decorate it. Several bindings
 * are aliases that return an existing singleton under another interface, so BeaconNearbyMonitor,
 * AldeRixBeaconConsumer and AldeRixBeaconMonitor each serve more than one type. The module must
 * get its component through setAldeRixSDKComponent before any injecting provider runs.
 */
package io.alderix.sdk.dagger;

import android.content.Context;
import android.os.Handler;

import dagger.Module;
import dagger.Provides;

import io.alderix.sdk.DeviceStateMonitor;
import io.alderix.sdk.AldeRixBeaconConsumer;
import io.alderix.sdk.AldeRixBeaconHandler;
import io.alderix.sdk.AldeRixBeaconMonitor;
import io.alderix.sdk.AldeRixContext;
import io.alderix.sdk.AldeRixOfflineHandler;
import io.alderix.sdk.AldeRixPermissionManager;
import io.alderix.sdk.beaconsnearby.BeaconNearbyMonitor;
import io.alderix.sdk.beaconsnearby.BeaconNearbyNotifier;
import io.alderix.sdk.beaconsnearby.HasSubscribedRegion;
import io.alderix.sdk.broadcast.AldeRixBroadcaster;
import io.alderix.sdk.broadcastreceiver.BluetoothBroadcastReceiver;
import io.alderix.sdk.broadcastreceiver.ConnectionBroadcastReceiver;
import io.alderix.sdk.broadcastreceiver.LocationBroadcastReceiver;
import io.alderix.sdk.broadcastreceiver.PermissionsBroadcastReciever;
import io.alderix.sdk.broadcastreceiver.SDKStateBroadcastReceiver;
import io.alderix.sdk.cache.InternalCache;
import io.alderix.sdk.entity.HandshakeRepository;
import io.alderix.sdk.entity.MonitoringRegionRepository;
import io.alderix.sdk.entity.AldeRixBeaconRepository;
import io.alderix.sdk.entity.Session;
import io.alderix.sdk.listener.BluetoothStateListener;
import io.alderix.sdk.listener.ConnectionStateListener;
import io.alderix.sdk.listener.LocationStateListener;
import io.alderix.sdk.listener.PermissionsStateListener;
import io.alderix.sdk.listener.SDKEventListener;
import io.alderix.sdk.permissions.PermissionsMonitor;
import io.alderix.sdk.service.AldeRixRealBeaconService;
import io.alderix.sdk.service.AldeRixService;
import io.alderix.sdk.service.AldeRixVirtualBeaconService;
import io.alderix.sdk.virtual.LocationMonitor;
import io.alderix.sdk.virtual.LocationMonitorListener;

import javax.inject.Named;
import javax.inject.Singleton;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;

@Module
public class AldeRixSDKModule {

    /**
     * Source of the application context, the scan periods, the beacon layout and the monitor's
     * constructor argument.
     */
    private final AldeRixContext aldeRixContext;

    /**
     * The five receivers are created once per module and shared by every decorate call, so all
     * listeners of one kind end up on the same receiver.
     */
    private final SDKStateBroadcastReceiver sdkStateBroadcastReceiver;
    private final ConnectionBroadcastReceiver connectionBroadcastReceiver;
    private final BluetoothBroadcastReceiver bluetoothBroadcastReceiver;
    private final LocationBroadcastReceiver locationBroadcastReceiver;
    private final PermissionsBroadcastReciever permissionsBroadcastReciever;

    /**
     * One handler is passed to all five receivers, exposed as the Handler binding and given to
     * LocationMonitor.
     */
    private final Handler alderixSDKHandler;

    /**
     * Stays null until setAldeRixSDKComponent is called. Every provider that calls inject throws
     * NullPointerException if it is still null.
     */
    private AldeRixSDKComponent aldeRixSDKComponent;

    /**
     * The receivers are built eagerly here, before any provider runs, so decorate can use them
     * from the first provider call. A null context fails at getApplicationContext with
     * NullPointerException.
     */
    public AldeRixSDKModule(AldeRixContext context, Handler aldeRixSDKThreadHandler) {
        this.aldeRixContext = context;
        this.alderixSDKHandler = aldeRixSDKThreadHandler;
        sdkStateBroadcastReceiver = new SDKStateBroadcastReceiver(context.getApplicationContext(), alderixSDKHandler);
        connectionBroadcastReceiver =  new ConnectionBroadcastReceiver(context.getApplicationContext(), alderixSDKHandler);
        bluetoothBroadcastReceiver = new BluetoothBroadcastReceiver(context.getApplicationContext(), alderixSDKHandler);
        locationBroadcastReceiver = new LocationBroadcastReceiver(context.getApplicationContext(), alderixSDKHandler);
        this.permissionsBroadcastReciever = new PermissionsBroadcastReciever(context.getApplicationContext(), alderixSDKHandler);
    }

    /**
     * The checks are independent, not else-if, so an object that implements several listener
     * interfaces joins every matching receiver. For example, one implementing
     * BluetoothStateListener and SDKEventListener is added to two receivers, while one
     * implementing none passes through untouched. The same object is returned so providers can
     * decorate in their return statement.
     */
    public <T> T decorate(T t) {
        if (t instanceof BluetoothStateListener) {
            bluetoothBroadcastReceiver.addListener((BluetoothStateListener) t);
        }

        if (t instanceof ConnectionStateListener) {
            connectionBroadcastReceiver.addListener((ConnectionStateListener) t);
        }

        if (t instanceof SDKEventListener) {
            sdkStateBroadcastReceiver.addListener((SDKEventListener) t);
        }

        if (t instanceof LocationStateListener) {
            locationBroadcastReceiver.addListener((LocationStateListener) t);
        }

        if (t instanceof PermissionsStateListener) {
            permissionsBroadcastReciever.addListener((PermissionsStateListener) t);
        }
        return t;
    }


    /**
     * Returns the same object given to the constructor on every call.
     */
    @Provides
    @Singleton
    AldeRixContext provideAldeRixContext() {
        return aldeRixContext;
    }

    /**
     * Hands out the application context, not the AldeRixContext itself, so singletons that take a
     * Context hold the application-wide one.
     */
    @Provides
    @Singleton
    Context provideContext() {
        return aldeRixContext.getApplicationContext();
    }

    /**
     * The broadcaster receives the application context from the Context binding above.
     */
    @Provides
    @Singleton
    AldeRixBroadcaster providerAldeRixBroadcaster(Context context) {
        return new AldeRixBroadcaster(context);
    }


    /**
     * AltBeacon keeps one BeaconManager per application, so the settings below change that shared
     * instance. Foreground and background get the same scan and pause lengths.
     */
    @Provides
    @Singleton
    BeaconManager providerBeaconManager( Context context) {
        BeaconManager instance = BeaconManager.getInstanceForApplication(context);
        // Bluetooth scan settings
        instance.setForegroundScanPeriod(aldeRixContext.getBluetoothScanPeriod());
        instance.setForegroundBetweenScanPeriod(aldeRixContext.getBluetoothScanBetweenPeriod());
        instance.setBackgroundScanPeriod(aldeRixContext.getBluetoothScanPeriod());
        instance.setBackgroundBetweenScanPeriod(aldeRixContext.getBluetoothScanBetweenPeriod());
        //Add the beacon layout setting on android
        instance.getBeaconParsers().add(new BeaconParser()
                .setBeaconLayout(aldeRixContext.getBeaconLayout()));
        // Each run appends another parser to the shared manager's list; the @Singleton scope keeps
        // that to one append per component.
        return instance;
    }

    /**
     * Session is obtained from its own static getInstance, not built and injected here.
     */
    @Provides
    @Singleton
    Session providerSession( Context context) {
        return Session.getInstance(context);
    }

    /**
     * Order matters: inject runs before decorate, so the repository's injected fields are filled
     * before it is added to any receiver's listener list.
     */
    @Provides
    @Singleton
    MonitoringRegionRepository providerMonitoringRegionRepository() {
        MonitoringRegionRepository instance = new MonitoringRegionRepository();
        aldeRixSDKComponent.inject(instance);
        return decorate(instance);
    }

    @Provides
    @Singleton
    BeaconNearbyMonitor providerBeaconNearbyMonitor() {
        BeaconNearbyMonitor instance = new BeaconNearbyMonitor();
        aldeRixSDKComponent.inject(instance);
        return decorate(instance);
    }


    @Provides
    @Singleton
    HandshakeRepository providerHandshakeRepository() {
        HandshakeRepository instance = new HandshakeRepository();
        aldeRixSDKComponent.inject(instance);
        return decorate(instance);
    }

    @Provides
    @Singleton
    AldeRixOfflineHandler providerAldeRixOfflineHandler() {
        AldeRixOfflineHandler instance = new AldeRixOfflineHandler();
        aldeRixSDKComponent.inject(instance);
        return decorate(instance);
    }



    @Provides
    @Singleton
    AldeRixBeaconRepository providerAldeRixBeaconRepository() {
        AldeRixBeaconRepository instance = new AldeRixBeaconRepository();
        aldeRixSDKComponent.inject(instance);
        return decorate(instance);
    }

    @Provides
    @Singleton
    AldeRixBeaconHandler providerAldeRixBeaconHandler() {
        AldeRixBeaconHandler instance = new AldeRixBeaconHandler();
        aldeRixSDKComponent.inject(instance);
        return decorate(instance);
    }

    /**
     * No new object is made: HasSubscribedRegion is the BeaconNearbyMonitor singleton, already
     * injected and decorated by its own provider.
     */
    @Provides
    @Singleton
    HasSubscribedRegion providesHasSubscribedRegion(BeaconNearbyMonitor beaconNearbyMonitor) {
        return beaconNearbyMonitor;
    }

    @Provides
    @Singleton
    AldeRixBeaconConsumer providerAldeRixBeaconConsumer() {
        AldeRixBeaconConsumer instance = new AldeRixBeaconConsumer();
        aldeRixSDKComponent.inject(instance);
        return decorate(instance);
    }


    /**
     * The notifier is the AldeRixBeaconMonitor singleton, not a separate object.
     */
    @Provides
    @Singleton
    BeaconNearbyNotifier providerBeaconNearbyNotifier(AldeRixBeaconMonitor beaconMonitor) { return beaconMonitor; }

    /**
     * BeaconConsumer resolves to the AldeRixBeaconConsumer singleton.
     */
    @Provides
    @Singleton
    BeaconConsumer providerBeaconConsumer(AldeRixBeaconConsumer notifier) {
        return notifier;
    }


    @Provides
    @Singleton
    AldeRixBeaconMonitor providerAldeRixBeaconMonitor() {
        // The only hand-built instance here whose constructor takes AldeRixContext; it is still
        // member-injected and decorated like the rest.
        AldeRixBeaconMonitor instance = new AldeRixBeaconMonitor(aldeRixContext);
        aldeRixSDKComponent.inject(instance);
        return decorate(instance);
    }

    /**
     * LocationMonitorListener is the same AldeRixBeaconMonitor singleton.
     */
    @Provides
    @Singleton
    LocationMonitorListener providerLationMonitorListener(AldeRixBeaconMonitor monitor) {
        return monitor;
    }

    /**
     * The "Real" and "Virtual" qualifiers keep two AldeRixService bindings apart. An injection
     * point must name one of them, since this module has no plain AldeRixService binding.
     */
    @Provides
    @Singleton
    @Named("Real")
    AldeRixService providerAldeRixRealBeaconService() {
        // The local variable keeps the concrete type so that the inject overload for
        // AldeRixRealBeaconService is chosen. Only after that is it returned as AldeRixService.
        AldeRixRealBeaconService instance = new AldeRixRealBeaconService();
        aldeRixSDKComponent.inject(instance);
        return decorate(instance);
    }

    @Provides
    @Singleton
    @Named("Virtual")
    AldeRixService providerAldeRixVirtualBeaconService() {
        // Same pattern as the Real binding, using the AldeRixVirtualBeaconService inject overload.
        AldeRixVirtualBeaconService instance = new AldeRixVirtualBeaconService();
        aldeRixSDKComponent.inject(instance);
        return decorate(instance);
    }



    @Provides
    @Singleton
    InternalCache providerInternalCache() {
        InternalCache instance = new InternalCache();
        aldeRixSDKComponent.inject(instance);
        return decorate(instance);
    }

    @Provides
    @Singleton
    DeviceStateMonitor providerDeviceStateMonitor() {
        DeviceStateMonitor instance = new DeviceStateMonitor();
        aldeRixSDKComponent.inject(instance);
        return decorate(instance);
    }

    /**
     * The constructor's handler, the same one the five receivers were given.
     */
    @Provides
    @Singleton
    Handler providerAldeRixSDKHandler() {
        return alderixSDKHandler;
    }

    /**
     * Created with new only: no member injection and no decorate, so it is not registered with any
     * receiver.
     */
    @Provides
    @Singleton
    AldeRixPermissionManager providerAldeRixPermissionManager() {
        return new AldeRixPermissionManager();
    }

    /**
     * Built from other bindings through its constructor; like the permission manager, it is
     * neither member-injected nor decorated.
     */
    @Provides
    @Singleton
    PermissionsMonitor providesPermissionsBroadcaster(Context context, AldeRixPermissionManager aldeRixPermissionManager,
                                                      Handler handler) {
        return new PermissionsMonitor(context, aldeRixPermissionManager, handler);
    }

    /**
     * Not member-injected through the component. It gets the handler field directly, which is the
     * same object providerAldeRixSDKHandler returns.
     */
    @Provides
    @Singleton
    LocationMonitor providesLocation(AldeRixPermissionManager permissionManager, Context context) {
        return decorate(new LocationMonitor(permissionManager, context, alderixSDKHandler));
    }

    /**
     * The component is built from this module, so it cannot be a constructor argument. Call this
     * with that component right after building it and before requesting any object whose provider
     * calls inject.
     */
    public void setAldeRixSDKComponent(AldeRixSDKComponent component) {
        this.aldeRixSDKComponent = component;
    }
}
