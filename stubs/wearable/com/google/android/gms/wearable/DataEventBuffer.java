// Stand-in for Google Play services' DataEventBuffer (see README: stubs/).
package com.google.android.gms.wearable;

import java.util.Collections;
import java.util.Iterator;

public class DataEventBuffer implements Iterable<DataEvent> {
    private final DataEvent event;

    DataEventBuffer(DataItem item) {
        event = new DataEvent(item);
    }

    public Iterator<DataEvent> iterator() {
        return Collections.singletonList(event).iterator();
    }
}
