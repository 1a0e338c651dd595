package com.ralvatra.androidapp.local.bluetooth.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

/**
 * Ranges iBeacons with the Bluetooth LE scanner. Without Bluetooth, with Bluetooth off or without
 * the location permission, init, start and stop do nothing.
 */
public class BeaconScanner {

    private static final int MANUFACTURER_ID_APPLE = 0x004C;

    private Context mContext;
    private BeaconRangingListener mBeaconRangingListener;
    private BluetoothLeScanner mBluetoothLeScanner;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onScanResults(Collections.singletonList(result));
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            onScanResults(results);
        }
    };

    /**
     * Only keeps the context: it may be called before an activity has its base context.
     */
    public BeaconScanner(Context context) {
        mContext = context;
    }

    public void setBeaconRangingListener(BeaconRangingListener beaconRangingListener) {
        mBeaconRangingListener = beaconRangingListener;
    }

    /**
     * The scanner is null when the device has no Bluetooth or Bluetooth is off.
     */
    public void init() {
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        mBluetoothLeScanner = bluetoothAdapter == null ? null : bluetoothAdapter.getBluetoothLeScanner();
    }

    public void start() {
        if (mBluetoothLeScanner == null) {
            return;
        }
        // A missing permission or Bluetooth turned off since init makes the scanner throw.
        try {
            mBluetoothLeScanner.startScan(mScanCallback);
        } catch (SecurityException | IllegalStateException e) {
            Timber.w(e);
        }
    }

    public void stop() {
        if (mBluetoothLeScanner == null) {
            return;
        }
        try {
            mBluetoothLeScanner.stopScan(mScanCallback);
        } catch (SecurityException | IllegalStateException e) {
            Timber.w(e);
        }
    }

    private void onScanResults(List<ScanResult> results) {
        if (mBeaconRangingListener == null) {
            return;
        }
        List<AppBeacon> beacons = new ArrayList<>();
        for (ScanResult result : results) {
            AppBeacon beacon = parseIBeacon(result.getScanRecord());
            if (beacon != null) {
                beacons.add(beacon);
            }
        }
        if (beacons.isEmpty()) {
            mBeaconRangingListener.onNoBeaconDetected();
        } else {
            mBeaconRangingListener.onBeaconDetected(beacons);
        }
    }

    /**
     * iBeacon frame in Apple's manufacturer data: 0x02 0x15, uuid (16 bytes), major and minor
     * (2 bytes each, big-endian), tx power (1 byte). Returns null for any other frame.
     */
    private static AppBeacon parseIBeacon(ScanRecord scanRecord) {
        byte[] data = scanRecord == null ? null : scanRecord.getManufacturerSpecificData(MANUFACTURER_ID_APPLE);
        if (data == null || data.length < 22 || data[0] != 0x02 || data[1] != 0x15) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data, 2, 20);
        UUID uuid = new UUID(buffer.getLong(), buffer.getLong());
        return new AppBeacon(uuid.toString(), buffer.getShort() & 0xFFFF, buffer.getShort() & 0xFFFF);
    }
}
