/*
 * Shows the now-playing screen opened from the watch notification: title, artist and album from
 * commondata plus play, previous and next buttons. Each button encodes a control code as a 4-byte
 * int and sends it through cdata.wear_sendRequest under REQUEST_CONTROL. While resumed, the
 * activity registers mCallback with its Handler under register_notification, so each update runs
 * updateview. updateview refreshes the labels and, when the title or album changed, rebuilds and
 * reposts the system notification. The registration is removed again in onPause.
 */
package net.syledex.android.nfpoweramp_wear;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.nio.ByteBuffer;

public class NotificationActivity  extends FragmentActivity {

    commondata cdata = commondata.getInstance();



    TextView tview_title,tview_artist,tview_album;

    Button button_prev,button_play,button_next;



    /**
     * Created in onCreate, so it is bound to the main thread's looper; it is passed with mCback
     * when registering, so updates run on that thread.
     */
    public Handler mHandler=null;
    public mCallback mCback = new mCallback();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // cdata.init(this) runs first; the round or square layout is then chosen from
        // cdata.isround.
        cdata.init(this);
        mHandler=new Handler();

        if(cdata.isround)
            setContentView(R.layout.notification_round);
        else
            setContentView(R.layout.notification);

        Log.d("nfpwamp","oncreate notify");

        tview_title= (TextView)findViewById(R.id.item_title);
        tview_title.getPaint().setAntiAlias(true);
        // setFlags replaces the whole flag set, so ANTI_ALIAS_FLAG is included again alongside
        // subpixel and kerning.
        tview_title.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG
                | Paint.DEV_KERN_TEXT_FLAG);

        tview_title.getPaint().setHinting(Paint.HINTING_ON);
        tview_artist= (TextView)findViewById(R.id.item_artist);

        tview_artist.getPaint().setAntiAlias(true);
        tview_artist.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG
                | Paint.DEV_KERN_TEXT_FLAG);

        tview_artist.getPaint().setHinting(Paint.HINTING_ON);
        tview_album= (TextView)findViewById(R.id.item_album);

        button_play= (Button)findViewById(R.id.button_play);
        button_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPlay(v);
            }
        });

        button_next= (Button)findViewById(R.id.button_next);
        button_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickNext(v);
            }
        });
        button_next.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onClickNextCat(v);
                // Returning true consumes the long press, so the plain click handler does not also
                // fire.
                return true;
            }
        });
        button_prev= (Button)findViewById(R.id.button_prev);
        button_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPrev(v);
            }
        });
        button_prev.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onClickPrevCat(v);
                return true;
            }
        });
    }
    public void onClickNextCat(View view){
        // ByteBuffer writes big-endian, so the command code goes out as 4 bytes, most significant
        // first; no reply handlers are passed.
        ByteBuffer cmd_byte= ByteBuffer.allocate(4);
        cmd_byte.putInt(commondata.REQUEST_CONTROL_NEXTINCAT);
        cdata.wear_sendRequest(commondata.REQUEST_CONTROL, cmd_byte.array(), null, null);

    }
    public void onClickPrevCat(View view){
        ByteBuffer cmd_byte= ByteBuffer.allocate(4);
        cmd_byte.putInt(commondata.REQUEST_CONTROL_PREVINCAT);
        cdata.wear_sendRequest(commondata.REQUEST_CONTROL, cmd_byte.array(), null, null);

    }
    public void onClickPlay(View view){
        ByteBuffer cmd_byte= ByteBuffer.allocate(4);
        cmd_byte.putInt(commondata.REQUEST_CONTROL_PLAY);
        cdata.wear_sendRequest(commondata.REQUEST_CONTROL, cmd_byte.array(), null, null);

    }
    public void onClickNext(View view){
        ByteBuffer cmd_byte= ByteBuffer.allocate(4);
        cmd_byte.putInt(commondata.REQUEST_CONTROL_NEXT);
        cdata.wear_sendRequest(commondata.REQUEST_CONTROL, cmd_byte.array(), null, null);
    }
    public void onClickPrev(View view){
        ByteBuffer cmd_byte= ByteBuffer.allocate(4);
        cmd_byte.putInt(commondata.REQUEST_CONTROL_PREV);
        cdata.wear_sendRequest(commondata.REQUEST_CONTROL, cmd_byte.array(), null, null);
    }
    @Override
    public void onResume(){
        super.onResume();
        // The view is refreshed before registering so the screen shows the current state even if
        // no update arrives.
        updateview();

        cdata.wear_registerRequest(mHandler,mCback,commondata.register_notification);
    }
    @Override
    public void onPause(){
        super.onPause();
        // Unregistering here stops updates from calling updateview while the activity is not in
        // the foreground.
        cdata.wear_removeCallback(commondata.register_notification);
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Marks the notification screen as closed in the shared state; NotificationDeleteReceiver
        // does the same when the notification is dismissed.
        cdata.notification_open = false;
    }
    public void updateview(){

        boolean updatenotify = false;
        // Without a built notification nothing is refreshed, not even the on-screen labels.
        if(cdata.notificationBuilder == null) return;
        if(cdata.current_title != null) {
            Log.d("nfpwamp", "update notify view");

            tview_title.setText(cdata.current_title);
            tview_artist.setText(cdata.current_artist);
            tview_album.setText(cdata.current_album);
            // State 1 shows the pause icon; any other state shows play.
            if (cdata.pwamp_state == 1) // Playing
                button_play.setBackground(getResources().getDrawable(R.drawable.button_n_pause_state));
            else
                button_play.setBackground(getResources().getDrawable(R.drawable.button_n_play_state));

        }
        // The notification text is rewritten only when a last title is already recorded and
        // differs. For example, last "A" with current "B" updates the text and records "B"; a null
        // last title never triggers an update here.
        if (cdata.notification_lasttitle != null && !cdata.notification_lasttitle.equals(cdata.current_title)) {
            cdata.notification_lasttitle = cdata.current_title;
            if (cdata.notificationBuilder != null){
                Log.d("nfpwamp", "update notify info");
                cdata.notificationBuilder.setContentTitle(cdata.current_title).setContentText(cdata.current_artist);
                updatenotify = true;
            }
        }
        if (cdata.notification_lastalbum != null && !cdata.notification_lastalbum.equals(cdata.current_album)) {
            cdata.notification_lastalbum = cdata.current_album;
            if (cdata.notificationBuilder != null){
                Log.d("nfpwamp", "update notify aa");
                if(cdata.current_aa != null){
                    // A mutable ARGB_8888 copy goes to the notification because
                    // DataLayerListenerService recycles current_aa when new art arrives.
                    Bitmap subbmp =cdata.current_aa.copy(Bitmap.Config.ARGB_8888, true);
                    cdata.n_wearableExtenderSize.setBackground(subbmp);

                }else
                    cdata.n_wearableExtenderSize.setBackground( BitmapFactory.decodeResource(getResources(), R.drawable.icon_black));
                cdata.notificationBuilder.extend(cdata.n_wearableExtenderSize);
                updatenotify = true;
            }


        }
        // The notification is reposted only when the title or artwork changed; reusing
        // notification_id replaces the existing notification.
        if( updatenotify) {
            NotificationManagerCompat notificationManager =
                    NotificationManagerCompat.from(cdata.context.getApplicationContext());

            notificationManager.notify(commondata.notification_id, cdata.notificationBuilder.build());
        }


    }
    /**
     * Opens the main screen in a new task, clearing any existing one.
     */
    public void onClickNotification(View view) {
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
    /**
     * Run through mHandler for each registered update.
     */
    public class mCallback implements Runnable{

        public void run() {
            updateview();
        }
    }
}
