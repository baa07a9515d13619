package io.alderix.sdk.main;

import io.alderix.sdk.events.receiver.TagsReceiver;
import io.alderix.sdk.model.TagsChangeSet;

/**
 * Tags can be read with a one-off query, or received from the local broadcast by a TagsReceiver
 * until it is unregistered.
 */
public interface TagsManager {

    /**
     * TagsManagerImpl delivers the current change set once, on its callback handler.
     */
    interface GetDetectedTagsCallBack {
        void onComplete(TagsChangeSet tagsChangeSet);
    }

    /**
     * Register receiver for the tags detected by the SDK manager.
     * @param tagsReceiver Receiver callback for the detected tag sets.
     */
    void registerReceiver(TagsReceiver tagsReceiver);

    /**
     * Unregister receiver for the tags detected by the SDK manager.
     * @param tagsReceiver Receiver callback for the detected tag sets.
     *
     * @see TagsManager#registerReceiver(TagsReceiver)
     */
    void unregisterReceiver(TagsReceiver tagsReceiver);

    /**
     * Fetches the tagsChangeSet detected by the SDK.
     *
     * @param callback The GetDetectedTagsCallBack instance to return the values.
     */
    void getDetectedTags(GetDetectedTagsCallBack callback);
}
