/*
 * Robolectric tests that run the preload presenter against the local stub server and check what
 * reaches the preload screen. PreLoadActivity records the presenter's callbacks in two public
 * fields, and the tests wait on those fields. openPreLoadScreen starts the server and sets the
 * static app info before it builds the activity. The second test needs authentication to finish
 * before it stops the server, and it restarts the server before retrying.
 */
package com.ralvatra.sdk.qtracker.ui.modules.main.presenter;

import com.calvetra.sdk.qtracker.core.model.location.node.QEntityNode;
import com.ralvatra.androidapp.TestHost;
import com.ralvatra.sdk.qtracker.ui.local.QProjectCache;
import com.ralvatra.sdk.qtracker.ui.local.QTrackerCache;
import com.ralvatra.sdk.qtracker.ui.local.model.QAppInfo;
import com.ralvatra.sdk.qtracker.ui.modules.main.ui.QPreLoadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QPreLoadPresenterTest {

    /**
     * A preload screen as the app builds one on QPreLoadActivity, noting what it is told.
     */
    public static class PreLoadActivity extends QPreLoadActivity {
        /**
         * Null until onPreLoadSuccess runs, so the wait conditions also use it as the success
         * flag.
         */
        public QProjectCache loaded;
        /**
         * A counter rather than a flag, so a test can tell one failure from two and can see that a
         * successful retry adds none.
         */
        public int failures;

        @Override
        public void onPreLoadSuccess(QProjectCache projectCache) {
            loaded = projectCache;
        }

        @Override
        public void onPreLoadFail() {
            failures++;
        }
    }

    /**
     * Chooses the open-day project as BuildingSelectionActivity does and opens a preload screen.
     */
    public static PreLoadActivity openPreLoadScreen() {
        TestHost.startServer();
        // Set before buildActivity, so the app info is already in place when setup() drives the
        // activity's lifecycle. "tenant-openday" is the tenant id that the first test expects back
        // in the project info.
        QTrackerCache.qAppInfo = new QAppInfo("app-openday", "secret-openday", "project-openday", "Open Day", true, "img-logo-openday", "tenant-openday");
        return Robolectric.buildActivity(PreLoadActivity.class).setup().get();
    }

    /**
     * Preloads the open-day project through the screen's preload() and waits for the outcome.
     */
    public static PreLoadActivity preload() {
        PreLoadActivity activity = openPreLoadScreen();
        activity.preload();
        // The condition accepts either outcome, so a failed preload also returns here and callers
        // must check failures themselves.
        TestHost.waitFor("the preload", () -> activity.loaded != null || activity.failures > 0);
        return activity;
    }

    @Test
    public void preloadAuthenticatesAndCachesTheProject() {
        PreLoadActivity activity = preload();

        assertEquals(0, activity.failures);
        QProjectCache cache = activity.loaded;
        // The cache passed to the view must be the same object as the singleton, not an equal
        // copy.
        assertSame(QProjectCache.getInstance(), cache);
        assertTrue(QProjectCache.isCached());
        assertTrue(QTrackerCache.selectedInstance.isAuthenticated());
        assertEquals("tenant-openday", cache.getProjectInfo().getTenantId());
        assertEquals(Collections.singleton("building-main"), cache.getBuildings().keySet());
        assertEquals(1.0, cache.getFloorPlan("fp-1f").getRelativeHeightLevel(), 0);
        assertEquals("Science Lab", ((QEntityNode) cache.getNode("n41")).getPoi().getInfo().get("_name"));
        assertEquals(new HashSet<>(Arrays.asList("cat-hall", "cat-facility", "cat-class", "cat-service")), cache.getCategories().keySet());
        assertNotNull(cache.getCategories().get("cat-hall").getBitmap());
    }

    @Test
    public void failuresReachTheViewAndARetryLoads() {
        PreLoadActivity view = openPreLoadScreen();
        QPreLoadPresenter presenter = new QPreLoadPresenter(view);
        presenter.attach(view);
        presenter.login();
        // Authentication completes while the server is still up, so only the data requests that
        // follow meet a stopped server.
        TestHost.waitFor("authentication", () -> QTrackerCache.selectedInstance.isAuthenticated());

        StubServer.stop();
        try {
            // The data requests fail after authentication: buildings and categories each report.
            presenter.startPreLoad(QTrackerCache.selectedInstance);
            TestHost.waitFor("both data failures", () -> view.failures == 2);
        } finally {
            // Restarted in finally, so the retry below and any later test still have a server even
            // when the wait above fails.
            TestHost.startServer();
        }
        assertNull(view.loaded);

        presenter.loginAndPreLoad();
        TestHost.waitFor("the retried preload", () -> view.loaded != null);
        // The count stays at 2 because the successful retry reports no new failure.
        assertEquals(2, view.failures);

        // A host whose manifest declares no meta-data names no servers: the preload fails.
        shadowOf(view.getPackageManager()).getInternalMutablePackageInfo(view.getPackageName()).applicationInfo.metaData = null;
        // loaded is already set from the retry, so this wait counts failures instead of checking
        // loaded.
        presenter.loginAndPreLoad();
        TestHost.waitFor("the failure without servers", () -> view.failures == 3);
    }
}
