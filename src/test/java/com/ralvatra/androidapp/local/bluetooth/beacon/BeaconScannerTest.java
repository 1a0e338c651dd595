package com.ralvatra.androidapp.local.bluetooth.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;

import com.ralvatra.androidapp.TestHost;
import com.ralvatra.androidapp.local.database.AppDatabase;
import com.ralvatra.androidapp.local.database.entity.BadgeCollectStatus;
import com.ralvatra.androidapp.local.model.Badge;
import com.ralvatra.androidapp.modules.main.AppCache;
import com.ralvatra.androidapp.modules.main.ui.activity.MainActivity;
import com.ralvatra.androidapp.modules.main.ui.activity.ObtainBadgeAlertActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A badge's iBeacon seen by MainActivity's scanner, as the "Open Day" project's data places it.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconScannerTest {

    private static final String UUID_OPEN_DAY = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";

    private static final ExecutorService IO = Executors.newSingleThreadExecutor();

    @Test
    public void badgeBeaconObtainsItsBadgeOnce() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity main = TestHost.toMap("Open Day");

        List<ScanCallback> callbacks = new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks());
        assertEquals(1, callbacks.size());

        // The Main Hall badge's beacon (major 1, minor 1): the badge is obtained and its alert opens.
        callbacks.get(0).onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement(1, 1));
        assertTrue(AppCache.getInstance().getBadgeStatus("badge-hall"));
        assertEquals(1, AppCache.getInstance().getObtainedBadgeCount());
        Intent alert = shadowOf(main).getNextStartedActivity();
        assertEquals(ObtainBadgeAlertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("badge-hall", ((Badge) alert.getParcelableExtra(ObtainBadgeAlertActivity.EXTRA_BADGE)).getId());
        TestHost.waitFor("the collected row", () -> collected("badge-hall"));

        // The same beacon again: nothing more is obtained.
        callbacks.get(0).onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement(1, 1));
        assertEquals(1, AppCache.getInstance().getObtainedBadgeCount());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Apple's manufacturer data (0x004C) with the iBeacon frame: 02 15, uuid, major, minor, tx power.
     */
    private static ScanResult advertisement(int major, int minor) {
        UUID uuid = UUID.fromString(UUID_OPEN_DAY);
        ByteBuffer frame = ByteBuffer.allocate(27).put(new byte[]{26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15});
        frame.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).putShort((short) major).putShort((short) minor).put((byte) -59);
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes", ClassParameter.from(byte[].class, frame.array()));
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), record, -60, 0);
    }

    /**
     * Read off the main thread, which Room refuses.
     */
    private static boolean collected(String badgeId) {
        try {
            return IO.submit(() -> {
                for (BadgeCollectStatus row : AppDatabase.getInstance(RuntimeEnvironment.getApplication()).appDao().getBadgeCollectStatusList("project-openday")) {
                    if (row.id.equals(badgeId)) return row.collected;
                }
                return false;
            }).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
