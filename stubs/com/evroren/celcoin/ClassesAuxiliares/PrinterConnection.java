package com.evroren.celcoin.ClassesAuxiliares;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the thermal printer library's protocol adapter (the printer is a device). It
 * speaks no multiplexed protocol, so callers always take the plain link with the raw streams.
 */
public class PrinterConnection {

    public interface ConnectionListener {
        void onConnectionOpened();

        void onChannelClosed(boolean closed);

        void onChannelOpened(boolean opened);

        void onOutputClosed(boolean closed);

        void onStopped();

        void onStopping();
    }

    /**
     * One channel of a multiplexed link: it carries the raw streams.
     */
    public class PrinterChannel {
        private ConnectionListener listener;

        public void setListener(ConnectionListener listener) {
            this.listener = listener;
        }

        /** Moves data between the link and the channel; the raw link needs none. */
        public void pump() throws IOException {
        }

        public InputStream getInputStream() {
            return input;
        }

        public OutputStream getOutputStream() {
            return output;
        }
    }

    private final InputStream input;
    private final OutputStream output;

    public PrinterConnection(InputStream input, OutputStream output) {
        this.input = input;
        this.output = output;
    }

    public boolean isMultiplexed() {
        return false;
    }

    public PrinterChannel openChannel(int channel) {
        return new PrinterChannel();
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    public void close() {
        try {
            input.close();
            output.close();
        } catch (IOException ignored) {
        }
    }
}
