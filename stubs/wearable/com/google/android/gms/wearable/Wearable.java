// Stand-in for Google Play services' Wearable entry point (see README: stubs/): each API is the
// in-process DataLayer.
package com.google.android.gms.wearable;

public final class Wearable {
    public static final Object API = "Wearable.API";
    public static final MessageApi MessageApi = DataLayer.INSTANCE;
    public static final DataApi DataApi = DataLayer.INSTANCE;
    public static final NodeApi NodeApi = DataLayer.INSTANCE;

    private Wearable() {
    }
}
