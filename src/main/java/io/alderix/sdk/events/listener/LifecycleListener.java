/*
 * Callback contract for being told when location becomes enabled or disabled.
 */
package io.alderix.sdk.events.listener;

public interface LifecycleListener {
    void onLocationEnabled();
    void onLocationDisabled();
}
