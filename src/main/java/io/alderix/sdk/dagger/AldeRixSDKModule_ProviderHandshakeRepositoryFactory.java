/*
 * Dagger factory that obtains HandshakeRepository from the module's provider method and rejects a
 * null result.
 */
package io.alderix.sdk.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.alderix.sdk.entity.HandshakeRepository;

public final class AldeRixSDKModule_ProviderHandshakeRepositoryFactory implements Factory<HandshakeRepository> {
  private final AldeRixSDKModule module;

  public AldeRixSDKModule_ProviderHandshakeRepositoryFactory(AldeRixSDKModule module) {
    assert module != null;
    this.module = module;
  }

  /**
   * Like the module method it calls, this needs the module's component to be set first, because
   * that method member-injects the new repository through it.
   */
  @Override
  public HandshakeRepository get() {
    return
        Preconditions.checkNotNull(
            module.providerHandshakeRepository(),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<HandshakeRepository> create(AldeRixSDKModule module) {
    return new AldeRixSDKModule_ProviderHandshakeRepositoryFactory(module);
  }
}
