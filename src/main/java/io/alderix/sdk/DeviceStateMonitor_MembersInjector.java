/*
 * Fills DeviceStateMonitor's context field from one Dagger Provider. onSDKStarting, onSDKStopping
 * and onSDKReset all read that field.
 */
package io.alderix.sdk;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger injector that fills the package-visible aldeRixContext field. It must run before any
 * listener callback reads that field.
 */
public final class DeviceStateMonitor_MembersInjector
    implements MembersInjector<DeviceStateMonitor> {
  private final Provider<AldeRixContext> aldeRixContextProvider;

  public DeviceStateMonitor_MembersInjector(Provider<AldeRixContext> aldeRixContextProvider) {
    assert aldeRixContextProvider != null;
    this.aldeRixContextProvider = aldeRixContextProvider;
  }

  public static MembersInjector<DeviceStateMonitor> create(
      Provider<AldeRixContext> aldeRixContextProvider) {
    return new DeviceStateMonitor_MembersInjector(aldeRixContextProvider);
  }

  @Override
  public void injectMembers(DeviceStateMonitor instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A fresh get() runs on each injection; the binding's scope decides whether monitors share one
    // context.
    instance.aldeRixContext = aldeRixContextProvider.get();
  }

  public static void injectAldeRixContext(
      DeviceStateMonitor instance, Provider<AldeRixContext> aldeRixContextProvider) {
    instance.aldeRixContext = aldeRixContextProvider.get();
  }
}
