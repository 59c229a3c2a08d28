/*
 * Shows the album list and starts playback of a chosen album. On creation it fills the list from
 * the albums cached in commondata and sends a REQUEST_LIST request; the reply runs mCallback and
 * then processupdate, which rebuilds the list when the data changed and clears the pending id.
 * onResume sends the request again only when none is pending and the last one is more than 5
 * seconds old, dropping a pending one older than a minute first. A tap or a voice match sends a
 * 12-byte play command, then moves to page 0 or 1 depending on pref_returntype.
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

public class Control_Page3 extends Fragment {
    commondata cdata = commondata.getInstance();

    ListView lview;

    /**
     * Holds the album rows in adapter order, so click and speech indexes map back to an album id
     * through itemlist_get.
     */
    public ArrayList<item_list_data> listdata;

    Button button_voice;

    /**
     * Row to scroll to: the current album, or the speech match. It is -1 when none matched.
     */
    public int selectitem;

    public mCallback mCback = new mCallback();
    public Handler mHandler = null;

    /**
     * callback_id is the pending request id, or -1; the code also uses it as the request's start
     * time in milliseconds. last_request is the time the last REQUEST_LIST was sent, which
     * throttles resends in onResume.
     */
    long callback_id, last_request;

    /**
     * Given to wear_sendRequest as the reply callback for REQUEST_LIST. It forwards to
     * processupdate.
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

        // No request pending yet.
        callback_id = -1;

        itemlist_init();

        View rootView = inflater.inflate(R.layout.page3, null);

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

        // Shows cached albums, if any, before the fresh request returns.
        if (cdata.pwamp_list_id != null)
            updateList();

        callback_id = cdata.wear_sendRequest(commondata.REQUEST_LIST, null, mHandler, mCback);
        // Recorded so that an onResume following right after creation does not send a second
        // request within 5 seconds.
        last_request = System.currentTimeMillis();

        return rootView;
    }

    public void onResume() {
        super.onResume();

        // Drops a pending request more than 60000 ms old so that a lost reply does not block new
        // requests.
        if (callback_id != -1 && System.currentTimeMillis() - callback_id > 60000) {
            cdata.wear_removeCallback(callback_id);
            callback_id = -1;
        }
        // Resends only when nothing is pending and the last send is more than 5000 ms ago. For
        // example, resuming 3 s after a send does nothing, while resuming 6 s after it sends a new
        // request.
        if (callback_id == -1 && System.currentTimeMillis() - last_request > 5000) {
            callback_id = cdata.wear_sendRequest(commondata.REQUEST_LIST, null, mHandler, mCback);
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
            // Rebuilds only when checkupdate reports changed album data. Any other non-empty
            // message is shown as a toast.
            if (cdata.pwamp_list_checkupdate()) {
                updateList();
            }
        } else {
            if (msg != null && msg.length() > 0) {
                cdata.toast(getActivity(), msg);
            }
        }

        // Always clears the id, so the request throttle in onResume can fire again.
        cdata.wear_removeCallback(callback_id);
        callback_id = -1;
    }

    /**
     * Unlike the track page, this always rebuilds. No record of the last album is kept.
     */
    public void updateList() {
        if (getActivity() != null) {
            // A new adapter, filled in step with listdata so positions match.
            item_list_listview listitem = new item_list_listview(getActivity(), 0);
            listitem.clear();
            itemlist_clear();
            lview.setAdapter(null);

            if (cdata.pwamp_list_id != null) {
                selectitem = -1;

                for (int i = 0; i < cdata.pwamp_list_id.size(); i++) {
                    item_list_data itemdata = new item_list_data();

                    // Albums get an empty second field. The name and id come from the parallel
                    // pwamp_list_name and pwamp_list_id lists at the same index.
                    itemdata.setData(cdata.pwamp_list_name.get(i), "", cdata.pwamp_list_id.get(i));

                    if (selectitem == -1) {
                        // The current album is matched by name. Only the first equal name is
                        // taken.
                        if (cdata.current_album != null && cdata.current_album.equals( cdata.pwamp_list_name.get(i) ))
                            selectitem = i;
                    }

                    itemlist_add(itemdata);
                    listitem.add(itemdata);
                }

                lview.setAdapter(listitem);

                // Index 0 needs no scroll. The post waits until the adapter is attached and laid
                // out.
                if (selectitem > 0) {
                    lview.post(new Runnable() {
                        public void run() {
                            lview.setSelection(selectitem);
                        }
                    });
                }

                lview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectAlbum(position);
                    }

                });

            }
        }
    }

    public void selectAlbum(int position) {
        // position indexes listdata, which mirrors the adapter rows.
        long albumid = itemlist_get(position).getId();

        ByteBuffer id_byte;
        id_byte = ByteBuffer.allocate(8);
        id_byte.putLong(albumid);

        ByteBuffer cmd_byte;
        cmd_byte = ByteBuffer.allocate(4);
        cmd_byte.putInt(commondata.REQUEST_CONTROL_PLAY_ALBUM);

        // command id, then album id
        byte[] senddata_buff = new byte[4 + 8];

        // Command int in bytes 0–3 and the big-endian album id in bytes 4–11. For example, album
        // id 258 ends the packet with bytes 0x01 0x02.
        System.arraycopy(cmd_byte.array(), 0, senddata_buff, 0, cmd_byte.array().length);
        System.arraycopy(id_byte.array(), 0, senddata_buff, cmd_byte.array().length, id_byte.array().length);

        // Sent with no reply callback.
        cdata.wear_sendRequest(commondata.REQUEST_CONTROL, senddata_buff, null, null);

        // pref_returntype 0 returns to the control page and 1 to the track page. Any other value
        // leaves the album page showing.
        if (cdata.pref_returntype == 0) {
            // 跳到控制頁
            ((MainActivity)getActivity()).switchFragment(0);
        } else if (cdata.pref_returntype == 1) {
            // 跳到文件頁
            ((MainActivity)getActivity()).switchFragment(1);
        }
    }

    public void itemlist_init() {
        listdata = new ArrayList<item_list_data>();
    }

    public void itemlist_clear() {
        listdata.clear();
    }

    public void itemlist_add(item_list_data newdata) {
        listdata.add(newdata);
    }

    public item_list_data itemlist_get(int pos) {
        return listdata.get(pos);
    }

    /**
     * Case-insensitive substring search: each phrase is checked in turn against every album name,
     * and the first hit across all phrases is selected. With pref_autosel on, that album is also
     * played.
     */
    public void processSpeech(List<String> result){
        if (getActivity() != null) {
            if (lview != null) {
                if (cdata.pwamp_list_name != null) {
                    int lp;
                    for ( String curSearch : result ) {
                        lp = 0;
                        for ( String curVal : cdata.pwamp_list_name ) {
                            if (curVal.toLowerCase().contains(curSearch.toLowerCase())) {
                                selectitem = lp;

                                lview.post(new Runnable() {
                                    public void run() {
                                        lview.setSelection(selectitem);
                                        if (cdata.pref_autosel)
                                            selectAlbum(selectitem);
                                    }
                                });

                                // Ends the search after the first hit, so later phrases are
                                // ignored.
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
