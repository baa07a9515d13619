/*
 * Wraps a tag-change notification as JSON in an intent extra and broadcasts it under
 * TAGS_CHANGED_ACTION for AldeRixBroadcastReceiver to decode. The context passed in supplies both
 * the package name and the sendBroadcast call.
 */
package io.alderix.sdk.broadcast;

import android.content.Context;
import android.content.Intent;

import io.alderix.sdk.misc.Utils;
import io.alderix.sdk.model.BeaconNotificationObject;

public class AldeRixBroadcaster
{
    static String TAGS_KEY = "TAGS";
    public static final String TAGS_CHANGED_ACTION = "io.alderix.sdk.tags_changed_action";
    Context context;

    public AldeRixBroadcaster(Context context)
    {
        this.context = context;
    }
    public void sendTagsChangeBroadCast(BeaconNotificationObject beaconNotificationObject)
    {
        final Intent tagsChangedIntent = new Intent(TAGS_CHANGED_ACTION);
        // AldeRixBroadcastReceiver ignores any intent whose package is not this app's. Without
        // this line, every delivery would be dropped.
        tagsChangedIntent.setPackage(this.context.getPackageName());
        // Serialized through Utils.getGson(), which the receiver also uses to parse the value back
        // into a BeaconNotificationObject.
        tagsChangedIntent.putExtra(TAGS_KEY, Utils.getGson().toJson(beaconNotificationObject));
        context.sendBroadcast(tagsChangedIntent);
    }
}
