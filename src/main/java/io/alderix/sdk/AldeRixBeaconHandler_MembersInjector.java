/*
 * Sets the offline handler, broadcaster and context fields of AldeRixBeaconHandler from three
 * Dagger Providers. injectMembers sets all three, and each static method sets one from a provider
 * the caller passes in. Without the context field, the SharedPreferences access behind saving,
 * reading and clearing the last-seen time fails.
 */
package io.alderix.sdk;

import dagger.MembersInjector;

import io.alderix.sdk.broadcast.AldeRixBroadcaster;

import javax.inject.Provider;

/**
 * Dagger injector for AldeRixBeaconHandler's three fields. It must run before checkIn, checkOut or
 * processTagChanges use them.
 */
public final class AldeRixBeaconHandler_MembersInjector
    implements MembersInjector<AldeRixBeaconHandler> {
  /**
   * Each injection calls get() on these again, so whether handlers share instances depends on the
   * binding scopes.
   */
  private final Provider<AldeRixContext> aldeRixContextProvider;

  private final Provider<AldeRixOfflineHandler> aldeRixOfflineHandlerProvider;

  private final Provider<AldeRixBroadcaster> broadcasterProvider;

  public AldeRixBeaconHandler_MembersInjector(
      Provider<AldeRixContext> aldeRixContextProvider,
      Provider<AldeRixOfflineHandler> aldeRixOfflineHandlerProvider,
      Provider<AldeRixBroadcaster> broadcasterProvider) {
    // Checked only when assertions are enabled; a null provider otherwise shows up as a
    // NullPointerException during injectMembers.
    assert aldeRixContextProvider != null;
    this.aldeRixContextProvider = aldeRixContextProvider;
    assert aldeRixOfflineHandlerProvider != null;
    this.aldeRixOfflineHandlerProvider = aldeRixOfflineHandlerProvider;
    assert broadcasterProvider != null;
    this.broadcasterProvider = broadcasterProvider;
  }

  public static MembersInjector<AldeRixBeaconHandler> create(
      Provider<AldeRixContext> aldeRixContextProvider,
      Provider<AldeRixOfflineHandler> aldeRixOfflineHandlerProvider,
      Provider<AldeRixBroadcaster> broadcasterProvider) {
    return new AldeRixBeaconHandler_MembersInjector(
        aldeRixContextProvider, aldeRixOfflineHandlerProvider, broadcasterProvider);
  }

  @Override
  public void injectMembers(AldeRixBeaconHandler instance) {
    // The null check runs before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Set in field order; a failing get() leaves the fields after it unset.
    instance.aldeRixContext = aldeRixContextProvider.get();
    instance.aldeRixOfflineHandler = aldeRixOfflineHandlerProvider.get();
    instance.broadcaster = broadcasterProvider.get();
  }

  /**
   * Each static setter uses only the provider passed to it, not the one stored in this injector.
   */
  public static void injectAldeRixContext(
      AldeRixBeaconHandler instance, Provider<AldeRixContext> aldeRixContextProvider) {
    instance.aldeRixContext = aldeRixContextProvider.get();
  }

  public static void injectAldeRixOfflineHandler(
      AldeRixBeaconHandler instance,
      Provider<AldeRixOfflineHandler> aldeRixOfflineHandlerProvider) {
    instance.aldeRixOfflineHandler = aldeRixOfflineHandlerProvider.get();
  }

  public static void injectBroadcaster(
      AldeRixBeaconHandler instance, Provider<AldeRixBroadcaster> broadcasterProvider) {
    instance.broadcaster = broadcasterProvider.get();
  }
}
