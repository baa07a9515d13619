/*
 * Base receiver that decodes a tags broadcast into a Tags object and hands it to the subclass.
 * TagsManagerImpl registers instances for TAGS_CHANGED_ACTION; the tag data travels as a JSON
 * string under TAGS_KEY and is parsed with the Gson instance from Utils.
 */
package io.alderix.sdk.events.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.alderix.sdk.model.Tags;
import io.alderix.sdk.util.Utils;

/**
 * Receives updates on the set of detected tags.
 */
public abstract class TagsReceiver extends BroadcastReceiver {

    public static final String TAGS_CHANGED_ACTION = "io.alderix.sdk.tags_changed_action";
    public static String TAGS_KEY = "TAGS";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, so the subclass sees only tag updates.
        if (intent.getAction().equals(TAGS_CHANGED_ACTION)) {
            Bundle bundle = intent.getExtras();
            String json = bundle.getString(TAGS_KEY);
            Tags tags = Utils.getGson().fromJson(json, Tags.class);

            didChangeTagsSet(tags);
        }
    }

    /**
     * Called from onReceive with the tags parsed from the intent's JSON.
     */
    public abstract void didChangeTagsSet(Tags tags);
}
