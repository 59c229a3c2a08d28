/*
 * Shows the playlist list held in the shared commondata singleton and asks the paired device for a
 * fresh copy through wear_sendRequest. A tapped row or a spoken phrase that matches a name sends a
 * play-playlist command. Each list reply is posted on mHandler as mCallback, which runs
 * processupdate. processupdate rebuilds the rows with updateList only when
 * pwamp_playlist_checkupdate reports a change, then clears callback_id so onResume may ask again.
 * onCreateView must run first, because it creates mHandler, listdata and lview, which the other
 * methods use.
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

public class Control_Page_Playlist extends Fragment {
    /**
     * Row index to scroll to. updateList sets it to the first playlist whose name equals
     * cdata.current_album, and processSpeech sets it to the spoken match; it is -1 when updateList
     * finds no match.
     */
    public int selectitem;
    ListView lview;
    Button button_voice;
    commondata cdata = commondata.getInstance();

    /**
     * Row data kept in adapter order, so a clicked position or a speech match index reads the
     * matching playlist straight from here.
     */
    public ArrayList<item_playlist_data> listdata;

    /**
     * Id returned for the pending list request, or -1 when none is outstanding; processupdate and
     * onResume put it back to -1.
     */
    long callback_id;
    /**
     * Time in milliseconds of the last list request; onResume uses it to avoid resending within 5
     * seconds.
     */
    long last_request;
    public mCallback mCback = new mCallback();
    public Handler mHandler = null;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        cdata.init(getActivity());

        // Created here so list replies run on the thread that built the view, where processupdate
        // may touch lview.
        mHandler = new Handler();
        callback_id = -1;
        last_request = 0;

        itemlist_init();

        View rootView = inflater.inflate(
                R.layout.page_playlist, null);

        lview = (ListView)rootView.findViewById(R.id.list_item);

        button_voice = (Button)rootView.findViewById(R.id.button_input);

        button_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).startSpeech(false);
            }
        });
        button_voice.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((MainActivity) getActivity()).startSpeech(true);
                return true;
            }
        });

        // Shows a playlist list kept from an earlier reply right away, before the request below is
        // answered.
        if(cdata.pwamp_playlist_id != null)
            updateList();

        // Request the playlist list
        callback_id = cdata.wear_sendRequest(commondata.REQUEST_PLAYLIST, null, mHandler, mCback);
        last_request = System.currentTimeMillis();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Remove request...
        if(callback_id!=-1&&System.currentTimeMillis()-callback_id>60000L) {
            // Runs when callback_id subtracted from the current time exceeds 60000 ms; it drops
            // the pending callback so the check below can send a new request.
            cdata.wear_removeCallback(callback_id);
            callback_id = -1;
        }


        // Sends again only when nothing is pending and more than 5000 ms have passed since
        // last_request. For example, resuming 2 s after the last request sends nothing.
        if(callback_id==-1 && System.currentTimeMillis() - last_request > 5000L){
            callback_id = cdata.wear_sendRequest(commondata.REQUEST_PLAYLIST, null, mHandler, mCback);
            last_request = System.currentTimeMillis();
        }

        // Read on every resume, so a pref_micbutton change made on the preference page takes
        // effect without rebuilding the view.
        if(cdata.pref_micbutton)
            button_voice.setVisibility(View.VISIBLE);
        else
            button_voice.setVisibility(View.INVISIBLE);
    }

    /**
     * Handles the reply for callback_id. The callback is always removed and the id reset
     * afterwards, so a later onResume can request again.
     */
    public void processupdate(){
        String message = cdata.wear_getMessage(callback_id);
        // A "success" reply redraws only if the shared playlist data changed; any other non-empty
        // message is shown as a toast.
        if(message.equals("success")) {
            if(cdata.pwamp_playlist_checkupdate())
                updateList();
        } else {
            if(message!=null && message.length()>0)
                cdata.toast(getActivity(), message);
        }
        cdata.wear_removeCallback(callback_id);
        callback_id = -1;
    }

    /**
     * The loop runs over pwamp_playlist_id and reads pwamp_playlist_name at the same index, so the
     * name list needs at least as many entries.
     */
    public void updateList(){
        // Returns while detached, because the adapter needs the activity as its context.
        if(getActivity()==null) return;
        item_playlist_listview listitem = new item_playlist_listview(getActivity(), 0);
        listitem.clear();
        itemlist_clear();
        // Cleared before the null check, so a missing playlist list leaves an empty view rather
        // than stale rows.
        lview.setAdapter(null);

        if(cdata.pwamp_playlist_id==null) return;  // Empty list.

        selectitem=-1;
        for(int i=0; i<cdata.pwamp_playlist_id.size(); i++) {
            item_playlist_data itemdata = new item_playlist_data();
            itemdata.setData(cdata.pwamp_playlist_name.get(i),"",cdata.pwamp_playlist_id.get(i));
            // The name is compared with current_album, and only the first equal entry is kept.
            if(selectitem == -1 && cdata.current_album != null && cdata.current_album.equals(cdata.pwamp_playlist_name.get(i)))
                selectitem = i;
            itemlist_add(itemdata);
            listitem.add(itemdata);
        }
        lview.setAdapter(listitem);

        // Select item, if any.
        if(selectitem > 0)
            lview.post(new Runnable() {
                // Posted so the scroll runs after the list takes the new adapter. Index 0 needs no
                // scroll because a freshly set adapter starts at the top.
                public void run() {
                    lview.setSelection(selectitem);
                }
            });

        lview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPlaylist(position);
            }
        });
    }

    /**
     * Builds a 12-byte payload: the 4-byte REQUEST_CONTROL_PLAY_PLAYLIST command at bytes 0 to 3,
     * then the 8-byte playlist id at bytes 4 to 11, both big-endian by ByteBuffer default. No
     * handler is passed, so nothing waits for a reply. pref_returntype 0 or 1 then switches to
     * that fragment; any other value, such as 2, stays here.
     */
    public void selectPlaylist(int position){
        long playlistid = itemlist_get(position).getId();
        ByteBuffer id_byte = ByteBuffer.allocate(8);
        id_byte.putLong(playlistid);
        ByteBuffer cmd_byte = ByteBuffer.allocate(4);
        cmd_byte.putInt(commondata.REQUEST_CONTROL_PLAY_PLAYLIST);
        byte[] senddata_buff = new byte[4+8];
        System.arraycopy(cmd_byte.array(), 0, senddata_buff, 0, cmd_byte.array().length);
        System.arraycopy(id_byte.array(), 0, senddata_buff, cmd_byte.array().length, id_byte.array().length);
        cdata.wear_sendRequest(commondata.REQUEST_CONTROL, senddata_buff, null, null);
        if(cdata.pref_returntype == 0)
            ((MainActivity) getActivity()).switchFragment(0);
        else if(cdata.pref_returntype == 1)
            ((MainActivity) getActivity()).switchFragment(1);
    }

    public class mCallback implements Runnable {

        @Override
        public void run() {
            processupdate();
        }
    }

    public void itemlist_init() {
        listdata = new ArrayList<item_playlist_data>();
    }

    public void itemlist_clear() {
        listdata.clear();
    }

    public void itemlist_add(item_playlist_data newdata) {
        listdata.add(newdata);
    }

    public item_playlist_data itemlist_get(int pos) {
        return listdata.get(pos);
    }

    /**
     * Tries each spoken phrase in order against every playlist name, as a case-insensitive
     * substring. The first hit returns at once, so a phrase like "mix" picks the first name
     * containing it and later phrases are never tried. The selection runs on the list's thread,
     * and it also plays the playlist when pref_autosel is on.
     */
    public void processSpeech(List<String> speech){
        if(getActivity()!=null && lview!=null && cdata.pwamp_playlist_name!=null)
            for (String searchitem : speech) {
                int index = 0;
                for (final String curVal : cdata.pwamp_playlist_name) {
                    if(curVal.toLowerCase().contains(searchitem.toLowerCase())){
                        selectitem = index;
                        lview.post(new Runnable() {
                            public void run() {
                                lview.setSelection(selectitem);
                                if(cdata.pref_autosel){
                                    selectPlaylist(selectitem);
                                }
                            }
                        });
                        return;
                    }
                    index++;
                }
            }
    }
}
