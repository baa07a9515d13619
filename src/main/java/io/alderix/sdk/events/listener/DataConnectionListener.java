/*
 * Callback contract for being told when a data connection appears or is lost.
 */
package io.alderix.sdk.events.listener;

public interface DataConnectionListener {
    void onDataConnectionAvailable();

    void onDataConnectionLost();
}
