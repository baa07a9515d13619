/*
 * Fills the three injectable fields of AldeRixBeaconMonitor from Dagger providers, either all at
 * once through injectMembers or one at a time through the static helpers. Each value comes from a
 * provider's get call at injection time, so whether instances are shared depends on how those
 * providers are bound.
 */
package io.alderix.sdk;

import dagger.MembersInjector;

import io.alderix.sdk.entity.AldeRixBeaconRepository;

import javax.inject.Provider;

public final class AldeRixBeaconMonitor_MembersInjector implements MembersInjector<AldeRixBeaconMonitor> {
  private final Provider<AldeRixBeaconRepository> aldeRixBeaconRepositoryProvider;

  private final Provider<AldeRixBeaconHandler> beaconHandlerProvider;

  private final Provider<AldeRixContext> aldeRixContextProvider;

  public AldeRixBeaconMonitor_MembersInjector(
      Provider<AldeRixBeaconRepository> aldeRixBeaconRepositoryProvider,
      Provider<AldeRixBeaconHandler> beaconHandlerProvider,
      Provider<AldeRixContext> aldeRixContextProvider) {
    // These asserts run only when Java assertions are enabled; otherwise a null provider is
    // accepted here and fails with a NullPointerException at injection.
    assert aldeRixBeaconRepositoryProvider != null;
    this.aldeRixBeaconRepositoryProvider = aldeRixBeaconRepositoryProvider;
    assert beaconHandlerProvider != null;
    this.beaconHandlerProvider = beaconHandlerProvider;
    assert aldeRixContextProvider != null;
    this.aldeRixContextProvider = aldeRixContextProvider;
  }

  /**
   * Factory with the same effect as calling the constructor directly.
   */
  public static MembersInjector<AldeRixBeaconMonitor> create(
      Provider<AldeRixBeaconRepository> aldeRixBeaconRepositoryProvider,
      Provider<AldeRixBeaconHandler> beaconHandlerProvider,
      Provider<AldeRixContext> aldeRixContextProvider) {
    return new AldeRixBeaconMonitor_MembersInjector(
        aldeRixBeaconRepositoryProvider, beaconHandlerProvider, aldeRixContextProvider);
  }

  @Override
  public void injectMembers(AldeRixBeaconMonitor instance) {
    // A null target is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Providers are queried in field order: repository, then handler, then context. The monitor's
    // constructor has already run by this point, which is why it cannot rely on these fields.
    instance.aldeRixBeaconRepository = aldeRixBeaconRepositoryProvider.get();
    instance.beaconHandler = beaconHandlerProvider.get();
    instance.aldeRixContext = aldeRixContextProvider.get();
  }

  /**
   * Each static helper sets a single field and does not check the instance for null.
   */
  public static void injectAldeRixBeaconRepository(
      AldeRixBeaconMonitor instance,
      Provider<AldeRixBeaconRepository> aldeRixBeaconRepositoryProvider) {
    instance.aldeRixBeaconRepository = aldeRixBeaconRepositoryProvider.get();
  }

  public static void injectBeaconHandler(
      AldeRixBeaconMonitor instance, Provider<AldeRixBeaconHandler> beaconHandlerProvider) {
    instance.beaconHandler = beaconHandlerProvider.get();
  }

  public static void injectAldeRixContext(
      AldeRixBeaconMonitor instance, Provider<AldeRixContext> aldeRixContextProvider) {
    instance.aldeRixContext = aldeRixContextProvider.get();
  }
}
