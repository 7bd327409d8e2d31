package com.evroren.celcoin.ClassesAuxiliares;

import java.io.IOException;

/**
 * Stand-in for the thermal printer library's print server (the printer is a device); nothing
 * here starts one, so stopping it has nothing to release.
 */
public class PrinterServer {

    public void stop() throws IOException {
    }
}
