/*
 * Keeps one process-wide wrapper around a package info provider and reports whether every name in
 * a list appears among the provider's component names.
 */
package com.nornera.android.common.data;

import android.content.Context;

import com.nornera.android.core.private_.PackageInfoProvider;
import com.nornera.android.core.private_.PackageInfoProviderImpl;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ListStorage {

    private static AtomicReference<ListStorage> instance = new AtomicReference<>();
    PackageInfoProvider storage;

    ListStorage(Context context) {
        // The application context lives as long as the process, so the cached singleton does not
        // hold the possibly shorter-lived context the caller passed in.
        context = context.getApplicationContext();
        storage = new PackageInfoProviderImpl(context);
    }

    /**
     * Creates the shared instance lazily. If two threads race, compareAndSet stores only the first
     * object, both threads return that one, and the other new object is dropped. A context passed
     * after creation is ignored.
     */
    public static ListStorage getInstance(Context context) {
        ListStorage listProvider = instance.get();
        if (listProvider == null) {
            instance.compareAndSet(null, new ListStorage((context)));
            listProvider = instance.get();
        }

        return listProvider;
    }

    public boolean containsAllStored(List<String> values) {

        List<String> list = storage.getComponentNames();

        // A null list from the provider yields false. An empty values list yields true whenever
        // the provider list exists.
        return list != null && list.containsAll(values);
    }
}
