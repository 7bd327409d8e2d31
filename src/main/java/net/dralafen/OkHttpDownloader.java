/*
 * Lets Picasso fetch through an OkHttpClient: load runs each request as a blocking call, and
 * shutdown closes the client's HTTP cache.
 */
package net.dralafen;

import com.squareup.picasso.Downloader;

import java.io.IOException;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttpDownloader implements Downloader {
    private final OkHttpClient client;
    private final Cache cache;

    public OkHttpDownloader(OkHttpClient client) {
        this.client = client;
        // Read once here; a client without a cache leaves this null, and shutdown then does
        // nothing.
        cache = client.cache();
    }

    @Override
    public Response load(Request request) throws IOException {
        return client.newCall(request).execute();
    }

    @Override
    public void shutdown() {
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException ignored) {
            }
        }
    }
}
