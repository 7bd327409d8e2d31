/*
 * Byte-stream transport: open from a JSON config and a display listener, then single-byte or array
 * writes, single-byte reads and a count of bytes ready to read, ending with close or disconnect.
 */
package com.welvetix.zoopandroidsdk.channel;

import com.welvetix.zoopandroidsdk.terminal.DisplayListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Byte-level connection to a device.
 */


public interface Channel {

    public void disconnect();
    public int available() throws IOException;
    public void close();
    public void open(final JSONObject config, final DisplayListener _listener) throws JSONException;
    public void writeByte(int b) throws IOException;
    public int read() throws IOException;

    public void write(byte[] data) throws IOException;

}
