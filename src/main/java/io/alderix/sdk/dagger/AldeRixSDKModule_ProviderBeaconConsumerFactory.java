/*
 * Dagger factory for the BeaconConsumer binding: it takes an AldeRixBeaconConsumer from the
 * injected provider and passes it through the module method, which returns it as is.
 */
package io.alderix.sdk.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.alderix.sdk.AldeRixBeaconConsumer;

import javax.inject.Provider;

import org.altbeacon.beacon.BeaconConsumer;

/**
 * Resolves BeaconConsumer from the AldeRixBeaconConsumer provider. Whether repeated calls return
 * one object depends on that provider, not on this class.
 */
public final class AldeRixSDKModule_ProviderBeaconConsumerFactory implements Factory<BeaconConsumer> {
  private final AldeRixSDKModule module;

  /**
   * Queried on every get(), not once at construction.
   */
  private final Provider<AldeRixBeaconConsumer> consumerProvider;

  public AldeRixSDKModule_ProviderBeaconConsumerFactory(
      AldeRixSDKModule module,
      Provider<AldeRixBeaconConsumer> consumerProvider) {
    assert module != null;
    this.module = module;
    assert consumerProvider != null;
    this.consumerProvider = consumerProvider;
  }

  @Override
  public BeaconConsumer get() {
    return
        Preconditions.checkNotNull(
            module.providerBeaconConsumer(consumerProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point used in place of the constructor; it performs the same non-null assertions.
   */
  public static Factory<BeaconConsumer> create(
      AldeRixSDKModule module,
      Provider<AldeRixBeaconConsumer> consumerProvider) {
    return new AldeRixSDKModule_ProviderBeaconConsumerFactory(module, consumerProvider);
  }
}
