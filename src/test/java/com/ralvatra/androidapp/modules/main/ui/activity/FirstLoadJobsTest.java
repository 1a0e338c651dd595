/*
 * Runs the launcher and FirstLoadActivity against StubServer: the list of enabled projects, the
 * quit dialog, the retry after a failed request, the permission-denied dialog and the forced
 * update. Tests drive the screens through TestHost helpers and click dialog buttons by their text,
 * with dialog() giving the latest dialog's decor view. The @After stops the server and removes any
 * Timber tree a test planted, so neither the server nor log capture carries into the next test.
 */
package com.ralvatra.androidapp.modules.main.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.TestHost;
import com.ralvatra.sdk.qtracker.ui.modules.main.ui.QMapView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;
import timber.log.Timber;

import static com.ralvatra.androidapp.TestHost.click;
import static com.ralvatra.androidapp.TestHost.find;
import static com.ralvatra.androidapp.TestHost.shows;
import static com.ralvatra.androidapp.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing a project on the launcher and the first load that follows, on the stand-in server's
 * data (three projects, "Archive" disabled).
 */
@RunWith(RobolectricTestRunner.class)
public class FirstLoadJobsTest {

    @After
    public void stopServer() {
        StubServer.stop();
        Timber.uprootAll();
    }

    @Test
    public void launcherListsTheEnabledProjectsOpensOneAndAsksBeforeQuitting() {
        // The server is stopped before the launcher starts, so the first project request fails and
        // the retry dialog appears.
        TestHost.startServer();
        StubServer.stop();
        Activity launcher = TestHost.launch();
        View screen = launcher.getWindow().getDecorView();
        waitFor("retry dialog", () -> shows("Loading failed"));
        // After the failure the pull-to-refresh spinner is no longer running.
        assertFalse(((SwipeRefreshLayout) launcher.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        // The server is back before Retry is pressed, so the second request succeeds.
        TestHost.startServer();
        click(dialog(), "Retry");
        waitFor("projects with images", () -> image(screen, "Open Day") && image(screen, "Campus Tour"));
        // The disabled project is left out of the list.
        assertNull(find(screen, "Archive"));

        // Back on the launcher asks for confirmation; Cancel closes the dialog and leaves the
        // launcher running.
        launcher.onBackPressed();
        assertTrue(shows("Are you sure to quit this app?"));
        click(dialog(), "Cancel");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(launcher.isFinishing());

        click(screen, "Campus Tour");
        FirstLoadActivity firstLoad = TestHost.next(launcher, FirstLoadActivity.class);
        assertNotNull(find(firstLoad.getWindow().getDecorView(), "Loading…"));

        // With FirstLoadActivity started, back on the launcher still asks, and OK finishes the
        // launcher.
        launcher.onBackPressed();
        click(dialog(), "OK");
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void firstLoadOpensTheChosenProjectsBuildingWithItsDownloads() {
        // Campus Tour opens on its own floor plan, and its single badge gives "0 / 1" in the
        // bottom menu.
        MainActivity main = TestHost.toMap("Campus Tour");
        QMapView map = main.findViewById(R.id.qtracker_map);
        assertEquals("fp-campus", map.getCurrentFloorPlan().getId());
        assertNotNull(find(map, "Main Gate"));
        View menu = main.findViewById(R.id.bottom_menu);
        assertNotNull(find(menu, "Badges collected: 0 / 1"));
    }

    @Test
    public void deniedLocationShowsFunctionalityLimitedBeforeTheLoad() {
        // Location is not granted here, so the activity asks for it before loading.
        FirstLoadActivity firstLoad = TestHost.firstLoad("Open Day", () -> { });
        ShadowActivity.PermissionsRequest asked = shadowOf(firstLoad).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        // The denial is fed to the activity directly, as the system would deliver it.
        firstLoad.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(shows("Functionality limited"));
        // The permission request was recorded as a started intent with this action; once it is
        // taken nothing else is queued, so the map waits on the dialog.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(firstLoad).getNextStartedActivity().getAction());
        assertNull(shadowOf(firstLoad).peekNextStartedActivity());

        // OK on the dialog lets the load continue to MainActivity.
        click(dialog(), "OK");
        waitFor("map", () -> shadowOf(firstLoad).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(firstLoad).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverDownTriesThreeTimesThenRetryLoadsOnceItAnswers() {
        // A DebugTree sends Timber lines to the log, where ShadowLog collects them under the class
        // tag.
        Timber.plant(new Timber.DebugTree());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The server is stopped through the hook that firstLoad runs, so every attempt fails.
        FirstLoadActivity firstLoad = TestHost.firstLoad("Open Day", StubServer::stop);
        waitFor("retry dialog", () -> shows("Loading failed"));
        // Exactly three onPreLoadFail log lines before the dialog: three attempts, then the user
        // is asked.
        assertEquals(3, ShadowLog.getLogsForTag("FirstLoadActivity").stream().filter(log -> log.msg.startsWith("onPreLoadFail")).count());
        assertNull(shadowOf(firstLoad).peekNextStartedActivity());

        TestHost.startServer();
        click(dialog(), "Retry");
        waitFor("map", () -> shadowOf(firstLoad).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(firstLoad).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerAndroidVersionForcesAnUpdate() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The server reports "1.0.1", which the app treats as newer and therefore requires an
        // update.
        FirstLoadActivity firstLoad = TestHost.firstLoad("Open Day", () -> ((ObjectNode) StubServer.data().at("/projects/0/miscellaneous")).put("_android_version", "1.0.1"));
        waitFor("update dialog", () -> shows("Update required"));

        click(dialog(), "Play Store");
        // The store button opens a market: URI for the app's package and finishes the activity.
        assertEquals("market://details?id=com.ralvatra.androidapp", shadowOf(firstLoad).getNextStartedActivity().getDataString());
        assertTrue(firstLoad.isFinishing());
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Whether the launcher shows a project of this name with its image. */
    private static boolean image(View screen, String name) {
        View row = find(screen, name);
        // The name's parent row holds the image view; the project only counts once that image has
        // a drawable, that is after its image has loaded.
        return row != null && ((ImageView) ((View) row.getParent()).findViewById(R.id.image)).getDrawable() != null;
    }
}
