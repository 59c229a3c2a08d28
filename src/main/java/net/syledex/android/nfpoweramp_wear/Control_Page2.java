/*
 * Shows the track list for the current album and lets the user start a track by tapping it or by
 * voice. On creation it fills the list from data already cached in the shared commondata
 * singleton, then asks for a fresh list with a REQUEST_FILE request; the reply runs mCallback,
 * which calls processupdate to rebuild the list and release the pending request. While the
 * fragment is resumed it registers mTrackCallback for register_file notifications, and that
 * callback asks for the list again once the current album differs from the one the list was built
 * for. A chosen track is sent as a 20-byte play command, and the view then switches to page 0.
 */
package net.syledex.android.nfpoweramp_wear;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class Control_Page2 extends Fragment {
    /**
     * Shared singleton that holds the cached track lists, the current album and title, the
     * preferences and the request calls. Every page uses the same instance.
     */
    commondata cdata = commondata.getInstance();

    /**
     * The album the list was last built for. updateList skips the rebuild when this equals
     * cdata.current_album, and mTrackCallback sends a new request only when they differ.
     */
    String lastalbum;

    ListView lview;

    /**
     * Holds the rows in the same order as the adapter, so a click position or a speech index can
     * be turned back into an item through itemlist_get.
     */
    public ArrayList<item_file_data> listdata;

    /**
     * Row index to scroll to: the row matching the current title, or the row picked by speech. It
     * is -1 when nothing matched.
     */
    public int selectitem;
    Button button_voice;

    public mCallback mCback = new mCallback();
    public Handler mHandler = null;

    /**
     * Id returned by wear_sendRequest for the request still waiting for a reply, or -1 when none
     * is waiting. The code also subtracts it from System.currentTimeMillis() to get the request's
     * age.
     */
    long callback_id;

    /**
     * Passed with mHandler to wear_sendRequest as the reply callback for REQUEST_FILE. It only
     * hands control to processupdate.
     */
    public class mCallback implements Runnable {
        @Override
        public void run() {

            processupdate();
        }
    }

    public mTrackCallback mTCback = new mTrackCallback();
    public Handler mTrackHandler = null;
    /**
     * Registered in onResume under commondata.register_file. It acts only when the album has
     * changed since the last rebuild, so repeated notifications for the same album send no
     * request.
     */
    public class mTrackCallback implements Runnable {
        @Override
        public void run() {

            if (!lastalbum.equals(cdata.current_album)) {

                //保護封鎖檢查，建立超過1分鐘的封鎖要放掉
                if (callback_id != -1 && System.currentTimeMillis() - callback_id > 60000) {
                    cdata.wear_removeCallback(callback_id);
                    callback_id = -1;
                }

                // Only one REQUEST_FILE is allowed in flight. If a request is still pending and
                // under a minute old, the notification is ignored.
                if (callback_id == -1) {
                    // request the track list again
                    callback_id = cdata.wear_sendRequest(commondata.REQUEST_FILE, null, mHandler, mCback);
                }
            }
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before any cdata data or request is used below.
        cdata.init(getActivity());

        mHandler = new Handler();
        mTrackHandler = new Handler();
        // Starts with no request pending, so the first request below is not blocked.
        callback_id = -1;

        itemlist_init();

        // Starts empty so the first updateList rebuilds, unless current_album is also an empty
        // string.
        lastalbum = "";

        View rootView = inflater.inflate(R.layout.page2, null);

        lview = (ListView)rootView.findViewById(R.id.list_item);

        button_voice = (Button)rootView.findViewById(R.id.button_input);
        button_voice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).startSpeech(false);

            }
        });
        button_voice.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((MainActivity)getActivity()).startSpeech(true);
                return true;
            }
        });

        // Shows the cached list at once, if there is one, while the fresh request below is under
        // way.
        if (cdata.pwamp_file_id != null) {
            updateList();
        }

        // The reply arrives through mHandler and mCback, and processupdate then clears
        // callback_id.
        callback_id = cdata.wear_sendRequest(commondata.REQUEST_FILE, null, mHandler, mCback);

        return rootView;
    }

    public void onResume() {
        super.onResume();

        if (cdata.pref_micbutton)
            button_voice.setVisibility(View.VISIBLE);
        else
            button_voice.setVisibility(View.INVISIBLE);
    	
    	// Track-change notifications are wanted only while the page is visible. onPause removes
    	// the registration under the same register_file key.
    	cdata.wear_registerRequest(mTrackHandler, mTCback, commondata.register_file);
    }

    public void onPause() {
        super.onPause();
        cdata.wear_removeCallback(commondata.register_file);
    }

    public void processupdate() {
        String msg;

        // Fetches the reply text stored for this request id.
        msg = cdata.wear_getMessage(callback_id);
        if (msg.equals("success")) {
            // The list is rebuilt only when checkupdate reports new file data. Any other non-empty
            // message is shown as a toast.
            if (cdata.pwamp_file_checkupdate()) {
                updateList();
            }
        } else {
            if (msg != null && msg.length() > 0) {
                cdata.toast(getActivity(), msg);
            }
        }

        // Runs whatever the reply was, so the callback is released and the next request (from
        // onResume or a notification) is allowed.
        cdata.wear_removeCallback(callback_id);
        callback_id = -1;
    }

    public void updateList() {
        // The whole rebuild is skipped when the album is unchanged.
        if (!lastalbum.equals(cdata.current_album)) {
            if (getActivity() != null) {
                // A new adapter is made on each rebuild and filled in the same order as listdata,
                // so adapter positions match listdata indexes.
                item_file_listview listitem = new item_file_listview(getActivity(), 0);
                listitem.clear();
                itemlist_clear();
                // Detaches the old adapter before the rows are refilled.
                lview.setAdapter(null);

                if (cdata.pwamp_file_id != null) {
                    // The album is recorded only when file data exists, so a rebuild with no data
                    // will be retried later.
                    lastalbum = cdata.current_album;
                    selectitem = -1;

                    for (int i = 0; i < cdata.pwamp_file_id.size(); i++) {
                        item_file_data itemdata = new item_file_data();

                        // Reads four parallel cdata lists at index i. They must be at least as
                        // long as pwamp_file_id.
                        itemdata.setData(cdata.pwamp_file_title.get(i), cdata.pwamp_file_artist.get(i), cdata.pwamp_file_id.get(i), cdata.pwamp_file_albumid.get(i));

                        // Only the first row whose title equals the current title is selected.
                        // Later rows with the same title are ignored.
                        if (selectitem == -1) {
                            if (cdata.current_title != null && cdata.current_title.equals(cdata.pwamp_file_title.get(i)))
                                selectitem = i;
                        }

                        itemlist_add(itemdata);
                        listitem.add(itemdata);
                    }

                    lview.setAdapter(listitem);

                    // Row 0 is already at the top, so it needs no scroll. The post delays
                    // setSelection until the ListView has taken in the new adapter.
                    if (selectitem > 0) {
                        lview.post(new Runnable() {
                            public void run() {
                                lview.setSelection(selectitem);
                            }
                        });
                    }

                    lview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            selectFile(position);
                        }

                    });
                }
            }
        }
    }

    public void selectFile(int position) {
        // position indexes listdata, which was filled in adapter order in updateList.
        long fileid = itemlist_get(position).getId();
        long albumid = itemlist_get(position).getAlbumid();

        ByteBuffer id_byte;
        // ByteBuffer writes big-endian by default, so each id goes most significant byte first.
        id_byte = ByteBuffer.allocate(8);
        id_byte.putLong(fileid);

        ByteBuffer albumid_byte;
        albumid_byte = ByteBuffer.allocate(8);
        albumid_byte.putLong(albumid);

        ByteBuffer cmd_byte;
        cmd_byte = ByteBuffer.allocate(4);
        cmd_byte.putInt(commondata.REQUEST_CONTROL_PLAY_FILE);

        // command id, then track id, then album id
        byte[] senddata_buff = new byte[4 + 8 + 8];

        // Packet layout: bytes 0–3 hold the command, 4–11 the file id and 12–19 the album id. For
        // example, file id 5 puts 0x05 at byte 11 and zeros at bytes 4–10.
        System.arraycopy(cmd_byte.array(), 0, senddata_buff, 0, cmd_byte.array().length);
        System.arraycopy(id_byte.array(), 0, senddata_buff, 4, id_byte.array().length);
        System.arraycopy(albumid_byte.array(), 0, senddata_buff, 4 + 8, albumid_byte.array().length);

        // Sent without a handler or callback, so no reply is processed for the play command.
        cdata.wear_sendRequest(commondata.REQUEST_CONTROL, senddata_buff, null, null);

        ((MainActivity)getActivity()).switchFragment(0);
    }

    public void itemlist_init() {
        listdata = new ArrayList<item_file_data>();
    }

    public void itemlist_clear() {
        listdata.clear();
    }

    public void itemlist_add(item_file_data newdata) {
        listdata.add(newdata);
    }

    public item_file_data itemlist_get(int pos) {
        // Throws IndexOutOfBoundsException if pos is outside the rows built by the last
        // updateList.
        return listdata.get(pos);
    }

    /**
     * Tries the recognised phrases in order and, for each, scans the cached titles for a
     * case-insensitive substring match. The first hit wins. For example, with phrases
     * ["hello","yes"] and titles ["Yesterday","Hello World"], "hello" matches index 1 before "yes"
     * is tried.
     */
    public void processSpeech(List<String> result){
        if (getActivity() != null) {
            if (lview != null) {
                if (cdata.pwamp_file_title != null) {
                    int lp;
                    for ( String curSearch : result ) {
                        lp = 0;
                        for ( String curVal : cdata.pwamp_file_title ) {
                            if (curVal.toLowerCase().contains(curSearch.toLowerCase())) {
                                selectitem = lp;

                                // Scrolls to the match on the UI thread and, when pref_autosel is
                                // on, also plays it through selectFile.
                                lview.post(new Runnable() {
                                    public void run() {
                                        lview.setSelection(selectitem);
                                        if (cdata.pref_autosel)
                                            selectFile(selectitem);
                                    }
                                });

                                // Stops at the first match, so the remaining phrases and titles
                                // are not searched.
                                return;
                            }
                            lp++;
                        }
                    }
                }
            }
        }
    }
}
