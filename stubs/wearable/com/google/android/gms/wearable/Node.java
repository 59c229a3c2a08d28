// Stand-in for Google Play services' Node (see README: stubs/).
package com.google.android.gms.wearable;

public interface Node {
    String getId();
}
