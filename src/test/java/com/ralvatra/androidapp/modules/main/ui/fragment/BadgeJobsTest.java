/*
 * Drives the badge screens end to end under Robolectric: each test opens the map for the "Open
 * Day" project through TestHost, switches to the Badges tab, then acts through board rows, built
 * beacon advertisements, QR camera frames and dialogs. Badges are collected either by advertise,
 * which hands a made-up iBeacon scan result to every scan callback the map registered, or by scan,
 * which feeds an encoded QR frame to the scanner. Rows are fetched through item, which scrolls and
 * waits, because the board fills asynchronously. Later checks read the board again, the app
 * database or a freshly opened map to confirm that collected and redeemed state lasts.
 */
package com.ralvatra.androidapp.modules.main.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.TestHost;
import com.ralvatra.androidapp.local.database.AppDatabase;
import com.ralvatra.androidapp.modules.main.ui.activity.BadgeDetailActivity;
import com.ralvatra.androidapp.modules.main.ui.activity.FirstLoadActivity;
import com.ralvatra.androidapp.modules.main.ui.activity.GenerateCertActivity;
import com.ralvatra.androidapp.modules.main.ui.activity.MainActivity;
import com.ralvatra.androidapp.modules.main.ui.activity.ObtainBadgeAlertActivity;
import com.ralvatra.androidapp.modules.main.ui.activity.RedeemPrizeActivity;
import com.ralvatra.androidapp.modules.main.ui.activity.ScanQRCodeActivity;
import com.ralvatra.androidapp.modules.main.ui.dialog.PageDialog;
import com.ralvatra.sdk.qtracker.ui.modules.main.ui.QMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static com.ralvatra.androidapp.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 7-13, the badge jobs: from the launcher through the app's own screens, on the stand-in
 * server's data (5 badges, gifts Pen for 1 and T-shirt for 3, a certificate for 2). Board rows:
 * 0 header, 1-5 badges by order, 6-7 gifts, 8 certificate.
 */
@RunWith(RobolectricTestRunner.class)
public class BadgeJobsTest {

    /**
     * advertise always puts this uuid in the record, so calls differ only in their major and minor
     * numbers.
     */
    private static final String BEACON_UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";

    @Test
    public void badgesTabShowsEventBadgesAndHelp() {
        // The event title sits on the board's parent view rather than in a row, so it is read from
        // there.
        RecyclerView board = openBadges(openMap());
        assertEquals("Open Day", text((View) board.getParent(), R.id.eventTitle));
        // Row 0 is the header; with nothing collected the count reads 0 of the five badges.
        assertEquals("Badges collected: 0 / 5", text(item(board, 0), R.id.tv_obtained_count));
        assertEquals("Main Hall", text(item(board, 1), R.id.tv_item_badge));
        // An uncollected badge's image is dimmed to alpha 0.3; beaconCollectsItsBadgeOnce checks a
        // collected one at 1.
        assertEquals(0.3f, item(board, 1).findViewById(R.id.iv_item_badge).getAlpha(), 0.01f);

        item(board, 0).findViewById(R.id.bt_help).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        // The help list is the first child of the dialog's scroll layout and fills after the
        // dialog shows, hence the wait for exactly three rows: a title and two instructions.
        RecyclerView rows = (RecyclerView) ((ViewGroup) help.findViewById(R.id.scroll_layout)).getChildAt(0);
        TestHost.waitFor("help rows", () -> rows.getChildCount() == 3);
        assertEquals("How to collect badges", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("Walk near a beacon with the map open.", text(rows.getChildAt(1), R.id.tv_text));
        assertEquals("Or scan the QR code at the spot.", text(rows.getChildAt(2), R.id.tv_text));
    }

    @Test
    public void beaconCollectsItsBadgeOnce() {
        MainActivity main = openMap();
        RecyclerView board = openBadges(main);
        // Major 2, minor 1 is the beacon whose badge is the Science Lab, the third badge and so
        // row 3 of the board.
        advertise(main, 2, 1);
        ObtainBadgeAlertActivity alert = TestHost.next(main, ObtainBadgeAlertActivity.class);
        assertEquals("Science Lab", text(alert.getWindow().getDecorView(), R.id.tv_badge));
        assertEquals("LAB-03", text(alert.findViewById(R.id.badge), R.id.tv_content));
        ImageView image = alert.findViewById(R.id.iv_badge_icon);
        // The badge image loads asynchronously, so the drawable is polled for rather than read at
        // once.
        TestHost.waitFor("badge image", () -> image.getDrawable() != null);
        // Opening the alert vibrates the device for 400 ms.
        assertEquals(400, shadowOf((Vibrator) alert.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        alert.findViewById(R.id.iv_confirm).performClick();
        // Passing the alert's result back to the main screen is what brings up the help dialog and
        // moves the map, checked next.
        TestHost.result(alert, main);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof PageDialog && help.isShowing());
        assertEquals("Help", text(help.getWindow().getDecorView(), R.id.tv_title));
        QMapView map = main.findViewById(R.id.qtracker_map);
        // Same floor plan and point as the detail screen's direction button leads to, so
        // confirming the alert also shows the badge's zone.
        TestHost.assertCentredOn(map, "fp-1f", 700, 250);
        assertEquals("Badges collected: 1 / 5", text(item(board, 0), R.id.tv_obtained_count));
        assertEquals(1f, item(board, 3).findViewById(R.id.iv_item_badge).getAlpha(), 0.01f);
        // The database is read off the main thread through TestHost.io and polled until the
        // project's row for badge-lab is marked collected, as the write may lag the board.
        TestHost.waitFor("the stored badge", () -> TestHost.io(() -> AppDatabase.getInstance(main).appDao()
                .getBadgeCollectStatusList("project-openday")).stream().anyMatch(row -> row.id.equals("badge-lab") && row.collected));

        // The same beacon a second time starts no alert: each badge is collected once.
        advertise(main, 2, 1);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Started with no badge, the alert only closes.
        assertTrue(Robolectric.buildActivity(ObtainBadgeAlertActivity.class).setup().get().isFinishing());
    }

    @Test
    public void badgeObtainedBeforeTheBoardIsFilledIsCounted() {
        // This test reaches the map through FirstLoadActivity instead of openMap, so Bluetooth is
        // turned on here.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        FirstLoadActivity firstLoad = TestHost.firstLoaded("Open Day");
        // The board's gift data (read on the io threads) comes only after the beacon.
        CountDownLatch slowDatabase = new CountDownLatch(1);
        // Each io task now runs on a new thread that first waits on the latch, so no io work the
        // main screen starts can finish until the latch opens.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(task -> new Thread(() -> {
            try {
                slowDatabase.await();
            } catch (InterruptedException ignored) {
            }
            task.run();
        }).start()));
        MainActivity main;
        try {
            // The main screen opens and the beacon arrives while all io work is held.
            main = TestHost.next(firstLoad, MainActivity.class);
            advertise(main, 2, 1);
        } finally {
            // Kept in finally so the global RxJava hook is removed and the held threads released
            // even if a step above throws; resetting the handler first means no new task is held.
            RxJavaPlugins.setIoSchedulerHandler(null);
            slowDatabase.countDown();
        }
        // The badge alert still started although the board's data had not loaded yet.
        assertNotNull(shadowOf(main).getNextStartedActivity());
        // Once the held io work has run, the board counts the badge collected earlier.
        assertEquals("Badges collected: 1 / 5", text(item(openBadges(main), 0), R.id.tv_obtained_count));
    }

    @Test
    public void qrCodeCollectsOnceAndRefusesUnknownCodes() throws Exception {
        // Granted up front so the scanner screen reaches its camera without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = openMap();
        openBadges(main);
        scan(main, "ART-05");
        ObtainBadgeAlertActivity alert = TestHost.next(main, ObtainBadgeAlertActivity.class);
        assertEquals("Art Room", text(alert.getWindow().getDecorView(), R.id.tv_badge));

        // A second scan of a collected code starts nothing and shows a message instead.
        scan(main, "ART-05");
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(TestHost.shows("Badge already collected"));
        // A code that matches no badge is refused with its own message.
        scan(main, "NOPE-99");
        assertTrue(TestHost.shows("Invalid QR code"));
    }

    @Test
    public void badgeDetailLeadsToItsZoneOnTheMap() {
        MainActivity main = openMap();
        // Row 3 is the Science Lab badge; tapping it opens its detail screen.
        item(openBadges(main), 3).performClick();
        BadgeDetailActivity detail = TestHost.next(main, BadgeDetailActivity.class);
        assertEquals("Science Lab", text(detail.getWindow().getDecorView(), R.id.tv_badge_name));
        assertEquals("Watch an experiment.", text(detail.getWindow().getDecorView(), R.id.tv_badge_detail));
        ImageView zone = detail.findViewById(R.id.iv_badge_detail);
        // The zone image loads asynchronously, so it is polled for.
        TestHost.waitFor("zone image", () -> zone.getDrawable() != null);

        detail.findViewById(R.id.bt_direction).performClick();
        // The direction button finishes the detail with a result; handing it to the main screen
        // centres the map on the badge's zone.
        TestHost.result(detail, main);
        QMapView map = main.findViewById(R.id.qtracker_map);
        TestHost.assertCentredOn(map, "fp-1f", 700, 250);
    }

    @Test
    public void badgePdfOpensOnceCollected() {
        MainActivity main = openMap();
        RecyclerView board = openBadges(main);
        // Row 1, the Main Hall, has a programme PDF that opens only once the badge is collected;
        // before that the tap shows a message and starts nothing.
        item(board, 1).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(TestHost.shows("Visit the Main Hall to open the programme."));

        // Major 1, minor 1 collects the Main Hall badge; taking its alert off the queue leaves the
        // PDF viewer as the next started activity.
        advertise(main, 1, 1);
        assertNotNull(shadowOf(main).getNextStartedActivity());
        item(board, 1).performClick();
        Intent pdf = shadowOf(main).getNextStartedActivity();
        // The PDF opens as a view intent on its web address.
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("https://example.com/openday/programme.pdf", pdf.getDataString());
        // Not gated: opens before it is collected.
        item(board, 4).performClick();
        assertEquals("https://example.com/openday/robotics.pdf", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void giftRedeemedWithItsPasscodeStaysRedeemed() {
        MainActivity main = openMap();
        RecyclerView board = openBadges(main);
        // Row 6 is the Pen, which needs one badge, so with none it starts disabled.
        assertFalse(item(board, 6).isEnabled());
        advertise(main, 1, 1);
        assertNotNull(shadowOf(main).getNextStartedActivity());
        // The row is enabled asynchronously after the collect, hence the poll; row 7, the T-shirt
        // at three badges, stays disabled with one.
        TestHost.waitFor("Pen redeemable", () -> item(board, 6).isEnabled());
        assertFalse(item(board, 7).isEnabled());

        // Tapping the gift shows a confirm dialog; idling after its positive button lets the
        // redeem screen start.
        item(board, 6).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestHost.shows("Show this page to a helper."));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RedeemPrizeActivity redeem = TestHost.next(main, RedeemPrizeActivity.class);
        assertEquals("Pen", text(redeem.getWindow().getDecorView(), R.id.tv_gift_name));
        // A wrong passcode keeps the redeem screen open and shows a toast; 1234 then finishes it.
        enterPasscode(redeem, "9999");
        assertEquals("Wrong passcode", ShadowToast.getTextOfLatestToast());
        assertFalse(redeem.isFinishing());
        enterPasscode(redeem, "1234");
        TestHost.waitFor("redeemed", redeem::isFinishing);
        TestHost.result(redeem, main);
        // The row's condition text changes only after the result is handled, so it is polled.
        TestHost.waitFor("Pen shown redeemed", () -> "Redeemed".equals(text(item(board, 6), R.id.tv_gift_condition)));

        // A newly opened map and board still show the Pen redeemed and disabled, so the state is
        // stored, not only held on screen.
        RecyclerView again = openBadges(openMap());
        assertEquals("Redeemed", text(item(again, 6), R.id.tv_gift_condition));
        assertFalse(item(again, 6).isEnabled());
    }

    @Test
    public void certificateNeedsEnoughBadgesAndAName() {
        MainActivity main = openMap();
        RecyclerView board = openBadges(main);
        // One badge is below the certificate's minimum of two: row 8 answers with a toast and
        // starts nothing.
        advertise(main, 1, 1);
        assertNotNull(shadowOf(main).getNextStartedActivity());
        item(board, 8).performClick();
        assertEquals("Collect at least 2 badges to get a certificate.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Minor 2 under major 1 is another beacon, bringing the count to two.
        advertise(main, 1, 2);
        assertNotNull(shadowOf(main).getNextStartedActivity());
        item(board, 8).performClick();
        GenerateCertActivity cert = TestHost.next(main, GenerateCertActivity.class);
        View screen = cert.getWindow().getDecorView();
        // Until a name is entered the field shows a prompt, while the badge count is already
        // filled in.
        assertEquals("Tap to enter your name", text(screen, R.id.tv_name));
        assertEquals("2", text(screen, R.id.tv_badge_count));
        // The date is today's, formatted dd MMM yyyy in US English.
        assertEquals(new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date()), text(screen, R.id.tv_date));

        // Downloading without a name leaves the screen open and shows a message, looked up
        // anywhere in the view tree.
        cert.findViewById(R.id.bt_download).performClick();
        TestHost.waitFor("no-name message", () -> TestHost.find(screen, "Please enter your name first.") != null);
        assertFalse(cert.isFinishing());
        // Tapping the name brings up the edit field the name is typed into.
        cert.findViewById(R.id.tv_name).performClick();
        ((EditText) cert.findViewById(R.id.et_name)).setText("Ada Lovelace");
        cert.findViewById(R.id.bt_download).performClick();
        assertEquals("Certificate saved.", ShadowToast.getTextOfLatestToast());
        // After saving, the name is drawn in the certificate's colour.
        assertEquals("the certificate's name colour", Color.parseColor("#B71C1C"), ((TextView) cert.findViewById(R.id.tv_name)).getCurrentTextColor());
        assertTrue(cert.isFinishing());
        // No external storage here: the app's own files.
        File[] saved = cert.getFilesDir().listFiles((dir, name) -> name.startsWith("DJ OpenDay certificate_") && name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    /** Launcher, "Open Day" card, first load: the map of the first building, Bluetooth on. */
    private static MainActivity openMap() {
        // Turned on before the map opens so the map's Bluetooth scans run and advertise has
        // callbacks to reach.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return TestHost.toMap("Open Day");
    }

    /** Taps the Badges tab and waits for the board. */
    private static RecyclerView openBadges(MainActivity main) {
        // Tab 1 is Badges; the click goes to the custom view's parent, the tab's own view.
        TabLayout tabs = main.findViewById(R.id.bottom_menu_tab_layout);
        ((View) tabs.getTabAt(1).getCustomView().getParent()).performClick();
        RecyclerView board = main.findViewById(R.id.rv_badge);
        // The board counts as ready once it has an adapter and at least one laid-out row.
        TestHost.waitFor("badge board", () -> board.getAdapter() != null && board.getChildCount() > 0);
        return board;
    }

    /** The row at a position of a list, scrolled into view. */
    private static View item(RecyclerView list, int position) {
        // Scrolling only requests the position; its view holder exists after layout, so it is
        // polled before being returned.
        list.scrollToPosition(position);
        TestHost.waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** An iBeacon advertisement of the badges' uuid, to the scans the map is running. */
    private static void advertise(Activity activity, int major, int minor) {
        UUID uuid = UUID.fromString(BEACON_UUID);
        // The 27 bytes are one advertising structure: a length byte of 26 covering the rest, a
        // manufacturer-specific type byte, a two-byte company id and the two-byte iBeacon prefix,
        // the uuid's 16 bytes, big-endian major and minor, and a signed measured-power byte.
        ByteBuffer record = ByteBuffer.allocate(27).put((byte) 26).put((byte) 0xFF).put((byte) 0x4C).put((byte) 0x00)
                .put((byte) 0x02).put((byte) 0x15).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) -59);
        // The adapter comes from the activity's Bluetooth service, whose shadowed scanner holds
        // the callbacks the map registered.
        BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The result pairs the record with a fixed device address, signal strength -60 and
        // timestamp 0.
        ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(record.array()), -60, 0);
        // Each registered callback gets the result, as each running scan would on a device.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        // Idling the main looper runs what the callbacks posted, such as starting the alert,
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Badges tab's QR button, then a camera frame showing this text as a QR code. */
    private static void scan(MainActivity main, String code) throws Exception {
        main.findViewById(R.id.csl_qr_code).performClick();
        ScanQRCodeActivity scanner = TestHost.next(main, ScanQRCodeActivity.class);
        SurfaceView preview = scanner.findViewById(R.id.sv_preview);
        // Robolectric's fake surface holder fires none of its callbacks by itself, so each is
        // called with the preview's holder.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The camera is read from the scanner's private field to learn the preview size and to
        // deliver the frame.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Encoding at the preview size makes each bit-matrix cell one pixel of the frame.
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.width, size.height);
        // An NV21 frame is a full-size luminance plane followed by half-size interleaved chroma,
        // so width × height × 3 / 2 bytes; a 640 × 480 preview gives 307200 plus 153600.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma; every luminance byte is overwritten below.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark cells become luminance 0 and light ones 255, giving a black-on-white code.
                nv21[y * size.width + x] = matrix.get(x, y) ? 0 : (byte) 255;
            }
        }
        // The frame reaches the scanner through its preview callback; its result is then handed
        // back to the main screen.
        shadowOf(camera).invokePreviewCallback(nv21);
        TestHost.result(scanner, main);
    }

    /** Opens the passcode dialog and types the code. */
    private static void enterPasscode(RedeemPrizeActivity redeem, String code) {
        // The redeem button opens the passcode dialog, into whose field the code is set.
        redeem.findViewById(R.id.bt_redeem).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_passcode)).setText(code);
        // Idling runs work posted by the dialog before the caller checks the toast or whether the
        // screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
