/*
 * Schedules and cancels one recurring background task through a TaskScheduler. The task is
 * identified by jobId, sends jobAction every four hours and is received by InLocoCommonReceiver.
 * On API 26 and above it is also given CommonReceiverJobService. Both public methods first ask
 * isScheduled, so scheduling twice does not replace an existing task, and cancelling an absent
 * task does nothing.
 */
package com.nornera.android.common.data;

import android.content.Context;

import com.nornera.android.common.CommonReceiverJobService;
import com.nornera.android.common.InLocoCommonReceiver;
import com.nornera.android.core.private_.TaskInfo;
import com.nornera.android.core.private_.TaskScheduler;
import com.nornera.android.core.util.Validator;

import java.util.concurrent.TimeUnit;

public class RegistrationRecovery
{

  /**
   * Both scheduleRecovery and cancelRecovery identify the task by this id.
   */
  static final int jobId = 813474580;

  public static final String jobName = "[Registration Recovery]";
  public static final String jobAction = "com.nornera.android.common.9XH4P7LCQ1GPNZB8K4DV";

  private static final String logTag = com.nornera.android.core.log.Logger.getTag(RegistrationRecovery.class);

  /**
   * Four hours, that is 14,400,000 ms. It serves as the interval, the initial latency and the
   * maximum execution delay alike.
   */
  static final long intervalMillis = TimeUnit.HOURS.toMillis(4L);

  private TaskScheduler settings;

  public RegistrationRecovery(Context context, TaskScheduler settings)
  {
    // Setting the process-wide AppContext is a side effect of constructing this object.
    com.nornera.android.core.AppContext.setContext(context);
    this.settings = settings;
  }

  public void scheduleRecovery()
  {
    // A task that is already scheduled keeps its original settings. A changed interval only takes
    // effect after cancelRecovery and a new call to this method.
    if (settings.isScheduled(jobId))
    {
      return;
    }
    TaskInfo.TaskInfoBuilder builder = new TaskInfo.TaskInfoBuilder()
        .setId(jobId)
        .setAction(jobAction)
        .setDescription(jobName)
        .setInterval(intervalMillis)
        .setLatency(intervalMillis)
        .setMaxExecutionDelay(intervalMillis)
        .setAlarmReceivingClass(InLocoCommonReceiver.class);
    if (Validator.isAboveOrEqualsAndroid26())
    {
      builder.setJobServiceClass(CommonReceiverJobService.class);
    }
    TaskInfo task = builder.build();
    settings.schedule(task);
  }

  public void cancelRecovery()
  {
    if (settings.isScheduled(jobId))
    {
      settings.cancel(jobId);
    }
  }
}
