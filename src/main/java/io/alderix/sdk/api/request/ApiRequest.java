/*
 * Common type of API requests. Result holds what a blocking call yields: the response value,
 * whether the call failed, and any error.
 */
package io.alderix.sdk.api.request;

import io.alderix.sdk.api.response.ApiResponse;

public interface ApiRequest<T extends ApiResponse> {

    class Result<T> {
        private T value;
        private boolean failed;
        /**
         * Set for network, parse and interrupt failures; null when a failure comes only from the
         * HTTP status.
         */
        private Throwable error;

        public T getValue() {
            return value;
        }

        public void setValue(T value) {
            this.value = value;
        }

        public boolean isFailed() {
            return failed;
        }

        public void setFailed(boolean failed) {
            this.failed = failed;
        }

        public Throwable getError() {
            return error;
        }

        public void setError(Throwable error) {
            this.error = error;
        }
    }
}
