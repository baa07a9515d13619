/*
 * An Intent preset with the started action and limited by setPackage to the calling app's package,
 * so only its receivers match.
 */
package io.alderix.sdk.intent;

import android.content.Context;
import android.content.Intent;

public class SDKStarted extends Intent {

    public static String ACTION_STATE_STARTED = "io.alderix.sdk.intent.STATE_STARTED";

    public SDKStarted(Context context) {
        super(ACTION_STATE_STARTED);
        setPackage(context.getPackageName());
    }
}
