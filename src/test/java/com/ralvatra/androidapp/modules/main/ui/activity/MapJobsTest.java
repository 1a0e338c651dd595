/*
 * Opens MainActivity on the Open Day project before each test and then works the map, floor
 * selector, search bar, detail sheet and bottom menu as a user would, checking view texts and
 * BottomSheetBehavior states. assertDetail waits for the collapsed detail sheet to show a given
 * place and then checks its category and description; sheet reads a sheet's state; names collects
 * the sorted place names of a list once it is laid out; chips finds a zone's group of category
 * chips. Since animations, images and lists settle later, checks poll with waitFor.
 */
package com.ralvatra.androidapp.modules.main.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.TestHost;
import com.ralvatra.sdk.qtracker.ui.modules.main.ui.QMapView;
import com.ralvatra.sdk.qtracker.ui.modules.main.ui.mapLayer.QNodeMapLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ralvatra.androidapp.TestHost.click;
import static com.ralvatra.androidapp.TestHost.find;
import static com.ralvatra.androidapp.TestHost.text;
import static com.ralvatra.androidapp.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map jobs, from the launcher as a user goes (TestHost.toMap), on the stand-in server's Open
 * Day project: G/F holds Main Hall (300,200), Library, Reception, Storeroom; 1/F Science Lab
 * (700,200), Computer Room, Art Room.
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    private MainActivity main;
    private QMapView map;

    @Before
    public void openMap() {
        main = TestHost.toMap("Open Day");
        map = main.findViewById(R.id.qtracker_map);
    }

    @Test
    public void mapShowsTheDefaultFloorSwitchesFloorsAndOpensAPlace() {
        assertEquals("fp-gf", map.getCurrentFloorPlan().getId());
        assertShown(map.getNodeLayer(), "Main Hall", "Library", "Reception", "Storeroom");
        // Places on 1/F are not in the node layer while G/F is shown.
        assertNull(find(map.getNodeLayer(), "Science Lab"));

        View floors = main.findViewById(R.id.card_floor_plan_selector);
        // Tapping the selector's centre opens it, so the floor names become clickable.
        TestHost.tap(floors, floors.getWidth() / 2f, floors.getHeight() / 2f);
        click(floors, "1/F");
        // Waits for the new floor id and for the camera animation to stop, so later taps and
        // lookups see a settled map.
        waitFor("first floor", () -> map.getCurrentFloorPlan().getId().equals("fp-1f") && !map.getMap().getController().isAnimating());
        assertShown(map.getNodeLayer(), "Science Lab", "Computer Room", "Art Room");
        assertNull(find(map.getNodeLayer(), "Main Hall"));

        // tapMap takes map coordinates; (700, 200) is the Science Lab on 1/F.
        TestHost.tapMap(map, 700, 200);
        assertDetail("Science Lab", "Classrooms", "Experiments every half hour.");

        // Back hides the detail sheet instead of leaving the activity.
        main.onBackPressed();
        waitFor("detail hidden", () -> sheet(R.id.bottom_entity_detail_card) == BottomSheetBehavior.STATE_HIDDEN);
        assertFalse(main.isFinishing());
    }

    @Test
    public void searchListsMatchesOfNameOrCategoryAndFocusesTheChoice() {
        View bar = main.findViewById(R.id.layout_search_bar);
        EditText field = main.findViewById(R.id.et_search);
        RecyclerView results = main.findViewById(R.id.rv_search_result);
        TestHost.tap(bar, bar.getWidth() / 2f, bar.getHeight() / 2f);
        waitFor("search field", field::isShown);

        // A query with no match shows an empty list.
        field.setText("zzz");
        assertEquals(Arrays.asList(), names(results));
        // "CLASS" matches the category "Classrooms" regardless of case, giving the three 1/F
        // rooms.
        field.setText("CLASS");
        assertEquals(Arrays.asList("Art Room", "Computer Room", "Science Lab"), names(results));
        // The leading space does not prevent the partial "rary" from matching inside "Library".
        field.setText(" rary");
        assertEquals(Arrays.asList("Library"), names(results));

        click(results, "Library");
        assertDetail("Library", "Facilities", "Books, quiet corners and the school archive.");
        // Choosing a result focuses its place on its floor, G/F at (700, 200), and closes the
        // search field.
        TestHost.assertCentredOn(map, "fp-gf", 700, 200);
        assertFalse(field.isShown());

        TestHost.tap(bar, bar.getWidth() / 2f, bar.getHeight() / 2f);
        waitFor("search field", field::isShown);
        // With search open, back closes the search rather than the activity.
        main.onBackPressed();
        waitFor("search closed", () -> !field.isShown());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aPlaceTappedStaysMarkedWhenItsFloorIsChosenAgain() {
        TestHost.tapMap(map, 300, 200);
        assertDetail("Main Hall", "Halls", "Welcome talks every hour.\nSeats 400.");
        View floors = main.findViewById(R.id.card_floor_plan_selector);
        TestHost.tap(floors, floors.getWidth() / 2f, floors.getHeight() / 2f);
        // G/F is chosen again while it is already shown.
        click(floors, "G/F");
        waitFor("ground floor again", () -> !map.getMap().getController().isAnimating());
        // The floor's places are built anew; the tapped one is marked at the selected size.
        View icon = ((View) find(map.getNodeLayer(), "Main Hall").getParent()).findViewById(R.id.layout_icon);
        // The tapped place's icon is marked by being laid out at the layer's selected size.
        waitFor("Main Hall marked", () -> icon.getLayoutParams().width == map.getNodeLayer().getConfig().getSelectedEntityNodeSizePx());

        // Before any floor's places are built, a tap on the map is no place.
        assertFalse(new QNodeMapLayer(main, map.getNodeLayer().getConfig()).onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0)));
    }

    @Test
    public void detailExpandsToImagesAndOpensGalleryVideoAndDirections() {
        TestHost.tapMap(map, 300, 200);
        assertDetail("Main Hall", "Halls", "Welcome talks every hour.\nSeats 400.");

        // Clicking the name in the collapsed sheet expands it.
        click(main.findViewById(R.id.bottom_entity_detail), "Main Hall");
        waitFor("expanded", () -> sheet(R.id.bottom_entity_detail_card) == BottomSheetBehavior.STATE_EXPANDED);
        ViewPager images = main.findViewById(R.id.bottom_entity_detail_image_pager);
        assertEquals(3, images.getAdapter().getCount());
        waitFor("first image", () -> images.isShown() && ((ImageView) images.getChildAt(0).findViewById(R.id.iv_entity)).getDrawable() != null);
        // The description is still on screen when the images are shown.
        assertTrue(main.findViewById(R.id.tv_content).getGlobalVisibleRect(new Rect()));

        TestHost.tap(images, images.getWidth() / 2f, images.getHeight() / 2f);
        EntityImageGalleryActivity gallery = TestHost.next(main, EntityImageGalleryActivity.class);
        ViewPager pages = gallery.findViewById(R.id.entity_detail_image_gallery_pager);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(0, pages.getCurrentItem());
        // The first page's image view carries the tag "image#0".
        waitFor("full-screen image", () -> ((ImageView) pages.findViewWithTag("image#0")).getDrawable() != null);

        click(main.findViewById(R.id.bt_video), "Watch video");
        // The first click uses the app's own video URI scheme.
        assertEquals("vnd.youtube:openday0001", shadowOf(main).getNextStartedActivity().getDataString());
        // without the YouTube app, only a browser
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=openday0001"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(page, browser);
        // With activity checks on, only intents that resolve can start; only the web address has a
        // handler, so the button opens the web page instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(main.findViewById(R.id.bt_video), "Watch video");
        assertEquals(page.getData(), shadowOf(main).getNextStartedActivity().getData());

        // Go in the expanded sheet opens directions with this place as the destination.
        click(main.findViewById(R.id.bt_direction_expanded), "Go");
        DirectionActivity direction = TestHost.next(main, DirectionActivity.class);
        assertEquals("Main Hall", ((TextView) direction.findViewById(R.id.tv_to)).getText().toString());
    }

    @Test
    public void bottomMenuShowsAboutAndOpensAZoneCategoryOnTheMap() {
        click(main.findViewById(R.id.bottom_menu), "About");
        waitFor("menu expanded", () -> sheet(R.id.bottom_menu_sheet) == BottomSheetBehavior.STATE_EXPANDED);
        WebView about = (WebView) ((ViewGroup) main.findViewById(R.id.bottom_menu_pager)).getChildAt(0);
        // The About page is the pager's first child, a WebView loading the about page from the
        // test server.
        assertEquals("http://127.0.0.1:18080/about.html", shadowOf(about).getLastLoadedUrl());

        click(main.findViewById(R.id.bottom_menu), "Floors");
        ViewPager pages = main.findViewById(R.id.bottom_menu_pager);
        // Drawing forces layout so the pager's scroll reflects the page change; Floors is page
        // index 2, so the scroll is two page widths.
        waitFor("Floors page", () -> {
            TestHost.draw(main);
            return pages.getScrollX() == 2 * pages.getWidth();
        });
        assertShown(main.findViewById(R.id.bottom_menu), "A", "B", "C");
        // The number of category chips per zone row: 2, 2 and 1.
        assertEquals(2, chips("Hall Zone").getChildCount());
        assertEquals(2, chips("Library Zone").getChildCount());
        assertEquals(1, chips("Learning Zone").getChildCount());

        View chip = chips("Learning Zone").getChildAt(0);
        TestHost.tap(chip, chip.getWidth() / 2f, chip.getHeight() / 2f);
        CategoriesActivity categories = TestHost.next(main, CategoriesActivity.class);
        // The category screen shows the name with its count of places.
        assertEquals("Classrooms (3)", ((TextView) categories.findViewById(R.id.tv_category_name)).getText().toString());
        RecyclerView entities = categories.findViewById(R.id.rv_entities);
        assertEquals(Arrays.asList("Art Room", "Computer Room", "Science Lab"), names(entities));

        click(entities, "Computer Room");
        // Choosing a place returns it to the map through the activity result.
        TestHost.result(categories, main);
        assertDetail("Computer Room", "Classrooms", "Try the robotics club's projects.");
        // The choice focuses Computer Room on 1/F at (300, 200), and the menu sheet collapses.
        TestHost.assertCentredOn(map, "fp-1f", 300, 200);
        waitFor("menu collapsed", () -> sheet(R.id.bottom_menu_sheet) == BottomSheetBehavior.STATE_COLLAPSED);
    }

    private void assertDetail(String name, String category, String description) {
        View screen = main.getWindow().getDecorView();
        // Both conditions are awaited, because the sheet can be collapsed while still showing the
        // previously opened place.
        waitFor("detail of " + name, () -> sheet(R.id.bottom_entity_detail_card) == BottomSheetBehavior.STATE_COLLAPSED
                && name.equals(text(screen, R.id.tv_entity_name)));
        assertEquals(category, text(screen, R.id.tv_entity_desc));
        // The content text ends with a newline after the description.
        assertEquals(description + "\n", text(screen, R.id.tv_content));
    }

    /** The category chips of the Floors page's row of this zone. */
    private ViewGroup chips(String zone) {
        // The zone label's grandparent is the zone's row, which holds its chip group.
        return ((View) find(main.findViewById(R.id.bottom_menu), zone).getParent().getParent()).findViewById(R.id.fl_category);
    }

    private int sheet(int id) {
        return BottomSheetBehavior.from(main.findViewById(id)).getState();
    }

    private static void assertShown(View root, String... texts) {
        for (String text : texts) assertNotNull(text + " not shown", find(root, text));
    }

    /** The place names a list of item_entity rows shows, sorted. */
    private static List<String> names(RecyclerView list) {
        // Waits until no layout is pending so the child rows match the adapter; only laid-out rows
        // are read.
        waitFor("list laid out", () -> !list.isLayoutRequested());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.tv_entity_name));
        }
        // Sorting by natural order makes the result independent of the list's own order.
        names.sort(null);
        return names;
    }
}
