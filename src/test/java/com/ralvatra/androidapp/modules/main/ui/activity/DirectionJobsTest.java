/*
 * Drives the directions flow as a user would: directionsTo reaches MainActivity for Open Day
 * through TestHost and starts DirectionActivity with a destination node, and pickStart opens
 * MapCoordinateSelectionActivity, selects under the map centre and hands the result back with
 * TestHost.result. The tests then poll the step list, the distance text and the navigation screen,
 * since routes arrive asynchronously. Another test calls DirectionPresenter directly to check that
 * only the last of two overlapping route requests is shown, and runs QPathSegmentBitmapGenerator
 * on a hand-built route to check one image per segment. Floors, nodes and texts come from the Open
 * Day project data on the server.
 */
package com.ralvatra.androidapp.modules.main.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvetra.sdk.qtracker.core.model.location.node.QWalkableNode;
import com.calvetra.sdk.qtracker.core.model.location.path.QRoute;
import com.calvetra.sdk.qtracker.data.iface.QDataManager;
import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.TestHost;
import com.ralvatra.androidapp.TestHost.Result;
import com.ralvatra.androidapp.modules.main.AppCache;
import com.ralvatra.androidapp.modules.main.presenter.DirectionPresenter;
import com.ralvatra.sdk.qtracker.ui.core.util.QPathSegmentBitmapGenerator;
import com.ralvatra.sdk.qtracker.ui.local.QProjectCache;
import com.ralvatra.sdk.qtracker.ui.local.QTrackerCache;
import com.ralvatra.sdk.qtracker.ui.modules.main.presenter.QPreLoadPresenterTest;
import com.ralvatra.sdk.qtracker.ui.modules.main.ui.QMapView;
import com.ralvatra.sdk.qtracker.ui.modules.main.ui.mapLayer.QNavigationMapLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: directions to a place, the start picked on the map, swap, the steps, and Go. */
@RunWith(RobolectricTestRunner.class)
public class DirectionJobsTest {

    @Test
    public void directionsToAPlaceFromAPointPickedOnTheMap() {
        // Node "n41" is the Science Lab, as the "to" text shows next.
        DirectionActivity direction = directionsTo("n41");
        TextView from = direction.findViewById(R.id.tv_from);
        TextView to = direction.findViewById(R.id.tv_to);
        TextView distance = direction.findViewById(R.id.tv_distance_time);
        RecyclerView steps = direction.findViewById(R.id.rv_directions);
        assertEquals("Science Lab", to.getText().toString());
        assertEquals("Choose a location", from.getText().toString());

        // The default centre of G/F (512, 384) is nearest to walkable node 3, in zone A.
        pickStart(direction);
        // The start shows the zone and the chosen node's position (500, 384), not the centre point
        // (512, 384) that was picked.
        assertEquals("A (500.0, 384.0)", from.getText().toString());
        // Waits for an adapter and at least one drawn row, because the route is requested only
        // after the start is set.
        TestHost.waitFor("route", () -> steps.getAdapter() != null && steps.getChildCount() > 0);
        assertEquals("49m (1min)", distance.getText().toString());
        // Three steps for this route; one of them is the floor change, because the lab is on 1/F
        // while the start is on G/F.
        assertEquals(3, steps.getAdapter().getItemCount());
        assertNotNull(TestHost.find(steps, "G/F"));
        assertNotNull(TestHost.find(steps, "18.8m"));
        assertNotNull("floor change step", TestHost.find(steps, "Take the lift"));

        // Go opens the step-by-step navigation screen for the same route.
        direction.findViewById(R.id.iv_go).performClick();
        DirectionMapNavigationActivity navigation = TestHost.next(direction, DirectionMapNavigationActivity.class);
        TextView message = navigation.findViewById(R.id.tv_route_message);
        View previous = navigation.findViewById(R.id.iv_prev_node);
        // The navigation header repeats the total distance and time shown on the directions
        // screen.
        assertEquals("49m (1min)", ((TextView) navigation.findViewById(R.id.tv_header)).getText().toString());
        TestHost.waitFor("route on the map", () -> message.getText().length() > 0);
        assertEquals("Head south", message.getText().toString());
        // The previous-step button is dimmed to 0.5 on the first step and goes to full alpha once
        // there is a step behind, then going back restores the first message.
        assertEquals(0.5f, previous.getAlpha(), 0);
        navigation.findViewById(R.id.iv_next_node).performClick();
        assertEquals("Take the lift to change floor", message.getText().toString());
        assertEquals(1f, previous.getAlpha(), 0);
        previous.performClick();
        assertEquals("Head south", message.getText().toString());
        // The navigation layer is found by a recursive search, because it sits somewhere among the
        // map view's children.
        QNavigationMapLayer drawn = layer(navigation.findViewById(R.id.qtracker_map));
        TestHost.waitFor("route drawn", () -> drawn.getChildCount() > 0);
        // stopped before the focus that follows a change of floor (300 ms) has run
        ((QMapView) navigation.findViewById(R.id.qtracker_map)).stopNavigating();
        // stopNavigating empties the layer at once, with the delayed focus still pending.
        assertEquals("a stopped route leaves nothing drawn", 0, drawn.getChildCount());
        // Runs the pending 300 ms focus now, with navigation already stopped, so it has finished
        // before the swap below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // Swap exchanges the two ends and asks for the reverse route, so the first step row now
        // starts on 1/F.
        direction.findViewById(R.id.iv_swap).performClick();
        assertEquals("A (500.0, 384.0)", to.getText().toString());
        assertEquals("Science Lab", from.getText().toString());
        TestHost.waitFor("swapped route", () -> TestHost.find(steps.getChildAt(0), "1/F") != null);
        // The reverse route gives the same distance and time text.
        assertEquals("49m (1min)", distance.getText().toString());
    }

    /** The navigation layer among the map's views. */
    private static QNavigationMapLayer layer(View view) {
        // Depth-first search in child order that returns the first navigation layer found, or
        // null; a view that is not a ViewGroup skips the loop because of the instanceof check.
        if (view instanceof QNavigationMapLayer) return (QNavigationMapLayer) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            QNavigationMapLayer found = layer(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void onlyTheLatestRouteIsShownWithAnImageForEachSegment() throws InterruptedException {
        // Preloading fills QProjectCache, so nodes can be looked up by id without any screen.
        QPreLoadPresenterTest.preload();
        QWalkableNode entrance = (QWalkableNode) QProjectCache.getInstance().getNode("n1");
        QWalkableNode hall = (QWalkableNode) QProjectCache.getInstance().getNode("n11");
        QWalkableNode lab = (QWalkableNode) QProjectCache.getInstance().getNode("n41");

        // Asked for the lab, then for the hall before the lab's route is drawn.
        AtomicInteger drawn = new AtomicInteger();
        List<QRoute> shown = Collections.synchronizedList(new ArrayList<>());
        // The subclass counts finished bitmap generations after the normal handling, so the
        // counter covers both requests, including the one whose result is not shown.
        DirectionPresenter presenter = new DirectionPresenter(RuntimeEnvironment.getApplication()) {
            @Override
            public void onPathSegmentBitmapGenerationSuccess(long id, QRoute route, List<Bitmap> bitmaps) {
                super.onPathSegmentBitmapGenerationSuccess(id, route, bitmaps);
                drawn.incrementAndGet();
            }
        };
        // The attached view only records each route the presenter passes on for display.
        presenter.attach((isSuccess, route, overlays) -> shown.add(route));
        presenter.getRoute(entrance, lab);
        // The short sleep lets the first request get under way before the second one is made.
        Thread.sleep(5);
        presenter.getRoute(entrance, hall);
        // Waits until both generations have finished, so the lab's route would already have
        // reached the view if the presenter let it through.
        TestHost.waitFor("both routes drawn", () -> drawn.get() == 2);
        assertEquals(1, shown.size());
        // The single shown route ends at the hall, the later request.
        assertEquals(hall.getNodeNumber(), shown.get(0).getToNodeNumber());

        // Up to the lab and back down: G/F, 1/F, G/F again, one image each.
        QDataManager manager = QTrackerCache.selectedInstance.obtainDataManager(RuntimeEnvironment.getApplication());
        // Each Result is an anonymous subclass whose initializer passes itself as the loadRoute
        // callback; data returns the loaded route, with the label naming it.
        QRoute up = new Result<QRoute>() {{ manager.loadRoute(1, 41, this); }}.data("up");
        QRoute down = new Result<QRoute>() {{ manager.loadRoute(41, 1, this); }}.data("down");
        // The route is assembled by hand so that one floor appears twice: three segments on only
        // two floors must still give three images, one per segment rather than one per floor.
        QRoute both = new QRoute(1, 1);
        both.setPathSegments(Arrays.asList(up.getPathSegments().get(0), up.getPathSegments().get(1), down.getPathSegments().get(1)));
        List<List<Bitmap>> images = Collections.synchronizedList(new ArrayList<>());
        // run() is called on this thread rather than through an executor; the failure callback
        // records nothing, so a failure leaves the list empty and the wait below does not succeed.
        new QPathSegmentBitmapGenerator(RuntimeEnvironment.getApplication(), 1, "building-main", both, new QPathSegmentBitmapGenerator.PathSegmentBitmapGeneratorListener() {
            @Override
            public void onPathSegmentBitmapGenerationSuccess(long requestId, QRoute route, List<Bitmap> bitmaps) {
                images.add(bitmaps);
            }

            @Override
            public void onPathSegmentBitmapGenerationFail(long requestId) {
            }
        }).run();
        TestHost.waitFor("segment images", () -> !images.isEmpty());
        assertEquals(3, images.get(0).size());
    }

    /** Starts the directions screen as the detail sheet's direction button does. */
    private static DirectionActivity directionsTo(String nodeId) {
        // toMap goes through the launcher and the first load before returning the map screen.
        MainActivity main = TestHost.toMap("Open Day");
        Bundle args = new Bundle();
        // The destination node is taken from the project cache and put in the extras under
        // "toNode".
        args.putParcelable("toNode", AppCache.getInstance().getProjectCache().getNodes().get(nodeId));
        main.startActivity(new Intent(main, DirectionActivity.class).putExtras(args));
        return TestHost.next(main, DirectionActivity.class);
    }

    /** Taps the start, selects the point under the centre of the map and returns it. */
    private static void pickStart(DirectionActivity direction) {
        direction.findViewById(R.id.tv_from).performClick();
        MapCoordinateSelectionActivity picker = TestHost.next(direction, MapCoordinateSelectionActivity.class);
        QMapView map = picker.findViewById(R.id.qtracker_map);
        // Waits for a floor plan, so that Select has a map centre to use.
        TestHost.waitFor("picker map", () -> map.getCurrentFloorPlan() != null);
        picker.findViewById(R.id.tv_select).performClick();
        // result delivers the picker's result back to the directions screen.
        TestHost.result(picker, direction);
    }

    @Test
    public void cancelledPickKeepsTheStartAndAnUnreachablePlaceHasNothingToGo() {
        // Node "n62" is the storeroom.
        DirectionActivity direction = directionsTo("n62");
        TextView from = direction.findViewById(R.id.tv_from);
        from.performClick();
        MapCoordinateSelectionActivity picker = TestHost.next(direction, MapCoordinateSelectionActivity.class);
        // Leaving the picker with back passes no point, so the start text stays as it was.
        picker.findViewById(R.id.iv_back).performClick();
        TestHost.result(picker, direction);
        assertEquals("Choose a location", from.getText().toString());

        // The storeroom is cut off from the corridors: the server finds no path.
        pickStart(direction);
        // Waits for the loading view to go, because with no path no step rows will ever appear.
        TestHost.waitFor("answer", () -> direction.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        assertEquals("0m (0min)", ((TextView) direction.findViewById(R.id.tv_distance_time)).getText().toString());
        assertEquals(0, ((RecyclerView) direction.findViewById(R.id.rv_directions)).getAdapter().getItemCount());
        // An empty route gives zero distance, no steps, and a Go button that starts no activity.
        direction.findViewById(R.id.iv_go).performClick();
        assertNull(shadowOf(direction).getNextStartedActivity());
    }
}
