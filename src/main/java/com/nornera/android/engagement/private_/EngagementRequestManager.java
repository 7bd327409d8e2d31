/*
 * Builds and sends the engagement HTTP calls: device registration, tracking pings to lists of
 * URLs, and image downloads. Each public method creates an anonymous request whose buildRequest
 * sets the URL, headers, body and optional signing. The request then gets the shared retry
 * listener and goes to RequestExecutor to run asynchronously. When it finishes, its RequestRecord
 * is passed to reportError. Instances come only from the Builder, which also sets the global
 * AppContext that every buildRequest reads. Tracking sends one request per URL and folds all their
 * results into a single callback.
 */
package com.nornera.android.engagement.private_;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;

import com.nornera.android.common.data.ComponentLocator;
import com.nornera.android.common.data.ErrorReporter;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.ApiException;
import com.nornera.android.core.private_.BaseRequest;
import com.nornera.android.core.private_.CacheSpec;
import com.nornera.android.core.private_.ClientException;
import com.nornera.android.core.private_.ConnectivityChecker;
import com.nornera.android.core.private_.DateFormatter;
import com.nornera.android.core.private_.ErrorListener;
import com.nornera.android.core.private_.HttpRequest;
import com.nornera.android.core.private_.NoConnectionException;
import com.nornera.android.core.private_.RequestExecutor;
import com.nornera.android.core.private_.RequestRecord;
import com.nornera.android.core.private_.RequestSigner;
import com.nornera.android.core.private_.RequestTracker;
import com.nornera.android.core.private_.ResponseCallback;
import com.nornera.android.core.private_.ResponseParser;
import com.nornera.android.core.private_.RunnableProcessor;
import com.nornera.android.core.private_.TaskRunner;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.core.private_.ThrowingAction;
import com.nornera.android.core.private_.TypedRequest;
import com.nornera.android.core.private_.UrlUtils;
import com.nornera.android.core.util.BitmapDecoder;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.ValueHolder;
import com.nornera.android.engagement.core.EngageModules;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

public class EngagementRequestManager implements EngagementApi
{

    /**
     * The tag comes from the EngagementApi interface rather than this class, and is also handed to
     * the error listener built in the constructor.
     */
    private static final String logTag = Logger.getTag(EngagementApi.class);

    /**
     * One static parser is passed to every request this class creates.
     */
    private static final ResponseParser RESPONSE_PARSER = new ResponseParser();

    private final ConnectivityChecker connectivity;
    private final DateFormatter clock;
    private final RequestSigner authHeaderProvider;
    /**
     * Not taken from the Builder: the constructor builds it from the Builder's httpConfig, and it
     * receives signing errors in applyAuthHeaders.
     */
    private final ErrorListener executor;
    /**
     * Installed with setListener on every request before it is executed.
     */
    private final ThrowingAction retryPolicy;

    /**
     * Impression, engaged and received tracking all share requestUrls; they differ only in which
     * URLs the caller passes.
     */
    @Override
    public List<RequestTracker> trackImpressions(List<String> urls, ResponseCallback<Void> callback)
    {
        return requestUrls(urls, callback);
    }

    @Override
    public List<RequestTracker> trackEngaged(List<String> urls, ResponseCallback<Void> callback)
    {
        return requestUrls(urls, callback);
    }

    private EngagementRequestManager(Builder builder)
    {
        // Must run before any request is built, because every buildRequest reads AppContext.get()
        // for its HttpRequest.
        AppContext.setContext(builder.context);
        connectivity = builder.connectivity;
        clock = builder.clock;
        authHeaderProvider = builder.authHeaderProvider;
        retryPolicy = builder.retryPolicy;

        // Fully qualified because the imported ErrorReporter is the common.data type of
        // httpConfig; this instead builds this package's ErrorReporter from that config, the main
        // module and the log tag.
        executor = new com.nornera.android.engagement.private_.ErrorReporter(builder.httpConfig, EngageModules.MAIN_MODULE, logTag);
    }

    /**
     * Used by registration and tracking requests, not by image downloads.
     */
    private static void addJsonHeaders(HttpRequest httpRequest)
    {
        httpRequest.addHeader("Content-Type", "application/json");
        httpRequest.addHeader("Accept", "application/vnd.inloco.inlocoengagement-v1+json");
    }

    private void applyAuthHeaders(HttpRequest httpRequest)
    {
        // With no provider, or a disabled one, the request is sent unsigned. Signing problems go
        // to the executor listener instead of being thrown from buildRequest.
        if (authHeaderProvider != null && authHeaderProvider.isEnabled())
        {
            authHeaderProvider.signWithErrorHandler(httpRequest, executor);
        }
    }

    @Override
    public RequestTracker registerDevice(final VersionedRegisterDeviceConfig config, ResponseCallback<Void> callback)
    {
        // The response body is ignored, so a successful registration reports null to the callback.
        BaseRequest request = new TypedRequest<Void>(RESPONSE_PARSER)
        {

            @Override
            public HttpRequest buildRequest() throws
                    UnsupportedEncodingException,
                    JSONException
            {
                HttpRequest httpRequest = new HttpRequest(AppContext.get(), EngagementEndpoints.createRegisterRequest());
                addJsonHeaders(httpRequest);
                httpRequest.setJsonBody(RegisterJsonSerializer.toJson(config));
                // Signing runs last, after the headers and JSON body are in place.
                applyAuthHeaders(httpRequest);

                return httpRequest;
            }

            @Override
            public Void parseResponse(byte[] bytes)
            {
                return null;
            }

            @Override
            public void onComplete(final RequestRecord requestRecord)
            {
                // Runs for each finished request, whatever its outcome.
                reportError(requestRecord);
            }
        };
        request.setListener(retryPolicy);
        return RequestTracker.of(RequestExecutor.executeAsync(request, callback));
    }

    /**
     * Sends a timestamped request to each of the {@param urls}.
     *
     * @param callback The callback that will be notified of completion or error.
     * @return The list of request trackers. There will be one for each {@param urls} element
     */
    @Override
    public List<RequestTracker> trackReceived(List<String> urls, ResponseCallback<Void> callback)
    {
        return requestUrls(urls, callback);
    }

    /**
     * Sends a timestamped request to each of the {@param urls}, wrapping {@param callback}
     *
     * @param callback The callback that will be notified of completion or error.
     * @return The list of request trackers, one for each {@param urls} element, or an empty list
     * when the connectivity check fails
     */
    private List<RequestTracker> requestUrls(final Collection<String> urls,
                                             final ResponseCallback<Void> callback)
    {
        // Countdown from the number of URLs; the callback that brings it to zero notifies the
        // caller once. With an empty collection no request is sent, the count starts at zero, and
        // callback is never invoked.
        final AtomicInteger remaining = new AtomicInteger(urls.size());
        // Holds only the most recent failure; each later failure overwrites it.
        final ValueHolder<ApiException> errors = new ValueHolder<>();

        final List<RequestTracker> trackers = new ArrayList<>();

        // Offline, no request is built. The NoConnectionException is delivered on a
        // background-pool thread, and the empty list returned means callers cannot count on one
        // tracker per URL.
        if(!connectivity.isConnected())
        {
            TaskRunner.builder()
                    .setExecutor(ThreadPools.getBackgroundPool())
                    .step(new RunnableProcessor()
                    {
                        @Override
                        public void execute()
                        {
                            if(callback != null)
                            {
                                callback.onFailure(new NoConnectionException());
                            }
                        }
                    })
                    .start();
            return new ArrayList<>();
        }

        /**
         * Request several URLs doesn't reset previous attempts to report errors, so the method sync receives info when it finish all the requests.
         * If one request has failed, the informed error will be from the last failed request
         */
        for (final String url : urls)
        {
            BaseRequest request = new BaseRequest(RESPONSE_PARSER)
            {
                @Override
                public HttpRequest buildRequest() throws UnsupportedEncodingException, JSONException
                {
                    // A null URL is caught when the request is built on the executor, not when it
                    // is queued here.
                    Validator.notNull(url, "Register url");

                    // Tracking URLs are normalized by UrlUtils; image URLs are used as given.
                    HttpRequest httpRequest = new HttpRequest(AppContext.get(), UrlUtils.normalize(url));
                    addJsonHeaders(httpRequest);
                    // The body holds only the clock's time at build time, so a retried request can
                    // carry a different timestamp from its first attempt.
                    httpRequest.setJsonBody(TimestampJsonSerializer.toJson(clock));
                    applyAuthHeaders(httpRequest);

                    return httpRequest;
                }

                @Override
                public Void parseResponse(byte[] bytes)
                {
                    return null;
                }

                @Override
                public void onComplete(final RequestRecord requestRecord)
                {
                    reportError(requestRecord);
                }
            };
            request.setListener(retryPolicy);

            // Each per-URL callback counts down the shared remaining counter; the caller's
            // callback is never passed straight to the executor.
            trackers.add(RequestTracker.of(RequestExecutor.executeAsync(request, new ResponseCallback<Void>()
            {
                @Override
                public void onSuccess(Void data)
                {
                    // Example with three URLs where the second fails: success leaves 2, failure
                    // stores E2 and leaves 1, the last success reaches 0 and reports
                    // onFailure(E2). When callback is null nothing is counted, since there is no
                    // one to notify.
                    if (callback != null && remaining.decrementAndGet() == 0)
                    {
                        ApiException error = errors.get();
                        if (error == null)
                        {
                            callback.onSuccess(null);
                        }
                        else
                        {
                            callback.onFailure(error);
                        }

                    }
                }

                @Override
                public void onFailure(ApiException error)
                {
                    if (callback != null)
                    {
                        // Stored before counting down, so a success that later brings the count to
                        // zero finds this error.
                        errors.set(error);

                        if (remaining.decrementAndGet() == 0)
                        {
                            // When the final completion is itself a failure, it reports its own
                            // error directly.
                            callback.onFailure(error);
                        }
                    }
                }
            })));
        }

        return trackers;
    }

    @Override
    public RequestTracker downloadImage(final String url, ResponseCallback<Bitmap> callback)
    {
        // Unlike the other calls, the parsed body is the result, so parseResponse must return a
        // usable Bitmap or throw.
        BaseRequest request = new TypedRequest<Bitmap>(RESPONSE_PARSER)
        {

            // Bitmap.getByteCount, used below, needs API level 12.
            @TargetApi(12)
            @Override
            public Bitmap parseResponse(byte[] bytes) throws ClientException
            {
                // Both rejections carry the URL in the ClientException message for diagnosis.
                if (bytes == null)
                {
                    throw new ClientException("Null response for image request at url " + url);
                }

                Bitmap bitmap = BitmapDecoder.decode(bytes, null, 0, 0);

                // An undecodable body (null bitmap) or a bitmap with zero bytes counts as a
                // failure rather than a successful empty image.
                if (bitmap == null || bitmap.getByteCount() == 0)
                {
                    throw new ClientException("The bitmap could not be decoded for url " + url);
                }

                return bitmap;
            }

            @Override
            public HttpRequest buildRequest()
            {
                // Null or empty URLs are rejected at build time. No JSON headers are added, since
                // no JSON is sent.
                Validator.notNullNorEmpty(url, "url");
                HttpRequest httpRequest = new HttpRequest(AppContext.get(), url);
                // Image responses use the image cache policy; the other requests set no cache spec
                // here.
                httpRequest.setCacheSpec(CacheSpec.forImages());

                applyAuthHeaders(httpRequest);
                return httpRequest;
            }

            @Override
            public void onComplete(final RequestRecord requestRecord)
            {
                reportError(requestRecord);
            }
        };
        request.setListener(retryPolicy);
        return RequestTracker.of(RequestExecutor.executeAsync(request, callback));
    }


    /**
     * Despite the name, every finished request's record is forwarded, successes included, to the
     * event sender's context callback.
     */
    private void reportError(RequestRecord requestRecord)
    {
        ComponentLocator.getEventSender()
                .getContextCallback()
                .onInit(AppContext.get(), requestRecord);
    }

    /**
     * Builder Class for the instantiation of the {@link EngagementRequestManager}
     */
    public static class Builder
    {
        private Context context;
        private ConnectivityChecker connectivity;
        private DateFormatter clock;
        private RequestSigner authHeaderProvider;
        private ErrorReporter httpConfig;
        private ThrowingAction retryPolicy;

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setConnectivity(ConnectivityChecker connectivity)
        {
            this.connectivity = connectivity;
            return this;
        }

        public Builder setClock(DateFormatter clock)
        {
            this.clock = clock;
            return this;
        }

        public Builder setAuthHeaderProvider(RequestSigner authHeaderProvider)
        {
            this.authHeaderProvider = authHeaderProvider;
            return this;
        }

        public Builder setHttpConfig(ErrorReporter httpConfig)
        {
            this.httpConfig = httpConfig;
            return this;
        }

        public Builder setRetryPolicy(ThrowingAction retryPolicy)
        {
            this.retryPolicy = retryPolicy;
            return this;
        }

        /**
         * Unset fields pass through as null.
         */
        public EngagementRequestManager build()
        {
            return new EngagementRequestManager(this);
        }
    }
}
