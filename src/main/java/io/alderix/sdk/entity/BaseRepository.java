/*
 * Generic base for Realm-backed repositories, pairing a stored RealmObject type K with a plain
 * type T that each convert into the other. Reads take the calling thread's Realm from the injected
 * Session and copy rows out as T objects. Writes convert T to K and go through executeTransaction,
 * which wraps them in begin, commit or cancel. session must be injected before any method runs,
 * and the repository must be a subclass that fixes K as its first superclass type argument, since
 * getEntityClass reads it by reflection.
 */
package io.alderix.sdk.entity;

import android.util.Log;

import io.realm.Realm;
import io.realm.RealmObject;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

/**
 * K gives back T through getRawObject and T gives K through getEntity, so each conversion
 * direction lives on one side of the pair.
 */
public class BaseRepository<K extends RealmObject & RawObject<T>, T extends Persistable<K>> {

    private static final String TAG = BaseRepository.class.getSimpleName();

    @Inject
    Session session;    // the field must NOT be private due to injector

    /**
     * Rows are copied into a new ArrayList of plain objects, so the result is a snapshot that
     * later writes do not change.
     */
    public List<T> findAll() {
        List<K> entities = getRealm().allObjects(getEntityClass());
        List<T> rawObjects = new ArrayList<T>(entities.size());
        for (K entity : entities) {
            rawObjects.add(entity.getRawObject());
        }
        return rawObjects;
    }

    public void deleteAll() {
        executeTransaction(new RealmTransaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(getEntityClass()).findAll().clear();
            }
        });
    }

    public void addOrUpdate(final T entity) {
        executeTransaction(new RealmTransaction() {
            @Override
            public void execute(Realm realm) {
                // copyToRealmOrUpdate matches on the primary key of K, so an entity whose id is
                // already stored replaces that row instead of adding a second one.
                realm.copyToRealmOrUpdate(entity.getEntity());
            }
        });
    }

    public void addOrUpdate(final Collection<T> entities) {
        // A null or empty collection returns at once without opening a transaction.
        if (entities != null && !entities.isEmpty()) {
            executeTransaction(new RealmTransaction() {
                @Override
                public void execute(Realm realm) {
                    // All entities share one transaction, so a failure on any of them cancels the
                    // whole batch.
                    for (T entity : entities) {
                        realm.copyToRealmOrUpdate(entity.getEntity());
                    }
                }
            });
        }
    }

    // the entity class is the first type argument of the concrete repository's superclass
    @SuppressWarnings("unchecked")
    protected Class<K> getEntityClass() {
        // Works only on a subclass declared with concrete type arguments; for
        // AldeRixBeaconRepository it yields AldeRixBeaconRealm.
        ParameterizedType parameterizedType = (ParameterizedType) getClass().getGenericSuperclass();
        return (Class<K>) parameterizedType.getActualTypeArguments()[0];
    }

    protected Realm getRealm() {
        return session.getOrCreate();
    }

    protected void executeTransaction(RealmTransaction transaction) {
        Realm realm = getRealm();
        realm.beginTransaction();
        try {
            transaction.execute(realm);
            realm.commitTransaction();
        } catch (RuntimeException e) {
            realm.cancelTransaction();
            Log.d(TAG, "Error during transaction. " + e);
        } catch (Error e) {
            Log.d(TAG, "Error during transaction. " + e);
            throw e;
        }
    }

    protected interface RealmTransaction {
        void execute(Realm realm);
    }
}
