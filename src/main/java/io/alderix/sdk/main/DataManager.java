package io.alderix.sdk.main;

public interface DataManager {

    /**
     * DataManagerImpl delivers this on its callback handler after getOrRegisterDeviceId runs on
     * the worker.
     */
    interface GetIdentiferCallback {
        void onComplete(String identifier);
    }

    /**
     * Retrieves the identifier for the current device where the SDK is running.
     * @param callback Callback for fetching the identifier.
     */
    void getIdentifier(GetIdentiferCallback callback);

}
