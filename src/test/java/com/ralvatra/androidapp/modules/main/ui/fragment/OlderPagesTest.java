/*
 * Hosts two older fragments, the About page and the fixed-badge page, inside running activities
 * through host, which commits each fragment synchronously into the activity's content view and
 * then idles the main looper. The About test taps each card and reads the intent or dialog it
 * produces. The Badges test calls the page's own obtainBadge, checks the prize buttons, then
 * writes the fine-prize flag through SharedPreferenceManager and checks that a newly hosted page
 * reads it back.
 */
package com.ralvatra.androidapp.modules.main.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.TestHost;
import com.ralvatra.androidapp.core.base.BaseActivity;
import com.ralvatra.androidapp.core.util.SharedPreferenceManager;
import com.ralvatra.androidapp.local.constant.LaSalleBadge;
import com.ralvatra.androidapp.modules.main.AppCache;
import com.ralvatra.androidapp.modules.main.ui.activity.MainActivity;
import com.ralvatra.androidapp.modules.main.ui.activity.ProgrammeEventActivity;
import com.ralvatra.androidapp.modules.main.ui.activity.RedeemPrizeActivity;
import com.ralvatra.androidapp.modules.main.ui.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.ralvatra.androidapp.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15 and 16: the older About and Badges pages, hosted in a screen as an app page would be. */
@RunWith(RobolectricTestRunner.class)
public class OlderPagesTest {

    @Test
    public void aboutCardsOpenWebPagesProgrammeDialogsAndVideo() {
        // The About page is hosted in a plain BaseActivity built by Robolectric, with no project
        // loaded first.
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        host(host, new FragmentBottomMenuAbout());

        host.findViewById(R.id.bt_school_website).performClick();
        // The school site opens in the app's WebViewActivity, and the url its web view last loaded
        // is checked.
        WebViewActivity web = TestHost.next(host, WebViewActivity.class);
        assertEquals("http://www.school.example/en/", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        host.findViewById(R.id.bt_jubilee_website).performClick();
        // For the jubilee page only the started intent's url extra is checked; that activity is
        // never created.
        assertEquals("http://www.school.example/DiamondJubilee/Celebrations.php", shadowOf(host).getNextStartedActivity().getStringExtra("url"));

        host.findViewById(R.id.bt_programme_event).performClick();
        assertNotNull(TestHost.next(host, ProgrammeEventActivity.class).findViewById(R.id.iv_photo));

        host.findViewById(R.id.bt_special_thanks).performClick();
        // Special Thanks is a dialog; it is dismissed so the help dialog opened next is the latest
        // one.
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        assertEquals("Special Thanks", ((TextView) thanks.findViewById(R.id.tv_title)).getText().toString());
        assertNotNull(thanks.findViewById(R.id.iv_photo3));
        thanks.dismiss();

        host.findViewById(R.id.bt_help).performClick();
        assertEquals("Help", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());

        host.findViewById(R.id.bt_video).performClick();
        // The video opens through a view intent on a vnd.youtube uri.
        Intent video = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(Uri.parse("vnd.youtube:PpiclhtASWs"), video.getData());
    }

    @Test
    public void badgesPageCountsFixedBadgesAndGatesThePrizes() {
        // The badges page reads project data from AppCache, so it is hosted in a main screen with
        // the Open Day project loaded.
        MainActivity main = TestHost.toMap("Open Day");
        FragmentBottomMenuBadges page = host(main, new FragmentBottomMenuBadges());
        View root = page.getView();
        // The header starts at 0, the three fixed badges are listed, and the fine prize needs
        // three.
        assertNotNull(TestHost.find(root.findViewById(R.id.badge_header_item_badge), "0"));
        for (int i = 1; i <= 3; i++) assertNotNull("Badge " + i, TestHost.find(root, "Badge " + i));
        assertEquals("Redeem the fine prize", text(root, R.id.tv_redeem_fine_prize));
        assertEquals("Needs 3 badges", text(root, R.id.tv_redeem_fine_prize_condition));
        assertFalse(root.findViewById(R.id.bt_badge_footer_redeem_fine).isEnabled());

        // The page's own collecting: after its delay each fixed badge is recorded and shown.
        for (int i = 0; i < LaSalleBadge.BADGES.length; i++) page.obtainBadge(LaSalleBadge.BADGES[i]);
        // obtainBadge records each badge after a delay, so the header is polled until it reads 3.
        TestHost.waitFor("three badges", () -> TestHost.find(root.findViewById(R.id.badge_header_item_badge), "3") != null);
        // A collected badge's name turns red.
        assertEquals(main.getResources().getColor(R.color.red), TestHost.find(root, "Badge 2").getCurrentTextColor());
        assertTrue(root.findViewById(R.id.bt_badge_footer_redeem_fine).isEnabled());
        assertFalse("the grand prize needs 12", root.findViewById(R.id.bt_badge_footer_redeem_grand).isEnabled());

        root.findViewById(R.id.bt_badge_footer_redeem_fine).performClick();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the alert and idling lets the redeem screen start.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RedeemPrizeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Once a prize is redeemed, the page opened again says so and both buttons are off.
        String projectId = AppCache.getInstance().getProjectCache().getProjectInfo().getId();
        // The flag is stored per project, under the project's id followed by this suffix.
        SharedPreferenceManager.getInstance(main).setBoolean(projectId + "_isRedeemedFinePrize", true);
        // A new page instance reads the flag as it is created and shows both prizes as
        // unavailable.
        View again = host(main, new FragmentBottomMenuBadges()).getView();
        assertEquals("Fine prize redeemed", text(again, R.id.tv_redeem_fine_prize));
        assertEquals("Not eligible for the grand prize", text(again, R.id.tv_redeem_grand_prize));
        assertFalse(again.findViewById(R.id.bt_badge_footer_redeem_fine).isEnabled());
        assertFalse(again.findViewById(R.id.bt_badge_footer_redeem_grand).isEnabled());
    }

    private static <T extends Fragment> T host(AppCompatActivity activity, T page) {
        // commitNow adds the fragment at once, so its view exists when host returns; idling then
        // runs any work its creation posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }
}
