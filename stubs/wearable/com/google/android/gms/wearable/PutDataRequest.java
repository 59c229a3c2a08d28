// Stand-in for Google Play services' PutDataRequest (see README: stubs/): a path and a snapshot of
// its DataMap.
package com.google.android.gms.wearable;

public class PutDataRequest {
    final String path;
    final DataMap dataMap;

    PutDataRequest(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = new DataMap(dataMap);
    }
}
