package io.alderix.sdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.alderix.sdk.misc.Utils;
import io.alderix.sdk.model.BeaconNotificationObject;

/**
 * Base receiver that turns the SDK's package-scoped tags broadcast back into a
 * BeaconNotificationObject for subclasses.
 */
public abstract class AldeRixBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        //no matter what, we requier a package intent.
        if(intent.getPackage() == null || !intent.getPackage().equals(context.getPackageName()))
        {
            return;
        }
        if(action.equals(AldeRixBroadcaster.TAGS_CHANGED_ACTION))
        {
            final String beaconNotificationString = intent.getExtras().getString(AldeRixBroadcaster.TAGS_KEY);
            // The extra holds JSON written by AldeRixBroadcaster, so both sides must share
            // TAGS_KEY and the Gson mapping.
            final BeaconNotificationObject beaconNotificationObject = Utils.getGson().fromJson(beaconNotificationString, BeaconNotificationObject.class);
            didChangeTagsSet(beaconNotificationObject);
        }
    }
    public abstract void didChangeTagsSet(BeaconNotificationObject beaconNotificationObject);
}
