/*
 * Sets the repository and context fields of AldeRixOfflineHandler from Dagger providers, either
 * all at once through injectMembers or one at a time through the static helpers. The handler's
 * constructor runs first, so its background thread already exists before these fields are filled.
 */
package io.alderix.sdk;

import dagger.MembersInjector;

import io.alderix.sdk.entity.HandshakeRepository;

import javax.inject.Provider;

public final class AldeRixOfflineHandler_MembersInjector implements MembersInjector<AldeRixOfflineHandler> {
  private final Provider<HandshakeRepository> repositoryProvider;

  private final Provider<AldeRixContext> aldeRixContextProvider;

  public AldeRixOfflineHandler_MembersInjector(
      Provider<HandshakeRepository> repositoryProvider,
      Provider<AldeRixContext> aldeRixContextProvider) {
    // The asserts run only with Java assertions enabled; otherwise a null provider passes here and
    // fails on get.
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
    assert aldeRixContextProvider != null;
    this.aldeRixContextProvider = aldeRixContextProvider;
  }

  public static MembersInjector<AldeRixOfflineHandler> create(
      Provider<HandshakeRepository> repositoryProvider,
      Provider<AldeRixContext> aldeRixContextProvider) {
    return new AldeRixOfflineHandler_MembersInjector(repositoryProvider, aldeRixContextProvider);
  }

  @Override
  public void injectMembers(AldeRixOfflineHandler instance) {
    // A null target throws before either provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.repository = repositoryProvider.get();
    instance.aldeRixContext = aldeRixContextProvider.get();
  }

  /**
   * Single-field setters that do not check the instance for null.
   */
  public static void injectRepository(
      AldeRixOfflineHandler instance, Provider<HandshakeRepository> repositoryProvider) {
    instance.repository = repositoryProvider.get();
  }

  public static void injectAldeRixContext(
      AldeRixOfflineHandler instance, Provider<AldeRixContext> aldeRixContextProvider) {
    instance.aldeRixContext = aldeRixContextProvider.get();
  }
}
