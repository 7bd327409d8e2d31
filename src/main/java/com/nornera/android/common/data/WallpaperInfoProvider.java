/*
 * Source of a WallpaperInfo combining a wallpaper hash and id.
 */
package com.nornera.android.common.data;

public interface WallpaperInfoProvider {

    WallpaperInfo getWallpaperInfo();


}
