/*
 * Turns the outcome of a detection pass into side effects. Added and removed beacons go to
 * CallbackDispatcher as check-ins and check-outs. Tag changes are saved to the tags store and sent
 * as an in-app broadcast, with the old and new tag sets serialized to JSON.
 */
package io.alderix.sdk.core.detection;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;

import io.alderix.sdk.sync.CallbackDispatcher;
import io.alderix.sdk.events.receiver.TagsReceiver;
import io.alderix.sdk.model.Tags;
import io.alderix.sdk.model.TagsChangeSet;
import io.alderix.sdk.model.impl.DetectedBeacon;
import io.alderix.sdk.model.impl.DetectedBeaconsResult;
import io.alderix.sdk.store.TagsChangeSetValue;

import java.util.Collection;

public class TagsBroadcaster {

    private CallbackDispatcher callbackDispatcher;
    private Gson gson;
    private LocalBroadcastManager broadcastManager;
    private TagsChangeSetValue tagsStore;

    public TagsBroadcaster(CallbackDispatcher callbackDispatcher,
                           LocalBroadcastManager broadcastManager,
                           Gson gson,
                           TagsChangeSetValue tagsStore) {
        this.callbackDispatcher = callbackDispatcher;
        this.broadcastManager = broadcastManager;
        this.gson = gson;
        this.tagsStore = tagsStore;
    }

    public void addBeacons(Collection<DetectedBeacon> beacons) {
        // An empty collection makes no dispatcher call.
        if (beacons.size() <= 0) return;
        callbackDispatcher.saveCheckins(beacons);
    }

    public void removeBeacons(Collection<DetectedBeacon> beacons) {
        if (beacons.size() <= 0) return;
        callbackDispatcher.saveCheckouts(beacons);
    }

    public void onBeaconsResult(DetectedBeaconsResult result) {
        if (result.hasTagsChanged()) {
            TagsChangeSet oldTagsSet = tagsStore.get();
            // The old set keeps the last-seen value from the stored set, while the new set takes
            // it from the result.
            TagsChangeSet oldTags = new TagsChangeSet(result.getOldTags(), oldTagsSet.getLastSeen(), result.getPreviousAlderixBeacons());
            TagsChangeSet newTags = new TagsChangeSet(result.getNewTags(), result.getLastSeen(), result.getCurrentAlderixBeacons());
            // Saved before broadcasting, so the next change builds its old set's last-seen value
            // from this one.
            tagsStore.save(newTags);
            broadcastTags(new Tags(oldTags, newTags));
        }
    }

    private void broadcastTags(Tags value) {
        Intent tagsChanged = new Intent("io.alderix.sdk.tags_changed_action");
        // Receivers read the JSON under TagsReceiver.TAGS_KEY; LocalBroadcastManager delivers it
        // only inside this app.
        tagsChanged.putExtra(TagsReceiver.TAGS_KEY, gson.toJson(value));
        broadcastManager.sendBroadcast(tagsChanged);
    }
}
