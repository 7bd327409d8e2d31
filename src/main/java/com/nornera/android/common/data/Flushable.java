/*
 * Contract for components that expose a single flush() operation.
 */
package com.nornera.android.common.data;

public interface Flushable {

    void flush();
}
