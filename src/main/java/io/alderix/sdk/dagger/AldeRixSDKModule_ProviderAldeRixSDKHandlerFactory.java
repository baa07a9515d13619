/*
 * Supplies the android.os.Handler from AldeRixSDKModule.providerAldeRixSDKHandler. It holds no
 * instance of its own, so each get() calls the module again and rejects null with a
 * NullPointerException.
 */
package io.alderix.sdk.dagger;

import android.os.Handler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AldeRixSDKModule_ProviderAldeRixSDKHandlerFactory
  implements Factory<Handler> {
  private final AldeRixSDKModule module;

  public AldeRixSDKModule_ProviderAldeRixSDKHandlerFactory(AldeRixSDKModule module) {
    // This is active only under enabled assertions.
    assert module != null;
    this.module = module;
  }

  @Override
  public Handler get() {
    return Preconditions.checkNotNull(
        module.providerAldeRixSDKHandler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Handler> create(AldeRixSDKModule module) {
    return new AldeRixSDKModule_ProviderAldeRixSDKHandlerFactory(module);
  }
}
