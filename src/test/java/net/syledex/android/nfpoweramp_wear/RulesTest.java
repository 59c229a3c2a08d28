/*
 * Lower-level tests of commondata and the page logic that the other tests lean on: change
 * detection for the cached lists, the byte layout of requests, how replies find their listeners,
 * the repeat and shuffle cycles, preset band parsing, when the now-playing card is posted, and how
 * preferences pick the tabs. Several tests swap the phone for a Capture peer so that the raw
 * messages the watch sends can be read.
 */
package net.syledex.android.nfpoweramp_wear;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataLayer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules that the jobs rest on. */
public class RulesTest extends WatchTestBase {
    /**
     * Tests that do not launch an activity pass this application to cdata.init and use it for
     * resources and services.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** A peer node that keeps what the watch sends it. */
    static class Capture extends DataLayer.Peer {
        /**
         * A copy-on-write list, so that await can read it while delivered messages are still being
         * added.
         */
        final List<MessageEvent> messages = new CopyOnWriteArrayList<>();

        Capture() {
            super("capture");
        }

        protected void onMessageReceived(MessageEvent event) {
            messages.add(event);
        }

        /**
         * Data items from the watch are not needed by these tests, so they are ignored.
         */
        protected void onDataChanged(DataEventBuffer dataEvents) {
        }
    }

    Capture capture;

    /**
     * The phone leaves the data layer and Capture takes its place; cdata.init then runs again with
     * the application.
     */
    void captureInsteadOfPhone() {
        DataLayer.disconnect(phone);
        DataLayer.connect(capture = new Capture());
        cdata.init(app);
    }

    @After
    public void disconnectCapture() {
        // capture stays null in tests that never swapped, so there is nothing to disconnect.
        if (capture != null) DataLayer.disconnect(capture);
    }

    /**
     * Each checkupdate returns true when its list differs from the one seen at the last call, and
     * false once that change has been reported: add(1, "A") gives true, then a call with nothing
     * new gives false.
     */
    @Test
    public void checkupdateReportsChangesAndTheFileListComparesOnlyIds() {
        cdata.pwamp_list_init();
        cdata.pwamp_list_add(1, "A");
        assertTrue(cdata.pwamp_list_checkupdate());
        assertFalse(cdata.pwamp_list_checkupdate());
        cdata.pwamp_list_clear();
        cdata.pwamp_list_add(1, "B");
        assertTrue(cdata.pwamp_list_checkupdate());

        cdata.pwamp_file_init();
        cdata.pwamp_file_add(1, "T", "X", 5);
        assertTrue(cdata.pwamp_file_checkupdate());
        cdata.pwamp_file_clear();
        // Renaming the title and the artist alone is not a change, since only the numeric fields
        // take part; changing the last one from 5 to 6 is.
        cdata.pwamp_file_add(1, "Renamed", "Y", 5);
        assertFalse(cdata.pwamp_file_checkupdate());
        cdata.pwamp_file_clear();
        cdata.pwamp_file_add(1, "T", "X", 6);
        assertTrue(cdata.pwamp_file_checkupdate());

        cdata.pwamp_preset_init();
        cdata.pwamp_preset_add(1, "P", "31=0");
        assertTrue(cdata.pwamp_preset_checkupdate());
        cdata.pwamp_preset_clear();
        // A preset with the same id and name but new band data counts as a change.
        cdata.pwamp_preset_add(1, "P", "31=1");
        assertTrue(cdata.pwamp_preset_checkupdate());
    }

    @Test
    public void requestsCarryTheirIdThenTheCommandBytes() throws Exception {
        captureInsteadOfPhone();
        // The returned id is written first, as a big-endian long, and the command bytes follow: 8
        // + 3 = 11 bytes.
        long id = cdata.wear_sendRequest(commondata.REQUEST_CONTROL, new byte[] {1, 2, 3}, null, null);
        await(() -> capture.messages.size() == 1);
        assertEquals(commondata.pamp_data_control, capture.messages.get(0).getPath());
        ByteBuffer sent = ByteBuffer.wrap(capture.messages.get(0).getData());
        assertEquals(11, sent.remaining());
        assertEquals(id, sent.getLong());
        assertArrayEquals(new byte[] {1, 2, 3}, new byte[] {sent.get(), sent.get(), sent.get()});

        // Ids grow with each request, and a request with no command bytes carries only its 8-byte
        // id.
        long next = cdata.wear_sendRequest(commondata.REQUEST_EQ, null, null, null);
        await(() -> capture.messages.size() == 2);
        assertTrue(next > id);
        assertEquals(commondata.pamp_data_eq, capture.messages.get(1).getPath());
        assertEquals(8, capture.messages.get(1).getData().length);
    }

    @Test
    public void repliesGoToTheFirstListenerUnderTheirId() throws Exception {
        captureInsteadOfPhone();
        Handler main = new Handler(Looper.getMainLooper());
        List<String> ran = new ArrayList<>();
        // Two listeners share the id register_current; each reply runs only the first one still
        // registered.
        cdata.wear_registerRequest(main, () -> ran.add("first " + cdata.wear_getMessage(cdata.returning_id)), commondata.register_current);
        cdata.wear_registerRequest(main, () -> ran.add("second " + cdata.wear_getMessage(cdata.returning_id)), commondata.register_current);

        PutDataMapRequest albums = PutDataMapRequest.create(commondata.pamp_data_list);
        DataMap map = albums.getDataMap();
        // The data item carries the reply's id in "_id" and num pairs of "idN" and "nameN", which
        // fill pwamp_list_id and pwamp_list_name in order.
        map.putLong("_id", commondata.register_current);
        map.putInt("num", 2);
        map.putLong("id0", 7);
        map.putString("name0", "A");
        map.putLong("id1", 8);
        map.putString("name1", "B");
        capture.putDataItem(albums.asPutDataRequest());
        await(() -> ran.size() == 1);
        assertEquals("first success", ran.get(0));
        assertEquals(Arrays.asList("A", "B"), cdata.pwamp_list_name);
        assertEquals(Arrays.asList(7L, 8L), cdata.pwamp_list_id);

        // Removing the callback drops the first listener, so the next reply under this id runs the
        // second. The callback to 999 has no listener and changes nothing that is seen.
        cdata.wear_removeCallback(commondata.register_current);
        cdata.wear_sendCallback(999, "success");
        capture.putDataItem(albums.asPutDataRequest());
        await(() -> ran.size() == 2);
        assertEquals("second success", ran.get(1));

        // A reply released before its runnable runs reads an empty message, as the pages expect.
        cdata.wear_sendCallback(commondata.register_current, "success");
        cdata.wear_removeCallback(commondata.register_current);
        await(() -> ran.size() == 3);
        assertEquals("second ", ran.get(2));
    }

    /**
     * The page sends a code chosen from the current mode, read as the int after the 8-byte id.
     * Repeat modes 0 to 4 send 7, 8, 9, 6 and 0, so mode 3 sends 6; shuffle modes 0 to 5 send 11
     * to 14, then 10 and 0.
     */
    @Test
    public void repeatAndShuffleTapsSendTheModeAfterTheCurrentOne() throws Exception {
        captureInsteadOfPhone();
        Control_Page1_Sub4 page = new Control_Page1_Sub4();
        int[] repeatSends = {7, 8, 9, 6, 0};
        int[] shuffleSends = {11, 12, 13, 14, 10, 0};
        List<Integer> expected = new ArrayList<>();
        for (int mode = 0; mode < repeatSends.length; mode++) {
            cdata.pwamp_repeat = mode;
            page.onClickRepeat(null);
            expected.add(repeatSends[mode]);
            // Each send is awaited before the next, so the captured order matches the modes.
            await(() -> capture.messages.size() == expected.size());
        }
        for (int mode = 0; mode < shuffleSends.length; mode++) {
            cdata.pwamp_shuffle = mode;
            page.onClickShuffle(null);
            expected.add(shuffleSends[mode]);
            await(() -> capture.messages.size() == expected.size());
        }
        List<Integer> sent = new ArrayList<>();
        for (MessageEvent m : capture.messages) sent.add(ByteBuffer.wrap(m.getData(), 8, 4).getInt());
        assertEquals(expected, sent);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void presetBarsSkipMalformedAndUnknownBands() {
        cdata.init(app);
        item_preset_listview adapter = new item_preset_listview(app, 0);
        item_preset_data preset = new item_preset_data();
        // The entries "junk", "62", "1K=x=1" and "999=1" are not well-formed or not known bands;
        // only the 31, 8K and 16K entries should draw.
        preset.setData("P", "31=0.5;junk;62;1K=x=1;999=1;8K=0;16K=-0.5", 1);
        adapter.add(preset);
        View row = adapter.getView(0, null, null);
        Bitmap bars = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.item_image)).getDrawable()).getBitmap();
        int bar = app.getResources().getColor(R.color.preset_bar);
        // The checked columns show bar tops at rows 11, 19 and 28; the rows just above each are
        // empty.
        assertEquals(bar, bars.getPixel(2, 11));
        assertEquals(0, bars.getPixel(2, 10));
        assertEquals(bar, bars.getPixel(42, 19));
        assertEquals(0, bars.getPixel(42, 20));
        assertEquals(bar, bars.getPixel(47, 28));
        assertEquals(0, bars.getPixel(47, 29));
        // Columns 7 and 27 stay empty from top to bottom, so the skipped entries draw nothing at
        // all.
        for (int x : new int[] {7, 27}) for (int y = 0; y < 40; y++) assertEquals(0, bars.getPixel(x, y));
    }

    @Test
    public void cardNeedsPlayAndTitleAndAutoDismissComesBeforeTheCardPreference() {
        cdata.init(app);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        cdata.current_title = "T";
        cdata.pwamp_state = 1;
        cdata.pref_addcard = false;
        // None of the first three tries posts a card: card preference off, empty title, and state
        // 2. The fourth, with all three met, posts one.
        cdata.AddCard();
        cdata.pref_addcard = true;
        cdata.current_title = "";
        cdata.AddCard();
        cdata.current_title = "T";
        cdata.pwamp_state = 2;
        cdata.AddCard();
        assertEquals(0, shadowOf(manager).size());
        cdata.pwamp_state = 1;
        cdata.AddCard();
        assertEquals(1, shadowOf(manager).size());

        cdata.pref_addcard = false;
        cdata.pref_autodismiss = true;
        cdata.pwamp_state = 3;
        // With auto-dismiss on, state 3 removes the posted card and clears notification_open, even
        // though pref_addcard is now false.
        cdata.AddCard();
        assertEquals(0, shadowOf(manager).size());
        assertFalse(cdata.notification_open);
    }

    @Test
    public void preferencesChooseTheTabsAndTheMicButton() {
        // With pref_micbutton off, the voice button is hidden but still takes up its space
        // (INVISIBLE, not GONE).
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_micbutton", false).commit();
        MainActivity main = launch();
        assertEquals(View.INVISIBLE, main.pageadapter.c_page2.button_voice.getVisibility());

        cdata.pref_showalbumtab = cdata.pref_showartisttab = cdata.pref_showplaylisttab = false;
        // Control, Track, EQ and Config stay in both lists, and Folder goes between Artist and
        // Playlist. Each list comes from a new adapter, which reads the flags as they stand.
        assertEquals(Arrays.asList("Control", "Track", "EQ", "Config"), AppTest.titles(new Control_Page_Adapter(main.getSupportFragmentManager())));
        cdata.pref_showalbumtab = cdata.pref_showartisttab = cdata.pref_showplaylisttab = cdata.pref_showfoldertab = true;
        assertEquals(Arrays.asList("Control", "Track", "Album", "Artist", "Folder", "Playlist", "EQ", "Config"),
                AppTest.titles(new Control_Page_Adapter(main.getSupportFragmentManager())));
    }

    @Test
    public void spokenTrackIsSelectedAndWithAutoSelectPlayed() throws Exception {
        Control_Page1 c = launchControl();
        MainActivity main = (MainActivity) c.getActivity();
        main.switchFragment(1);
        Control_Page2 tracks = main.pageadapter.c_page2;
        await(() -> tracks.listdata.size() == 3);
        // Without auto-select, speech only moves the selection (lighthouse selects row 2) and the
        // playing title stays Morning Ferry.
        tracks.processSpeech(Arrays.asList("lighthouse"));
        await(() -> tracks.selectitem == 2);
        assertEquals("Morning Ferry", text(c.tview_title));
        cdata.pref_autosel = true;
        // With pref_autosel on, the spoken match is played at once, and the main pager goes back
        // to Control at position 0.
        tracks.processSpeech(Arrays.asList("SALT"));
        await(() -> text(c.tview_title).equals("Salt and Rope"));
        assertEquals(0, main.mViewPager.getCurrentItem());
    }
}
