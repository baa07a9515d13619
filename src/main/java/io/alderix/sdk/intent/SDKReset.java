/*
 * An Intent preset with the reset action and limited by setPackage to the calling app's package,
 * so only its receivers match.
 */
package io.alderix.sdk.intent;

import android.content.Context;
import android.content.Intent;

public class SDKReset extends Intent {

    public static String ACTION_STATE_RESET = "io.alderix.sdk.intent.STATE_RESET";

    public SDKReset(Context context) {
        super(ACTION_STATE_RESET);
        setPackage(context.getPackageName());
    }
}
