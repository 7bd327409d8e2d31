/*
 * Gives access to the key store that holds the authentication ID, and lets callers set its key.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.private_.KeyedStore;

public interface AuthenticationManager {
    KeyedStore getAuthenticationId();

    void setAuthenticationId(String key);
}
