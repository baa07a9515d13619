/*
 * A Dagger members injector that assigns the package-private @Inject fields of
 * AldeRixVirtualBeaconService by calling get on one Provider per field. injectMembers sets all
 * four, including the Context that start passes to the location and permission checks. Each static
 * inject method sets one field from a caller-supplied provider. The service declares no
 * constructor, so this injection must run before its first start or stop.
 */
package io.alderix.sdk.service;

import android.content.Context;

import dagger.MembersInjector;

import io.alderix.sdk.AldeRixPermissionManager;
import io.alderix.sdk.virtual.LocationMonitor;
import io.alderix.sdk.virtual.LocationMonitorListener;

import javax.inject.Provider;

/**
 * Fills the four injected fields of AldeRixVirtualBeaconService from providers.
 */
public final class AldeRixVirtualBeaconService_MembersInjector
    implements MembersInjector<AldeRixVirtualBeaconService> {
  /**
   * Providers are held rather than values, so every injectMembers call fetches from them again,
   * and the provider decides whether instances are fresh or shared.
   */
  private final Provider<LocationMonitor> locationMonitorProvider;
  private final Provider<LocationMonitorListener> locationMonitorListenerProvider;
  private final Provider<AldeRixPermissionManager> permissionManagerProvider;
  private final Provider<Context> contextProvider;

  public AldeRixVirtualBeaconService_MembersInjector(
      Provider<LocationMonitor> locationMonitorProvider,
      Provider<LocationMonitorListener> locationMonitorListenerProvider,
      Provider<AldeRixPermissionManager> permissionManagerProvider,
      Provider<Context> contextProvider) {
    // These asserts are active only with assertions enabled. Without them a null provider is kept
    // and throws NullPointerException at its first get.
    assert locationMonitorProvider != null;
    this.locationMonitorProvider = locationMonitorProvider;
    assert locationMonitorListenerProvider != null;
    this.locationMonitorListenerProvider = locationMonitorListenerProvider;
    assert permissionManagerProvider != null;
    this.permissionManagerProvider = permissionManagerProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  /**
   * This factory matches the constructor but exposes only the MembersInjector interface.
   */
  public static MembersInjector<AldeRixVirtualBeaconService> create(
      Provider<LocationMonitor> locationMonitorProvider,
      Provider<LocationMonitorListener> locationMonitorListenerProvider,
      Provider<AldeRixPermissionManager> permissionManagerProvider,
      Provider<Context> contextProvider) {
    return new AldeRixVirtualBeaconService_MembersInjector(
        locationMonitorProvider,
        locationMonitorListenerProvider,
        permissionManagerProvider,
        contextProvider);
  }

  @Override
  public void injectMembers(AldeRixVirtualBeaconService instance) {
    // A null instance is refused with a descriptive exception before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assignment runs in this order. If one provider throws, the earlier fields keep their new
    // values and the later ones keep their old values.
    instance.locationMonitor = locationMonitorProvider.get();
    instance.locationMonitorListener = locationMonitorListenerProvider.get();
    instance.permissionManager = permissionManagerProvider.get();
    instance.context = contextProvider.get();
  }

  /**
   * Each static setter re-injects a single field and leaves the other three untouched.
   */
  public static void injectLocationMonitor(
      AldeRixVirtualBeaconService instance, Provider<LocationMonitor> locationMonitorProvider) {
    instance.locationMonitor = locationMonitorProvider.get();
  }

  public static void injectLocationMonitorListener(
      AldeRixVirtualBeaconService instance,
      Provider<LocationMonitorListener> locationMonitorListenerProvider) {
    instance.locationMonitorListener = locationMonitorListenerProvider.get();
  }

  public static void injectPermissionManager(
      AldeRixVirtualBeaconService instance,
      Provider<AldeRixPermissionManager> permissionManagerProvider) {
    instance.permissionManager = permissionManagerProvider.get();
  }

  public static void injectContext(
      AldeRixVirtualBeaconService instance, Provider<Context> contextProvider) {
    instance.context = contextProvider.get();
  }
}
