/*
 * Builds Session objects by fetching a Context from the context provider and handing it to
 * AldeRixSDKModule.providerSession. No result is kept, so every get() repeats the lookup and the
 * module call, and throws a NullPointerException if the session is null.
 */
package io.alderix.sdk.dagger;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.alderix.sdk.entity.Session;

import javax.inject.Provider;

public final class AldeRixSDKModule_ProviderSessionFactory implements Factory<Session> {
  private final AldeRixSDKModule module;

  private final Provider<Context> contextProvider;

  public AldeRixSDKModule_ProviderSessionFactory(
      AldeRixSDKModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    // Only assertion-enabled runs catch a null provider here. Otherwise it fails at the first
    // get().
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public Session get() {
    // contextProvider.get() is evaluated on each call, before providerSession runs.
    return Preconditions.checkNotNull(
        module.providerSession(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Session> create(
      AldeRixSDKModule module, Provider<Context> contextProvider) {
    return new AldeRixSDKModule_ProviderSessionFactory(module, contextProvider);
  }
}
