/*
 * Names the local broadcast actions sent when the SDK starts, stops or fails device registration,
 * and exposes the initialized manager's components, throwing if initialize has not run.
 */
package io.alderix.sdk;

import io.alderix.sdk.components.SdkComponent;

public class AlderixSdk {
    public static String ACTION_STARTED = "io.alderix.sdk.android.intent.STATE_STARTED";
    public static String ACTION_STOPPED = "io.alderix.sdk.android.intent.STATE_STOPPED";
    public static String ACTION_PARTIALLY_STARTED = "io.alderix.sdk.android.intent.STATE_PARTIALLY_STARTED";

    public static SdkComponent getComponents() {
        return AldeRixSDKManager.getInstance().getComponents();
    }
}
