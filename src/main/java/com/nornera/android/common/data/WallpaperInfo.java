/*
 * Immutable pair of a wallpaper hash string and a wallpaper id, either possibly null, with
 * value-based equality and hashing.
 */
package com.nornera.android.common.data;

public class WallpaperInfo {

    private final String wallpaperHash;

    private final Integer wallpaperId;

    /**
     * Values are stored as given, without checks.
     */
    public WallpaperInfo(String wallpaperHash, Integer wallpaperId) {
        this.wallpaperHash = wallpaperHash;
        this.wallpaperId = wallpaperId;
    }

    public String getWallpaperHash() {
        return wallpaperHash;
    }

    public Integer getWallpaperId() {
        return wallpaperId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        WallpaperInfo that = (WallpaperInfo)o;

        // Hash strings compare by content; a null hash only matches another null.
        if (wallpaperHash != null ? !wallpaperHash.equals(that.wallpaperHash)
                : that.wallpaperHash != null)
            return false;
        return wallpaperId != null ? wallpaperId.equals(that.wallpaperId) : that.wallpaperId == null;
    }

    @Override
    public int hashCode() {
        // Example: a null hash with id 7 gives 31 × 0 + 7 = 7.
        int result = wallpaperHash != null ? wallpaperHash.hashCode() : 0;
        result = 31 * result + (wallpaperId != null ? wallpaperId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The hash is quoted in the text form; the id is not.
        return "WallpaperInfo{" +
                   "wallpaperHash='" + wallpaperHash + '\'' +
                   ", wallpaperId=" + wallpaperId +
                   '}';
    }
}
