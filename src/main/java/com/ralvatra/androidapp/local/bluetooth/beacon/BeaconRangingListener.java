/*
 * Receives each batch of BeaconScanner results, either the detected iBeacons or a report that none
 * were found.
 */
package com.ralvatra.androidapp.local.bluetooth.beacon;

import java.util.List;

public interface BeaconRangingListener {
    void onBeaconDetected(List<AppBeacon> beacons);

    void onNoBeaconDetected();
}
