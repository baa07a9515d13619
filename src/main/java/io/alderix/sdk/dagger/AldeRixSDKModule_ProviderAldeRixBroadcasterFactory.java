/*
 * Builds AldeRixBroadcaster instances by asking the context provider for a Context and passing it
 * to AldeRixSDKModule.providerAldeRixBroadcaster. The factory stores no result, so each get()
 * repeats both calls, and a null broadcaster becomes a NullPointerException.
 */
package io.alderix.sdk.dagger;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.alderix.sdk.broadcast.AldeRixBroadcaster;

import javax.inject.Provider;

public final class AldeRixSDKModule_ProviderAldeRixBroadcasterFactory
  implements Factory<AldeRixBroadcaster> {
  private final AldeRixSDKModule module;

  private final Provider<Context> contextProvider;

  public AldeRixSDKModule_ProviderAldeRixBroadcasterFactory(
      AldeRixSDKModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    // As with the module check, this holds only when assertions are enabled.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public AldeRixBroadcaster get() {
    // The Context is resolved on every call rather than once in the constructor. A change in what
    // the provider returns therefore reaches each new broadcaster.
    return Preconditions.checkNotNull(
        module.providerAldeRixBroadcaster(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AldeRixBroadcaster> create(
      AldeRixSDKModule module, Provider<Context> contextProvider) {
    return new AldeRixSDKModule_ProviderAldeRixBroadcasterFactory(module, contextProvider);
  }
}
