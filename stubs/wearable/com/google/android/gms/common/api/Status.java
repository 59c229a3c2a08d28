// Stand-in for Google Play services' Status (see README: stubs/): code 0 is success.
package com.google.android.gms.common.api;

public final class Status implements Result {
    public static final Status SUCCESS = new Status(0);
    /** A call that could not reach its node. */
    public static final Status FAILED = new Status(8);

    private final int code;

    public Status(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return code <= 0;
    }

    public Status getStatus() {
        return this;
    }
}
