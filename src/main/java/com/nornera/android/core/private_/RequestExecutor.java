package com.nornera.android.core.private_;

import android.os.SystemClock;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.HexUtils;

import java.util.concurrent.Future;

/**
 * Runs requests on the background pool: builds the HTTP request, fetches it through the disk cache
 * or the network, reports the record of what happened, then hands the parsed body or the error to
 * the callback. A cancelled request reports nothing.
 */
public final class RequestExecutor
{
    private static final String TAG = Logger.getTag(RequestExecutor.class);

    private RequestExecutor()
    {
    }

    public static <T> Future<?> executeAsync(final BaseRequest<T> request, final ResponseCallback<T> callback)
    {
        return ThreadPools.getBackgroundPool().getExecutor().submit(new Runnable()
        {
            @Override
            public void run()
            {
                execute(request, callback);
            }
        });
    }

    private static <T> void execute(BaseRequest<T> request, ResponseCallback<T> callback)
    {
        HttpRequest httpRequest;
        try
        {
            httpRequest = request.buildRequest();
        }
        catch (Throwable error)
        {
            deliverFailure(callback, error instanceof ApiException
                    ? (ApiException) error
                    : new ClientException(ApiException.describe(error), error));
            return;
        }

        CacheSpec cacheSpec = httpRequest.getCacheSpec();
        if (cacheSpec != null && cacheSpec.getKey() == null)
        {
            HashDigest digest = new HashDigest();
            digest.update(httpRequest.getResolvedUrl().getBytes());
            cacheSpec.setKey(HexUtils.toHexString(digest.digest()));
        }

        long start = SystemClock.elapsedRealtime();
        HttpConnectionTask task = new HttpConnectionTask(httpRequest, request.getSettings(), request.getListener());
        RawResponse response = task.fetchResponse();
        if (response == null || Thread.currentThread().isInterrupted())
        {
            return;
        }

        byte[] body = response.getBody();
        request.onComplete(new RequestRecord(
                httpRequest.getResolvedUrl(),
                httpRequest.getMethod(),
                response.getStatusCode(),
                httpRequest.getBody() != null ? httpRequest.getBody().length : 0,
                body != null ? body.length : 0,
                SystemClock.elapsedRealtime() - start,
                response.getError() != null ? response.getError().getDescription() : null));

        if (response.getError() != null)
        {
            deliverFailure(callback, response.getError());
            return;
        }
        T result;
        try
        {
            result = request.parseResponse(body);
        }
        catch (ApiException error)
        {
            deliverFailure(callback, error);
            return;
        }
        catch (Throwable error)
        {
            deliverFailure(callback, new ClientException(ApiException.describe(error), error));
            return;
        }
        if (callback != null)
        {
            callback.onSuccess(result);
        }
    }

    private static void deliverFailure(ResponseCallback<?> callback, ApiException error)
    {
        Logger.logError(TAG, "Request failed: " + error.getDescription());
        if (callback != null)
        {
            callback.onFailure(error);
        }
    }
}
