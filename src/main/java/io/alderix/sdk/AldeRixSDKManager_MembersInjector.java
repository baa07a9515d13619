/*
 * Dagger members injector that fills eight package-visible fields of an AldeRixSDKManager from
 * providers supplied when the injector is built. The constructor or create stores the providers.
 * injectMembers then calls get() on each provider in turn and assigns the result to the matching
 * field, so the manager must already exist and injection runs after its constructor. The static
 * inject methods each set one field from a provider the caller passes, without needing an injector
 * instance.
 */
package io.alderix.sdk;

import android.content.Context;
import android.os.Handler;

import dagger.MembersInjector;

import io.alderix.sdk.cache.InternalCache;
import io.alderix.sdk.permissions.PermissionsMonitor;
import io.alderix.sdk.service.AldeRixService;

import javax.inject.Provider;

public final class AldeRixSDKManager_MembersInjector implements MembersInjector<AldeRixSDKManager> {
  /**
   * realBeaconServiceProvider and virtualBeaconServiceProvider share the type
   * Provider<AldeRixService> and differ only by the field each fills, so the compiler cannot catch
   * them being swapped.
   */
  private final Provider<AldeRixService> realBeaconServiceProvider;

  private final Provider<AldeRixService> virtualBeaconServiceProvider;

  private final Provider<Context> appContextProvider;

  private final Provider<AldeRixContext> aldeRixContextProvider;

  private final Provider<Handler> alderixSDKHandlerProvider;

  private final Provider<InternalCache> internalCacheProvider;

  private final Provider<DeviceStateMonitor> deviceStateMonitorProvider;

  private final Provider<PermissionsMonitor> permissionsMonitorProvider;

  /**
   * Arguments are positional and two of them share a type, so callers must keep this parameter
   * order. The assert checks run only when Java assertions are enabled; with them off, a null
   * provider is stored and fails with NullPointerException at its first get().
   */
  public AldeRixSDKManager_MembersInjector(
      Provider<AldeRixService> realBeaconServiceProvider,
      Provider<AldeRixService> virtualBeaconServiceProvider,
      Provider<Context> appContextProvider,
      Provider<AldeRixContext> aldeRixContextProvider,
      Provider<Handler> alderixSDKHandlerProvider,
      Provider<InternalCache> internalCacheProvider,
      Provider<DeviceStateMonitor> deviceStateMonitorProvider,
      Provider<PermissionsMonitor> permissionsMonitorProvider) {
    assert realBeaconServiceProvider != null;
    this.realBeaconServiceProvider = realBeaconServiceProvider;
    assert virtualBeaconServiceProvider != null;
    this.virtualBeaconServiceProvider = virtualBeaconServiceProvider;
    assert appContextProvider != null;
    this.appContextProvider = appContextProvider;
    assert aldeRixContextProvider != null;
    this.aldeRixContextProvider = aldeRixContextProvider;
    assert alderixSDKHandlerProvider != null;
    this.alderixSDKHandlerProvider = alderixSDKHandlerProvider;
    assert internalCacheProvider != null;
    this.internalCacheProvider = internalCacheProvider;
    assert deviceStateMonitorProvider != null;
    this.deviceStateMonitorProvider = deviceStateMonitorProvider;
    assert permissionsMonitorProvider != null;
    this.permissionsMonitorProvider = permissionsMonitorProvider;
  }

  /**
   * Static factory that passes its eight providers, in the same order, straight to the
   * constructor.
   */
  public static MembersInjector<AldeRixSDKManager> create(
      Provider<AldeRixService> realBeaconServiceProvider,
      Provider<AldeRixService> virtualBeaconServiceProvider,
      Provider<Context> appContextProvider,
      Provider<AldeRixContext> aldeRixContextProvider,
      Provider<Handler> alderixSDKHandlerProvider,
      Provider<InternalCache> internalCacheProvider,
      Provider<DeviceStateMonitor> deviceStateMonitorProvider,
      Provider<PermissionsMonitor> permissionsMonitorProvider) {
    return new AldeRixSDKManager_MembersInjector(
        realBeaconServiceProvider,
        virtualBeaconServiceProvider,
        appContextProvider,
        aldeRixContextProvider,
        alderixSDKHandlerProvider,
        internalCacheProvider,
        deviceStateMonitorProvider,
        permissionsMonitorProvider);
  }

  @Override
  public void injectMembers(AldeRixSDKManager instance) {
    // A null target is rejected before any provider's get() runs, so no dependency is created for
    // nothing.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get() is called once per injection, and the provider decides whether it returns a new
    // object or a shared one. If a get() throws, the fields assigned above stay set and the ones
    // below are left untouched.
    instance.realBeaconService = realBeaconServiceProvider.get();
    instance.virtualBeaconService = virtualBeaconServiceProvider.get();
    instance.appContext = appContextProvider.get();
    instance.aldeRixContext = aldeRixContextProvider.get();
    instance.alderixSDKHandler = alderixSDKHandlerProvider.get();
    instance.internalCache = internalCacheProvider.get();
    instance.deviceStateMonitor = deviceStateMonitorProvider.get();
    instance.permissionsMonitor = permissionsMonitorProvider.get();
  }

  /**
   * Like every static injector below, this sets one field with a single get() call and skips the
   * null check that injectMembers makes, so a null instance throws NullPointerException at the
   * assignment.
   */
  public static void injectRealBeaconService(
      AldeRixSDKManager instance, Provider<AldeRixService> realBeaconServiceProvider) {
    instance.realBeaconService = realBeaconServiceProvider.get();
  }

  public static void injectVirtualBeaconService(
      AldeRixSDKManager instance, Provider<AldeRixService> virtualBeaconServiceProvider) {
    instance.virtualBeaconService = virtualBeaconServiceProvider.get();
  }

  public static void injectAppContext(
      AldeRixSDKManager instance, Provider<Context> appContextProvider) {
    instance.appContext = appContextProvider.get();
  }

  public static void injectAldeRixContext(
      AldeRixSDKManager instance, Provider<AldeRixContext> aldeRixContextProvider) {
    instance.aldeRixContext = aldeRixContextProvider.get();
  }

  public static void injectAlderixSDKHandler(
      AldeRixSDKManager instance, Provider<Handler> alderixSDKHandlerProvider) {
    instance.alderixSDKHandler = alderixSDKHandlerProvider.get();
  }

  public static void injectInternalCache(
      AldeRixSDKManager instance, Provider<InternalCache> internalCacheProvider) {
    instance.internalCache = internalCacheProvider.get();
  }

  public static void injectDeviceStateMonitor(
      AldeRixSDKManager instance, Provider<DeviceStateMonitor> deviceStateMonitorProvider) {
    instance.deviceStateMonitor = deviceStateMonitorProvider.get();
  }

  public static void injectPermissionsMonitor(
      AldeRixSDKManager instance, Provider<PermissionsMonitor> permissionsMonitorProvider) {
    instance.permissionsMonitor = permissionsMonitorProvider.get();
  }
}
