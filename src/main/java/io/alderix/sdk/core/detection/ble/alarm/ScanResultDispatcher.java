/*
 * Moves scan result lists onto the thread of the given Handler and calls there the single listener
 * fixed at construction, so onScanResults always runs on that handler's looper. The list reference
 * is passed along unchanged and not copied, so callers should not change it after dispatch.
 */
package io.alderix.sdk.core.detection.ble.alarm;

import android.bluetooth.le.ScanResult;
import android.os.Handler;

import java.util.List;

public class ScanResultDispatcher  {


    private Handler handler;
    private ScanResultListener listener;

    public ScanResultDispatcher(Handler handler, ScanResultListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    public void dispatch(final List<ScanResult> results){
        handler.post( new Runnable() {
            @Override
            public void run() {
                listener.onScanResults(results);
            }
        });
    }

    /**
     *
     * Listener of the scan match event.
     */
    public interface ScanResultListener {

        /**
         *
         * @param results the scan results
         */
        void onScanResults(List<ScanResult> results);
    }
}
