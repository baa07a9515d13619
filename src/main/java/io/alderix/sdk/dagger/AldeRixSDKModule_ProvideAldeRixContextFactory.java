package io.alderix.sdk.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.alderix.sdk.AldeRixContext;

/**
 * Hands out the module's AldeRixContext. The module method returns a stored field, so no new
 * object is made here.
 */
public final class AldeRixSDKModule_ProvideAldeRixContextFactory implements Factory<AldeRixContext> {
  private final AldeRixSDKModule module;

  public AldeRixSDKModule_ProvideAldeRixContextFactory(AldeRixSDKModule module) {
    // A Java assert only runs when assertions are enabled; otherwise a null module fails later, in
    // get().
    assert module != null;
    this.module = module;
  }

  @Override
  public AldeRixContext get() {
    // A null from the module turns into a NullPointerException carrying this message.
    return
        Preconditions.checkNotNull(
            module.provideAldeRixContext(),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AldeRixContext> create(AldeRixSDKModule module) {
    return new AldeRixSDKModule_ProvideAldeRixContextFactory(module);
  }
}
