/*
 * Supplies a VirtualBeaconConsumer on demand. It takes an AldeRixBeaconConsumer from its provider
 * and hands it to the module's providerVirtualBeaconConsumer method. The module and provider are
 * fixed at construction, and every get() call repeats both the lookup and the module call, so
 * nothing is cached here.
 */
package io.alderix.sdk.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.alderix.sdk.AldeRixBeaconConsumer;
import io.alderix.sdk.virtual.VirtualBeaconConsumer;

import javax.inject.Provider;

public final class AldeRixSDKModule_ProviderVirtualBeaconConsumerFactory
    implements Factory<VirtualBeaconConsumer> {
  private final AldeRixSDKModule module;

  private final Provider<AldeRixBeaconConsumer> consumerProvider;

  public AldeRixSDKModule_ProviderVirtualBeaconConsumerFactory(
      AldeRixSDKModule module, Provider<AldeRixBeaconConsumer> consumerProvider) {
    assert module != null;
    this.module = module;
    assert consumerProvider != null;
    this.consumerProvider = consumerProvider;
  }

  @Override
  public VirtualBeaconConsumer get() {
    // A null result from the module throws a NullPointerException with this message instead of
    // reaching the caller.
    return Preconditions.checkNotNull(
        module.providerVirtualBeaconConsumer(consumerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<VirtualBeaconConsumer> create(
      AldeRixSDKModule module, Provider<AldeRixBeaconConsumer> consumerProvider) {
    return new AldeRixSDKModule_ProviderVirtualBeaconConsumerFactory(module, consumerProvider);
  }
}
