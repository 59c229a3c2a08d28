/*
 * Tests of the Track, Album, Artist, Playlist, Folder and EQ list pages: each waits for its rows
 * from the phone, checks which row is preselected and how speech selects a row, then taps a row
 * and checks what plays and where the main pager ends up. pref_returntype picks that end point: 0
 * moves to Control, 1 to Track, and 2 leaves the pager on the list. The preset test also reads
 * pixels from each row's drawn band chart.
 */
package net.syledex.android.nfpoweramp_wear;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The list pages (J8 to J13). */
public class ListPagesTest extends WatchTestBase {

    /**
     * Builds row i through the adapter with the list as parent and reads its title, so rows are
     * checked without scrolling.
     */
    static String row(ListView list, int i) {
        return text(list.getAdapter().getView(i, null, list).findViewById(R.id.item_title));
    }

    /**
     * The activity's main pager, not Control's inner one, is where the return type is seen.
     */
    ViewPager pager(Control_Page1 c) {
        return c.getActivity().findViewById(R.id.pager);
    }

    /**
     * After the album skip the Track tab holds the two tracks of Barley Wind's album, with row 0,
     * the current track, preselected.
     */
    @Test
    public void trackListShowsTheAlbumAndPlaysTheTappedTrack() throws Exception {
        Control_Page1 c = launchControl();
        fragment(c.getChildFragmentManager(), Control_Page1_Sub1.class).button_next.performClick();
        ((MainActivity) c.getActivity()).switchFragment(1);
        Control_Page2 p = ((MainActivity) c.getActivity()).pageadapter.c_page2;
        await(() -> p.listdata.size() == 2 && p.lview.getAdapter() != null);
        assertEquals(0, p.selectitem);
        View row = p.lview.getAdapter().getView(1, null, p.lview);
        assertEquals("Evening Bells", text(row.findViewById(R.id.item_title)));
        assertEquals("The Tidewaters", text(row.findViewById(R.id.item_subtitle)));
        // With the default return type, a tap plays the track and takes the main pager back to
        // Control at 0.
        p.lview.performItemClick(row, 1, 0);
        assertEquals(0, pager(c).getCurrentItem());
        await(() -> text(c.tview_title).equals("Evening Bells"));
    }

    @Test
    public void albumListPreselectsPlaysAndMovesToControl() throws Exception {
        Control_Page1 c = launchControl();
        ((MainActivity) c.getActivity()).switchFragment(2);
        Control_Page3 p = ((MainActivity) c.getActivity()).pageadapter.c_page3;
        await(() -> p.listdata.size() == 3);
        assertEquals(0, p.selectitem);
        assertEquals("City of Glass", row(p.lview, 2));
        // The first alternative, "nothing", matches no row; the second, "GLASS", matches City of
        // Glass in spite of its case, so index 2 is selected.
        p.processSpeech(Arrays.asList("nothing", "GLASS"));
        assertEquals(2, p.selectitem);
        // A null view is enough, since the page's click handling needs only the position; row 1
        // starts Barley Wind.
        p.lview.performItemClick(null, 1, 0);
        assertEquals(0, pager(c).getCurrentItem());
        await(() -> text(c.tview_title).equals("Barley Wind"));
    }

    @Test
    public void artistListPreselectsPlaysAndMovesToTrack() throws Exception {
        Control_Page1 c = launchControl();
        // Return type 1 sends the main pager to Track, position 1, after the tap.
        cdata.pref_returntype = 1;
        ((MainActivity) c.getActivity()).switchFragment(3);
        Control_Page_Artist p = ((MainActivity) c.getActivity()).pageadapter.c_page_artist;
        await(() -> p.listdata.size() == 2);
        assertEquals(0, p.selectitem);
        assertEquals("Mira Vance", row(p.lview, 1));
        p.processSpeech(Arrays.asList("mira"));
        assertEquals(1, p.selectitem);
        p.lview.performItemClick(null, 1, 0);
        assertEquals(1, pager(c).getCurrentItem());
        await(() -> text(c.tview_title).equals("Neon Rain"));
    }

    /**
     * With return type 2 (None) the pager stays on the Playlist tab, which is position 4 while
     * Folder is hidden.
     */
    @Test
    public void playlistListPlaysAndStaysWithMoveToNone() throws Exception {
        Control_Page1 c = launchControl();
        cdata.pref_returntype = 2;
        ((MainActivity) c.getActivity()).switchFragment(4);
        Control_Page_Playlist p = ((MainActivity) c.getActivity()).pageadapter.c_page_playlist;
        await(() -> p.listdata.size() == 2);
        assertEquals("Late Night", row(p.lview, 1));
        p.processSpeech(Arrays.asList("late"));
        assertEquals(1, p.selectitem);
        p.lview.performItemClick(null, 1, 0);
        assertEquals(4, pager(c).getCurrentItem());
        await(() -> text(c.tview_title).equals("Lighthouse Keeper"));
    }

    @Test
    public void folderListOnItsTabPreselectsAndPlays() throws Exception {
        // The flag is committed before launch so that the tab list built at start includes Folder,
        // which then takes position 4.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_showfoldertab", true).commit();
        Control_Page1 c = launchControl();
        ((MainActivity) c.getActivity()).switchFragment(4);
        Control_Page_Folder p = ((MainActivity) c.getActivity()).pageadapter.c_page_folder;
        await(() -> p.listdata.size() == 2);
        assertEquals(0, p.selectitem);
        assertEquals("Singles", row(p.lview, 1));
        p.processSpeech(Arrays.asList("singles"));
        assertEquals(1, p.selectitem);
        p.lview.performItemClick(null, 1, 0);
        await(() -> text(c.tview_title).equals("Evening Bells"));
    }

    /**
     * Native graphics mode gives a real bitmap, so the band chart's pixels can be read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void presetRowsDrawTheirBandsAndTapAppliesThePreset() throws Exception {
        Control_Page1 c = launchControl();
        ((MainActivity) c.getActivity()).switchFragment(5);
        Control_Page_Preset p = fragment(c.getActivity().getSupportFragmentManager(), Control_Page_Preset.class);
        await(() -> p.listdata.size() == 3);
        View row = p.lview.getAdapter().getView(1, null, p.lview);
        assertEquals("Bass Boost", text(row.findViewById(R.id.item_title)));
        Bitmap bars = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.item_image)).getDrawable()).getBitmap();
        int colour = c.getResources().getColor(R.color.preset_bar);
        // Column 2 of Bass Boost's chart is filled at row 6 and transparent at row 4, so its bar's
        // top lies between them.
        assertEquals(colour, bars.getPixel(2, 6));
        assertEquals(0, bars.getPixel(2, 4));
        // Position 2 is the third preset, and applying it shows "Vocal" as the EQ name on Control.
        p.lview.performItemClick(row, 2, 0);
        await(() -> text(c.tview_eq).equals("Vocal"));
    }
}
