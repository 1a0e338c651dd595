package com.ralvatra.androidapp.modules.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.TestHost;
import com.ralvatra.androidapp.modules.main.AppCache;
import com.ralvatra.sdk.qtracker.ui.modules.main.ui.QMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: directions to a place, the start picked on the map, swap, the steps, and Go. */
@RunWith(RobolectricTestRunner.class)
public class DirectionJobsTest {

    @Test
    public void directionsToAPlaceFromAPointPickedOnTheMap() {
        DirectionActivity direction = directionsTo("n41");
        TextView from = direction.findViewById(R.id.tv_from);
        TextView to = direction.findViewById(R.id.tv_to);
        TextView distance = direction.findViewById(R.id.tv_distance_time);
        RecyclerView steps = direction.findViewById(R.id.rv_directions);
        assertEquals("Science Lab", to.getText().toString());
        assertEquals("Choose a location", from.getText().toString());

        // The default centre of G/F (512, 384) is nearest to walkable node 3, in zone A.
        pickStart(direction);
        assertEquals("A (500.0, 384.0)", from.getText().toString());
        TestHost.waitFor("route", () -> steps.getAdapter() != null && steps.getChildCount() > 0);
        assertEquals("49m (1min)", distance.getText().toString());
        assertEquals(3, steps.getAdapter().getItemCount());
        assertNotNull(TestHost.find(steps, "G/F"));
        assertNotNull(TestHost.find(steps, "18.8m"));
        assertNotNull("floor change step", TestHost.find(steps, "Take the lift"));

        direction.findViewById(R.id.iv_go).performClick();
        DirectionMapNavigationActivity navigation = TestHost.next(direction, DirectionMapNavigationActivity.class);
        TextView message = navigation.findViewById(R.id.tv_route_message);
        View previous = navigation.findViewById(R.id.iv_prev_node);
        assertEquals("49m (1min)", ((TextView) navigation.findViewById(R.id.tv_header)).getText().toString());
        TestHost.waitFor("route on the map", () -> message.getText().length() > 0);
        assertEquals("Head south", message.getText().toString());
        assertEquals(0.5f, previous.getAlpha(), 0);
        navigation.findViewById(R.id.iv_next_node).performClick();
        assertEquals("Take the lift to change floor", message.getText().toString());
        assertEquals(1f, previous.getAlpha(), 0);
        previous.performClick();
        assertEquals("Head south", message.getText().toString());

        direction.findViewById(R.id.iv_swap).performClick();
        assertEquals("A (500.0, 384.0)", to.getText().toString());
        assertEquals("Science Lab", from.getText().toString());
        TestHost.waitFor("swapped route", () -> TestHost.find(steps.getChildAt(0), "1/F") != null);
        assertEquals("49m (1min)", distance.getText().toString());
    }

    /** Starts the directions screen as the detail sheet's direction button does. */
    private static DirectionActivity directionsTo(String nodeId) {
        MainActivity main = TestHost.toMap("Open Day");
        Bundle args = new Bundle();
        args.putParcelable("toNode", AppCache.getInstance().getProjectCache().getNodes().get(nodeId));
        main.startActivity(new Intent(main, DirectionActivity.class).putExtras(args));
        return TestHost.next(main, DirectionActivity.class);
    }

    /** Taps the start, selects the point under the centre of the map and returns it. */
    private static void pickStart(DirectionActivity direction) {
        direction.findViewById(R.id.tv_from).performClick();
        MapCoordinateSelectionActivity picker = TestHost.next(direction, MapCoordinateSelectionActivity.class);
        QMapView map = picker.findViewById(R.id.qtracker_map);
        TestHost.waitFor("picker map", () -> map.getCurrentFloorPlan() != null);
        picker.findViewById(R.id.tv_select).performClick();
        TestHost.result(picker, direction);
    }

    @Test
    public void cancelledPickKeepsTheStartAndAnUnreachablePlaceHasNothingToGo() {
        DirectionActivity direction = directionsTo("n62");
        TextView from = direction.findViewById(R.id.tv_from);
        from.performClick();
        MapCoordinateSelectionActivity picker = TestHost.next(direction, MapCoordinateSelectionActivity.class);
        picker.findViewById(R.id.iv_back).performClick();
        TestHost.result(picker, direction);
        assertEquals("Choose a location", from.getText().toString());

        // The storeroom is cut off from the corridors: the server finds no path.
        pickStart(direction);
        TestHost.waitFor("answer", () -> direction.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        assertEquals("0m (0min)", ((TextView) direction.findViewById(R.id.tv_distance_time)).getText().toString());
        assertEquals(0, ((RecyclerView) direction.findViewById(R.id.rv_directions)).getAdapter().getItemCount());
        direction.findViewById(R.id.iv_go).performClick();
        assertNull(shadowOf(direction).getNextStartedActivity());
    }
}
