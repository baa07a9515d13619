package io.alderix.sdk.entity;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger MembersInjector that assigns a Session from its Provider to a HandshakeRepository's
 * session field, throwing NullPointerException when asked to inject into null.
 */
public final class HandshakeRepository_MembersInjector implements MembersInjector<HandshakeRepository> {
  private final Provider<Session> sessionProvider;

  public HandshakeRepository_MembersInjector(Provider<Session> sessionProvider) {  
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
  }

  public static MembersInjector<HandshakeRepository> create(Provider<Session> sessionProvider) {  
      return new HandshakeRepository_MembersInjector(sessionProvider);
  }

  @Override
  public void injectMembers(HandshakeRepository instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.session = sessionProvider.get();
  }
}
