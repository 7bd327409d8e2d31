// Stand-in for Firebase Performance Monitoring's URLConnection wrapper (firebase-perf is not served
// here): hands back the connection as it is, unmeasured.
package com.google.firebase.perf.network;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {

    public static URLConnection instrument(URLConnection connection) {
        return connection;
    }
}
