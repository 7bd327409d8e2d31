/*
 * Sends stored event entries to the configured endpoint through two independent queues, realtime
 * and bulk. Their state is read and changed only on one worker thread. The first request to reach
 * an idle queue starts a send cycle, and each response posts the next pass, so each queue has one
 * send outstanding at a time. A realtime pass merges every queued request into one send, while a
 * bulk pass sends only the head request. Listeners get onFinish on success and onProgress with the
 * error on failure.
 */
package com.nornera.android.common.data;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.ApiException;
import com.nornera.android.core.private_.EventEntry;
import com.nornera.android.core.private_.Payload;
import com.nornera.android.core.private_.RecordSerializer;
import com.nornera.android.core.private_.RequestModeHeaders;
import com.nornera.android.core.private_.ResponseCallback;
import com.nornera.android.core.private_.Transport;
import com.nornera.android.core.private_.UrlException;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.WorkerThread;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class EventsApiClient
{
  private static final String TAG = Logger.getTag(EventsApiClient.class);

  private EventsConfig eventsConfig;

  private RecordSerializer processor;
  private Transport<byte[]> requestor;
  private DatabaseConfig options;

  /**
   * The one thread on which both queues and both sending flags are touched; every enqueue and
   * every follow-up pass is posted here.
   */
  WorkerThread worker;

  Queue<EventsApiClientRequest> realtimeQueue;
  Queue<EventsApiClientRequest> bulkQueue;

  /**
   * True from the moment a queue's cycle starts until sendQueue finds that queue empty; while
   * true, new requests only join the queue.
   */
  private boolean realtimeSending;
  private boolean bulkSending;


  private EventsApiClient(Builder builder)
  {
    AppContext.setContext(builder.context);

    // Configuration
    this.eventsConfig = builder.eventsConfig;

    // Processor
    this.processor = builder.processor;

    // Requestor
    this.requestor = builder.requestor;

    // Options
    this.options = builder.options;

    // Worker Thread
    this.worker = new WorkerThread("EventsApiClient$" + options.getManagerId(), builder.exceptionHandler);
    // Started in the constructor, so every built client already owns a running worker.
    this.worker.start();

    // Request Queues
    this.realtimeQueue = new LinkedList<>();
    this.bulkQueue = new LinkedList<>();
  }

  /**
   * When the events config is disabled and ignoreThrottling is false, the request is dropped at
   * once and its listener is never called.
   */
  public void enqueueRealtime(final SingleEventRequest request, boolean ignoreThrottling)
  {
    if (!canSend() && !ignoreThrottling)
    {
      return;
    }

    worker.post(new Runnable()
    {
      @Override
      public void run()
      {
        realtimeQueue.offer(request);
        // The offer and the flag check run together on the worker, so a request arriving mid-cycle
        // waits for a later pass instead of starting a second send.
        if (!realtimeSending)
        {
          realtimeSending = true;
          sendQueue(realtimeQueue, "realtime", true);
        }
      }
    });
  }

  public void enqueueBulk(final EventsApiClientRequest request)
  {
    // Unlike enqueueRealtime, bulk requests are queued whatever the events config says.
    worker.post(new Runnable()
    {
      @Override
      public void run()
      {
        bulkQueue.offer(request);
        if (!bulkSending)
        {
          bulkSending = true;
          sendQueue(bulkQueue, "bulk", false);
        }
      }
    });
  }

  /**
   * With three queued requests of 1, 2 and 1 entries, a realtime pass sends one payload of 4
   * entries and later notifies all three listeners. A bulk pass sends only the first request's
   * single entry and leaves the other two for later passes.
   */
  private void sendQueue(final Queue<EventsApiClientRequest> queue, final String mode, final boolean realtime)
  {
    if (queue.isEmpty())
    {
      if (mode.equals("realtime"))
      {
        realtimeSending = false;
      } else
      {
        bulkSending = false;
      }
      return;
    }

    // Entries and listeners are read before drainQueue removes the requests that hold them.
    final List<EventEntry> requests = realtime ? collectRequests(queue) : peekRequests(queue);
    final List<ProgressListener> listeners = realtime ? collectListeners(queue) : peekListeners(queue);
    drainQueue(queue, realtime);

    sendRequests(requests, mode, new ResponseCallback<byte[]>()
    {
      @Override
      public void onSuccess(byte[] data)
      {
        for (ProgressListener listener : listeners)
        {
          if (listener != null)
          {
            listener.onFinish();
          }
        }

        // Posting puts the next pass back on the worker, whichever thread delivers the response.
        worker.post(new Runnable()
        {
          @Override
          public void run()
          {
            sendQueue(queue, mode, realtime);
          }
        });
      }

      @Override
      public void onFailure(final ApiException error)
      {
        for (ProgressListener listener : listeners)
        {
          if (listener != null)
          {
            listener.onProgress(error);
          }
        }

        worker.post(new Runnable()
        {
          @Override
          public void run()
          {
            // A UrlException fails every request still waiting in this queue with the same error,
            // so the next pass finds it empty and ends the cycle. Other errors leave the waiting
            // requests to be sent. The batch just sent was already removed, so it is not sent
            // again.
            if (error instanceof UrlException)
            {
              failQueue(queue, error);
            }
            sendQueue(queue, mode, realtime);
          }
        });
      }
    });
  }

  /**
   * An empty list, a null payload or an IOException is reported through the same callback as a
   * transport result, so sendQueue's loop goes on in each case.
   */
  private void sendRequests(List<EventEntry> requests, String mode, final ResponseCallback<byte[]> callback)
  {
    try
    {
      if (!requests.isEmpty())
      {
        Payload payload = processor.serialize(requests);
        if (payload != null)
        {
          requestor.send(payload, options.getEndpoint(),
                         callback,
                         RequestModeHeaders.createHeaders(mode));
        } else
        {
          callback.onFailure(new ApiException("Error: Could not process data!"));
        }
      } else
      {
        callback.onFailure(new ApiException("No events to send"));
      }
    } catch (IOException e)
    {
      callback.onFailure(new ApiException(e));
    }
  }

  private void failQueue(Queue<EventsApiClientRequest> queue, ApiException error)
  {
    while (!queue.isEmpty())
    {
      EventsApiClientRequest request = queue.poll();
      if (request != null)
      {
        ProgressListener callback = request.getListener();
        if (callback != null)
        {
          callback.onProgress(error);
        }
      }
    }
  }

  /**
   * Null requests are skipped; a request's null listener still enters collectListeners' result,
   * and sendQueue's loops skip it there.
   */
  private List<EventEntry> collectRequests(Queue<EventsApiClientRequest> queue)
  {
    List<EventEntry> toSend = new ArrayList<>();
    for (EventsApiClientRequest apiRequest : queue)
    {
      if (apiRequest != null)
      {
        toSend.addAll(apiRequest.getRequests());
      }
    }
    return toSend;
  }

  private List<ProgressListener> collectListeners(Queue<EventsApiClientRequest> queue)
  {
    List<ProgressListener> result = new ArrayList<>();
    for (EventsApiClientRequest apiRequest : queue)
    {
      if (apiRequest != null)
      {
        result.add(apiRequest.getListener());
      }
    }
    return result;
  }

  private List<EventEntry> peekRequests(Queue<EventsApiClientRequest> queue)
  {
    EventsApiClientRequest request = queue.peek();
    return request != null ? request.getRequests() : new ArrayList<EventEntry>();
  }

  private List<ProgressListener> peekListeners(Queue<EventsApiClientRequest> queue)
  {
    EventsApiClientRequest apiRequest = queue.peek();
    return apiRequest != null ? Collections.singletonList(apiRequest.getListener()) : new ArrayList<ProgressListener>();
  }

  private void drainQueue(Queue<EventsApiClientRequest> queue, boolean realtime)
  {
    // Removes exactly what the collect or peek methods read: the whole queue for realtime, only
    // the head for bulk.
    if (realtime)
    {
      queue.clear();
    } else
    {
      if (!queue.isEmpty())
      {
        queue.poll();
      }
    }
  }

  private boolean canSend()
  {
    if (eventsConfig != null)
    {
      return eventsConfig.isEnabled();
    } else
    {
      return true;
    }
  }

  public static class Builder
  {
    private Context context;
    private EventsConfig eventsConfig;

    private RecordSerializer processor;
    private Transport<byte[]> requestor;
    private Thread.UncaughtExceptionHandler exceptionHandler;

    private DatabaseConfig options;

    public Builder setContext(Context context)
    {
      this.context = context;
      return this;
    }

    public Builder setEventsConfig(EventsConfig config)
    {
      this.eventsConfig = config;
      return this;
    }

    public Builder setProcessor(RecordSerializer processor)
    {
      this.processor = processor;
      return this;
    }

    public Builder setRequestor(Transport<byte[]> requestor)
    {
      this.requestor = requestor;
      return this;
    }

    public Builder setExceptionHandler(Thread.UncaughtExceptionHandler exceptionHandler)
    {
      this.exceptionHandler = exceptionHandler;
      return this;
    }

    public Builder setOptions(DatabaseConfig options)
    {
      this.options = options;
      return this;
    }

    public EventsApiClient build()
    {
      // The constructor uses options and the exception handler without null checks, so all six
      // inputs are checked here.
      Validator.notNull(context, "Context");
      Validator.notNull(eventsConfig, "Events Config");
      Validator.notNull(processor, "Processor");
      Validator.notNull(requestor, "Requestor");
      Validator.notNull(exceptionHandler, "Uncaught Exception Handler");
      Validator.notNull(options, "Events Options");

      return new EventsApiClient(this);
    }
  }
}
