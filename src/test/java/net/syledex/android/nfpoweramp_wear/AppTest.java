/*
 * Robolectric tests of the app as a whole: each starts MainActivity through the test base, drives
 * its pages with clicks and pager moves, and checks tab titles, saved preferences, the now-playing
 * notification and its NotificationActivity, and toasts. Replies from the phone come back
 * asynchronously, so any check that depends on one goes through await instead of asserting at
 * once. commondata is a static singleton that outlives an activity, which is why one test clears
 * its instance by reflection to make a second start load from preferences again.
 */
package net.syledex.android.nfpoweramp_wear;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, Config, the now-playing card and its page, and what the phone's link reports. */
public class AppTest extends WatchTestBase {

    /**
     * Hands the pager's adapter to the overload below, so tests can read titles from a live pager
     * or from an adapter built on its own.
     */
    static List<String> titles(ViewPager pager) {
        return titles(pager.getAdapter());
    }

    static List<String> titles(PagerAdapter adapter) {
        List<String> titles = new ArrayList<>();
        // The list comes out in pager-position order, so list index i is the tab at
        // setCurrentItem(i); every position must have a non-null title or toString throws.
        for (int i = 0; i < adapter.getCount(); i++) titles.add(adapter.getPageTitle(i).toString());
        return titles;
    }

    /**
     * Wraps the application's NotificationManager in its Robolectric shadow, so tests can count
     * the posted cards and fetch one by id.
     */
    ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * With the default preferences there are seven tabs and Folder is hidden, so Album sits at
     * position 2 and Config at 6.
     */
    @Test
    public void startShowsTheTabsAndHandsSpeechToThePageOnShow() throws Exception {
        MainActivity main = launch();
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(Arrays.asList("Control", "Track", "Album", "Artist", "Playlist", "EQ", "Config"), titles(pager));
        main.switchFragment(2);
        assertEquals(2, pager.getCurrentItem());
        Control_Page3 albums = main.pageadapter.c_page3;
        // Speech is matched against the rows already loaded, so the album list must hold all three
        // rows before anything is said.
        await(() -> albums.listdata.size() == 3);
        // A long click asks for English, as the en-US extra below shows; a short click sends no
        // language extra, as ControlPageTest checks.
        albums.button_voice.performLongClick();
        Intent asked = speak(main, "glass");
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        assertEquals("en-US", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // "glass" matches the third album, City of Glass, so the selection moves to index 2
        // without playing it.
        assertEquals(2, albums.selectitem);
    }

    /**
     * Config changes are written as they are made, with no save step, and the next start reads
     * them back from preferences.
     */
    @Test
    public void configSavesAtOnceAndTheNextStartLoadsIt() throws Exception {
        MainActivity main = launch();
        main.switchFragment(6);
        Control_Page_Preference p = fragment(main.getSupportFragmentManager(), Control_Page_Preference.class);
        p.cbox_showfoldertab.performClick();
        p.tview_returntype.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Dialog item 2 is the third return type, shown as "Move to: None", and it is stored as
        // pref_returntype 2.
        shadowOf(dialog).clickOnItem(2);
        assertEquals("Move to: None", text(p.tview_returntype));
        // The text joins Robolectric's Build.MODEL and the app's version name.
        assertEquals("Model:robolectric App ver:1.0", text(p.getView().findViewById(R.id.item_additional)));

        // Clearing the singleton makes getInstance build a new commondata, so the values below can
        // only come from preferences and not from memory left by the first activity.
        ReflectionHelpers.setStaticField(commondata.class, "instance", null);
        // With the folder tab now on, Folder takes position 4, ahead of Playlist.
        assertEquals("Folder", titles((ViewPager) reopen().findViewById(R.id.pager)).get(4));
        assertEquals(2, commondata.getInstance().pref_returntype);
    }

    /**
     * The model name alone decides that the watch is round: isround turns true, the mic button
     * preference reads checked, and list rows show their spacer.
     */
    @Test
    public void roundModelOpensTheRoundLayouts() throws Exception {
        ShadowBuild.setModel("Gear 360");
        MainActivity main = launch();
        main.switchFragment(6);
        Control_Page_Preference p = fragment(main.getSupportFragmentManager(), Control_Page_Preference.class);
        assertTrue(cdata.isround);
        assertTrue(p.cbox_micbutton.isChecked());
        main.switchFragment(2);
        await(() -> main.pageadapter.c_page3.listdata.size() == 3);
        // A row built from the adapter with a null parent is enough to read the spacer's
        // visibility without laying out the list.
        View row = main.pageadapter.c_page3.lview.getAdapter().getView(0, null, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_spacer).getVisibility());
    }

    /**
     * A card is posted only after play starts, under commondata.notification_id, with the track as
     * title and the artist as text.
     */
    @Test
    public void cardPostsWhilePlayingAndAgainAfterDismissal() throws Exception {
        Control_Page1 c = launchControl();
        c.pageadapter.subpage_2.button_play.performClick();
        await(() -> notifications().size() == 1);
        Notification card = notifications().getNotification(commondata.notification_id);
        assertEquals("Morning Ferry", card.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The Tidewaters", card.extras.getString(Notification.EXTRA_TEXT));

        ((NotificationManager) c.getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(commondata.notification_id);
        // The card's deleteIntent targets NotificationDeleteReceiver; the test fires it by hand,
        // because cancelling through the shadow manager does not send it.
        Intent dismissed = shadowOf(card.deleteIntent).getSavedIntent();
        assertEquals(NotificationDeleteReceiver.class.getName(), dismissed.getComponent().getClassName());
        new NotificationDeleteReceiver().onReceive(c.getActivity(), dismissed);
        // After the dismissal, the first click pauses (phone state 2) and the card comes back only
        // with the next play.
        c.pageadapter.subpage_2.button_play.performClick();
        await(() -> phone.state == 2);
        c.pageadapter.subpage_2.button_play.performClick();
        await(() -> notifications().size() == 1);
    }

    /**
     * NotificationActivity mirrors the playing state in its play button and follows track changes,
     * as does the card's own title.
     */
    @Test
    public void cardPageControlsThePhoneAndFollowsTheTrack() throws Exception {
        Control_Page1 c = launchControl();
        c.pageadapter.subpage_2.button_play.performClick();
        await(() -> notifications().size() == 1);
        NotificationActivity page = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertEquals("Morning Ferry", text(page.tview_title));
        assertEquals(R.drawable.button_n_pause_state, background(page.button_play));

        page.button_play.performClick();
        await(() -> background(page.button_play) == R.drawable.button_n_play_state);
        // A long click on next lands on Barley Wind, the same track that the Control page's album
        // skip reaches, and both the page and the card must show it before the wait ends.
        page.button_next.performLongClick();
        await(() -> text(page.tview_title).equals("Barley Wind") && "Barley Wind".equals(notifications()
                .getNotification(commondata.notification_id).extras.getString(Notification.EXTRA_TITLE)));

        ((View) page.tview_title.getParent()).performClick();
        // A tap on the row that holds the title opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * While the phone cannot be reached, a request ends in "Link Error", both on the status line
     * and as a toast.
     */
    @Test
    public void phoneMessagesAndLinkErrorsReachTheUser() throws Exception {
        phone.setReachable(false);
        Control_Page1 c = launch().pageadapter.c_page1;
        await(() -> text(c.tview_status).equals("Link Error") && "Link Error".equals(ShadowToast.getTextOfLatestToast()));

        phone.setReachable(true);
        cdata.wear_sendData(commondata.REQUEST_SEARCH, Arrays.asList("zzz"));
        // A search that matches nothing is reported with the spoken words in the toast.
        await(() -> "Nothing matched: zzz".equals(ShadowToast.getTextOfLatestToast()));
        phone.setReachable(false);
        cdata.wear_sendData(commondata.REQUEST_SEARCH, Arrays.asList("zzz"));
        await(() -> "Link Error".equals(ShadowToast.getTextOfLatestToast()));
    }
}
