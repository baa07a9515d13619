/*
 * A Dagger members injector that assigns the package-private @Inject fields of
 * AldeRixRealBeaconService by calling get on one Provider per field. injectMembers sets all four
 * fields at once, and each static inject method sets a single field from a provider the caller
 * passes. The service has an empty constructor, so this injection must run before start or stop,
 * which dereference these fields.
 */
package io.alderix.sdk.service;

import dagger.MembersInjector;

import io.alderix.sdk.beaconsnearby.BeaconNearbyMonitor;
import io.alderix.sdk.beaconsnearby.BeaconNearbyNotifier;

import javax.inject.Provider;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;

/**
 * Fills the four injected fields of AldeRixRealBeaconService from providers.
 */
public final class AldeRixRealBeaconService_MembersInjector
    implements MembersInjector<AldeRixRealBeaconService> {
  /**
   * Providers are held rather than values, so each injectMembers call asks them again; the
   * provider decides whether that yields a new or a shared instance.
   */
  private final Provider<BeaconManager> beaconManagerProvider;
  private final Provider<BeaconConsumer> beaconConsumerProvider;
  private final Provider<BeaconNearbyNotifier> beaconNearbyNotifierProvider;
  private final Provider<BeaconNearbyMonitor> monitorProvider;

  public AldeRixRealBeaconService_MembersInjector(
      Provider<BeaconManager> beaconManagerProvider,
      Provider<BeaconConsumer> beaconConsumerProvider,
      Provider<BeaconNearbyNotifier> beaconNearbyNotifierProvider,
      Provider<BeaconNearbyMonitor> monitorProvider) {
    // These asserts run only when assertions are enabled. Otherwise a null provider is stored and
    // throws NullPointerException at its first get.
    assert beaconManagerProvider != null;
    this.beaconManagerProvider = beaconManagerProvider;
    assert beaconConsumerProvider != null;
    this.beaconConsumerProvider = beaconConsumerProvider;
    assert beaconNearbyNotifierProvider != null;
    this.beaconNearbyNotifierProvider = beaconNearbyNotifierProvider;
    assert monitorProvider != null;
    this.monitorProvider = monitorProvider;
  }

  /**
   * This factory is equivalent to the constructor but returns the MembersInjector interface type.
   */
  public static MembersInjector<AldeRixRealBeaconService> create(
      Provider<BeaconManager> beaconManagerProvider,
      Provider<BeaconConsumer> beaconConsumerProvider,
      Provider<BeaconNearbyNotifier> beaconNearbyNotifierProvider,
      Provider<BeaconNearbyMonitor> monitorProvider) {
    return new AldeRixRealBeaconService_MembersInjector(
        beaconManagerProvider,
        beaconConsumerProvider,
        beaconNearbyNotifierProvider,
        monitorProvider);
  }

  @Override
  public void injectMembers(AldeRixRealBeaconService instance) {
    // A null instance is rejected with an explicit message before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in this order. If one provider's get throws, the fields already set keep
    // their new values and the rest keep their old ones.
    instance.beaconManager = beaconManagerProvider.get();
    instance.beaconConsumer = beaconConsumerProvider.get();
    instance.beaconNearbyNotifier = beaconNearbyNotifierProvider.get();
    instance.monitor = monitorProvider.get();
  }

  /**
   * The static setters re-inject one field without calling the other three providers.
   */
  public static void injectBeaconManager(
      AldeRixRealBeaconService instance, Provider<BeaconManager> beaconManagerProvider) {
    instance.beaconManager = beaconManagerProvider.get();
  }

  public static void injectBeaconConsumer(
      AldeRixRealBeaconService instance, Provider<BeaconConsumer> beaconConsumerProvider) {
    instance.beaconConsumer = beaconConsumerProvider.get();
  }

  public static void injectBeaconNearbyNotifier(
      AldeRixRealBeaconService instance,
      Provider<BeaconNearbyNotifier> beaconNearbyNotifierProvider) {
    instance.beaconNearbyNotifier = beaconNearbyNotifierProvider.get();
  }

  public static void injectMonitor(
      AldeRixRealBeaconService instance, Provider<BeaconNearbyMonitor> monitorProvider) {
    instance.monitor = monitorProvider.get();
  }
}
