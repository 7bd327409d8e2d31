/*
 * Holder for request body bytes with a type tag and an origin tag. RequestSender reads the type to
 * add a JSON content type for records and events payloads, and the origin to decide whether common
 * headers are attached.
 */
package com.nornera.android.core.private_;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Payload
{
    /**
     * Source retention only: lint checks the argument, nothing checks it at run time.
     */
    @IntDef({TYPE_NONE, TYPE_RECORDS, TYPE_EVENTS, TYPE_BATCH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}

    public static final int TYPE_NONE = 0;
    public static final int TYPE_RECORDS = 1;
    public static final int TYPE_EVENTS = 2;
    public static final int TYPE_BATCH = 3;

    private byte[] bytes;

    private int type;

    @IntDef({ORIGIN_DEFAULT, ORIGIN_WITH_HEADERS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Origin {}

    public static final int ORIGIN_DEFAULT = 100;
    public static final int ORIGIN_WITH_HEADERS = 101;

    private int origin;

    /**
     * Defaults the origin to ORIGIN_DEFAULT, so no common headers are added for such payloads.
     */
    public Payload(final byte[] bytes, @Type final int type) {
        this(bytes, type, ORIGIN_DEFAULT);
    }

    public Payload(final byte[] bytes, @Type final int type, @Origin final int origin) {
        this.bytes = bytes;
        this.type = type;
        this.origin = origin;
    }

    public int getType()
    {
        return type;
    }

    public int getOrigin() {
        return origin;
    }

    public byte[] getBytes()
    {
        // Returns the stored array itself, not a copy.
        return bytes;
    }

}
