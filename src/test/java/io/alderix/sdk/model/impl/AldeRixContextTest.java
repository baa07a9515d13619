/*
 * Builds AldeRixContext over a secure and a normal SharedPreferences. It checks that settings are
 * read from the normal preferences under keys taken from string resources, and that an unset
 * setting falls back to its default. It also checks that only the first device id saved is kept
 * and that the key becomes a Bearer Authorization header.
 */
package io.alderix.sdk.model.impl;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.alderix.sdk.R;

@RunWith(RobolectricTestRunner.class)
public class AldeRixContextTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences secure = app.getSharedPreferences("secure", Context.MODE_PRIVATE);
    private final SharedPreferences normal = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void settingsAreReadThroughTheirStringKeys() {
        // Written and committed before the context is built, under the same resource keys the
        // context reads.
        normal.edit()
                .putString(app.getString(R.string.alderix_url_key), "http://127.0.0.1:9")
                .putInt(app.getString(R.string.alderix_max_offline_handshake_key), 3)
                .commit();

        AldeRixContext context = new AldeRixContext(app, "key", secure, normal);

        assertEquals("http://127.0.0.1:9", context.getApiURL());
        assertEquals(3, context.getMaxOfflineHandshake());
        // No cache time was written, so the declared default constant comes back.
        assertEquals(AldeRixContext.DEFAULT_ALDERIX_ACTIVE_BEACONS_CACHE_TIME, context.getActiveBeaconCacheTime());
    }

    @Test
    public void theFirstStoredDeviceIdWins() {
        AldeRixContext context = new AldeRixContext(app, "key", secure, normal);

        context.saveDeviceId("first");
        // This second save is ignored: the id stored first is kept.
        context.saveDeviceId("second");

        assertEquals("first", context.getDeviceId());
        // The Authorization header is "Bearer " followed by the key passed to the constructor.
        assertEquals("Bearer key", context.getHeaders().get("Authorization"));
    }
}
