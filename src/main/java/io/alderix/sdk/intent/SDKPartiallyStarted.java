/*
 * An Intent preset with the partially-started action and limited by setPackage to the calling
 * app's package, so only that app's receivers match it.
 */
package io.alderix.sdk.intent;

import android.content.Context;
import android.content.Intent;

public class SDKPartiallyStarted extends Intent {

    public static String ACTION_STATE_PARTIALLY_STARTED = "io.alderix.sdk.intent.STATE_PARTIALLY_STARTED";

    public SDKPartiallyStarted(Context context) {
        super(ACTION_STATE_PARTIALLY_STARTED);
        setPackage(context.getPackageName());
    }
}
