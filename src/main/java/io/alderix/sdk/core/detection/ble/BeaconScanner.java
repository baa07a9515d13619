package io.alderix.sdk.core.detection.ble;

import io.alderix.sdk.core.detection.ble.alarm.ScanResultDispatcher;
import io.alderix.sdk.core.detection.ble.beacon.Beacon;

import java.util.Collection;
import java.util.UUID;

/**
 * <h2>Beacon Scanner</h2>
 * This is an abstract beacon scanner that all the internal components used to parsing
 * BLE scans, starting and stopping scanners will be called always in a single background thread.
 * BeaconScanner.Listener will be always called from a background thread(Looper)
 * </br>
 *
 * This instance will handle system events such as:
 * <ul>
 *     <li>Bluetooth turn ON </li>
 *     <li>Bluetooth turn OFF</li>
 *     <li>Permission Granted</li>
 *     <li>Permission Denied</li>
 * </ul>
 */
public interface BeaconScanner  extends ScanResultDispatcher.ScanResultListener {

    /**
     * The client with this instance only may have 1 active listener. Once the listener is set the old one will be dropped
     *
     * @param listener a custom lisener that will be called when the scan event happens
     */
    void setListener(Listener listener);

    /**
     * Start scanning for iBeacons that have a proximity UUID in the list. If the operation is already started nothing will happen.
     * If the sdk doesnt have permissions or bluetooth is turned off the scanning operation will be queued until everything is turned back in.
     *
     * @param uuids a list of uuids available that will include your current uuids
     */
    void startScanning(  Collection<UUID> uuids );


    /**
     * Stop scanning. If the scanner is already turned off this method have no effect. The methods will be trigger in the background thread.
     */
    void stopScanning( );


    /**
     * The custom registered listener will be triggered in a background thread when the system call to scan
     * give us the results for a scan.
     *
     */
    interface Listener{

        /**
         *  The beacons detected successfully after a scan. This will be trigger in the background thread <br/>
         * @param beaconList if the scan didsnt found any beacon the list will be empty
         */
        void onBeaconsDetected(final Collection<Beacon> beaconList);

    }
}
