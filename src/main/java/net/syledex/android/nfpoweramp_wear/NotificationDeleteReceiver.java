/*
 * Clears the shared notification_open flag when the watch notification is dismissed, after
 * initialising commondata with the receiving context.
 */
package net.syledex.android.nfpoweramp_wear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationDeleteReceiver extends BroadcastReceiver {
    commondata cdata = commondata.getInstance();
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("nfpwamp","Notification dismissed");
        cdata.init(context);
        cdata.notification_open=false;
    }
}
