/*
 * Connects tag consumers to the SDK's tag data. Receivers are registered and unregistered with
 * LocalBroadcastManager for TagsReceiver.TAGS_CHANGED_ACTION, so they get pushed updates, while
 * getDetectedTags pulls the current TagsChangeSet from tagsProvider on workerHandler's thread and
 * posts it to callbackHandler.
 */
package io.alderix.sdk.main.impl;

import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import io.alderix.sdk.events.receiver.TagsReceiver;
import io.alderix.sdk.main.TagsManager;
import io.alderix.sdk.model.TagsChangeSet;
import io.alderix.sdk.store.TagsChangeSetValue;

public class TagsManagerImpl implements TagsManager {
    private LocalBroadcastManager localBroadcastManager;
    private TagsChangeSetValue tagsProvider;
    private Handler workerHandler;
    private Handler callbackHandler;

    public TagsManagerImpl(LocalBroadcastManager localBroadcastManager,
                           TagsChangeSetValue tagsProvider,
                           Handler workerHandler, Handler callbackHandler) {
        this.localBroadcastManager = localBroadcastManager;
        this.tagsProvider = tagsProvider;
        this.workerHandler = workerHandler;
        this.callbackHandler = callbackHandler;
    }

    @Override
    public void registerReceiver(TagsReceiver tagsReceiver) {
        // Only intents with the tags action reach the receiver; unregisterReceiver must be given
        // the same instance to stop delivery.
        localBroadcastManager.registerReceiver(tagsReceiver, new IntentFilter(TagsReceiver.TAGS_CHANGED_ACTION));
    }

    @Override
    public void unregisterReceiver(TagsReceiver tagsReceiver) {
        localBroadcastManager.unregisterReceiver(tagsReceiver);
    }

    @Override
    public void getDetectedTags(final GetDetectedTagsCallBack callback) {
        // Null callbacks become a no-op, so the provider is still read.
        final GetDetectedTagsCallBack finalCallback = callback == null ? new GetDetectedTagsCallBack() {
            @Override
            public void onComplete(TagsChangeSet tagsChangeSet) {
            }
        } : callback;
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Read on the worker thread; the value is delivered as returned, with no copy or
                // null check.
                final TagsChangeSet tags = tagsProvider.get();
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finalCallback.onComplete(tags);
                    }
                });
            }
        });
    }
}
