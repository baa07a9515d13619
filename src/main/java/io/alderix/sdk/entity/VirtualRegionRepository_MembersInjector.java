/*
 * Sets the session field of an already constructed VirtualRegionRepository from a Session
 * provider. create() and the constructor only store that provider.
 */
package io.alderix.sdk.entity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VirtualRegionRepository_MembersInjector
    implements MembersInjector<VirtualRegionRepository> {
  private final Provider<Session> sessionProvider;

  public VirtualRegionRepository_MembersInjector(Provider<Session> sessionProvider) {
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
  }

  public static MembersInjector<VirtualRegionRepository> create(
      Provider<Session> sessionProvider) {
    return new VirtualRegionRepository_MembersInjector(sessionProvider);
  }

  @Override
  public void injectMembers(VirtualRegionRepository instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A fresh provider lookup happens on every injectMembers call, so each injected repository
    // gets whatever the provider returns at that moment.
    instance.session = sessionProvider.get();
  }
}
