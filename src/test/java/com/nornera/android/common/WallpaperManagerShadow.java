package com.nornera.android.common;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18.1's own shadow of WallpaperManager needs android.app.wallpaper.WallpaperDescription,
 * which SDK 35 lacks, so any use of WallpaperManager fails with NoClassDefFoundError. The SDK's
 * tests (robolectric.properties of com.nornera.android) put this empty shadow in its place, and the
 * framework's WallpaperManager runs as it is.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow
{
}
