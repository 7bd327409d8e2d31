/*
 * Public static calls that report a user's login, sign-up or transaction. Each one hands
 * SdkInitializer.initWithCallback a TaskCallback. That callback's execute queues a single step on
 * the background pool, tagged with CommonModules.MAIN, and the step fetches the PovTrackerApi from
 * ComponentLocator and forwards the arguments. The transaction overloads all funnel into the
 * four-argument form. Any Throwable raised while this chain is being set up is caught and logged,
 * so these methods return normally to the caller.
 */
package com.nornera.android.common;

import android.content.Context;
import android.location.Address;

import com.nornera.android.common.core.CommonModules;
import com.nornera.android.common.core.SdkInitializer;
import com.nornera.android.common.core.TaskCallback;
import com.nornera.android.common.data.ComponentLocator;
import com.nornera.android.common.data.PovTrackerApi;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.private_.RunnableProcessor;
import com.nornera.android.core.private_.TaskRunner;
import com.nornera.android.core.private_.ThreadPools;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@ApiAccess
public class InLocoDemo
{
    public static void trackLogin(Context context, final String userId)
    {
        // Delegates with a null address, so the login is reported without one.
        trackLogin(context, userId, null);
    }

    public static void trackLogin(Context context, final String userId, final String address)
    {
        try
        {
            // The report is built only inside the callback's execute, not directly, so nothing is
            // queued unless initWithCallback invokes it. The catch below covers only what is
            // thrown synchronously while calling it, not failures later on the background pool.
            SdkInitializer.initWithCallback(context, new TaskCallback()
            {
                @Override
                public void execute()
                {
                    // A one-step task run on the shared background pool keeps the tracker call off
                    // the calling thread.
                    TaskRunner.builder()
                            .setExecutor(ThreadPools.getBackgroundPool())
                            .step(new RunnableProcessor()
                            {
                                @Override
                                public void execute()
                                {
                                    // The tracker is looked up inside the step, at run time,
                                    // rather than captured when trackLogin is called.
                                    PovTrackerApi povTrackerApi = ComponentLocator.getPovTracker();
                                    povTrackerApi.reportLogin(userId, address);
                                }
                            })
                            .setModule(CommonModules.MAIN)
                            .start();
                }

                @Override
                public void finish()
                {
                    // This branch only warns; no login is reported from it.
                    DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
                }
            });
        }
        catch (Throwable throwable)
        {
            // The throwable is not logged or rethrown, so the caller gets no sign that tracking
            // failed.
            DevLogger.w("Could not track login");
        }
    }

    /**
     * Same flow as the login path, but the address is an android.location.Address and is passed
     * through as is.
     */
    public static void trackSignUp(Context context, final String userId, final Address address)
    {
        try
        {
            SdkInitializer.initWithCallback(context, new TaskCallback()
            {
                @Override
                public void execute()
                {
                    TaskRunner.builder()
                            .setExecutor(ThreadPools.getBackgroundPool())
                            .step(new RunnableProcessor()
                            {
                                @Override
                                public void execute()
                                {
                                    PovTrackerApi povTrackerApi = ComponentLocator.getPovTracker();
                                    povTrackerApi.reportSignUp(userId, address);
                                }
                            })
                            .setModule(CommonModules.MAIN)
                            .start();
                }

                @Override
                public void finish()
                {
                    // This branch only warns; no sign-up is reported from it.
                    DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
                }
            });
        }
        catch (Throwable throwable)
        {
            // The failure is swallowed here, and only this fixed message is logged.
            DevLogger.w("Could not track sign up");
        }
    }

    public static void trackTransaction(Context context, String userId, TransactionAddress... addresses)
    {
        // A null transaction id is passed on to the tracker.
        trackTransaction(context, userId, null, addresses);
    }

    public static void trackTransaction(Context context, String userId, String transactionId, TransactionAddress... addresses)
    {
        Set<TransactionAddress> locations = null;
        // Null or empty varargs become a null set rather than an empty one. For example,
        // trackTransaction(ctx, "u1") passes locations = null. Duplicate entries collapse in the
        // HashSet by TransactionAddress equality.
        if (addresses != null && addresses.length > 0)
        {
            locations = new HashSet<>(Arrays.asList(addresses));
        }
        trackTransaction(context, userId, transactionId, locations);
    }

    /**
     * The set is passed on as given, so an empty set stays empty and is not turned into null as in
     * the varargs path.
     */
    public static void trackTransaction(Context context, String userId, Set<TransactionAddress> addresses)
    {
        trackTransaction(context, userId, null, addresses);
    }

    public static void trackTransaction(
            Context context,
            final String userId,
            final String transactionId,
            final Set<TransactionAddress> addresses)
    {
        try
        {
            // This is the overload every other transaction overload ends in.
            SdkInitializer.initWithCallback(context, new TaskCallback()
            {

                @Override
                public void execute()
                {
                    TaskRunner.builder()
                            .setExecutor(ThreadPools.getBackgroundPool())
                            .step(new RunnableProcessor()
                            {
                                @Override
                                public void execute()
                                {
                                    PovTrackerApi povTrackerApi = ComponentLocator.getPovTracker();
                                    // The id and addresses may be null here, depending on which
                                    // overload was called.
                                    povTrackerApi.reportTransaction(userId, transactionId, addresses);
                                }
                            })
                            .setModule(CommonModules.MAIN)
                            .start();
                }

                @Override
                public void finish()
                {
                    // This branch only warns; no transaction is reported from it.
                    DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
                }
            });
        }
        catch (Throwable throwable)
        {
            // The caught throwable is dropped, and only this fixed message is logged.
            DevLogger.w("Could not track transaction");
        }
    }

}
