/*
 * An Intent preset with the stopped action and limited by setPackage to the calling app's package,
 * so only its receivers match.
 */
package io.alderix.sdk.intent;

import android.content.Context;
import android.content.Intent;

public class SDKStopped extends Intent {

    public static String ACTION_STATE_STOPPED = "io.alderix.sdk.intent.STATE_STOPPED";

    public SDKStopped(Context context) {
        super(ACTION_STATE_STOPPED);
        setPackage(context.getPackageName());
    }
}
