/*
 * Checks, through FirstLoadActivity, how the downloaded badges, gifts and miscellaneous data
 * replace or keep the project's database rows, and how a bad response stops the load. setUp starts
 * the server, grants location so the load is not held by a permission request, clears AppCache and
 * points QTrackerCache.qAppInfo at PROJECT. tearDown puts back the miscellaneous node that the
 * tests edit in the server's data. load() builds the activity and polls until it has either
 * started the next activity or shown a dialog, so each assertion runs after the download path has
 * ended one way or the other. Database reads and writes go through TestHost.io.
 */
package com.ralvatra.androidapp.modules.main.presenter;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.TestHost;
import com.ralvatra.androidapp.local.database.AppDao;
import com.ralvatra.androidapp.local.database.AppDatabase;
import com.ralvatra.androidapp.local.database.entity.BadgeCollectStatus;
import com.ralvatra.androidapp.local.database.entity.RedeemedGift;
import com.ralvatra.androidapp.modules.main.AppCache;
import com.ralvatra.androidapp.modules.main.ui.activity.FirstLoadActivity;
import com.ralvatra.androidapp.modules.main.ui.activity.MainActivity;
import com.ralvatra.sdk.qtracker.ui.local.QTrackerCache;
import com.ralvatra.sdk.qtracker.ui.local.model.QAppInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

import static com.ralvatra.androidapp.TestHost.io;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * FirstLoadActivity's download of badges and miscellaneous data through AppDataPresenter, against
 * the stand-in server's "Open Day" project.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDataPresenterTest {

    /**
     * The project id named in qAppInfo; the reset must touch only rows with this id, so rows
     * seeded under "project-campus" have to survive.
     */
    private static final String PROJECT = "project-openday";

    private AppDao mDao;

    /**
     * Snapshot of the server's miscellaneous node taken before each test, because the tests change
     * that live node and the server would otherwise keep serving the change to later tests.
     */
    private ObjectNode mMiscellaneous;

    @Before
    public void setUp() {
        TestHost.startServer();
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        mDao = AppDatabase.getInstance(application).appDao();
        // deepCopy is needed because misc() returns the node the server serves; keeping a plain
        // reference would also see every later put.
        mMiscellaneous = misc().deepCopy();
        // What BuildingSelectionActivity does when the project is chosen.
        AppCache.getInstance().clearCache();
        QTrackerCache.qAppInfo = new QAppInfo("app-openday", "secret-openday", PROJECT, "Open Day", true, "img-logo-openday", "tenant-openday");
    }

    @After
    public void tearDown() {
        // setAll writes the saved fields back into the same node object inside the server's data
        // tree, so the next load reads the original values again; assigning a new node to a
        // variable would not reach the server.
        misc().setAll(mMiscellaneous);
    }

    @Test
    public void newEventResetsProjectRowsAndSameEventReadsDatabase() {
        // Seeds a collected badge of this project, a collected "badge-hall" of another project and
        // an old gift, so the assertions can tell a per-project reset from a global one.
        io(() -> {
            mDao.insertBadgeCollectStatus(new BadgeCollectStatus("badge-old", PROJECT, true));
            mDao.insertBadgeCollectStatus(new BadgeCollectStatus("badge-hall", "project-campus", true));
            mDao.insertRedeemedGift(new RedeemedGift("gift-old", PROJECT, true, new Date()));
            return null;
        });

        // No event stored yet: the project's rows are replaced by the server's badges and gifts.
        FirstLoadActivity first = load();
        // A successful load ends by starting MainActivity; getNextStartedActivity also takes that
        // intent off the queue.
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        Map<String, Boolean> expected = new HashMap<>();
        // All five server badges are uncollected: "badge-old" is gone and the collected
        // "badge-hall" of project-campus did not carry over under the same id.
        for (String id : new String[]{"badge-hall", "badge-library", "badge-lab", "badge-computer", "badge-art"}) expected.put(id, false);
        assertEquals(expected, AppCache.getInstance().getBadgeStatus());
        assertEquals(expected, io(() -> {
            Map<String, Boolean> rows = new HashMap<>();
            for (BadgeCollectStatus row : mDao.getBadgeCollectStatusList(PROJECT)) rows.put(row.id, row.collected);
            return rows;
        }));
        // The in-memory badge list has the server's five badges, with "badge-hall" first.
        assertEquals(5, AppCache.getInstance().getBadgeList().size());
        assertEquals("badge-hall", AppCache.getInstance().getBadgeList().get(0).getId());
        assertEquals("openday-1", AppCache.getInstance().getMiscellaneous().event.id);
        // The other project's single row is still there, which shows the reset is limited to
        // PROJECT.
        assertEquals(1, io(() -> mDao.getBadgeCollectStatusList("project-campus")).size());
        assertNull(io(() -> mDao.getRedeemedGift(PROJECT, "gift-old")));
        // Each server gift gets a fresh row with redeemed false, while the old gift row was
        // deleted.
        for (String gift : new String[]{"gift-pen", "gift-shirt"}) assertEquals(false, io(() -> mDao.getRedeemedGift(PROJECT, gift)).redeemed);

        // Same event again: the status comes from the database, where the lab badge is obtained.
        io(() -> {
            // The lab badge is marked collected directly in the database between the loads;
            // because the event id stays "openday-1", the second load must read this row, whereas
            // a reset would make it false and the count 0.
            mDao.insertBadgeCollectStatus(new BadgeCollectStatus("badge-lab", PROJECT, true));
            return null;
        });
        load();
        assertTrue(AppCache.getInstance().getBadgeStatus("badge-lab"));
        // Only the lab badge counts, since every other row was written as uncollected by the first
        // load.
        assertEquals(1, AppCache.getInstance().getObtainedBadgeCount());
    }

    @Test
    public void newerVersionAsksForUpdateAndBrokenDataOffersRetry() {
        io(() -> {
            mDao.insertBadgeCollectStatus(new BadgeCollectStatus("badge-old", PROJECT, true));
            return null;
        });
        FirstLoadActivity activity;
        AlertDialog dialog;
        // Newer by its second part, and newer with fewer parts.
        for (String version : new String[]{"1.1.0", "2.0"}) {
            // Each pass sets the version the server reports; with the update dialog shown, the row
            // count proves nothing was stored.
            misc().put("_android_version", version);
            activity = load();
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The version is the assertion's message, so a failure names the case; the positive
            // button carries the force-update label.
            assertEquals(version, activity.getString(R.string.force_update_play_store), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            // The version check comes before any storage change.
            assertEquals(1, io(() -> mDao.getBadgeCollectStatusList(PROJECT)).size());
        }

        // "1.0.0" passes the version check, since no update dialog appears, so the load goes on
        // and reaches the broken "_zone" value.
        misc().put("_android_version", "1.0.0");
        misc().put("_zone", "not json");
        activity = load();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The unparsable zone data ends in a dialog whose positive button is Retry, and no next
        // activity is started.
        assertEquals(activity.getString(R.string.retry), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Starts FirstLoadActivity and waits until it has opened MainActivity or shown a dialog.
     */
    private FirstLoadActivity load() {
        // Clears the last dialog so the wait below cannot be met at once by the dialog of an
        // earlier load.
        ShadowDialog.reset();
        // setup() runs the activity through create, start and resume, which begins the download.
        FirstLoadActivity activity = Robolectric.buildActivity(FirstLoadActivity.class).setup().get();
        // peekNextStartedActivity does not consume the intent, so callers can still take it with
        // getNextStartedActivity.
        TestHost.waitFor("the data download", () -> shadowOf(activity).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null);
        return activity;
    }

    private static ObjectNode misc() {
        // The first project in the server data; FirstLoadJobsTest edits the same node by the path
        // "/projects/0/miscellaneous".
        return (ObjectNode) StubServer.data().get("projects").get(0).get("miscellaneous");
    }
}
