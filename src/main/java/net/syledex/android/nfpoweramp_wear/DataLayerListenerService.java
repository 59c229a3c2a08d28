/*
 * Receives data-layer updates sent to the watch and copies them into the shared commondata
 * singleton, which the watch's screens and notification read from. onDataChanged walks each
 * changed data item and picks a branch by its URI path. Each branch reads that path's DataMap keys
 * and, for most paths, answers with wear_sendCallback(_id, "success") so the sender's request
 * tagged by _id is marked done. List payloads rebuild a commondata list under commondata.lock,
 * while track and play-state payloads also refresh the card through AddCard. Deleted items and
 * unknown paths are ignored.
 */
package net.syledex.android.nfpoweramp_wear;

import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.Iterator;

public class DataLayerListenerService  extends WearableListenerService {

    /**
     * Process-wide shared state; every branch below writes into this same instance.
     */
    commondata cdata = commondata.getInstance();
    /**
     * Guards onDataChanged so this service instance processes one buffer at a time; it is created
     * on first use.
     */
    Object lock;

    public void onMessageReceived(MessageEvent messageEvent) {

    }


    /**
     * Most branches keep the same order: read _id, call cdata.init(this) before touching cdata,
     * write the new state, then acknowledge. The acknowledgement is sent only after the state has
     * been written.
     */
    public void onDataChanged(DataEventBuffer dataEvents) {
        if(lock == null) lock = new Object();
        synchronized (lock) {
            Iterator<DataEvent> itr = dataEvents.iterator();
            while (itr.hasNext()) {
                DataEvent event = itr.next();
                // Only TYPE_CHANGED events are handled; deleted items are skipped.
                if (event.getType() == DataEvent.TYPE_CHANGED) {
                    DataItem dataItem = event.getDataItem();
                    Log.d("nfpwamp", "event " + dataItem.getUri().getPath());
                    if (commondata.pamp_data_list.equals(dataItem.getUri()
                            .getPath())) {
                        DataMap dataMap = DataMapItem.fromDataItem(dataItem)
                                .getDataMap();

                        // _id names the request being answered and num is the entry count. Entries
                        // sit under index-suffixed keys, e.g. num=2 gives id0/name0 and id1/name1.
                        long _id = dataMap.getLong("_id");
                        int numitem = dataMap.getInt("num");
                        cdata.init(this);



                        // The clear-and-refill runs under the shared commondata.lock, so any
                        // reader that also takes this lock never sees a half-built list.
                        synchronized (commondata.lock) {
                            cdata.pwamp_list_init();
                            cdata.pwamp_list_clear();

                            // A num of 0 leaves the list cleared and empty.
                            for (int i = 0; i < numitem; i++) {
                                cdata.pwamp_list_add(dataMap.getLong("id"+i),dataMap.getString("name"+i));
                            }
                        }
                        cdata.wear_sendCallback(_id,"success");
                    } else if (commondata.pamp_data_file.equals(dataItem.getUri()
                            .getPath())) {
                        DataMap dataMap = DataMapItem.fromDataItem(dataItem)
                                .getDataMap();

                        long _id = dataMap.getLong("_id");
                        int numitem = dataMap.getInt("num");
                        cdata.init(this);

                        // The file list's album name becomes the current album, and albumid is
                        // stored on every file entry added below.
                        cdata.current_album = dataMap.getString("album");

                        long albumid = dataMap.getLong("albumid");


                        synchronized (commondata.lock) {
                            cdata.pwamp_file_init();
                            cdata.pwamp_file_clear();

                            // Each file entry reads id, title and artist with the same index
                            // suffix, e.g. id0/title0/artist0.
                            for (int i = 0; i < numitem; i++) {
                                cdata.pwamp_file_add(dataMap.getLong("id"+i),dataMap.getString("title"+i), dataMap.getString("artist"+i),albumid);
                            }
                        }


                        cdata.wear_sendCallback(_id,"success");
                    }else if(  commondata.pamp_data_current.equals(dataItem.getUri()
                            .getPath())||commondata.pamp_data_current_file.equals(dataItem.getUri()
                            .getPath())){
                        // Both current-track paths update duration, title, album and artist. Only
                        // pamp_data_current carries cover art, so a pamp_data_current_file update
                        // keeps the existing bitmap.
                        DataMap dataMap = DataMapItem.fromDataItem(dataItem)
                                .getDataMap();
                        long _id = dataMap.getLong("_id");
                        cdata.init(this);
                        cdata.current_duration = dataMap.getInt("duration");
                        cdata.current_title = dataMap.getString("title");
                        cdata.current_album = dataMap.getString("album");
                        cdata.current_artist = dataMap.getString("artist");


                        if(!commondata.pamp_data_current_file.equals(dataItem.getUri()
                                .getPath())) {
                            // The old bitmap is recycled before it is dropped.
                            // NotificationActivity gives the notification a copy of current_aa
                            // rather than this bitmap.
                            if (cdata.current_aa != null){
                                cdata.current_aa.recycle();
                            }
                            cdata.current_aa = null;
                            // A missing image leaves current_aa null, which NotificationActivity
                            // shows as the default icon.
                            byte[] databuf = dataMap.getByteArray("image");
                            if (databuf != null)
                                cdata.current_aa = BitmapFactory.decodeByteArray(databuf, 0, databuf.length);
                        }

                        cdata.wear_sendCallback(_id,"success");
                        // Besides _id, the sender may list extra request ids, so one update can
                        // answer several pending requests. For example, extraid=2 also
                        // acknowledges the ids stored under eid0 and eid1.
                        int extraids=dataMap.getInt("extraid");
                        for(int i = 0; i < extraids; i ++){
                            _id = dataMap.getLong("eid"+i);
                            cdata.wear_sendCallback(_id,"success");
                        }


                        Log.d("nfpwamp", "notify current track state " + cdata.pwamp_state);
                        // Called last, once every field has been written and acknowledged.
                        cdata.AddCard();

                    }else if(commondata.pamp_data_volume.equals(dataItem.getUri()
                            .getPath())){
                        DataMap dataMap = DataMapItem.fromDataItem(dataItem).getDataMap();

                        long _id = dataMap.getLong("_id");
                        cdata.init(this);

                        cdata.music_current = dataMap.getInt("current");
                        cdata.music_max = dataMap.getInt("max");

                        cdata.wear_sendCallback(_id,"success");


                    }else if(commondata.pamp_data_state.equals(dataItem.getUri().getPath())){

                        DataMap dataMap = DataMapItem.fromDataItem(dataItem).getDataMap();

                        long _id = dataMap.getLong("_id");
                        cdata.init(this);
                        // NotificationActivity treats state 1 as playing and shows a pause button
                        // for it.
                        cdata.pwamp_state = dataMap.getInt("state");

                        cdata.wear_sendCallback(_id,"success");

                        int extraids=dataMap.getInt("extraid");
                        for(int i = 0; i < extraids; i ++){
                            _id = dataMap.getLong("eid"+i);
                            cdata.wear_sendCallback(_id,"success");
                        }
                        Log.d("nfpwamp", "notify current play state " + cdata.pwamp_state);

                        cdata.AddCard();
                    }else if(commondata.pamp_data_mode.equals(dataItem.getUri().getPath())){

                        DataMap dataMap = DataMapItem.fromDataItem(dataItem).getDataMap();

                        long _id = dataMap.getLong("_id");
                        cdata.init(this);

                        cdata.pwamp_repeat = dataMap.getInt("repeat");
                        cdata.pwamp_shuffle = dataMap.getInt("shuffle");

                        cdata.wear_sendCallback(_id,"success");
                    }else if(commondata.pamp_data_preset.equals(dataItem.getUri().getPath())){
                        DataMap dataMap = DataMapItem.fromDataItem(dataItem)
                                .getDataMap();

                        long _id = dataMap.getLong("_id");
                        int numitem = dataMap.getInt("num");
                        cdata.init(this);

                        synchronized (commondata.lock) {
                            cdata.pwamp_preset_init();
                            cdata.pwamp_preset_clear();


                            for (int i = 0; i < numitem; i++) {
                                // Preset entries carry a third string per index under data+i.
                                cdata.pwamp_preset_add(dataMap.getLong("id"+i),dataMap.getString("name"+i),dataMap.getString("data"+i));
                            }
                        }
                        cdata.wear_sendCallback(_id,"success");



                    }else if(commondata.pamp_data_playlist.equals(dataItem.getUri().getPath())){
                        DataMap dataMap = DataMapItem.fromDataItem(dataItem)
                                .getDataMap();

                        long _id = dataMap.getLong("_id");
                        int numitem = dataMap.getInt("num");
                        cdata.init(this);

                        synchronized (commondata.lock) {
                            cdata.pwamp_playlist_init();
                            cdata.pwamp_playlist_clear();


                            for (int i = 0; i < numitem; i++) {

                                cdata.pwamp_playlist_add(dataMap.getLong("id"+i),dataMap.getString("name"+i));
                            }
                        }

                        cdata.wear_sendCallback(_id,"success");
                    }else if(commondata.pamp_data_folder.equals(dataItem.getUri().getPath())){
                        DataMap dataMap = DataMapItem.fromDataItem(dataItem)
                                .getDataMap();

                        long _id = dataMap.getLong("_id");
                        int numitem = dataMap.getInt("num");
                        cdata.init(this);

                        synchronized (commondata.lock) {
                            cdata.pwamp_folder_init();
                            cdata.pwamp_folder_clear();


                            for (int i = 0; i < numitem; i++) {
                                cdata.pwamp_folder_add(dataMap.getLong("id"+i),dataMap.getString("name"+i));
                            }
                        }
                        cdata.wear_sendCallback(_id,"success");
                    }else if(commondata.pamp_data_artist.equals(dataItem.getUri().getPath())) {
                        DataMap dataMap = DataMapItem.fromDataItem(dataItem)
                                .getDataMap();

                        long _id = dataMap.getLong("_id");
                        int numitem = dataMap.getInt("num");


                        cdata.init(this);

                        synchronized (commondata.lock) {
                            cdata.pwamp_artist_init();
                            cdata.pwamp_artist_clear();


                            for (int i = 0; i < numitem; i++) {
                                cdata.pwamp_artist_add(dataMap.getLong("id"+i),dataMap.getString("name"+i));
                            }
                        }
                        cdata.wear_sendCallback(_id, "success");
                    }else if(commondata.pamp_data_message.equals(dataItem.getUri().getPath())){
                        DataMap dataMap = DataMapItem.fromDataItem(dataItem)
                                .getDataMap();

                        // Message items carry no _id and get no acknowledgement. They end any
                        // running search and show the text as a toast, but only once a context has
                        // been stored.
                        cdata.full_music_insearch=false;

                        if(cdata.context!=null)
                            cdata.toast(cdata.context.getApplicationContext(), dataMap.getString("message"));
                    }else if(commondata.pamp_data_eq.equals(dataItem.getUri().getPath())){
                        DataMap dataMap = DataMapItem.fromDataItem(dataItem)
                                .getDataMap();

                        long _id = dataMap.getLong("_id");

                        // The EQ string is stored as received.
                        cdata.pwamp_eq=dataMap.getString("eq");
                        cdata.wear_sendCallback(_id,"success");



                    }
                }
            }
        }
    }
}
