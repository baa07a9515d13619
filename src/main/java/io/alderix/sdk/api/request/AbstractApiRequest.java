/*
 * Adds a blocking call on top of each request's asynchronous execute. executeBlocking starts the
 * request and waits on a private lock until a callback notifies it. It then returns the response,
 * error and failure flag in a Result.
 */
package io.alderix.sdk.api.request;

import io.alderix.sdk.api.ApiCallback;
import io.alderix.sdk.api.response.ApiResponse;

public abstract class AbstractApiRequest<T extends ApiResponse> implements ApiRequest<T> {

    private final Object lock = new Object();

    public abstract void execute(ApiCallback<T> callback);

    public ApiRequest.Result<T> executeBlocking() {
        // The lock is held while execute is called, and the callbacks take the same lock before
        // notifying. So a callback on another thread cannot notify before wait releases the lock,
        // and the signal is not lost. Only one blocking call per request object runs at a time.
        synchronized (lock) {

            final ApiRequest.Result<T> result = new Result<T>();

            execute(new ApiCallback<T>() {
                @Override
                public void onSuccess(T response) {
                    result.setValue(response);

                    synchronized (lock) {
                        lock.notify();
                    }
                }

                @Override
                public void onFailure(T response, Throwable t) {
                    result.setValue(response);
                    result.setError(t);
                    result.setFailed(true);

                    synchronized (lock) {
                        lock.notify();
                    }
                }
            });

            try {
                // On interrupt, the result is failed and the interrupt flag stays set.
                lock.wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                result.setError(e);
                result.setFailed(true);
            }

            return result;
        }
    }
}
