/*
 * Copies one object from each of six Providers into the matching fields of an
 * AldeRixBeaconConsumer. Dagger calls create to build the injector and then injectMembers to fill
 * every field at once, while each static inject method sets a single field from a provider passed
 * in by the caller. The consumer's runnables read the repository, beacon manager and request
 * context, and its connection callbacks post to the handler field. Injection therefore has to
 * finish before onDataConnectionAvailable or onBeaconServiceConnect is called, or those calls hit
 * null fields.
 */
package io.alderix.sdk;

import android.content.Context;
import android.os.Handler;

import dagger.MembersInjector;

import io.alderix.sdk.beaconsnearby.HasSubscribedRegion;
import io.alderix.sdk.entity.MonitoringRegionRepository;

import javax.inject.Provider;

import org.altbeacon.beacon.BeaconManager;

/**
 * Dagger injector for the six package-visible fields of AldeRixBeaconConsumer. Each injectMembers
 * call takes a new get() from every provider, so the binding scopes decide whether instances are
 * shared.
 */
public final class AldeRixBeaconConsumer_MembersInjector
    implements MembersInjector<AldeRixBeaconConsumer> {
  /**
   * The providers are held for the injector's whole life; get() runs only when a consumer is
   * injected, not when the injector is built.
   */
  private final Provider<BeaconManager> beaconManagerProvider;

  private final Provider<AldeRixContext> aldeRixContextProvider;

  private final Provider<Context> contextProvider;

  private final Provider<MonitoringRegionRepository> monitoringRegionRepositoryProvider;

  private final Provider<Handler> alderixSDKHandlerProvider;

  private final Provider<HasSubscribedRegion> hasSubscribedRegionProvider;

  public AldeRixBeaconConsumer_MembersInjector(
      Provider<BeaconManager> beaconManagerProvider,
      Provider<AldeRixContext> aldeRixContextProvider,
      Provider<Context> contextProvider,
      Provider<MonitoringRegionRepository> monitoringRegionRepositoryProvider,
      Provider<Handler> alderixSDKHandlerProvider,
      Provider<HasSubscribedRegion> hasSubscribedRegionProvider) {
    // The asserts check only when JVM assertions are enabled; otherwise a null provider is stored
    // and fails later with a NullPointerException at its get() call inside injectMembers.
    assert beaconManagerProvider != null;
    this.beaconManagerProvider = beaconManagerProvider;
    assert aldeRixContextProvider != null;
    this.aldeRixContextProvider = aldeRixContextProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert monitoringRegionRepositoryProvider != null;
    this.monitoringRegionRepositoryProvider = monitoringRegionRepositoryProvider;
    assert alderixSDKHandlerProvider != null;
    this.alderixSDKHandlerProvider = alderixSDKHandlerProvider;
    assert hasSubscribedRegionProvider != null;
    this.hasSubscribedRegionProvider = hasSubscribedRegionProvider;
  }

  /**
   * Static factory that does the same as the constructor but returns the MembersInjector interface
   * type.
   */
  public static MembersInjector<AldeRixBeaconConsumer> create(
      Provider<BeaconManager> beaconManagerProvider,
      Provider<AldeRixContext> aldeRixContextProvider,
      Provider<Context> contextProvider,
      Provider<MonitoringRegionRepository> monitoringRegionRepositoryProvider,
      Provider<Handler> alderixSDKHandlerProvider,
      Provider<HasSubscribedRegion> hasSubscribedRegionProvider) {
    return new AldeRixBeaconConsumer_MembersInjector(
        beaconManagerProvider,
        aldeRixContextProvider,
        contextProvider,
        monitoringRegionRepositoryProvider,
        alderixSDKHandlerProvider,
        hasSubscribedRegionProvider);
  }

  @Override
  public void injectMembers(AldeRixBeaconConsumer instance) {
    // A null target is rejected before any provider is called, so no get() is spent on it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in declaration order; if one provider's get() throws, the fields before it
    // stay set and the later ones keep their old values.
    instance.beaconManager = beaconManagerProvider.get();
    instance.aldeRixContext = aldeRixContextProvider.get();
    instance.context = contextProvider.get();
    instance.monitoringRegionRepository = monitoringRegionRepositoryProvider.get();
    instance.alderixSDKHandler = alderixSDKHandlerProvider.get();
    instance.hasSubscribedRegion = hasSubscribedRegionProvider.get();
  }

  /**
   * These static setters use only the provider passed in and ignore this injector's stored
   * providers, so one field can be refilled without touching the other five.
   */
  public static void injectBeaconManager(
      AldeRixBeaconConsumer instance, Provider<BeaconManager> beaconManagerProvider) {
    instance.beaconManager = beaconManagerProvider.get();
  }

  public static void injectAldeRixContext(
      AldeRixBeaconConsumer instance, Provider<AldeRixContext> aldeRixContextProvider) {
    instance.aldeRixContext = aldeRixContextProvider.get();
  }

  public static void injectContext(
      AldeRixBeaconConsumer instance, Provider<Context> contextProvider) {
    instance.context = contextProvider.get();
  }

  public static void injectMonitoringRegionRepository(
      AldeRixBeaconConsumer instance,
      Provider<MonitoringRegionRepository> monitoringRegionRepositoryProvider) {
    instance.monitoringRegionRepository = monitoringRegionRepositoryProvider.get();
  }

  public static void injectAlderixSDKHandler(
      AldeRixBeaconConsumer instance, Provider<Handler> alderixSDKHandlerProvider) {
    instance.alderixSDKHandler = alderixSDKHandlerProvider.get();
  }

  public static void injectHasSubscribedRegion(
      AldeRixBeaconConsumer instance, Provider<HasSubscribedRegion> hasSubscribedRegionProvider) {
    instance.hasSubscribedRegion = hasSubscribedRegionProvider.get();
  }
}
