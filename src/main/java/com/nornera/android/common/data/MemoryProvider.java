/*
 * Contract for reading total device memory; the Long result may be null.
 */
package com.nornera.android.common.data;

public interface MemoryProvider {

  Long getTotalMemory();
}
