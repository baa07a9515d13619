package io.alderix.sdk.main;

import java.util.HashMap;

public interface MetadataManager {

    /**
     * MetadataManagerImpl accepts a null callback and then drops the result. Results are delivered
     * on its callback handler.
     */
    interface UpdateMetadataCallBack {
        void onComplete(boolean isSuccess, Exception exception);
    }

    /**
     * "Binds" static metadata to your device.
     *
     * @param metadata The metadata to bind.
     * @param updateMetadataCallBack The UpdateMetadataCallBack instance to return the results of the operation.
     *                               It receives an IllegalStateException if the SDK has not been started.
     */
    void updateMetadata(HashMap<String, Object> metadata, UpdateMetadataCallBack updateMetadataCallBack);

}
