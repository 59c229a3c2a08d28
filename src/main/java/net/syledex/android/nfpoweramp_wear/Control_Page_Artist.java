/*
 * Shows the artist list and starts playback of all of a chosen artist's music. On creation it
 * fills the list from the artists cached in commondata and sends a REQUEST_ARTIST request; the
 * reply runs mCallback, which calls processupdate to rebuild the list when the data changed and to
 * free the request. onResume resends the request when none is pending and more than 5 seconds have
 * passed, after dropping a pending one older than a minute. A tap or a voice match sends a 12-byte
 * play command, then switches page according to pref_returntype.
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

public class Control_Page_Artist  extends Fragment {
    commondata cdata = commondata.getInstance();

    ListView lview;

    /**
     * Holds the artist rows in adapter order so that positions map back to artist ids.
     */
    public ArrayList<item_artist_data> listdata;

    /**
     * Row of the current artist or of the speech match, or -1 when none matched.
     */
    public int selectitem;
    Button button_voice;

    public mCallback mCback = new mCallback();
    public Handler mHandler = null;

    /**
     * callback_id is the pending request id, or -1; the code also compares it with the clock as
     * the request's start time. last_request is the time of the last REQUEST_ARTIST send, which
     * throttles onResume.
     */
    long callback_id, last_request;

    /**
     * Reply callback passed to wear_sendRequest. It forwards to processupdate.
     */
    public class mCallback implements Runnable {
        @Override
        public void run() {

            processupdate();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cdata.init(getActivity());

        mHandler = new Handler();

        callback_id = -1;
        // Reset here, then overwritten just before the first send below.
        last_request = 0;

        itemlist_init();

        View rootView = inflater.inflate(R.layout.page_artist, null);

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


        // Shows cached artists at once, if present.
        if (cdata.pwamp_artist_id != null) {
            updateList();
        }
        // Set before sending, so an onResume within 5000 ms of creation skips a duplicate request.
        last_request = System.currentTimeMillis();
        callback_id = cdata.wear_sendRequest(commondata.REQUEST_ARTIST, null, mHandler, mCback);

        return rootView;
    }

    public void onResume() {
        super.onResume();

        // Releases a pending request older than 60000 ms so that refreshing can resume.
        if (callback_id != -1 && System.currentTimeMillis() - callback_id > 60000) {
            cdata.wear_removeCallback(callback_id);
            callback_id = -1;
        }
        // Resends only with nothing pending and more than 5000 ms since the last send. For
        // example, last_request at 10,000 and a resume at 14,000 gives 4000, so no request is
        // sent.
        if (callback_id == -1 && System.currentTimeMillis() - last_request > 5000) {
            callback_id = cdata.wear_sendRequest(commondata.REQUEST_ARTIST, null, mHandler, mCback);
            last_request = System.currentTimeMillis();
        }

        if (cdata.pref_micbutton)
            button_voice.setVisibility(View.VISIBLE);
        else
            button_voice.setVisibility(View.INVISIBLE);
    }

    public void processupdate() {
        String msg;

        msg = cdata.wear_getMessage(callback_id);
        if (msg.equals("success")) {
            // Rebuilds only when the artist data changed. Other non-empty messages are shown as a
            // toast.
            if (cdata.pwamp_artist_checkupdate()) {
                updateList();
            }
        } else {
            if (msg != null && msg.length() > 0) {
                cdata.toast(getActivity(), msg);
            }
        }

        // Always frees the callback and clears the id, so onResume can request again.
        cdata.wear_removeCallback(callback_id);
        callback_id = -1;
    }

    /**
     * Rebuilds in full on every call. The adapter and listdata are filled in the same order.
     */
    public void updateList() {
        if (getActivity() != null) {
            item_artist_listview listitem = new item_artist_listview(getActivity(), 0);
            listitem.clear();
            itemlist_clear();
            lview.setAdapter(null);

            if (cdata.pwamp_artist_id != null) {
                selectitem = -1;

                for (int i = 0; i < cdata.pwamp_artist_id.size(); i++) {
                    item_artist_data itemdata = new item_artist_data();

                    // Name and id are read from the parallel pwamp_artist_name and pwamp_artist_id
                    // lists at index i, with an empty second field.
                    itemdata.setData(cdata.pwamp_artist_name.get(i), "", cdata.pwamp_artist_id.get(i));

                    if (selectitem == -1) {
                        // The first artist whose name equals current_artist is selected. Later
                        // duplicates are ignored.
                        if (cdata.current_artist != null && cdata.current_artist.equals(cdata.pwamp_artist_name.get(i)))
                            selectitem = i;
                    }

                    itemlist_add(itemdata);
                    listitem.add(itemdata);
                }

                lview.setAdapter(listitem);

                // No scroll for row 0. The post lets the ListView take in the new adapter first.
                if (selectitem > 0) {
                    lview.post(new Runnable() {
                        public void run() {
                            lview.setSelection(selectitem);
                        }
                    });
                }

                lview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                    selectartist(position);
                    }

                });

            }
        }
    }

    public void selectartist(int position) {
        // position indexes listdata, which matches the adapter rows.
        long artistid = itemlist_get(position).getId();

        ByteBuffer id_byte;
        id_byte = ByteBuffer.allocate(8);
        id_byte.putLong(artistid);

        ByteBuffer cmd_byte;
        cmd_byte = ByteBuffer.allocate(4);
        cmd_byte.putInt(commondata.REQUEST_CONTROL_PLAY_ARTIST);

        // command id, then artist id
        byte[] senddata_buff = new byte[4 + 8];

        // Bytes 0–3 hold the command and bytes 4–11 the artist id, both big-endian by ByteBuffer's
        // default order.
        System.arraycopy(cmd_byte.array(), 0, senddata_buff, 0, cmd_byte.array().length);
        System.arraycopy(id_byte.array(), 0, senddata_buff, cmd_byte.array().length, id_byte.array().length);

        // Sent without a reply handler.
        cdata.wear_sendRequest(commondata.REQUEST_CONTROL, senddata_buff, null, null);

        // 0 goes to the control page and 1 to the track page. Other values keep the artist page
        // showing.
        if (cdata.pref_returntype == 0) {
            // 跳到控制頁
            ((MainActivity)getActivity()).switchFragment(0);
        } else if (cdata.pref_returntype == 1) {
            // 跳到文件頁
            ((MainActivity)getActivity()).switchFragment(1);
        }
    }

    public void itemlist_init() {
        listdata = new ArrayList<item_artist_data>();
    }

    public void itemlist_clear() {
        listdata.clear();
    }

    public void itemlist_add(item_artist_data newdata) {
        listdata.add(newdata);
    }

    public item_artist_data itemlist_get(int pos) {
        return listdata.get(pos);
    }

    /**
     * Checks each phrase in turn, case-insensitively, as a substring of every artist name. The
     * first hit is selected and, with pref_autosel on, played. For example, the phrase "beat"
     * matches "The Beatles" because of the lowercase compare.
     */
    public void processSpeech(List<String> result){
        if (getActivity() != null) {
            if (lview != null) {
                if (cdata.pwamp_artist_name != null) {
                    int lp;
                    for ( String curSearch : result ) {
                        lp = 0;
                        for ( String curVal : cdata.pwamp_artist_name ) {
                            if (curVal.toLowerCase().contains(curSearch.toLowerCase())) {
                                selectitem = lp;

                                lview.post(new Runnable() {
                                    public void run() {
                                        lview.setSelection(selectitem);
                                        if (cdata.pref_autosel)
	                                        selectartist(selectitem);
                                    }
                                });

                                // Returns after the first match, so later phrases are not tried.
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
