/*
 * Runs the SDK's API requests against HTTP servers and checks two things: every answer reaches the
 * caller, and each connection goes back to the pool. api() writes the base URL into the default
 * preferences and builds a fresh AldeRixContext and ApiRequestFactory on top of them. blocking()
 * runs a request's executeBlocking on a separate single thread with a 10 s limit. One test answers
 * success with a body that is not JSON; the other sends a refused request and then every request
 * type in turn, then inspects the shared OkHttp connection pool.
 */
package io.alderix.sdk.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import io.alderix.sdk.Host;
import io.alderix.sdk.R;
import io.alderix.sdk.api.ApiRequestFactory;
import io.alderix.sdk.api.response.DeviceUuidResponse;
import io.alderix.sdk.model.impl.AldeRixContext;
import io.alderix.sdk.model.impl.Handshake;
import io.alderix.sdk.util.Utils;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

/** The SDK's requests: every answer reaches the caller and frees its connection. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {

    /**
     * A single worker thread; tearDown's shutdownNow interrupts it if a request is still hanging.
     */
    private final ExecutorService caller = Executors.newSingleThreadExecutor();
    private Host host;
    private AldeRixContext context;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        caller.shutdownNow();
        host.stop();
    }

    private ApiRequestFactory api(String url, String key) {
        SharedPreferences normal = PreferenceManager.getDefaultSharedPreferences(host.app);
        // commit writes synchronously, so the context built next already reads this URL.
        normal.edit().putString(host.app.getString(R.string.alderix_url_key), url).commit();
        // Kept in a field so a test can save the device id into the same context that the factory
        // uses.
        context = new AldeRixContext(host.app, key, host.app.getSharedPreferences("secure", Context.MODE_PRIVATE), normal);
        return new ApiRequestFactory(context, Utils.getGson());
    }

    /** Runs the request as the SDK's worker threads do, failing instead of waiting for ever. */
    private ApiRequest.Result<?> blocking(AbstractApiRequest<?> request) throws Exception {
        // get with a timeout throws TimeoutException after 10 s, turning a request that never
        // returns into a failure instead of a stuck test.
        return caller.submit(request::executeBlocking).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void aSuccessAnswerThatIsNotJsonFailsTheRequest() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress().getPort().
        HttpServer garbled = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        garbled.createContext("/", exchange -> {
            byte[] page = "<html>".getBytes();
            // Status 200 with the 6-byte body "<html>": the request must fail because the body
            // cannot be parsed, even though the status is a success.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        garbled.start();
        try {
            ApiRequestFactory api = api("http://127.0.0.1:" + garbled.getAddress().getPort(), Host.KEY);
            assertTrue(blocking(api.deviceUuidRequest()).isFailed());
            assertTrue(blocking(api.activeBeaconsRequest()).isFailed());
        } finally {
            garbled.stop(0);
        }
    }

    @Test
    public void everyAnswerGivesItsConnectionBack() throws Exception {
        // The server refuses an unknown key; that answer's connection must be released too.
        ApiRequestFactory refused = api(host.server.getBaseUrl(), "unknown-key");
        assertTrue(blocking(refused.deviceUuidRequest()).isFailed());

        ApiRequestFactory api = api(host.server.getBaseUrl(), Host.KEY);
        // The device id from the first answer is stored before the remaining requests, so they run
        // with it in the context.
        context.saveDeviceId(((DeviceUuidResponse) blocking(api.deviceUuidRequest()).getValue()).getData().getUuid());
        assertFalse(blocking(api.metadataRequest(Collections.<String, Object>singletonMap("customer", "test"))).isFailed());
        // A check-in at 1000 with no checkout, for beacon major 100, minor 1.
        Handshake handshake = new Handshake(Host.SERVED, 100, 1, -61, 1000L, null, false);
        assertFalse(blocking(api.handshakeRequest(Collections.singletonList(handshake))).isFailed());
        assertFalse(blocking(api.activeBeaconsRequest()).isFailed());

        // Reads the private OkHttp client out of the shared HttpClient through reflection, to
        // reach its connection pool.
        OkHttpClient client = ReflectionHelpers.getField(HttpClient.getInstance(host.app), "client");
        ConnectionPool pool = client.connectionPool();
        // When every pooled connection is idle, no response was left unclosed and holding its
        // connection.
        assertEquals("connections still held", pool.connectionCount(), pool.idleConnectionCount());
    }
}
