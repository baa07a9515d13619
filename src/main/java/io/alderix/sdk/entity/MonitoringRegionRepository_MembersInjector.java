package io.alderix.sdk.entity;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger MembersInjector that sets the session field of a MonitoringRegionRepository from a
 * Provider. The repository's Realm operations need this assignment to happen before they run.
 */
public final class MonitoringRegionRepository_MembersInjector implements MembersInjector<MonitoringRegionRepository> {
  private final Provider<Session> sessionProvider;

  public MonitoringRegionRepository_MembersInjector(Provider<Session> sessionProvider) {  
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
  }

  public static MembersInjector<MonitoringRegionRepository> create(Provider<Session> sessionProvider) {  
      return new MonitoringRegionRepository_MembersInjector(sessionProvider);
  }

  @Override
  public void injectMembers(MonitoringRegionRepository instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assigns the inherited package-private field from BaseRepository; a null target has already
    // been rejected above.
    instance.session = sessionProvider.get();
  }
}
