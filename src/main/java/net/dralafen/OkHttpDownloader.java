package net.dralafen;

import com.squareup.picasso.Downloader;

import java.io.IOException;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class OkHttpDownloader implements Downloader {
    private final Cache cache;

    public OkHttpDownloader(OkHttpClient client) {
        cache = client.cache();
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
