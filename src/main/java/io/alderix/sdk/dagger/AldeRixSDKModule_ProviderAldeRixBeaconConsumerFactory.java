/*
 * Supplies AldeRixBeaconConsumer instances by delegating to AldeRixSDKModule. The module is fixed
 * when the factory is built, and get() throws a NullPointerException instead of handing out null.
 */
package io.alderix.sdk.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.alderix.sdk.AldeRixBeaconConsumer;

/**
 * Keeps no instance of its own: every get() calls module.providerAldeRixBeaconConsumer() again.
 */
public final class AldeRixSDKModule_ProviderAldeRixBeaconConsumerFactory
  implements Factory<AldeRixBeaconConsumer> {
  private final AldeRixSDKModule module;

  public AldeRixSDKModule_ProviderAldeRixBeaconConsumerFactory(AldeRixSDKModule module) {
    // This check runs only when the JVM has assertions enabled. Otherwise a null module is stored,
    // and the failure shows up at the first get() as a NullPointerException.
    assert module != null;
    this.module = module;
  }

  @Override
  public AldeRixBeaconConsumer get() {
    return Preconditions.checkNotNull(
        module.providerAldeRixBeaconConsumer(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AldeRixBeaconConsumer> create(AldeRixSDKModule module) {
    return new AldeRixSDKModule_ProviderAldeRixBeaconConsumerFactory(module);
  }
}
