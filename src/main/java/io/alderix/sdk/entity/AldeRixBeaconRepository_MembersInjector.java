/*
 * Dagger MembersInjector that fills the package-private session field of an
 * AldeRixBeaconRepository from a Provider, so the repository can open Realms after construction.
 */
package io.alderix.sdk.entity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AldeRixBeaconRepository_MembersInjector implements MembersInjector<AldeRixBeaconRepository> {
  private final Provider<Session> sessionProvider;

  public AldeRixBeaconRepository_MembersInjector(Provider<Session> sessionProvider) {  
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
  }

  public static MembersInjector<AldeRixBeaconRepository> create(Provider<Session> sessionProvider) {  
      return new AldeRixBeaconRepository_MembersInjector(sessionProvider);
  }

  @Override
  public void injectMembers(AldeRixBeaconRepository instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A fresh get() happens on each injection; whether repositories share one Session depends on
    // the provider.
    instance.session = sessionProvider.get();
  }
}
