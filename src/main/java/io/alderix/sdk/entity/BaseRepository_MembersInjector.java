/*
 * Generic Dagger MembersInjector for BaseRepository with any K and T pair, setting its session
 * field from a Provider. create builds an instance, injectMembers rejects a null target before
 * assigning, and injectSession does the same assignment statically.
 */
package io.alderix.sdk.entity;

import dagger.MembersInjector;

import io.realm.RealmObject;

import javax.inject.Provider;

public final class BaseRepository_MembersInjector<
    K extends RealmObject & RawObject<T>, T extends Persistable<K>>
    implements MembersInjector<BaseRepository<K, T>> {
  private final Provider<Session> sessionProvider;

  public BaseRepository_MembersInjector(Provider<Session> sessionProvider) {  
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
  }

  public static <K extends RealmObject & RawObject<T>, T extends Persistable<K>> MembersInjector<BaseRepository<K, T>> create(Provider<Session> sessionProvider) {  
      return new BaseRepository_MembersInjector<K, T>(sessionProvider);
  }

  @Override
  public void injectMembers(BaseRepository<K, T> instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // session is package-private in BaseRepository, which is what lets this class in the same
    // package assign it.
    instance.session = sessionProvider.get();
  }

  /**
   * Unlike injectMembers, this static helper does no null check, so a null instance fails with the
   * NullPointerException from the field write.
   */
  public static <K extends RealmObject & RawObject<T>, T extends Persistable<K>> void injectSession(BaseRepository<K, T> instance, Provider<Session> sessionProvider) {
    instance.session = sessionProvider.get();
  }
}
