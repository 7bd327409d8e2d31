/*
 * Key-value cache contract in which every put carries a lifetime in seconds.
 */
package app.session;

interface Cache<K,V> {
    void clear();
    boolean contains(K key);
    V get(K key);
    CacheEntry getEntry(K key);
    boolean put(K key, V value, int duration);

}
