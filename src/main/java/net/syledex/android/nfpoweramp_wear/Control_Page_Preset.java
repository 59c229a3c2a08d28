/*
 * Lists sound presets from commondata and requests a fresh list from the paired device on create
 * and again on resume. Tapping a row sends a preset command. Replies come back on mHandler through
 * mCallback into processupdate, which rebuilds the rows only when pwamp_preset_checkupdate reports
 * a change and then clears callback_id. A tap neither switches pages nor waits for a reply.
 */
package net.syledex.android.nfpoweramp_wear;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class Control_Page_Preset extends Fragment {
    ListView lview;
    commondata cdata = commondata.getInstance();

    /**
     * Row data kept in adapter order, so a clicked position reads the matching preset id straight
     * from here.
     */
    public ArrayList<item_preset_data> listdata;

    /**
     * Id of the pending list request, or -1 when none is outstanding.
     */
    long callback_id;
    /**
     * Time in milliseconds of the last list request; onResume uses it to keep resends at least 5
     * seconds apart.
     */
    long last_request;
    public mCallback mCback = new mCallback();
    public Handler mHandler = null;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        cdata.init(getActivity());

        mHandler = new Handler();
        callback_id = -1;
        last_request = 0;

        itemlist_init();

        View rootView = inflater.inflate(
                R.layout.page_preset, null);

        lview = (ListView)rootView.findViewById(R.id.list_item);

        // Shows a preset list kept from an earlier reply before the fresh request below returns.
        if(cdata.pwamp_preset_id != null)
            updateList();

        // Request the preset list
        callback_id = cdata.wear_sendRequest(commondata.REQUEST_PRESET, null, mHandler, mCback);
        last_request = System.currentTimeMillis();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Remove request...
        if(callback_id!=-1&&System.currentTimeMillis()-callback_id>60000L) {
            // Runs when callback_id subtracted from the current time exceeds 60000 ms; it drops
            // the pending callback so a new request can go out.
            cdata.wear_removeCallback(callback_id);
            callback_id = -1;
        }


        // For example, resuming 4 s after the last request sends nothing, while resuming 6 s after
        // sends a new one.
        if(callback_id==-1 && System.currentTimeMillis() - last_request > 5000L){
            callback_id = cdata.wear_sendRequest(commondata.REQUEST_PRESET, null, mHandler, mCback);
            last_request = System.currentTimeMillis();
        }
    }

    /**
     * Always removes the callback and resets the id after handling the reply, so a later onResume
     * can ask again.
     */
    public void processupdate(){
        String message = cdata.wear_getMessage(callback_id);
        if(message.equals("success")) {
            if(cdata.pwamp_preset_checkupdate())
                updateList();
        } else {
            if(message!=null && message.length()>0)
                cdata.toast(getActivity(), message);
        }
        cdata.wear_removeCallback(callback_id);
        callback_id = -1;
    }

    /**
     * Each row takes its name, preset data and id from three shared lists at the same index; the
     * loop length comes from pwamp_preset_id, so the other two need at least as many entries.
     */
    public void updateList(){
        if(getActivity()==null) return;
        item_preset_listview listitem = new item_preset_listview(getActivity(), 0);
        listitem.clear();
        itemlist_clear();
        lview.setAdapter(null);

        if(cdata.pwamp_preset_id==null) return;  // Empty list.

        for(int i=0; i<cdata.pwamp_preset_id.size(); i++) {
            item_preset_data itemdata = new item_preset_data();
            itemdata.setData(cdata.pwamp_preset_name.get(i),cdata.pwamp_preset_data.get(i),cdata.pwamp_preset_id.get(i));
            itemlist_add(itemdata);
            listitem.add(itemdata);
        }
        lview.setAdapter(listitem);
        // A tap sends a 12-byte payload: REQUEST_CONTROL_PRESET in bytes 0 to 3, then the 8-byte
        // preset id in bytes 4 to 11, both big-endian.
        lview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                long presetid = itemlist_get(position).getId();
                ByteBuffer id_byte = ByteBuffer.allocate(8);
                id_byte.putLong(presetid);
                ByteBuffer cmd_byte = ByteBuffer.allocate(4);
                cmd_byte.putInt(commondata.REQUEST_CONTROL_PRESET);
                byte[] senddata_buff = new byte[4+8];
                System.arraycopy(cmd_byte.array(), 0, senddata_buff, 0, cmd_byte.array().length);
                System.arraycopy(id_byte.array(), 0, senddata_buff, cmd_byte.array().length, id_byte.array().length);
                cdata.wear_sendRequest(commondata.REQUEST_CONTROL, senddata_buff, null, null);
            }
        });
    }

    public class mCallback implements Runnable {

        @Override
        public void run() {
            processupdate();
        }
    }

    public void itemlist_init() {
        listdata = new ArrayList<item_preset_data>();
    }

    public void itemlist_clear() {
        listdata.clear();
    }

    public void itemlist_add(item_preset_data newdata) {
        listdata.add(newdata);
    }

    public item_preset_data itemlist_get(int pos) {
        return listdata.get(pos);
    }
}
