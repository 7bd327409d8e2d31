/*
 * Builds a WallpaperInfo from a hash of the current wallpaper image and its wallpaper id, each
 * fetched separately and left null when its guard fails or an exception is thrown.
 */
package com.nornera.android.common.data;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.DrawableHasher;
import com.nornera.android.core.util.Validator;

public class WallpaperInfoCollector
    implements WallpaperInfoProvider {

    private static final String LOG_TAG = Logger.getTag(WallpaperInfoCollector.class);

    /**
     * Size passed to DrawableHasher together with the wallpaper drawable.
     */
    private static final int THUMBNAIL_SIZE = 50;

    private PermissionProvider settings;

    public WallpaperInfoCollector(Context context, PermissionProvider settings) {
        AppContext.setContext(context);
        this.settings = settings;
    }

    private String getWallpaperHash() {
        String wallpaperHash = null;
        // The hash is attempted only when the read external storage permission check passes.
        if (settings.hasReadExternalStoragePermission()) {
            try {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(AppContext.get());
                if (wallpaperManager != null) {
                    Drawable wallpaperData = wallpaperManager.getDrawable();

                    if (wallpaperData != null) {
                        wallpaperHash = DrawableHasher.hash(wallpaperData, THUMBNAIL_SIZE);
                    }

                    // Releases the manager's reference to the loaded wallpaper after hashing, and
                    // also when getDrawable returned null.
                    wallpaperManager.forgetLoadedWallpaper();
                }
            } catch (Exception e) {
                // hide exception
            }
        }
        return wallpaperHash;
    }

    private Integer getWallpaperId() {
        Integer wallpaperId = null;
        // getWallpaperId needs API 24, so older devices get null without a call.
        if (Validator.isAboveOrEqualsToAndroid24()) {
            try {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(AppContext.get());
                if (wallpaperManager != null) {
                    wallpaperId = wallpaperManager.getWallpaperId(1);
                }
            } catch (Exception e) {
                // hide exception
            }
        }
        return wallpaperId;
    }

    @Override
    public WallpaperInfo getWallpaperInfo() {
        // The hash is computed before the id; each has its own guards, so either may be null on
        // its own.
        return new WallpaperInfo(getWallpaperHash(), getWallpaperId());
    }
}
