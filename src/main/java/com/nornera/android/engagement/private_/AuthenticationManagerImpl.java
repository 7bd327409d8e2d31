/*
 * Keeps one KeyedStore for the authentication ID. It is created from the application context at
 * construction and returned as is by the getter, and setAuthenticationId writes through that
 * store.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.private_.KeyedStore;

public class AuthenticationManagerImpl implements AuthenticationManager {

    private KeyedStore authenticationId;

    public AuthenticationManagerImpl(Context context) {
        // The context is set globally first because loadAuthenticationId and setAuthenticationId
        // both read it back through AppContext.get().
        AppContext.setContext(context);
        this.loadAuthenticationId();
    }

    @Override
    public void setAuthenticationId(String key) {
        this.authenticationId.setKey(AppContext.get(), key);
    }

    /**
     * Each call replaces the cached store with a new one from the factory, so later
     * getAuthenticationId calls return the new instance.
     */
    public KeyedStore loadAuthenticationId() {
        this.authenticationId = KeyedStore.KeyedStoreFactory.create(AppContext.get(), "EngagementAuthenticationId");
        return this.authenticationId;
    }

    @Override
    public KeyedStore getAuthenticationId() {
        return this.authenticationId;
    }
}
