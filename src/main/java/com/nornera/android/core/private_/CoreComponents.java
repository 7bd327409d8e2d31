/*
 * Groups the shared scheduler, clock and package info provider into one registrable dependency
 * service.
 */
package com.nornera.android.core.private_;

import com.nornera.android.core.util.Clock;

public interface CoreComponents extends DependencyService
{
    public TaskScheduler getScheduler();

    public Clock getClock();

    public PackageInfoProvider getPackageInfoProvider();
}
