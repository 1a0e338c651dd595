/*
 * Drives the core SDK end to end against the stub server, which is started before each test. Each
 * QTracker is built from QTrackerUtils' config and authenticated through login, which runs the
 * main looper until a listener answers. Its data manager is then queried through TestHost.Result
 * callbacks. The tests cover the right, wrong, cached and stale token cases; loading buildings,
 * nodes and categories; and routing across floors, with no route and with an unknown node. The
 * server's data is shared, so the one value a test edits is restored in a finally block.
 */
package com.calvetra.sdk.qtracker.core;

import android.content.Context;

import com.calvetra.sdk.qtracker.core.exception.MissingConfigException;
import com.calvetra.sdk.qtracker.core.listener.AuthenticationListener;
import com.calvetra.sdk.qtracker.core.model.category.QCategory;
import com.calvetra.sdk.qtracker.core.model.location.QBuilding;
import com.calvetra.sdk.qtracker.core.model.location.QBuildingDetail;
import com.calvetra.sdk.qtracker.core.model.location.QFloorPlan;
import com.calvetra.sdk.qtracker.core.model.location.node.QBeaconNode;
import com.calvetra.sdk.qtracker.core.model.location.node.QEntityNode;
import com.calvetra.sdk.qtracker.core.model.location.node.QNode;
import com.calvetra.sdk.qtracker.core.model.location.node.QWalkableNode;
import com.calvetra.sdk.qtracker.core.model.location.path.QPath;
import com.calvetra.sdk.qtracker.core.model.location.path.QPathSegment;
import com.calvetra.sdk.qtracker.core.model.location.path.QPathType;
import com.calvetra.sdk.qtracker.core.model.location.path.QRoute;
import com.calvetra.sdk.qtracker.core.model.location.path.QRouteResult;
import com.calvetra.sdk.qtracker.data.iface.QDataManager;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ralvatra.androidapp.TestHost;
import com.ralvatra.androidapp.TestHost.Result;
import com.ralvatra.sdk.qtracker.ui.core.util.QTrackerUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The core SDK as the app drives it (config from the manifest, QTracker.init, its data manager)
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class QTrackerTest {

    /**
     * The Robolectric application, used both to build the config and to obtain the data manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test needs the server answering before any tracker logs in or loads data.
        TestHost.startServer();
    }

    /** Logs in as QPreLoadPresenter does; gives the token handed to onSuccess, or null on onFail. */
    private String login(QTracker tracker, boolean loadCache) {
        // Slot 0 records which callback ran and slot 1 the token. An array is used because the
        // anonymous listener can only write into an effectively final local.
        final String[] outcome = new String[2];
        // The builder calls must come before init, which is what starts authentication.
        tracker.debug(false).loadCache(loadCache).authenticationListener(new AuthenticationListener() {
            @Override
            public void onSuccess(String token) {
                outcome[0] = "success";
                outcome[1] = token;
            }

            @Override
            public void onFail() {
                outcome[0] = "fail";
            }
        }).init();
        // init returns before the answer arrives; waitFor pumps the main looper until either
        // callback sets slot 0, and fails after ten seconds.
        TestHost.waitFor("authentication", () -> outcome[0] != null);
        // Null after onFail, because only onSuccess writes slot 1.
        return outcome[1];
    }

    private QTracker tracker(String appId, String secret) {
        // Each call builds a separate tracker, so the cached and stale cases below start from new
        // instances that share only what is stored.
        return QTracker.create(context, QTrackerUtils.getQConfig(context, appId, secret));
    }

    /**
     * Shared start for the data tests: the matching app id and secret, with the token asserted so
     * that later failures are not login failures.
     */
    private QTracker openDay() {
        QTracker tracker = tracker("app-openday", "secret-openday");
        assertNotNull(login(tracker, false));
        return tracker;
    }

    @Test
    public void authenticatesWithTheRightSecretOnly() {
        // The secret of another project: authentication fails and no project info is filled in.
        QTracker wrong = tracker("app-openday", "secret-campus");
        assertNull(login(wrong, false));
        assertFalse(wrong.isAuthenticated());
        assertNull(wrong.getProjectInfo());

        QTracker tracker = tracker("app-openday", "secret-openday");
        String token = login(tracker, false);
        assertTrue(tracker.isAuthenticated());
        // A successful login fills the project info from the server: id, name and tenant.
        assertEquals("project-openday", tracker.getProjectInfo().getId());
        assertEquals("Open Day", tracker.getProjectInfo().getName());
        assertEquals("tenant-openday", tracker.getProjectInfo().getTenantId());
        // Stored with its type, as the app sends it raw as Authorization.
        assertEquals("bearer " + token, tracker.obtainToken().token());

        // A cached token is checked by fetching the project info; no new token is asked for.
        QTracker cached = tracker("app-openday", "secret-openday");
        assertEquals("bearer " + token, login(cached, true));
        assertEquals("tenant-openday", cached.getProjectInfo().getTenantId());

        // A cached token the server does not know fails and is dropped.
        QTracker stale = tracker("app-openday", "secret-openday");
        // A token saved by hand, expiring a minute from now, so that it counts as available and a
        // cached login tries it.
        stale.obtainToken().saveToken(stale.obtainConfig().getCoreServer(), "bearer unknown", System.currentTimeMillis() + 60_000);
        assertNull(login(stale, true));
        assertFalse(stale.isAuthenticated());
        // After the failed check, the token no longer counts as available for the core server.
        assertFalse(stale.obtainToken().isTokenAvailable(stale.obtainConfig().getCoreServer()));

        // An empty secret makes init throw MissingConfigException at once, instead of reporting
        // through onFail.
        assertThrows(MissingConfigException.class, () -> tracker("app-openday", "").init());
    }

    @Test
    public void loadsBuildingsDetailAndCategories() {
        QTracker tracker = openDay();
        // A data manager for this tracker, which is authenticated through openDay.
        QDataManager manager = tracker.obtainDataManager(context);

        // Double-brace form: an anonymous Result whose initializer passes itself as the callback.
        // data then waits and asserts that no error code came back.
        List<QBuilding> buildings = new Result<List<QBuilding>>() {{ manager.loadAllBuildings(this); }}.data("buildings");
        assertEquals(1, buildings.size());
        assertEquals("building-main", buildings.get(0).getId());

        QBuildingDetail detail = new Result<QBuildingDetail>() {{ manager.loadBuildingDetail("building-main", this); }}.data("detail");
        List<String> floorPlanIds = new ArrayList<>();
        for (QFloorPlan floorPlan : detail.getFloorPlanList()) floorPlanIds.add(floorPlan.getId());
        assertEquals(Arrays.asList("fp-gf", "fp-1f"), floorPlanIds);
        // The floor plan keeps its info map, which holds the legend, and its ratio, compared
        // within 1e-6.
        assertEquals("G/F", detail.getFloorPlanList().get(0).getInfo().get("_legend"));
        assertEquals(0.05f, detail.getFloorPlanList().get(0).getRatio(), 1e-6);

        Map<String, QNode> nodes = new HashMap<>();
        int walkable = 0, entity = 0, beacon = 0;
        for (QNode node : detail.getNodeList()) {
            nodes.put(node.getId(), node);
            // An if-else chain, so each node is counted at most once, under the first type that
            // matches; entity is tested before walkable.
            if (node instanceof QEntityNode) entity++;
            else if (node instanceof QWalkableNode) walkable++;
            else if (node instanceof QBeaconNode) beacon++;
        }
        // Expected from the stub data: 12 walkable, 7 entity and 4 beacon nodes. They are compared
        // as one list so that a mismatch shows all three counts.
        assertEquals(Arrays.asList(12, 7, 4), Arrays.asList(walkable, entity, beacon));
        // n3 is a ground-floor node joined to three walkable neighbours, in server order.
        QWalkableNode corridor = (QWalkableNode) nodes.get("n3");
        assertEquals(3, corridor.getNodeNumber());
        assertEquals(500f, corridor.getX(), 0);
        assertEquals("fp-gf", corridor.getFloorPlanId());
        assertEquals(Arrays.asList("n2", "n4", "n6"), corridor.getConnectedWalkableNodeIds());
        // The entity n11 reaches the walkable graph only through n2. Its POI carries a category
        // and three images.
        QEntityNode hall = (QEntityNode) nodes.get("n11");
        assertEquals(Arrays.asList("n2"), hall.getConnectedWalkableNodeIds());
        assertEquals("Main Hall", hall.getPoi().getInfo().get("_name"));
        assertEquals("cat-hall", hall.getPoi().getCategory().getId());
        assertEquals("Halls", hall.getPoi().getCategory().getName());
        assertEquals(3, hall.getPoi().getImageIdList().size());
        // The beacon node is identified by UUID, major 1 and minor 2.
        QBeaconNode beaconNode = (QBeaconNode) nodes.get("n22");
        assertEquals("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6", beaconNode.getBeacon().getUuid());
        assertEquals(Arrays.asList(1, 2), Arrays.asList(beaconNode.getBeacon().getMajor(), beaconNode.getBeacon().getMinor()));

        // One icon the file server does not have: that category goes without, the others still come.
        ObjectNode facility = (ObjectNode) StubServer.data().get("projects").get(0).get("categories").get(1);
        // Shared stub data is edited: the second category gets an image id the file server lacks.
        // The finally block puts it back even if loading fails, so later tests see the usual data.
        facility.put("imageId", "img-missing");
        List<QCategory> categories;
        try {
            categories = new Result<List<QCategory>>() {{ manager.loadAllCategories(this); }}.data("categories");
        } finally {
            facility.put("imageId", "img-cat-facility");
        }
        // All four categories still load; the missing image costs only its own bitmaps.
        assertEquals(4, categories.size());
        for (QCategory category : categories) {
            boolean missing = category.getId().equals("cat-facility");
            // The category id is the assertion message. Both bitmaps must be null exactly for
            // cat-facility.
            assertEquals(category.getId(), missing, category.getBitmap() == null);
            assertEquals(category.getId(), missing, category.getSmallBitmap() == null);
            // Each map gets its configured size: icons 60, map icons 20.
            if (!missing) assertTrue(category.getId(), category.getSmallBitmap().getWidth() < category.getBitmap().getWidth());
        }
        // The group colour is read from the first category in server order.
        assertEquals("#7B1FA2", categories.get(0).getGroup().getColor());

        // Without a token every call is refused: the error reaches the caller.
        tracker.obtainToken().removeToken();
        // await rather than data, because an error is expected here; the code arrives as the boxed
        // Integer 401 through onError.
        assertEquals(Integer.valueOf(401), new Result<List<QBuilding>>() {{ manager.loadAllBuildings(this); }}.await("refused").error);
    }

    @Test
    public void routesAcrossFloors() {
        // A new logged-in session, so this test does not depend on the token state left by the
        // others.
        QDataManager manager = openDay().obtainDataManager(context);

        // Node numbers, not ids, select the ends: from 1 to 41.
        QRoute route = new Result<QRoute>() {{ manager.loadRoute(1, 41, this); }}.data("route");
        assertEquals(QRouteResult.EXIST, route.getResult());
        List<QPath> paths = route.getPaths();
        assertEquals(1, paths.get(0).getSourceNode().getNodeNumber());
        assertEquals(41, paths.get(paths.size() - 1).getDestinationNode().getNodeNumber());
        double sum = 0;
        QPath floorChange = null;
        // One pass sums the distances, checks that each path starts where the previous one ended,
        // and keeps the single path whose ends lie on different floor plans.
        for (int i = 0; i < paths.size(); i++) {
            QPath path = paths.get(i);
            sum += path.getDistance();
            if (i > 0) assertEquals(paths.get(i - 1).getDestinationNode().getId(), path.getSourceNode().getId());
            if (!path.getSourceNode().getFloorPlanId().equals(path.getDestinationNode().getFloorPlanId())) {
                assertNull("one floor change", floorChange);
                floorChange = path;
            }
        }
        // The total distance must equal the sum of the path distances.
        assertEquals(sum, route.getTotalDistance(), 1e-6);
        // The lift (8 m) beats the stairs (12 m) here.
        assertEquals(QPathType.LIFT, floorChange.getType());
        // The lift leads onto a walkable node, and the last path ends at an entity.
        assertTrue(floorChange.getDestinationNode() instanceof QWalkableNode);
        assertTrue(paths.get(paths.size() - 1).getDestinationNode() instanceof QEntityNode);
        // The segments split at the floor change: the first ends where the lift starts, and the
        // second starts where it ends, giving two segments for one change.
        List<QPathSegment> segments = route.getPathSegments();
        assertEquals(2, segments.size());
        assertEquals("fp-gf", segments.get(0).getFloorPlanId());
        assertEquals(floorChange.getSourceNode().getId(), segments.get(0).getEndNode().getId());
        assertEquals(floorChange.getDestinationNode().getId(), segments.get(1).getStartNode().getId());
        assertEquals(41, segments.get(1).getEndNode().getNodeNumber());

        // The storeroom is cut off: no route, which is an answer and not an error.
        QRoute none = new Result<QRoute>() {{ manager.loadRoute(1, 62, this); }}.data("no route");
        // data asserts that no error code came back, so NOT_FOUND arrives through onSuccess, with
        // empty paths and a total of 0.
        assertEquals(QRouteResult.NOT_FOUND, none.getResult());
        assertTrue(none.getPaths().isEmpty());
        assertEquals(0, none.getTotalDistance(), 0);

        // A node number the server does not know is an error.
        assertEquals(Integer.valueOf(404), new Result<QRoute>() {{ manager.loadRoute(1, 999, this); }}.await("unknown node").error);
    }
}
