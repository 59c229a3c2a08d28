/*
 * Tests of Control_Page1 and the sub pages in its own pager, run against the test base's phone and
 * its small library, where Morning Ferry opens the first album, Salt and Rope follows it, and
 * Barley Wind opens the next album. Each test starts from launchControl and waits on the phone's
 * replies through await, because text, icons and the seek bar change only when a reply has been
 * handled.
 */
package net.syledex.android.nfpoweramp_wear;

import android.graphics.drawable.BitmapDrawable;
import android.speech.RecognizerIntent;
import android.widget.SeekBar;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The Control page and its sub pages (J2 to J7). */
public class ControlPageTest extends WatchTestBase {

    /**
     * The artist, album and art come with the first track; an empty status line means no error.
     * The EQ name arrives in a reply of its own, so it is awaited.
     */
    @Test
    public void nowPlayingShowsThePhonesTrackArtAndEq() throws Exception {
        Control_Page1 c = launchControl();
        assertEquals("The Tidewaters", text(c.tview_artist));
        assertEquals("Harbour Lights", text(c.tview_album));
        assertEquals("", text(c.tview_status));
        assertNotNull(((BitmapDrawable) c.iview.getDrawable()).getBitmap());
        await(() -> text(c.tview_eq).equals("Flat"));
    }

    /**
     * callback_id is set to 42 and c's handler and runnable are registered under 42, so the empty
     * reply sent under that id is handled by c and shown as "Sync Error".
     */
    @Test
    public void emptyAnswerShowsSyncError() throws Exception {
        Control_Page1 c = launchControl();
        c.callback_id = 42;
        cdata.wear_registerRequest(c.mHandler, c.mCback, 42);
        cdata.wear_sendCallback(42, "");
        await(() -> text(c.tview_status).equals("Sync Error"));
    }

    /**
     * The play button's icon is checked only after the phone's state has changed, first to 1 with
     * the pause icon and then to 2 with the play icon.
     */
    @Test
    public void transportPlaysSkipsAndIconFollowsState() throws Exception {
        Control_Page1 c = launchControl();
        Control_Page1_Sub2 s = c.pageadapter.subpage_2;
        s.button_play.performClick();
        await(() -> cdata.pwamp_state == 1);
        Thread.sleep(100);
        await(() -> background(s.button_play) == R.drawable.button_pause_state);
        // Next and prev step within the album, Morning Ferry to Salt and Rope and back.
        s.button_next.performClick();
        await(() -> text(c.tview_title).equals("Salt and Rope"));
        s.button_prev.performClick();
        await(() -> text(c.tview_title).equals("Morning Ferry"));
        s.button_play.performClick();
        await(() -> cdata.pwamp_state == 2);
        Thread.sleep(100);
        await(() -> background(s.button_play) == R.drawable.button_play_state);
    }

    /**
     * Control_Page1_Sub1's next and prev skip whole albums, Morning Ferry to Barley Wind and back.
     */
    @Test
    public void categorySkipMovesBetweenAlbums() throws Exception {
        Control_Page1 c = launchControl();
        Control_Page1_Sub1 s = fragment(c.getChildFragmentManager(), Control_Page1_Sub1.class);
        s.button_next.performClick();
        await(() -> text(c.tview_title).equals("Barley Wind"));
        s.button_prev.performClick();
        await(() -> text(c.tview_title).equals("Morning Ferry"));
    }

    /**
     * The seek bar takes its maximum (15) and its position (9) from the phone.
     */
    @Test
    public void volumeShowsThePhonesRangeAndSetsOnRelease() throws Exception {
        Control_Page1 c = launchControl();
        SeekBar seek = fragment(c.getChildFragmentManager(), Control_Page1_Sub3.class).volumeControl;
        await(() -> seek.getMax() == 15 && seek.getProgress() == 9);
        seek.setProgress(12);
        // The test calls onStopTrackingTouch itself, since that release is where the new volume,
        // 12, goes to the phone.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        await(() -> phone.volume == 12);
    }

    /**
     * Each tap sends the mode after the current one, and the button shows the mode the phone then
     * reports: repeat goes to list and then to advance, and shuffle goes to all.
     */
    @Test
    public void repeatAndShuffleSendTheNextModeAndShowIt() throws Exception {
        Control_Page1 c = launchControl();
        c.mViewPager.setCurrentItem(0);
        Control_Page1_Sub4 s = c.pageadapter.subpage_4;
        // The taps start only once subpage_4's callback_id reads -1.
        await(() -> s.callback_id == -1);
        s.button_repeat.performClick();
        await(() -> background(s.button_repeat) == R.drawable.button_repeat_list_state);
        s.button_repeat.performClick();
        await(() -> background(s.button_repeat) == R.drawable.button_repeat_advance_state);
        s.button_shuffle.performClick();
        await(() -> background(s.button_shuffle) == R.drawable.button_shuffle_all_state);
    }

    @Test
    public void voiceSearchPlaysWhatIsSaidAndReturnsToTransport() throws Exception {
        Control_Page1 c = launchControl();
        c.mViewPager.setCurrentItem(4);
        // To the Album tab and back, as finished swipes leave the pager: Control's view is rebuilt.
        ((MainActivity) c.getActivity()).mViewPager.setCurrentItem(2, false);
        ((MainActivity) c.getActivity()).mViewPager.setCurrentItem(0, false);
        // After the rebuild the inner pager is set to the voice sub page again, since the rebuilt
        // view does not keep position 4.
        c.mViewPager.setCurrentItem(4);
        fragment(c.getChildFragmentManager(), Control_Page1_Sub5.class).button_voice.performClick();
        // A short click asks for speech in the default language, with no EXTRA_LANGUAGE.
        assertNull(speak((MainActivity) c.getActivity(), "evening bells").getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // The spoken title is played, and Control's inner pager moves to item 2.
        await(() -> text(c.tview_title).equals("Evening Bells") && c.mViewPager.getCurrentItem() == 2);
    }
}
