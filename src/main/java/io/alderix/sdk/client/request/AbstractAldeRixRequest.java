/*
 * Adds a blocking invokeSync on top of each subclass's asynchronous invoke: the request runs with
 * an internal callback that fills a RequestResult and wakes the waiting caller through a private
 * monitor.
 */
package io.alderix.sdk.client.request;

import io.alderix.sdk.client.Callback;
import io.alderix.sdk.client.response.Response;

public abstract class AbstractAldeRixRequest<T extends Response> implements AldeRixRequest<T> {

    private final Object LOCK = new Object();

    @Override
    public abstract void invoke(final Callback<T> callback);

    @Override
    public RequestResult<T> invokeSync() {
        // Holding LOCK across invoke keeps a callback on another thread from notifying before wait
        // releases the monitor.
        synchronized (LOCK) {
            final RequestResult<T> result = new RequestResult<>();

            invoke(new Callback<T>() {
                @Override
                public void onSuccess(T response) {
                    result.setResponse(response);
                    synchronized (LOCK) {
                        LOCK.notify();
                    }
                }

                @Override
                public void onError(T response, Throwable e) {
                    result.setResponse(response);
                    result.setThrowable(e);
                    result.setHasError(true);
                    synchronized (LOCK) {
                        LOCK.notify();
                    }
                }
            });

            try {
                LOCK.wait();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns the result marked as failed.
                Thread.currentThread().interrupt();
                result.setThrowable(e);
                result.setHasError(true);
            }

            return result;
        }
    }

}
