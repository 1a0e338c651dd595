package com.ralvatra.sdk.qtracker.ui.core.util;

import com.calvetra.sdk.qtracker.core.model.location.path.QRoute;
import com.ralvatra.androidapp.TestHost;
import com.ralvatra.sdk.qtracker.ui.local.QTrackerCache;
import com.ralvatra.sdk.qtracker.ui.local.model.QRouteMessage;
import com.ralvatra.sdk.qtracker.ui.modules.main.presenter.QPreLoadPresenterTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class QRouteMessageGeneratorTest {

    private QPreLoadPresenterTest.PreLoadActivity activity;

    /**
     * The route between two node numbers from the server, as the direction screen shows it.
     */
    private List<QRouteMessage> messages(int from, int to) {
        QRoute route = new TestHost.Result<QRoute>() {{
            QTrackerCache.selectedInstance.obtainDataManager(activity).loadRoute(from, to, this);
        }}.data("the route");
        return new QRouteMessageGenerator(activity).obtainRouteMessage(route);
    }

    private static List<String> texts(List<QRouteMessage> messages) {
        List<String> texts = new ArrayList<>();
        for (QRouteMessage message : messages) {
            texts.add(message.getMessage());
        }
        return texts;
    }

    @Test
    public void routeAcrossFloorsReadsStepByStep() {
        activity = QPreLoadPresenterTest.preload();

        // Reception to the Science Lab: east along the ground floor, the lift, then the first floor.
        List<QRouteMessage> byLift = messages(1, 41);
        assertEquals(Arrays.asList("Head east", "Go forward", "Turn right", "Take the lift to change floor",
                "Go forward", "Turn right", "Turn left", "You have arrived"), texts(byLift));
        assertEquals("Reception", byLift.get(0).getNearbyEntityNode().getPoi().getInfo().get("_name"));

        // With the first floor's north at 190, heading east on its map is -100 degrees: west.
        activity.loaded.getFloorPlan("fp-1f").setNorth(190);
        assertEquals(Arrays.asList("Head west", "Go forward", "Go forward", "Take the stairs down to change floor",
                "You have arrived"), texts(messages(34, 5)));
    }
}
