/*
 * Assembles the SDK's object graph from one AldeRixSDKModule. initialize wraps each module factory
 * in a DoubleCheck provider, which creates its object on the first get() and returns that same
 * object afterwards. It then builds MembersInjectors that fill the fields of objects constructed
 * elsewhere from those providers. Callers obtain the component through
 * builder().aldeRixSDKModule(module).build(), then call inject(...) on their own instances or use
 * the four accessors. Because injectors and accessors read the same provider fields, every
 * receiver of a given type gets one shared instance per component.
 */
package io.alderix.sdk.dagger;

import android.content.Context;
import android.os.Handler;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import io.alderix.sdk.DeviceStateMonitor;
import io.alderix.sdk.DeviceStateMonitor_MembersInjector;
import io.alderix.sdk.AldeRixBeaconConsumer;
import io.alderix.sdk.AldeRixBeaconConsumer_MembersInjector;
import io.alderix.sdk.AldeRixBeaconHandler;
import io.alderix.sdk.AldeRixBeaconHandler_MembersInjector;
import io.alderix.sdk.AldeRixBeaconMonitor;
import io.alderix.sdk.AldeRixBeaconMonitor_MembersInjector;
import io.alderix.sdk.AldeRixContext;
import io.alderix.sdk.AldeRixOfflineHandler;
import io.alderix.sdk.AldeRixOfflineHandler_MembersInjector;
import io.alderix.sdk.AldeRixPermissionManager;
import io.alderix.sdk.AldeRixSDKManager;
import io.alderix.sdk.AldeRixSDKManager_MembersInjector;
import io.alderix.sdk.beaconsnearby.BeaconNearbyMonitor;
import io.alderix.sdk.beaconsnearby.BeaconNearbyMonitor_MembersInjector;
import io.alderix.sdk.beaconsnearby.BeaconNearbyNotifier;
import io.alderix.sdk.beaconsnearby.HasSubscribedRegion;
import io.alderix.sdk.broadcast.AldeRixBroadcaster;
import io.alderix.sdk.cache.InternalCache;
import io.alderix.sdk.cache.InternalCache_MembersInjector;
import io.alderix.sdk.entity.HandshakeRepository;
import io.alderix.sdk.entity.HandshakeRepository_MembersInjector;
import io.alderix.sdk.entity.MonitoringRegionRepository;
import io.alderix.sdk.entity.MonitoringRegionRepository_MembersInjector;
import io.alderix.sdk.entity.AldeRixBeaconRepository;
import io.alderix.sdk.entity.AldeRixBeaconRepository_MembersInjector;
import io.alderix.sdk.entity.Session;
import io.alderix.sdk.permissions.PermissionsMonitor;
import io.alderix.sdk.service.AldeRixRealBeaconService;
import io.alderix.sdk.service.AldeRixRealBeaconService_MembersInjector;
import io.alderix.sdk.service.AldeRixService;
import io.alderix.sdk.service.AldeRixVirtualBeaconService;
import io.alderix.sdk.service.AldeRixVirtualBeaconService_MembersInjector;
import io.alderix.sdk.virtual.LocationMonitor;
import io.alderix.sdk.virtual.LocationMonitorListener;

import javax.inject.Provider;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;

/**
 * Wires every SDK dependency from a single AldeRixSDKModule. Each provider is built once in
 * initialize and reused for the component's whole lifetime.
 */
public final class DaggerAldeRixSDKComponent implements AldeRixSDKComponent {
  /**
   * The real and virtual services share the type AldeRixService, so they are told apart only by
   * the factory behind each field; AldeRixSDKManager receives both.
   */
  private Provider<AldeRixService> providerAldeRixRealBeaconServiceProvider;

  private Provider<AldeRixService> providerAldeRixVirtualBeaconServiceProvider;

  /**
   * The Context from the module feeds the BeaconManager, broadcaster, session, permissions monitor
   * and location monitor providers, as well as several injectors.
   */
  private Provider<Context> provideContextProvider;

  private Provider<AldeRixContext> provideAldeRixContextProvider;

  /**
   * One Handler instance is shared by the SDK manager, the beacon consumer, the nearby monitor and
   * the permissions monitor.
   */
  private Provider<Handler> providerAldeRixSDKHandlerProvider;

  private Provider<InternalCache> providerInternalCacheProvider;

  private Provider<DeviceStateMonitor> providerDeviceStateMonitorProvider;

  private Provider<AldeRixPermissionManager> providerAldeRixPermissionManagerProvider;

  private Provider<PermissionsMonitor> providesPermissionsBroadcasterProvider;

  /**
   * MembersInjector fields hold no objects of their own: each fills the fields of an instance
   * passed to the matching inject method, using the providers it was created with.
   */
  private MembersInjector<AldeRixSDKManager> aldeRixSDKManagerMembersInjector;

  private Provider<BeaconManager> providerBeaconManagerProvider;

  private Provider<MonitoringRegionRepository> providerMonitoringRegionRepositoryProvider;

  private Provider<BeaconNearbyMonitor> providerBeaconNearbyMonitorProvider;

  private Provider<HasSubscribedRegion> providesHasSubscribedRegionProvider;

  private MembersInjector<AldeRixBeaconConsumer> aldeRixBeaconConsumerMembersInjector;

  private Provider<AldeRixBeaconRepository> providerAldeRixBeaconRepositoryProvider;

  private Provider<AldeRixBeaconHandler> providerAldeRixBeaconHandlerProvider;

  private MembersInjector<AldeRixBeaconMonitor> aldeRixBeaconMonitorMembersInjector;

  private Provider<AldeRixOfflineHandler> providerAldeRixOfflineHandlerProvider;

  private Provider<AldeRixBroadcaster> providerAldeRixBroadcasterProvider;

  private MembersInjector<AldeRixBeaconHandler> aldeRixBeaconHandlerMembersInjector;

  private Provider<Session> providerSessionProvider;

  private MembersInjector<MonitoringRegionRepository> monitoringRegionRepositoryMembersInjector;

  private MembersInjector<AldeRixBeaconRepository> aldeRixBeaconRepositoryMembersInjector;

  private Provider<HandshakeRepository> providerHandshakeRepositoryProvider;

  private Provider<AldeRixBeaconMonitor> providerAldeRixBeaconMonitorProvider;

  private MembersInjector<InternalCache> internalCacheMembersInjector;

  private MembersInjector<HandshakeRepository> handshakeRepositoryMembersInjector;

  private MembersInjector<AldeRixOfflineHandler> aldeRixOfflineHandlerMembersInjector;

  private MembersInjector<DeviceStateMonitor> deviceStateMonitorMembersInjector;

  private MembersInjector<BeaconNearbyMonitor> beaconNearbyMonitorMembersInjector;

  private Provider<AldeRixBeaconConsumer> providerAldeRixBeaconConsumerProvider;

  private Provider<BeaconConsumer> providerBeaconConsumerProvider;

  private Provider<BeaconNearbyNotifier> providerBeaconNearbyNotifierProvider;

  private MembersInjector<AldeRixRealBeaconService> aldeRixRealBeaconServiceMembersInjector;

  private Provider<LocationMonitor> providesLocationProvider;

  private Provider<LocationMonitorListener> providerLationMonitorListenerProvider;

  private MembersInjector<AldeRixVirtualBeaconService> aldeRixVirtualBeaconServiceMembersInjector;

  /**
   * Private, so build() is the only caller and always passes a non-null builder; the assert runs
   * only when assertions are enabled.
   */
  private DaggerAldeRixSDKComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * Each call returns a fresh Builder; builders share no state.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here: a factory or injector captures each provider field as it stands when
   * create runs, so a provider must be assigned above every line that passes it on. Moving the
   * context provider below the permissions monitor, for example, would hand that factory null.
   */
  private void initialize(final Builder builder) {

    // No service object exists after this line; the module method first runs on get(), and later
    // calls to get() return the cached instance.
    this.providerAldeRixRealBeaconServiceProvider =
        DoubleCheck.provider(
            AldeRixSDKModule_ProviderAldeRixRealBeaconServiceFactory.create(
                builder.aldeRixSDKModule));

    this.providerAldeRixVirtualBeaconServiceProvider =
        DoubleCheck.provider(
            AldeRixSDKModule_ProviderAldeRixVirtualBeaconServiceFactory.create(
                builder.aldeRixSDKModule));

    this.provideContextProvider =
        DoubleCheck.provider(
            AldeRixSDKModule_ProvideContextFactory.create(
                builder.aldeRixSDKModule));

    this.provideAldeRixContextProvider =
        DoubleCheck.provider(
            AldeRixSDKModule_ProvideAldeRixContextFactory.create(
                builder.aldeRixSDKModule));

    this.providerAldeRixSDKHandlerProvider =
        DoubleCheck.provider(
            AldeRixSDKModule_ProviderAldeRixSDKHandlerFactory.create(
                builder.aldeRixSDKModule));

    this.providerInternalCacheProvider =
        DoubleCheck.provider(
            AldeRixSDKModule_ProviderInternalCacheFactory.create(
                builder.aldeRixSDKModule));

    this.providerDeviceStateMonitorProvider =
        DoubleCheck.provider(
            AldeRixSDKModule_ProviderDeviceStateMonitorFactory.create(
                builder.aldeRixSDKModule));

    this.providerAldeRixPermissionManagerProvider =
        DoubleCheck.provider(
            AldeRixSDKModule_ProviderAldeRixPermissionManagerFactory.create(
                builder.aldeRixSDKModule));

    // The permissions monitor depends on three providers assigned above it, so its factory
    // receives the same context, permission manager and handler instances as every other consumer.
    this.providesPermissionsBroadcasterProvider =
        DoubleCheck.provider(
            AldeRixSDKModule_ProvidesPermissionsBroadcasterFactory.create(
                builder.aldeRixSDKModule,
                provideContextProvider,
                providerAldeRixPermissionManagerProvider,
                providerAldeRixSDKHandlerProvider));

    // The injector stores providers rather than objects, so building it calls get() on none of
    // them and creates nothing yet.
    this.aldeRixSDKManagerMembersInjector =
        AldeRixSDKManager_MembersInjector.create(
            providerAldeRixRealBeaconServiceProvider,
            providerAldeRixVirtualBeaconServiceProvider,
            provideContextProvider,
            provideAldeRixContextProvider,
            providerAldeRixSDKHandlerProvider,
            providerInternalCacheProvider,
            providerDeviceStateMonitorProvider,
            providesPermissionsBroadcasterProvider);

    // The BeaconManager is built from the context and is shared by the beacon consumer and real
    // beacon service injectors.
    this.providerBeaconManagerProvider =
        DoubleCheck.provider(
            AldeRixSDKModule_ProviderBeaconManagerFactory.create(
                builder.aldeRixSDKModule, provideContextProvider));

    // The region repository factory takes no other provider; this class supplies its Session
    // solely through inject(MonitoringRegionRepository), which it never calls on its own.
    this.providerMonitoringRegionRepositoryProvider =
        DoubleCheck.provider(
            AldeRixSDKModule_ProviderMonitoringRegionRepositoryFactory.create(
                builder.aldeRixSDKModule));

    this.providerBeaconNearbyMonitorProvider =
        DoubleCheck.provider(
            AldeRixSDKModule_ProviderBeaconNearbyMonitorFactory.create(
                builder.aldeRixSDKModule));

    // HasSubscribedRegion is built from the same nearby monitor provider that the real beacon
    // service injector receives directly.
    this.providesHasSubscribedRegionProvider =
        DoubleCheck.provider(
            AldeRixSDKModule_ProvidesHasSubscribedRegionFactory.create(
                builder.aldeRixSDKModule, providerBeaconNearbyMonitorProvider));

    this.aldeRixBeaconConsumerMembersInjector =
        AldeRixBeaconConsumer_MembersInjector.create(
            providerBeaconManagerProvider,
            provideAldeRixContextProvider,
            provideContextProvider,
            providerMonitoringRegionRepositoryProvider,
            providerAldeRixSDKHandlerProvider,
            providesHasSubscribedRegionProvider);

    this.providerAldeRixBeaconRepositoryProvider =
        DoubleCheck.provider(
            AldeRixSDKModule_ProviderAldeRixBeaconRepositoryFactory.create(
                builder.aldeRixSDKModule));

    // The beacon repository and beacon handler singletons feed the beacon monitor injector,
    // together with the context.
    this.providerAldeRixBeaconHandlerProvider =
        DoubleCheck.provider(
            AldeRixSDKModule_ProviderAldeRixBeaconHandlerFactory.create(
                builder.aldeRixSDKModule));

    this.aldeRixBeaconMonitorMembersInjector =
        AldeRixBeaconMonitor_MembersInjector.create(
            providerAldeRixBeaconRepositoryProvider,
            providerAldeRixBeaconHandlerProvider,
            provideAldeRixContextProvider);

    // The offline handler singleton is injected into AldeRixBeaconHandler, while its own fields
    // come from the handshake repository and context through inject(AldeRixOfflineHandler).
    this.providerAldeRixOfflineHandlerProvider =
        DoubleCheck.provider(
            AldeRixSDKModule_ProviderAldeRixOfflineHandlerFactory.create(
                builder.aldeRixSDKModule));

    this.providerAldeRixBroadcasterProvider =
        DoubleCheck.provider(
            AldeRixSDKModule_ProviderAldeRixBroadcasterFactory.create(
                builder.aldeRixSDKModule, provideContextProvider));

    this.aldeRixBeaconHandlerMembersInjector =
        AldeRixBeaconHandler_MembersInjector.create(
            provideAldeRixContextProvider,
            providerAldeRixOfflineHandlerProvider,
            providerAldeRixBroadcasterProvider);

    // There is one Session per component, built from the context; the three repository injectors
    // below all take this provider, so every repository sees the same Session.
    this.providerSessionProvider =
        DoubleCheck.provider(
            AldeRixSDKModule_ProviderSessionFactory.create(
                builder.aldeRixSDKModule, provideContextProvider));

    this.monitoringRegionRepositoryMembersInjector =
        MonitoringRegionRepository_MembersInjector.create(providerSessionProvider);

    this.aldeRixBeaconRepositoryMembersInjector =
        AldeRixBeaconRepository_MembersInjector.create(providerSessionProvider);

    // Besides InternalCache and the accessor, the offline handler injector also takes this
    // provider, so it shares the same handshake repository.
    this.providerHandshakeRepositoryProvider =
        DoubleCheck.provider(
            AldeRixSDKModule_ProviderHandshakeRepositoryFactory.create(
                builder.aldeRixSDKModule));

    // The nearby notifier and the location monitor listener are also built from this beacon
    // monitor provider, so both are tied to the same monitor.
    this.providerAldeRixBeaconMonitorProvider =
        DoubleCheck.provider(
            AldeRixSDKModule_ProviderAldeRixBeaconMonitorFactory.create(
                builder.aldeRixSDKModule));

    // InternalCache receives the same handshake repository, region repository and beacon monitor
    // that handshakeRepository() and alderixBeaconMonitor() return.
    this.internalCacheMembersInjector =
        InternalCache_MembersInjector.create(
            providerHandshakeRepositoryProvider,
            providerMonitoringRegionRepositoryProvider,
            providerAldeRixBeaconMonitorProvider);

    this.handshakeRepositoryMembersInjector =
        HandshakeRepository_MembersInjector.create(providerSessionProvider);

    this.aldeRixOfflineHandlerMembersInjector =
        AldeRixOfflineHandler_MembersInjector.create(
            providerHandshakeRepositoryProvider, provideAldeRixContextProvider);

    // This injector takes only the context provider; the monitor object itself comes from the
    // module provider that the SDK manager injector uses.
    this.deviceStateMonitorMembersInjector =
        DeviceStateMonitor_MembersInjector.create(provideAldeRixContextProvider);

    // The nearby monitor injector reuses the handler, context and beacon repository singletons, so
    // the repository it sees is the one aldeRixBeaconRepository() returns.
    this.beaconNearbyMonitorMembersInjector =
        BeaconNearbyMonitor_MembersInjector.create(
            providerAldeRixSDKHandlerProvider,
            provideAldeRixContextProvider,
            providerAldeRixBeaconRepositoryProvider);

    this.providerAldeRixBeaconConsumerProvider =
        DoubleCheck.provider(
            AldeRixSDKModule_ProviderAldeRixBeaconConsumerFactory.create(
                builder.aldeRixSDKModule));

    // BeaconConsumer is built from the AldeRixBeaconConsumer singleton, and the real beacon
    // service is injected with this same consumer.
    this.providerBeaconConsumerProvider =
        DoubleCheck.provider(
            AldeRixSDKModule_ProviderBeaconConsumerFactory.create(
                builder.aldeRixSDKModule, providerAldeRixBeaconConsumerProvider));

    // The notifier is injected into the real beacon service alongside the BeaconManager, the
    // BeaconConsumer and the nearby monitor.
    this.providerBeaconNearbyNotifierProvider =
        DoubleCheck.provider(
            AldeRixSDKModule_ProviderBeaconNearbyNotifierFactory.create(
                builder.aldeRixSDKModule, providerAldeRixBeaconMonitorProvider));

    this.aldeRixRealBeaconServiceMembersInjector =
        AldeRixRealBeaconService_MembersInjector.create(
            providerBeaconManagerProvider,
            providerBeaconConsumerProvider,
            providerBeaconNearbyNotifierProvider,
            providerBeaconNearbyMonitorProvider);

    // The location monitor needs the permission manager and the context; the virtual beacon
    // service receives it, and locationMonitor() returns the same instance within this component.
    this.providesLocationProvider =
        DoubleCheck.provider(
            AldeRixSDKModule_ProvidesLocationFactory.create(
                builder.aldeRixSDKModule,
                providerAldeRixPermissionManagerProvider,
                provideContextProvider));

    // This listener is built from the beacon monitor provider and is passed only to the virtual
    // beacon service injector.
    this.providerLationMonitorListenerProvider =
        DoubleCheck.provider(
            AldeRixSDKModule_ProviderLationMonitorListenerFactory.create(
                builder.aldeRixSDKModule, providerAldeRixBeaconMonitorProvider));

    this.aldeRixVirtualBeaconServiceMembersInjector =
        AldeRixVirtualBeaconService_MembersInjector.create(
            providesLocationProvider,
            providerLationMonitorListenerProvider,
            providerAldeRixPermissionManagerProvider,
            provideContextProvider);
  }

  /**
   * Each inject method fills fields of an object the caller has already built. Calling it twice
   * reassigns the fields, but every provider is a DoubleCheck singleton, so they point at the same
   * objects again.
   */
  @Override
  public void inject(AldeRixSDKManager aldeRixSDKManager) {
    aldeRixSDKManagerMembersInjector.injectMembers(aldeRixSDKManager);
  }

  @Override
  public void inject(AldeRixBeaconConsumer aldeRixBeaconConsumer) {
    aldeRixBeaconConsumerMembersInjector.injectMembers(aldeRixBeaconConsumer);
  }

  @Override
  public void inject(AldeRixBeaconMonitor aldeRixBeaconMonitor) {
    aldeRixBeaconMonitorMembersInjector.injectMembers(aldeRixBeaconMonitor);
  }

  @Override
  public void inject(AldeRixBeaconHandler aldeRixBeaconHandler) {
    aldeRixBeaconHandlerMembersInjector.injectMembers(aldeRixBeaconHandler);
  }

  /**
   * The repository injectors are given only the Session provider; the repository object itself is
   * never created here.
   */
  @Override
  public void inject(MonitoringRegionRepository monitoringRegionRepository) {
    monitoringRegionRepositoryMembersInjector.injectMembers(monitoringRegionRepository);
  }

  @Override
  public void inject(AldeRixBeaconRepository aldeRixBeaconRepository) {
    aldeRixBeaconRepositoryMembersInjector.injectMembers(aldeRixBeaconRepository);
  }

  @Override
  public void inject(InternalCache internalCache) {
    internalCacheMembersInjector.injectMembers(internalCache);
  }

  @Override
  public void inject(HandshakeRepository handshakeRepository) {
    handshakeRepositoryMembersInjector.injectMembers(handshakeRepository);
  }

  @Override
  public void inject(AldeRixOfflineHandler aldeRixOfflineHandler) {
    aldeRixOfflineHandlerMembersInjector.injectMembers(aldeRixOfflineHandler);
  }

  @Override
  public void inject(DeviceStateMonitor deviceStateMonitor) {
    deviceStateMonitorMembersInjector.injectMembers(deviceStateMonitor);
  }

  /**
   * AldeRixBroadcaster has no injected fields, so this call does nothing. Its instance comes from
   * the module provider built with the context.
   */
  @Override
  public void inject(AldeRixBroadcaster aldeRixBroadcaster) {
    MembersInjectors.<AldeRixBroadcaster>noOp().injectMembers(aldeRixBroadcaster);
  }

  @Override
  public void inject(BeaconNearbyMonitor beaconNearbyMonitor) {
    beaconNearbyMonitorMembersInjector.injectMembers(beaconNearbyMonitor);
  }

  @Override
  public void inject(AldeRixRealBeaconService aldeRixRealBeaconService) {
    aldeRixRealBeaconServiceMembersInjector.injectMembers(aldeRixRealBeaconService);
  }

  @Override
  public void inject(AldeRixVirtualBeaconService aldeRixVirtualBeaconService) {
    aldeRixVirtualBeaconServiceMembersInjector.injectMembers(aldeRixVirtualBeaconService);
  }

  /**
   * Accessors call get() on the cached provider: the first call runs the module method, and every
   * later call, from any thread, returns that same object.
   */
  @Override
  public AldeRixBeaconRepository aldeRixBeaconRepository() {
    return providerAldeRixBeaconRepositoryProvider.get();
  }

  @Override
  public HandshakeRepository handshakeRepository() {
    return providerHandshakeRepositoryProvider.get();
  }

  @Override
  public LocationMonitor locationMonitor() {
    return providesLocationProvider.get();
  }

  @Override
  public AldeRixBeaconMonitor alderixBeaconMonitor() {
    return providerAldeRixBeaconMonitorProvider.get();
  }

  /**
   * Holds the single required module until build; one builder can build more than once.
   */
  public static final class Builder {
    private AldeRixSDKModule aldeRixSDKModule;

    private Builder() {}

    /**
     * Each build creates a new component whose DoubleCheck providers start empty, so two builds
     * have two separate provider caches even when given the same module.
     */
    public AldeRixSDKComponent build() {
      // build fails with IllegalStateException when aldeRixSDKModule was never set.
      if (aldeRixSDKModule == null) {
        throw new IllegalStateException(AldeRixSDKModule.class.getCanonicalName()
            + " must be set");
      }
      return new DaggerAldeRixSDKComponent(this);
    }

    /**
     * checkNotNull throws NullPointerException on null, so a null module fails here rather than at
     * build; calling this again replaces the earlier module.
     */
    public Builder aldeRixSDKModule(AldeRixSDKModule aldeRixSDKModule) {
      this.aldeRixSDKModule = Preconditions.checkNotNull(aldeRixSDKModule);
      return this;
    }
  }
}
