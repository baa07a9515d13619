/*
 * Dagger factory that makes a Preference by passing the Context provider's value to the module's
 * providerPreference method and rejecting a null result.
 */
package io.alderix.sdk.dagger;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.alderix.sdk.misc.Preference;

import javax.inject.Provider;

public final class AldeRixSDKModule_ProviderPreferenceFactory implements Factory<Preference> {

  private final AldeRixSDKModule module;

  private final Provider<Context> contextProvider;

  public AldeRixSDKModule_ProviderPreferenceFactory(
      AldeRixSDKModule module, Provider<Context> contextProvider) {
    // These asserts only run when assertions are enabled; otherwise a null argument is stored and
    // fails later in get().
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public Preference get() {
    // Every call queries the provider and the module again, with no caching here.
    return Preconditions.checkNotNull(
        module.providerPreference(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Preference> create(
      AldeRixSDKModule module, Provider<Context> contextProvider) {
    return new AldeRixSDKModule_ProviderPreferenceFactory(module, contextProvider);
  }
}
