/*
 * Holds one cached string with its creation and expiry times in whole epoch seconds. A lifetime of
 * zero or less is stored as -1 and means the entry never expires.
 */
package app.session;

class CacheEntry {
    private int ttlSeconds;
    private int createdAt;
    private int expiresAt;
    private String value;
    private boolean persistent;

    public CacheEntry(String value, int ttlSeconds, boolean persistent) {
        this.ttlSeconds = (ttlSeconds>0) ? ttlSeconds : -1;
        this.createdAt = (int) (System.currentTimeMillis()/1000);
        this.expiresAt =  (ttlSeconds>0) ? createdAt + this.ttlSeconds : -1;
        this.value = value;
        this.persistent = persistent;
    }

    public String getValue() {
        return value;
    }

    public int getRemainingSeconds() {
        // Example: an entry created at second 1000 with a 60-second lifetime returns 30 at second
        // 1030 and a negative value after second 1060. Entries with no expiry return -1.
        return (ttlSeconds >= 0) ? expiresAt -( (int) (System.currentTimeMillis()/1000)) : -1;
    }

    public boolean isExpired() {
        // Strictly less than, so an entry is still valid during its final second.
        return ttlSeconds>=0 && expiresAt < ((int)(System.currentTimeMillis()/1000));
    }

    public boolean isPersistentExpired() {
        return isExpired() && persistent;
    }
}
