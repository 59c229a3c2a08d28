// Stand-in for Google Play services' WearableListenerService (see README: stubs/). A live service
// receives the data items that the peers put, on its own background looper thread, as the real one
// is called back off the main thread.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {
    private HandlerThread thread;
    Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("WearableListenerService");
        thread.start();
        handler = new Handler(thread.getLooper());
        DataLayer.services.add(this);
    }

    @Override
    public void onDestroy() {
        DataLayer.services.remove(this);
        thread.quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }
}
