/*
 * Callback that receives the new enabled value when some state changes.
 */
package com.nornera.android.common.data;

public interface StateListener
{
    void onStateChanged(boolean enabled);
}
