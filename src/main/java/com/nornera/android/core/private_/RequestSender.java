/*
 * Sends a Payload to an Endpoint asynchronously. send creates an anonymous TypedRequest whose
 * buildRequest assembles an HttpRequest from the payload bytes and merged headers and optionally
 * signs it; RequestExecutor.executeAsync runs it and relays success or failure to the caller's
 * callback. Collaborators come from the Builder and are fixed after construction; unset ones stay
 * null, and a null error reporter or request modifier is skipped. The constructor also sets the
 * shared AppContext that request building and completion reporting later read.
 */
package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class RequestSender implements Transport<byte[]>
{
    private static final String TAG = Logger.getTag(RequestSender.class);

    private final ResponseParser responseParser;
    private final ContextCallback errorReporter;

    private final RequestSigner requestModifier;
    private final ErrorListener settings;
    private final ThrowingAction retryPolicy;

    public static class Builder
    {
        private Context context;

        private ResponseParser responseParser;
        private RequestSigner requestModifier;
        private ContextCallback errorReporter = null;

        private ErrorListener settings;
        private ThrowingAction retryPolicy;

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setResponseParser(ResponseParser responseParser)
        {
            this.responseParser = responseParser;
            return this;
        }

        public Builder setRequestModifier(RequestSigner requestModifier)
        {
            this.requestModifier = requestModifier;
            return this;
        }

        public Builder setErrorReporter(ContextCallback errorReporter)
        {
            this.errorReporter = errorReporter;
            return this;
        }

        public Builder setSettings(ErrorListener settings)
        {
            this.settings = settings;
            return this;
        }

        public Builder setRetryPolicy(ThrowingAction retryPolicy)
        {
            this.retryPolicy = retryPolicy;
            return this;
        }

        public RequestSender build()
        {
            return new RequestSender(this);
        }
    }

    public RequestSender(RequestSender.Builder builder)
    {
        // Each construction replaces the shared context that buildRequest and onComplete read
        // through AppContext.get.
        AppContext.setContext(builder.context);

        this.responseParser = builder.responseParser;
        this.errorReporter = builder.errorReporter;

        this.requestModifier = builder.requestModifier;
        this.settings = builder.settings;

        this.retryPolicy = builder.retryPolicy;
    }

    @Override
    public void send(final Payload payload, final Endpoint endpoint, final ResponseCallback<byte[]> callback, final Map<String, String> headers)
    {
        BaseRequest<byte[]> request = new TypedRequest<byte[]>(responseParser)
        {
            @Override
            public void onComplete(RequestRecord record)
            {
                // Reports each finished request record together with the shared context when a
                // reporter was configured.
                if(errorReporter != null)
                    errorReporter.onInit(AppContext.get(), record);
            }

            // Identity conversion: the response bytes are handed back unchanged.
            public byte[] parseBody(byte[] body)
            {
                return body;
            }

            @Override
            public byte[] parseResponse(byte[] response)
            {
                return parseBody(response);
            }

            @Override
            public HttpRequest buildRequest() {

                HttpRequest request = new HttpRequest(AppContext.get(), endpoint);
                request.setBody(payload.getBytes());

                HashMap<String, String> requestHeaders = new HashMap<>();
                // Headers are merged in order content type, common headers, caller headers, so
                // later sources win; e.g. a caller Content-Type of text/plain replaces the JSON
                // one for a records payload.
                if (payload.getType() == Payload.TYPE_RECORDS || payload.getType() == Payload.TYPE_EVENTS) {
                    requestHeaders.put("Content-Type", "application/json");
                }

                if (payload.getOrigin() == Payload.ORIGIN_WITH_HEADERS) {
                    Map<String, String> payloadHeaders = CommonHeaders.create();
                    requestHeaders.putAll(payloadHeaders);
                }

                if(headers != null)
                {
                    requestHeaders.putAll(headers);
                }

                request.setHeaders(requestHeaders);

                // Signing runs only when a modifier exists and is enabled, after body and headers
                // are set; settings is passed as its error listener.
                if (requestModifier != null && requestModifier.isEnabled())
                {
                    requestModifier.signWithErrorHandler(request, settings);
                }

                return request;
            }
        };

        // The retry policy is attached to the request before it is executed.
        request.setListener(retryPolicy);

        // The wrapper lets send accept a null callback, in which case results and errors are
        // discarded.
        RequestExecutor.executeAsync(request, new ResponseCallback<byte[]>()
        {
            @Override
            public void onSuccess(byte[] result)
            {
                if (callback != null)
                {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(ApiException error)
            {
                if (callback != null)
                {
                    callback.onFailure(error);
                }

            }
        });
    }
}
