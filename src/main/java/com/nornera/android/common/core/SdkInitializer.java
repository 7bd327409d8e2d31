/*
 * Starts the SDK's modules in the order that SdkRegistry gives. The public entry points init,
 * initWithCallback and initWithOptions all go through initInternal. Unless SdkGuard reports the
 * SDK as disabled, initInternal registers the activity lifecycle monitor and posts a task to the
 * looper dispatcher. That task resolves options through SdkOptionsManager, calls each module's
 * Initializer.start, sets the shared static initialized flag, and then notifies the callback.
 * initWithDefaultOptions runs the same per-module loop on the calling thread. initInBackground
 * turns the guard off and only asks each initializer to set up its schedulers.
 */
package com.nornera.android.common.core;

import android.content.Context;

import com.nornera.android.common.InLocoOptions;
import com.nornera.android.common.data.ListStorage;
import com.nornera.android.common.data.SdkOptionsManager;
import com.nornera.android.core.SdkGuard;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.ActivityLifecycleMonitor;
import com.nornera.android.core.private_.RunnableProcessor;
import com.nornera.android.core.private_.TaskRunner;
import com.nornera.android.core.private_.ThreadPools;

public class SdkInitializer
{

  private static final String logTag = Logger.getTag( SdkInitializer.class );

  /**
   * Set only after every module's start returned normally; nothing in this class resets it, so
   * once it is true, later initInternal tasks skip straight to notifying.
   */
  private static boolean initialized = false;

  /**
   * A Throwable from any module ends the loop silently, so the modules after a failing one never
   * get their schedulers set up.
   */
  private static void initModules( Context context )
  {
    try
    {
      for( SdkRegistry.SdkId sdkId : SdkRegistry.getInstance().getOrder() )
      {
        initModuleDefault( context.getApplicationContext(), sdkId );
      }
    }
    catch( Throwable ignored )
    {

    }
  }


  public static void init( Context c )
  {
    initInternal( c, null, null );
  }

  /**
   * Disables SdkGuard before posting, so any later initInternal call returns early and only
   * finishes its callback. The posted task sets up schedulers only; it neither starts modules nor
   * sets initialized.
   */
  public static void initInBackground( final Context c )
  {
    SdkGuard.setEnabled( false );

    final Context appContext = c.getApplicationContext();

    TaskRunner.builder()
        .setExecutor( ThreadPools.getLooperDispatcher() )
        .step( new RunnableProcessor()
        {
          @Override
          public void execute()
          {
            initModules( appContext );
          }
        } )
        .start();

  }

  /**
   * Runs on the caller's thread. If any start call throws, the remaining modules are skipped and
   * initialized stays false. The error is then logged and handed to the uncaught-exception handler
   * of CommonModules.MAIN.
   */
  private static void initSynchronously( Context c, InLocoOptions options )
  {
    try
    {
      for( SdkRegistry.SdkId sdkId : SdkRegistry.getInstance().getOrder() )
      {
        initModule( sdkId, c.getApplicationContext(), options );
      }

      initialized = true;
    }
    catch( Throwable e )
    {
      DevLogger.e( "In Loco SDK Initialization error: " + e.getMessage() );
      CommonModules.MAIN.uncaughtException(Thread.currentThread(), e);
    }
  }

  public static void initWithCallback( Context c, TaskCallback callback )
  {
    initInternal( c, null, callback );
  }

  /**
   * Skips the guard check, the lifecycle registration, resolveOptions and the initialized check.
   * It re-runs every initializer on the calling thread with whatever options the manager currently
   * holds.
   */
  public static void initWithDefaultOptions( Context c )
  {
    initSynchronously( c, SdkOptionsManager.getInstance( c ).getOptions() );
  }

  public static void initWithOptions( Context c, InLocoOptions options )
  {
    initInternal( c, options, null );
  }

  /**
   * A null callback is ignored. execute is called on success and finish otherwise. Exceptions from
   * the callback are logged and swallowed, so they do not propagate out of the task.
   */
  private static void notifyCallback( TaskCallback callback )
  {
    if( callback == null )
    {
      return;
    }

    try
    {
      if( initialized )
      {
        callback.execute();
      }
      else
      {
        callback.finish();
      }
    }
    catch( Throwable e )
    {
      DevLogger.w( "Could not complete operation", e );
    }
  }

  /**
   * An app ID in resources wins: the argument is ignored with a warning and options are reloaded
   * from resources. Otherwise non-null options are stored. With neither, the manager's current
   * options are returned unchanged.
   */
  private static InLocoOptions resolveOptions( Context appContext, InLocoOptions options )
  {
    SdkOptionsManager sdkOptionsManager = SdkOptionsManager.getInstance( appContext );

    if( sdkOptionsManager.hasAppIdInResources() )
    {
      if( options != null )
      {
        DevLogger.w( "Both InLocoOptions and inloco.xml provided. " +
            "Options present on inloco.xml will be used. " +
            "Please provide a single options source." );
      }
      sdkOptionsManager.reloadOptionsFromResources();
    }
    else if( options != null )
    {
      sdkOptionsManager.setOptions( options );
    }

    return sdkOptionsManager.getOptions();
  }

  public static boolean isEnabled()
  {
    return SdkGuard.isEnabled();
  }

  private static void initInternal( final Context c, final InLocoOptions options, final TaskCallback callback )
  {
    if( !SdkGuard.isEnabled() )
    {
      DevLogger.w( "In Loco SDK is disabled and won't auto initialize from any method call except InLoco.init(). " +
          "Please explicitly call InLoco.init() to re-enable the SDK" );

      // The callback's finish is posted to the dispatcher rather than called directly, so the
      // callback runs on the same executor in both the disabled and enabled paths.
      if( callback != null )
      {
        TaskRunner.builder()
            .setExecutor( ThreadPools.getLooperDispatcher() )
            .step( new RunnableProcessor()
            {
              @Override
              public void execute()
              {
                callback.finish();
              }
            } )
            .start();
      }

      return;
    }

    final Context appContext = c.getApplicationContext();

    // Done on the caller's thread with the original context, before the initialization task is
    // queued.
    ActivityLifecycleMonitor.getInstance().register( c );

    TaskRunner.builder()
        .setExecutor( ThreadPools.getLooperDispatcher() )
        .step( new RunnableProcessor()
        {
          @Override
          public void execute()
          {
            // The flag is checked inside the posted task, so a call made after a successful run
            // only notifies its callback.
            if( initialized )
            {
              notifyCallback( callback );
              return;
            }

            InLocoOptions sdkOptions = resolveOptions( appContext, options );

            initSynchronously( appContext, sdkOptions );

            notifyCallback( callback );
          }
        } )
        .setModule( CommonModules.MAIN )
        .start();
  }

  /**
   * An id with no descriptor is skipped. Missing manifest components only produce a warning; the
   * initializer is still started.
   */
  private static void initModule( SdkRegistry.SdkId sdkId, Context context, InLocoOptions options )
  {

    SdkDescriptor descriptor = SdkRegistry.getInstance().getDescriptor( sdkId );
    if( descriptor != null )
    {
      ListStorage storage = ListStorage.getInstance( context );
      // If the application do not have all required components
      if( !storage.containsAllStored( descriptor.getRequiredComponents() ) )
      {
        DevLogger.w( "Missing required manifest components for " + descriptor.getDescription() + "." );
      }

      Initializer initializer = descriptor.getInitializer();
      if( initializer != null )
      {
        initializer.start( context, options );
      }
    }
  }

  /**
   * Only sets up schedulers: no options are passed and no component check is made.
   */
  private static void initModuleDefault( Context context, SdkRegistry.SdkId sdkId )
  {
    SdkDescriptor descriptor = SdkRegistry.getInstance().getDescriptor( sdkId );
    if( descriptor != null )
    {
      Initializer initializer = descriptor.getInitializer();
      if( initializer != null )
      {
        initializer.setupSchedulers( context );
      }
    }
  }


}
