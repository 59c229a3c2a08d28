/*
 * Holds one process-wide object that carries the watch app's shared state: preferences read from
 * the default SharedPreferences, player state, track details, cached browse lists and the Wearable
 * API link. A request goes out through wear_sendRequest, which puts an 8-byte id in front of the
 * payload, may record a pending callback in six parallel lists and sends the message to each
 * connected node on a background thread. wear_sendCallback finds the entry by id, stores the
 * message and posts that entry's runnable on its handler. Fixed-id listeners are added with
 * wear_registerRequest. init must run first, because it sets the context and the lock that the
 * other methods rely on.
 */
package net.syledex.android.nfpoweramp_wear;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class commondata {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static commondata instance=null;


    /**
     * Private, so getInstance is the only way to get an object.
     */
    private commondata()
    {
        ;
    }

    public static commondata getInstance() {
        if(instance == null) {
            instance = new commondata();
        }
        return instance;
    }

    /**
     * Set by the first init so that later init calls keep the state and preferences already
     * loaded.
     */
    public boolean initialized=false;

    /**
     * Built by wear_init and null until the first send or register call.
     */
    GoogleApiClient mGoogleApiClient=null;

    /**
     * Set once in init from the device model. A model name containing "360", or ending in " R"
     * such as "X R", counts as round.
     */
    public boolean isround;

    /**
     * Only the first call does any work, and every call returns 0. The context kept here is used
     * later by savePref, wear_init, toast and AddCard.
     */
    public int init(Context _context)
    {
        if(initialized==false) {
            context = _context;

            // The static lock is only created here. The synchronized blocks in wear_sendRequest,
            // wear_sendData and wear_removeCallback need it to exist, while wear_sendCallback
            // checks it for null first.
            lock = new Object();

            pwamp_state = 0;
            pwamp_shuffle = 0;
            pwamp_repeat = 0;
            pwamp_eq = "";

            notification_open=false;
            full_music_insearch=false;

            // Build.MODEL is the device model string. The check depends only on that name, not on
            // the screen shape.
            if((Build.MODEL.contains("360"))||(Build.MODEL.endsWith(" R"))) isround=true;
            else isround=false;

            loadPref(context);

            initialized=true;
        }
        return 0;
    }

    public Context context;

    /**
     * Guards the six pending-request lists, which the caller's thread, the send threads and reply
     * handling all touch.
     */
    static Object lock;

    /**
     * Reads each key with a default. The folder tab, autodismiss and autosel default to off, the
     * other flags to on, and pref_returntype to 0. A second call rereads every value.
     */
    public void loadPref(Context context)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        pref_addcard = settings.getBoolean("pref_addcard",true);
        pref_autodismiss = settings.getBoolean("pref_autodismiss",false);
        pref_autosel=settings.getBoolean("pref_autosel",false);
        pref_showartisttab=settings.getBoolean("pref_showartisttab",true);
        pref_showplaylisttab=settings.getBoolean("pref_showplaylisttab",true);
        pref_showfoldertab=settings.getBoolean("pref_showfoldertab",false);
        pref_showalbumtab=settings.getBoolean("pref_showalbumtab",true);
        pref_micbutton=settings.getBoolean("pref_micbutton",true);
        pref_returntype =settings.getInt("pref_returntype",0);
    }

    /**
     * Writes the same nine keys that loadPref reads. It uses the context stored by init, so init
     * must have run.
     */
    public void savePref()
    {
        SharedPreferences settings= PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("pref_addcard",pref_addcard);
        editor.putBoolean("pref_autosel",pref_autosel);
        editor.putBoolean("pref_autodismiss",pref_autodismiss);

        editor.putBoolean("pref_showartisttab",pref_showartisttab);
        editor.putBoolean("pref_showplaylisttab",pref_showplaylisttab);
        editor.putBoolean("pref_showfoldertab",pref_showfoldertab);
        editor.putBoolean("pref_showalbumtab",pref_showalbumtab);
        editor.putBoolean("pref_micbutton",pref_micbutton);
        editor.putInt("pref_returntype", pref_returntype);

        // commit writes synchronously on the calling thread, and its boolean result is not used.
        editor.commit();
    }

    public boolean pref_showartisttab, pref_showplaylisttab, pref_showfoldertab, pref_showalbumtab;
    public boolean pref_micbutton;
    public boolean pref_addcard;
    public int pref_returntype;
    public boolean pref_autodismiss;
    public boolean pref_autosel;

    /**
     * A null text shows nothing. Any other text is shown as a short toast on the given context.
     */
    public void toast(Context c, String t)
    {
        if(t!=null) {
            Toast toast = Toast.makeText(c, t, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Runs its body only once, the first time the client is null. The connection callbacks do
     * nothing. The six lists created here are parallel: index i in each one describes the same
     * pending request, so every add and remove must touch all six together.
     */
    public void wear_init()
    {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(context).addApi(Wearable.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                        }
                    })
                    .build();
            // connect returns at once. Later blocking calls on the send thread await results
            // through this client.
            mGoogleApiClient.connect();

            send_type = new ArrayList<>();
            send_data = new ArrayList<>();
            send_callback_handler = new ArrayList<>();
            send_callback_runnable = new ArrayList<>();
            send_error = new ArrayList<>();
            idlist = new ArrayList<>();
        }
    }

    /**
     * Adds a standing entry with null data, the type REQUEST_LIST and a caller-chosen fixed id
     * such as register_current (100). Every later wear_sendCallback with that id posts
     * callback_runnable again, until wear_removeCallback deletes the entry.
     */
    public void wear_registerRequest(Handler callback_handler, Runnable callback_runnable, long _id)
    {
        wear_init();

        send_data.add(null);
        send_type.add((long) REQUEST_LIST);
        send_callback_handler.add(callback_handler);
        send_callback_runnable.add(callback_runnable);
        send_error.add("");
        idlist.add(_id);
    }

    /**
     * Last id handed out, so that the next id is strictly larger.
     */
    long lastsendid;

    //notice, the callback_handler & runnable may be null
    public long wear_sendRequest(int type, byte data[], Handler callback_handler, Runnable callback_runnable)
    {
        // The request id is the send time in epoch milliseconds, or one more than the last id when
        // two requests come within a millisecond, so replies never share an id. It is far above the
        // fixed register_* ids (100 to 107), so replies to one-off requests and to registered
        // listeners never share an id either.
        long sendid = Math.max(System.currentTimeMillis(), lastsendid + 1);
        lastsendid = sendid;
        byte senddata[];
        // ByteBuffer is big-endian by default, so the id's most significant byte goes first.
        ByteBuffer sendid_byte = ByteBuffer.allocate(8);

        sendid_byte.putLong(sendid);

        synchronized(lock) {
            wear_init();

            final int sendtype=type;

            // Payload layout is the id in bytes 0 to 7, then the data. For example, 3 data bytes
            // give an 11-byte message with the data at offsets 8 to 10. Null data gives just the
            // 8-byte id.
            if (data != null) {
                senddata = new byte[data.length + 8];
                System.arraycopy(sendid_byte.array(), 0, senddata, 0, sendid_byte.array().length);
                System.arraycopy(data, 0, senddata, sendid_byte.array().length, data.length);
            } else {
                senddata = new byte[8];
                System.arraycopy(sendid_byte.array(), 0, senddata, 0, sendid_byte.array().length);
            }

            // An entry is recorded only when a handler is given. Without one, a later
            // wear_sendCallback for this id finds no entry and does nothing.
            if (callback_handler != null) {
                send_data.add(senddata);
                send_type.add((long) type);
                send_callback_handler.add(callback_handler);
                send_callback_runnable.add(callback_runnable);
                send_error.add("");
                idlist.add(sendid);
            }

            // The thread's run method can only capture final locals, so the payload and type are
            // copied into final variables.
            final byte[] bs=senddata;

            // The sending runs on its own thread because getNodes and sendMessage both block on
            // await. They must stay off the UI thread.
            Thread t=new Thread()
            {
                public void run(){
                    // Types without a branch here, such as REQUEST_MESSAGE, leave the path empty.
                    String path="";
                    if(sendtype==REQUEST_LIST) path=pamp_data_list;
                    else if(sendtype==REQUEST_FILE) path=pamp_data_file;
                    else if(sendtype==REQUEST_CURRENT) path=pamp_data_current;
                    else if(sendtype==REQUEST_AA) path=pamp_data_aa;
                    else if(sendtype==REQUEST_CONTROL) path=pamp_data_control;
                    else if(sendtype==REQUEST_VOLUME) path=pamp_data_volume;
                    else if(sendtype==REQUEST_STATE) path=pamp_data_state;
                    else if(sendtype==REQUEST_MODE) path=pamp_data_mode;
                    else if(sendtype==REQUEST_PRESET) path=pamp_data_preset;
                    else if(sendtype==REQUEST_PLAYLIST) path=pamp_data_playlist;
                    else if(sendtype==REQUEST_ARTIST) path=pamp_data_artist;
                    else if(sendtype==REQUEST_SEARCH) path=pamp_data_search;
                    else if(sendtype==REQUEST_EQ) path=pamp_data_eq;
                    else if(sendtype==REQUEST_FOLDER) path=pamp_data_folder;

                    // Blocks until the connected-node list arrives.
                    Collection<String> nodes = getNodes();

                    Log.d("nfpwamp","sending msg "+path+" : "+sendid);

                    // Sends to each node in turn. Each failed send calls wear_sendCallback with
                    // "Link Error", so two failing nodes post the runnable twice. When no node is
                    // connected, nothing is sent and no callback happens.
                    for(String node : nodes) {
                        MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(mGoogleApiClient, node, path, bs).await();
                        if (result.getStatus().isSuccess() == false) {
                            wear_sendCallback(sendid, "Link Error");
                        }
                    }
                }
            };

            t.start();

            // The caller keeps this id so it can match it to returning_id later and pass it to
            // wear_removeCallback.
            return sendid;
        }
    }

    /**
     * Six parallel lists, created by wear_init and kept aligned by index. Entries are added by
     * wear_registerRequest and wear_sendRequest and removed only by wear_removeCallback.
     */
    public ArrayList<byte[]> send_data;
    public ArrayList<Long> send_type;
    public ArrayList<String> send_error;
    public ArrayList<Handler> send_callback_handler;
    public ArrayList<Runnable> send_callback_runnable;
    public ArrayList<Long> idlist;
    /**
     * Set on the handler's thread just before each posted callback runs, so the runnable reads the
     * id it is answering even when later callbacks were posted before it ran.
     */
    public long returning_id;

    /**
     * Only REQUEST_SEARCH does anything; any other type returns without sending. The strings are
     * stored under "num" and "search0", "search1" and so on, so ["a","b"] gives num=2,
     * search0="a", search1="b".
     */
    public void wear_sendData(int type, List<String> substrdata)
    {
        synchronized(lock) {
            if (type == REQUEST_SEARCH) {
                PutDataMapRequest dataMap = PutDataMapRequest.create(pamp_data_search);
                dataMap.getDataMap().putInt("num", substrdata.size());
                for (int i = 0; i < substrdata.size(); i++) {
                    dataMap.getDataMap().putString("search" + i, substrdata.get(i));
                }
                // The timestamp makes every put different, so the data item changes even when the
                // same strings are sent again.
                dataMap.getDataMap().putLong("time", System.currentTimeMillis());
                PutDataRequest request = dataMap.asPutDataRequest();
                PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi
                        .putDataItem(mGoogleApiClient, request);
                // The result arrives asynchronously. A failure only shows a "Link Error" toast and
                // is not reported to any request callback.
                pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult dataItemResult) {
                        if (dataItemResult.getStatus().isSuccess() == false) {
                            toast(context, "Link Error");
                        }
                    }
                });
            }
        }
    }

    /**
     * Stores the message on the first entry with this id and ignores ids that are not in the list.
     * It takes no lock itself; wear_sendCallback calls it while already holding the lock.
     */
    public void wear_putMessage(long id, String message)
    {
        for(int i=0;i<idlist.size();i++)
        {
            long _id=idlist.get(i);
            if(_id==id)
            {
                send_error.set(i,message);
                break;
            }
        }
    }

    /**
     * Returns the message of the first entry with this id. It returns "" when the id is not
     * listed, and also when no message has been stored yet, because entries start with "". A
     * posted runnable can call this with returning_id to read the text passed to
     * wear_sendCallback.
     */
    public String wear_getMessage(long id)
    {
        for(int i=0;i<idlist.size();i++)
        {
            long _id=idlist.get(i);
            if(_id==id)
            {
                return send_error.get(i);
            }
        }
        return "";
    }

    /**
     * Does nothing before init and wear_init have run, because the lock or the lists are still
     * null then. The entry is not removed here, so registered listeners fire on every matching
     * call, and one-off entries stay until wear_removeCallback.
     */
    public void wear_sendCallback(long id, String message)
    {
        if((lock!=null)&&(idlist!=null))
        synchronized (lock) {
            Log.d("nfpwamp","callback id "+id);
            for (int i = 0; i < idlist.size(); i++) {
                long _id = idlist.get(i);
                // Takes the first entry with this id that has a handler. Entries with a null
                // handler are only logged, and the scan goes on past them.
                if (_id == id) {
                    Handler _h = send_callback_handler.get(i);
                    Runnable _r = send_callback_runnable.get(i);
                    if (_h != null) {
                        // The message is stored before posting. If another call for the same id
                        // comes in before the runnable runs, it replaces that message.
                        wear_putMessage(id,message);

                        // Posting runs the callback on the handler's thread. The entry's runnable
                        // is read under the lock but runs outside it.
                        _h.post(new Runnable() {
                            public void run() {
                                returning_id = _id;
                                _r.run();
                            }
                        });
                        return;
                    }
                    else
                    {
                        Log.d("nfpwamp","callback handler null");
                    }
                }
            }
        }
    }

    /**
     * Removes the first entry with this id from all six lists at the same index, which keeps them
     * aligned. If no entry matches, nothing changes.
     */
    public void wear_removeCallback(long id)
    {
        synchronized (lock) {
            for (int i = 0; i < idlist.size(); i++) {
                long _id = idlist.get(i);
                if (_id == id) {
                    idlist.remove(i);
                    send_callback_handler.remove(i);
                    send_callback_runnable.remove(i);
                    send_type.remove(i);
                    send_data.remove(i);
                    send_error.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Fixed ids passed to wear_registerRequest. A wear_sendCallback carrying one of them reaches
     * that registration's runnable.
     */
    public static long register_current = 100;
    public static long register_file = 101;
    public static long register_volume = 102;
    public static long register_state = 103;
    public static long register_mode = 104;
    public static long register_notification = 105;
    public static long register_message = 106;
    public static long register_eq = 107;

    /**
     * The type picks the message path in wear_sendRequest and is also stored in send_type.
     */
    static final int REQUEST_LIST = 0;
    static final int REQUEST_FILE = 1;
    static final int REQUEST_CURRENT = 2;
    static final int REQUEST_AA = 3;
    static final int REQUEST_CONTROL = 4;
    static final int REQUEST_VOLUME = 5;
    static final int REQUEST_STATE = 6;
    static final int REQUEST_MODE = 7;
    static final int REQUEST_PRESET = 8;
    static final int REQUEST_PLAYLIST = 9;
    static final int REQUEST_ARTIST = 10;
    static final int REQUEST_SEARCH = 11;
    static final int REQUEST_MESSAGE = 12;
    static final int REQUEST_EQ = 13;
    static final int REQUEST_FOLDER = 14;

    static final int REQUEST_VOLUME_GET = 0;
    static final int REQUEST_VOLUME_SET = 1;

    /**
     * These values do not follow list order: PREV is 2 and NEXT is 3, PREVINCAT is 4 and NEXTINCAT
     * is 5. Compare them by name, never by position.
     */
    static final int REQUEST_CONTROL_PLAY = 0;
    static final int REQUEST_CONTROL_PAUSE = 1;
    static final int REQUEST_CONTROL_NEXT = 3;
    static final int REQUEST_CONTROL_PREV = 2;
    static final int REQUEST_CONTROL_PLAY_ALBUM = 100;
    static final int REQUEST_CONTROL_PLAY_FILE = 101;
    static final int REQUEST_CONTROL_PRESET = 102;
    static final int REQUEST_CONTROL_PLAY_PLAYLIST = 103;
    static final int REQUEST_CONTROL_PLAY_ARTIST = 104;
    static final int REQUEST_CONTROL_NEXTINCAT = 5;
    static final int REQUEST_CONTROL_PREVINCAT = 4;
    static final int REQUEST_CONTROL_REPEATOFF = 6;
    static final int REQUEST_CONTROL_REPEATON = 7;
    static final int REQUEST_CONTROL_REPEATADVANCE = 8;
    static final int REQUEST_CONTROL_REPEATSONG = 9;
    static final int REQUEST_CONTROL_SHUFFLEOFF = 10;
    static final int REQUEST_CONTROL_SHUFFLEALL = 11;
    static final int REQUEST_CONTROL_SHUFFLESONGS = 12;
    static final int REQUEST_CONTROL_SHUFFLECATS = 13;
    static final int REQUEST_CONTROL_SHUFFLESONGSANDCATS = 14;
    static final int REQUEST_CONTROL_PLAY_FOLDER = 105;

    /**
     * Message and data-item paths. pamp_data_current_file and pamp_data_message have no branch in
     * wear_sendRequest.
     */
    static final String pamp_data_list = "/nefa/poweramp/data/list";
    static final String pamp_data_current = "/nefa/poweramp/data/current";
    static final String pamp_data_current_file = "/nefa/poweramp/data/current_file";
    static final String pamp_data_file = "/nefa/poweramp/data/file";
    static final String pamp_data_aa = "/nefa/poweramp/data/aa";
    static final String pamp_data_control = "/nefa/poweramp/data/control";
    static final String pamp_data_state = "/nefa/poweramp/data/state";
    static final String pamp_data_volume = "/nefa/poweramp/data/volume";
    static final String pamp_data_mode = "/nefa/poweramp/data/mode";
    static final String pamp_data_preset = "/nefa/poweramp/data/preset";
    static final String pamp_data_playlist = "/nefa/poweramp/data/playlist";
    static final String pamp_data_artist = "/nefa/poweramp/data/artist";
    static final String pamp_data_search = "/nefa/poweramp/data/search";
    static final String pamp_data_message = "/nefa/poweramp/data/message";
    static final String pamp_data_eq = "/nefa/poweramp/data/eq";
    static final String pamp_data_folder = "/nefa/poweramp/data/folder";

    /**
     * Blocks on await, so it is only called from the send thread. The HashSet drops any duplicate
     * node ids.
     */
    private Collection<String> getNodes() {
        HashSet<String> results = new HashSet<>();

        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();

        for (Node node : nodes.getNodes()) {
            results.add(node.getId());
        }

        return results;
    }

    //common data
    public int pwamp_state;
    /**
     * Set to 0 by init, together with pwamp_state and pwamp_repeat, while pwamp_eq starts as "".
     */
    public int pwamp_shuffle;
    public int pwamp_repeat;
    public String pwamp_eq;

    /**
     * Track details used by AddCard. current_title must be non-empty for a card, current_artist
     * becomes its text, and current_aa its background.
     */
    public String current_album;
    public String current_artist;
    public String current_title;
    public int current_duration;
    public int music_current;
    public int music_max;
    public Bitmap current_aa;

    /**
     * Both are cleared by init. notification_open is set when AddCard posts the card and cleared
     * when it cancels it.
     */
    public boolean full_music_insearch;
    public boolean notification_open;

    /**
     * Each browse category keeps current lists, filled by clear and add, and last lists that hold
     * a snapshot. The last lists stay null until the first checkupdate call.
     */
    public ArrayList<String> pwamp_list_name;
    public ArrayList<Long> pwamp_list_id;
    public ArrayList<String> pwamp_list_lastname;
    public ArrayList<Long> pwamp_list_lastid;

    public ArrayList<String> pwamp_file_title;
    public ArrayList<String> pwamp_file_artist;
    public ArrayList<Long> pwamp_file_id;
    public ArrayList<Long> pwamp_file_albumid;
    public ArrayList<Long> pwamp_file_lastid;
    public ArrayList<Long> pwamp_file_lastalbumid;

    public ArrayList<String> pwamp_preset_name;
    public ArrayList<Long> pwamp_preset_id;
    public ArrayList<String> pwamp_preset_data;
    public ArrayList<String> pwamp_preset_lastname;
    public ArrayList<Long> pwamp_preset_lastid;
    public ArrayList<String> pwamp_preset_lastdata;

    public ArrayList<String> pwamp_playlist_name;
    public ArrayList<Long> pwamp_playlist_id;
    public ArrayList<String> pwamp_playlist_lastname;
    public ArrayList<Long> pwamp_playlist_lastid;

    public ArrayList<String> pwamp_artist_name;
    public ArrayList<Long> pwamp_artist_id;
    public ArrayList<String> pwamp_artist_lastname;
    public ArrayList<Long> pwamp_artist_lastid;

    public ArrayList<String> pwamp_folder_name;
    public ArrayList<Long> pwamp_folder_id;
    public ArrayList<String> pwamp_folder_lastname;
    public ArrayList<Long> pwamp_folder_lastid;

    /**
     * Must run before clear or add, which would otherwise use null lists. Existing lists are kept.
     */
    public void pwamp_list_init()
    {
        if(pwamp_list_id==null) pwamp_list_id=new ArrayList<>();
        if(pwamp_list_name==null) pwamp_list_name=new ArrayList<>();
    }

    /**
     * Empties the current lists but leaves the snapshot as it is, so checkupdate can still compare
     * against the earlier contents.
     */
    public void pwamp_list_clear()
    {
        pwamp_list_id.clear();
        pwamp_list_name.clear();
    }

    /**
     * Appends to both lists together, so index i in each refers to the same entry.
     */
    public void pwamp_list_add(long _id, String name)
    {
        pwamp_list_id.add(_id);
        pwamp_list_name.add(name);
    }

    /**
     * Returns true on the first call, when the size changes, or when any id or name differs at the
     * same index, and in that case copies the current lists as the new snapshot. Example: snapshot
     * ids [5,7] and current ids [5,8] give true and a new snapshot of [5,8]. Calling again with no
     * change gives false.
     */
    public boolean pwamp_list_checkupdate()
    {
        boolean differ=false;

        if(pwamp_list_lastid==null) differ=true;
        else if(pwamp_list_id.size()==pwamp_list_lastid.size())
        {
            for(int i=0;i<pwamp_list_id.size();i++)
            {
                if((pwamp_list_id.get(i).longValue()!=pwamp_list_lastid.get(i).longValue())||(pwamp_list_name.get(i).equals(pwamp_list_lastname.get(i))==false))
                {
                    differ=true;
                    break;
                }
            }
        }
        else {differ=true;}

        if(differ==true)
        {
            pwamp_list_lastid=new ArrayList<>(pwamp_list_id);
            pwamp_list_lastname=new ArrayList<>(pwamp_list_name);
        }
        return differ;
    }

    /**
     * Same pattern as the list cache, with four parallel lists for id, title, album id and artist.
     */
    public void pwamp_file_init()
    {
        if(pwamp_file_id==null) pwamp_file_id=new ArrayList<>();
        if(pwamp_file_title==null) pwamp_file_title=new ArrayList<>();
        if(pwamp_file_albumid==null) pwamp_file_albumid=new ArrayList<>();
        if(pwamp_file_artist==null) pwamp_file_artist=new ArrayList<>();
    }

    public void pwamp_file_clear()
    {
        pwamp_file_id.clear();
        pwamp_file_title.clear();
        pwamp_file_albumid.clear();
        pwamp_file_artist.clear();
    }

    public void pwamp_file_add(long _id, String title, String artist, long albumid)
    {
        pwamp_file_id.add(_id);
        pwamp_file_title.add(title);
        pwamp_file_albumid.add(albumid);
        pwamp_file_artist.add(artist);
    }

    /**
     * Only ids and album ids are compared and snapshotted. Title and artist are not part of the
     * snapshot, so they do not affect the result.
     */
    public boolean pwamp_file_checkupdate()
    {
        boolean differ=false;

        if(pwamp_file_lastid==null) differ=true;
        else if(pwamp_file_id.size()==pwamp_file_lastid.size())
        {
            for(int i=0;i<pwamp_file_id.size();i++)
            {
                if((pwamp_file_id.get(i).longValue()!=pwamp_file_lastid.get(i).longValue())||(pwamp_file_albumid.get(i).longValue()!=pwamp_file_lastalbumid.get(i).longValue()))
                {
                    differ=true;
                    break;
                }
            }
        }
        else {differ=true;}

        if(differ==true)
        {
            pwamp_file_lastid=new ArrayList<>(pwamp_file_id);
            pwamp_file_lastalbumid=new ArrayList<>(pwamp_file_albumid);
        }
        return differ;
    }

    /**
     * Same pattern, with id, name and data lists.
     */
    public void pwamp_preset_init()
    {
        if(pwamp_preset_id==null) pwamp_preset_id=new ArrayList<>();
        if(pwamp_preset_name==null) pwamp_preset_name=new ArrayList<>();
        if(pwamp_preset_data==null) pwamp_preset_data=new ArrayList<>();
    }

    public void pwamp_preset_clear()
    {
        pwamp_preset_id.clear();
        pwamp_preset_name.clear();
        pwamp_preset_data.clear();
    }

    public void pwamp_preset_add(long _id, String name, String data)
    {
        pwamp_preset_id.add(_id);
        pwamp_preset_name.add(name);
        pwamp_preset_data.add(data);
    }

    /**
     * Compares and snapshots all three lists, so a change in just the data string of one preset
     * returns true.
     */
    public boolean pwamp_preset_checkupdate()
    {
        boolean differ=false;

        if(pwamp_preset_lastid==null) differ=true;
        else if(pwamp_preset_id.size()==pwamp_preset_lastid.size())
        {
            for(int i=0;i<pwamp_preset_id.size();i++)
            {
                if((pwamp_preset_id.get(i).longValue()!=pwamp_preset_lastid.get(i).longValue())||(pwamp_preset_name.get(i).equals(pwamp_preset_lastname.get(i))==false)||(pwamp_preset_data.get(i).equals(pwamp_preset_lastdata.get(i))==false))
                {
                    differ=true;
                    break;
                }
            }
        }
        else {differ=true;}

        if(differ==true)
        {
            pwamp_preset_lastid=new ArrayList<>(pwamp_preset_id);
            pwamp_preset_lastname=new ArrayList<>(pwamp_preset_name);
            pwamp_preset_lastdata=new ArrayList<>(pwamp_preset_data);
        }
        return differ;
    }

    /**
     * Same init, clear, add and check pattern as the list cache, comparing ids and names.
     */
    public void pwamp_playlist_init()
    {
        if(pwamp_playlist_id==null) pwamp_playlist_id=new ArrayList<>();
        if(pwamp_playlist_name==null) pwamp_playlist_name=new ArrayList<>();
    }

    public void pwamp_playlist_clear()
    {
        pwamp_playlist_id.clear();
        pwamp_playlist_name.clear();
    }

    public void pwamp_playlist_add(long _id, String name)
    {
        pwamp_playlist_id.add(_id);
        pwamp_playlist_name.add(name);
    }

    public boolean pwamp_playlist_checkupdate()
    {
        boolean differ=false;

        if(pwamp_playlist_lastid==null) differ=true;
        else if(pwamp_playlist_id.size()==pwamp_playlist_lastid.size())
        {
            for(int i=0;i<pwamp_playlist_id.size();i++)
            {
                if((pwamp_playlist_id.get(i).longValue()!=pwamp_playlist_lastid.get(i).longValue())||(pwamp_playlist_name.get(i).equals(pwamp_playlist_lastname.get(i))==false))
                {
                    differ=true;
                    break;
                }
            }
        }
        else {differ=true;}

        if(differ==true)
        {
            pwamp_playlist_lastid=new ArrayList<>(pwamp_playlist_id);
            pwamp_playlist_lastname=new ArrayList<>(pwamp_playlist_name);
        }
        return differ;
    }

    /**
     * Same pattern for artists, with id and name lists.
     */
    public void pwamp_artist_init()
    {
        if(pwamp_artist_id==null) pwamp_artist_id=new ArrayList<>();
        if(pwamp_artist_name==null) pwamp_artist_name=new ArrayList<>();
    }

    public void pwamp_artist_clear()
    {
        pwamp_artist_id.clear();
        pwamp_artist_name.clear();
    }

    public void pwamp_artist_add(long _id, String name)
    {
        pwamp_artist_id.add(_id);
        pwamp_artist_name.add(name);
    }

    public boolean pwamp_artist_checkupdate()
    {
        boolean differ=false;

        if(pwamp_artist_lastid==null) differ=true;
        else if(pwamp_artist_id.size()==pwamp_artist_lastid.size())
        {
            for(int i=0;i<pwamp_artist_id.size();i++)
            {
                if((pwamp_artist_id.get(i).longValue()!=pwamp_artist_lastid.get(i).longValue())||(pwamp_artist_name.get(i).equals(pwamp_artist_lastname.get(i))==false))
                {
                    differ=true;
                    break;
                }
            }
        }
        else {differ=true;}

        if(differ==true)
        {
            pwamp_artist_lastid=new ArrayList<>(pwamp_artist_id);
            pwamp_artist_lastname=new ArrayList<>(pwamp_artist_name);
        }
        return differ;
    }

    /**
     * Same pattern for folders, with id and name lists.
     */
    public void pwamp_folder_init()
    {
        if(pwamp_folder_id==null) pwamp_folder_id=new ArrayList<>();
        if(pwamp_folder_name==null) pwamp_folder_name=new ArrayList<>();
    }

    public void pwamp_folder_clear()
    {
        pwamp_folder_id.clear();
        pwamp_folder_name.clear();
    }

    public void pwamp_folder_add(long _id, String name)
    {
        pwamp_folder_id.add(_id);
        pwamp_folder_name.add(name);
    }

    public boolean pwamp_folder_checkupdate()
    {
        boolean differ=false;

        if(pwamp_folder_lastid==null) differ=true;
        else if(pwamp_folder_id.size()==pwamp_folder_lastid.size())
        {
            for(int i=0;i<pwamp_folder_id.size();i++)
            {
                if((pwamp_folder_id.get(i).longValue()!=pwamp_folder_lastid.get(i).longValue())||(pwamp_folder_name.get(i).equals(pwamp_folder_lastname.get(i))==false))
                {
                    differ=true;
                    break;
                }
            }
        }
        else {differ=true;}

        if(differ==true)
        {
            pwamp_folder_lastid=new ArrayList<>(pwamp_folder_id);
            pwamp_folder_lastname=new ArrayList<>(pwamp_folder_name);
        }
        return differ;
    }

    //notification
    public NotificationCompat.Builder notificationBuilder;
    /**
     * Set by AddCard and kept after it returns.
     */
    public PendingIntent n_mainpendingIntent;
    public PendingIntent n_pendingDelIntent;
    public PendingIntent n_pendingViewIntent;
    /**
     * Used as the request code of the display PendingIntent, so that each card built gets its own
     * intent.
     */
    public int notification_random;
    public String notification_lastalbum;
    public String notification_lasttitle;

    /**
     * One fixed id is used to post and cancel, so at most one card exists at a time.
     */
    static final public int notification_id=100;

    public NotificationCompat.WearableExtender n_wearableExtenderSize;


    /**
     * First, it cancels an open card when the state is 3 and autodismiss is on. It then stops if
     * cards are turned off or there is no title. A new card is built only when none is open and
     * the state is 1, so a card that is already showing is not updated for a new track.
     */
    public void AddCard()
    {
        if((pwamp_state ==3)&&(notification_open==true)&&(pref_autodismiss==true))
        {
            // Get an instance of the NotificationManager service
            NotificationManagerCompat notificationManager =
                    NotificationManagerCompat.from(context.getApplicationContext());
            notificationManager.cancel(notification_id);
            notification_open=false;
        }

        if(pref_addcard==false) return;

        if((current_title==null)||(current_title.length()==0)) return;

        Log.d("nfpwamp","add card");
        if(notification_open==false&&(pwamp_state==1))
        {
            Log.d("nfpwamp","add card start");
            // Build intent for notification content
            Intent mainintent = new Intent(context.getApplicationContext(), MainActivity.class);
            // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK
            // makes it open in a fresh task.
            mainintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
            n_mainpendingIntent =PendingIntent.getActivity(context.getApplicationContext(), 0, mainintent,0);

            Intent delintent = new Intent(context.getApplicationContext(), NotificationDeleteReceiver.class);
            // The delete intent is broadcast to NotificationDeleteReceiver when the user dismisses
            // the card.
            n_pendingDelIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, delintent,0);

            Intent viewIntent = new Intent(context.getApplicationContext(), NotificationActivity.class);

            // The int cast keeps the low 32 bits of the time, which can be negative, so the result
            // lies between -9999 and 9999. Low bits of 123456789 give 6789.
            notification_random=((int)System.currentTimeMillis())%10000;

            n_pendingViewIntent =
                    PendingIntent.getActivity(context.getApplicationContext(), notification_random, viewIntent, 0);

            if(current_aa!=null)
            {
                // copy makes a new, mutable ARGB_8888 bitmap, so the card's background is separate
                // from current_aa.
                Bitmap subbmp = current_aa.copy(Bitmap.Config.ARGB_8888, true);

                n_wearableExtenderSize =
                        new NotificationCompat.WearableExtender()
                                .setHintHideIcon(true)
                                .setBackground(subbmp)
                                .setDisplayIntent(n_pendingViewIntent)
                                .setCustomSizePreset(NotificationCompat.WearableExtender.SIZE_SMALL);

                notificationBuilder = new NotificationCompat.Builder(context.getApplicationContext())
                        .setSmallIcon(R.drawable.button_play)
                        .setContentTitle(current_title)
                        .setContentText(current_artist)
                        .setDeleteIntent(n_pendingDelIntent)
                        .setContentIntent(n_mainpendingIntent)
                        .extend(n_wearableExtenderSize);
            }
            else
            {
                // Same as the branch above, only without a background.
                n_wearableExtenderSize =
                        new NotificationCompat.WearableExtender()
                                .setHintHideIcon(true)
                                .setDisplayIntent(n_pendingViewIntent)
                                .setCustomSizePreset(NotificationCompat.WearableExtender.SIZE_SMALL);

                notificationBuilder = new NotificationCompat.Builder(context.getApplicationContext())
                        .setSmallIcon(R.drawable.button_play)
                        .setContentTitle(current_title)
                        .setContentText(current_artist)
                        .setDeleteIntent(n_pendingDelIntent)
                        .setContentIntent(n_mainpendingIntent)
                        .extend(n_wearableExtenderSize);
            }
            // Records which title and album the card was built for.
            notification_lastalbum=current_album;
            notification_lasttitle=current_title;
            notification_open=true;

            // Get an instance of the NotificationManager service
            NotificationManagerCompat notificationManager =
                    NotificationManagerCompat.from(context.getApplicationContext());
            // Build the notification and issues it with notification manager.
            notificationManager.notify(notification_id, notificationBuilder.build());
        }
    }
}
