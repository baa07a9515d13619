/*
 * Dagger members injector for BeaconNearbyMonitor. The constructor or create stores three
 * providers, and injectMembers later calls each provider's get() once and writes the results into
 * package-visible fields after the monitor's constructor has run. The static inject methods each
 * set a single field from a provider the caller passes.
 */
package io.alderix.sdk.beaconsnearby;

import android.os.Handler;

import dagger.MembersInjector;

import io.alderix.sdk.AldeRixContext;
import io.alderix.sdk.entity.AldeRixBeaconRepository;

import javax.inject.Provider;

/**
 * Fills the handler, aldeRixContext and aldeRixBeaconRepository fields of a BeaconNearbyMonitor.
 * cycleHandler is not injected; the monitor's own constructor creates it.
 */
public final class BeaconNearbyMonitor_MembersInjector implements MembersInjector<BeaconNearbyMonitor> {
  private final Provider<Handler> handlerProvider;

  private final Provider<AldeRixContext> aldeRixContextProvider;

  private final Provider<AldeRixBeaconRepository> aldeRixBeaconRepositoryProvider;

  /**
   * The assert checks run only with Java assertions enabled; otherwise a null provider is stored
   * and fails at its first get().
   */
  public BeaconNearbyMonitor_MembersInjector(
      Provider<Handler> handlerProvider,
      Provider<AldeRixContext> aldeRixContextProvider,
      Provider<AldeRixBeaconRepository> aldeRixBeaconRepositoryProvider) {
    assert handlerProvider != null;
    this.handlerProvider = handlerProvider;
    assert aldeRixContextProvider != null;
    this.aldeRixContextProvider = aldeRixContextProvider;
    assert aldeRixBeaconRepositoryProvider != null;
    this.aldeRixBeaconRepositoryProvider = aldeRixBeaconRepositoryProvider;
  }

  public static MembersInjector<BeaconNearbyMonitor> create(
      Provider<Handler> handlerProvider,
      Provider<AldeRixContext> aldeRixContextProvider,
      Provider<AldeRixBeaconRepository> aldeRixBeaconRepositoryProvider) {
    return new BeaconNearbyMonitor_MembersInjector(
        handlerProvider, aldeRixContextProvider, aldeRixBeaconRepositoryProvider);
  }

  @Override
  public void injectMembers(BeaconNearbyMonitor instance) {
    // A null target is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Must run before setSubscribedRegion or any ranging callback, because those tasks read
    // aldeRixBeaconRepository and aldeRixContext and post change reports to handler.
    instance.handler = handlerProvider.get();
    instance.aldeRixContext = aldeRixContextProvider.get();
    instance.aldeRixBeaconRepository = aldeRixBeaconRepositoryProvider.get();
  }

  /**
   * Sets only handler and, unlike injectMembers, does not check instance for null first.
   */
  public static void injectHandler(
      BeaconNearbyMonitor instance, Provider<Handler> handlerProvider) {
    instance.handler = handlerProvider.get();
  }

  public static void injectAldeRixContext(
      BeaconNearbyMonitor instance, Provider<AldeRixContext> aldeRixContextProvider) {
    instance.aldeRixContext = aldeRixContextProvider.get();
  }

  public static void injectAldeRixBeaconRepository(
      BeaconNearbyMonitor instance, Provider<AldeRixBeaconRepository> aldeRixBeaconRepositoryProvider) {
    instance.aldeRixBeaconRepository = aldeRixBeaconRepositoryProvider.get();
  }
}
