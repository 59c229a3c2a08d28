// Stand-in for Google Play services' DataItem (see README: stubs/): wear://<source node>/<path>
// with the DataMap that was put.
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {
    private final Uri uri;
    final DataMap dataMap;

    DataItem(String nodeId, PutDataRequest request) {
        uri = new Uri.Builder().scheme("wear").authority(nodeId).path(request.path).build();
        dataMap = request.dataMap;
    }

    public Uri getUri() {
        return uri;
    }
}
