/*
 * Dagger factory for LocationMonitorListener that fetches AldeRixBeaconMonitor from its provider
 * and passes it through the module, which returns it unchanged.
 */
package io.alderix.sdk.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.alderix.sdk.AldeRixBeaconMonitor;
import io.alderix.sdk.virtual.LocationMonitorListener;

import javax.inject.Provider;

/**
 * Resolves LocationMonitorListener to whatever the AldeRixBeaconMonitor provider returns, so the
 * listener and the monitor are one object.
 */
public final class AldeRixSDKModule_ProviderLationMonitorListenerFactory implements Factory<LocationMonitorListener> {
  private final AldeRixSDKModule module;

  /**
   * Asked for the monitor on each get(); if that provider is scoped, every listener returned is
   * that one instance.
   */
  private final Provider<AldeRixBeaconMonitor> monitorProvider;

  public AldeRixSDKModule_ProviderLationMonitorListenerFactory(
      AldeRixSDKModule module,
      Provider<AldeRixBeaconMonitor> monitorProvider) {
    assert module != null;
    this.module = module;
    assert monitorProvider != null;
    this.monitorProvider = monitorProvider;
  }

  /**
   * The monitor is requested before the module method runs, so a failure in building it surfaces
   * here rather than in checkNotNull.
   */
  @Override
  public LocationMonitorListener get() {
    return
        Preconditions.checkNotNull(
            module.providerLationMonitorListener(monitorProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LocationMonitorListener> create(
      AldeRixSDKModule module,
      Provider<AldeRixBeaconMonitor> monitorProvider) {
    return new AldeRixSDKModule_ProviderLationMonitorListenerFactory(module, monitorProvider);
  }
}
