package com.nornera.android.core.private_;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nornera.android.core.CoreTestState;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The request path of the SDK's uploads, against a plain server on this machine that records what
 * it receives and answers what each test sets.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestSenderTest
{
    private HttpServer server;
    private String baseAddress;
    private final BlockingQueue<HttpExchange> received = new LinkedBlockingQueue<>();
    private final BlockingQueue<byte[]> receivedBodies = new LinkedBlockingQueue<>();
    private volatile int status = 200;
    private volatile String contentType = "application/json";
    private volatile String answer = "{\"ok\":true}";
    private Context context;

    @Before
    public void setUp() throws Exception
    {
        context = CoreTestState.reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                receivedBodies.add(readAll(exchange.getRequestBody()));
                received.add(exchange);
                byte[] body = answer.getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", contentType);
                exchange.sendResponseHeaders(status, body.length);
                OutputStream output = exchange.getResponseBody();
                output.write(body);
                output.close();
            }
        });
        server.start();
        baseAddress = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    @After
    public void tearDown()
    {
        server.stop(0);
        System.clearProperty(UrlResolver.BASE_ADDRESS_PROPERTY);
    }

    @Test
    public void aPayloadIsPostedWithItsHeadersAndTheAnswerAndRecordComeBack() throws Exception
    {
        System.setProperty(UrlResolver.BASE_ADDRESS_PROPERTY, baseAddress);
        final AtomicReference<RequestRecord> record = new AtomicReference<>();
        RequestSender sender = new RequestSender.Builder()
                .setContext(context)
                .setResponseParser(new ResponseParser())
                .setErrorReporter(new ContextCallback()
                {
                    @Override
                    public void onInit(Context context, RequestRecord requestRecord)
                    {
                        record.set(requestRecord);
                    }
                })
                .build();
        byte[] payload = "{\"records\":[{\"event_type\":\"custom_event\"}]}".getBytes("UTF-8");
        Callback callback = new Callback();

        sender.send(new Payload(payload, Payload.TYPE_RECORDS, Payload.ORIGIN_WITH_HEADERS),
                ErrorEndpoints.createErrorEndpoint(), callback,
                RequestModeHeaders.createHeaders(RequestModeHeaders.RequestMode.MODE_BULK));

        HttpExchange exchange = received.poll(10, TimeUnit.SECONDS);
        assertNotNull(exchange);
        assertEquals("POST", exchange.getRequestMethod());
        assertEquals("/v1", exchange.getRequestURI().getPath());
        assertEquals("application/json", exchange.getRequestHeaders().getFirst("Content-Type"));
        assertEquals("application/json", exchange.getRequestHeaders().getFirst("Accept"));
        assertEquals("bulk", exchange.getRequestHeaders().getFirst("X-ILM-Request-Mode"));
        assertArrayEquals(payload, receivedBodies.poll());
        assertTrue(callback.done.await(10, TimeUnit.SECONDS));
        assertEquals("{\"ok\":true}", new String(callback.result.get(), "UTF-8"));
        assertEquals(200, record.get().getStatusCode());
        assertEquals(payload.length, record.get().getRequestSize());
        assertEquals(baseAddress + "/v1", record.get().getUrl());
    }

    @Test
    public void failuresReachTheCallbackAsTheirOwnErrors() throws Exception
    {
        status = 400;
        answer = "{\"errors\":[\"invalid.app_id#unknown app\"]}";
        ApiException serverError = sendAndFail(null);
        assertEquals("Request error: invalid.app_id#unknown app", serverError.getMessage());

        status = 500;
        contentType = "text/plain";
        answer = "down";
        ApiException statusError = sendAndFail(null);
        assertTrue(statusError instanceof UrlException);
        assertTrue(statusError.getMessage(), statusError.getMessage().startsWith("500 "));

        status = 401;
        assertTrue(sendAndFail(null) instanceof UnauthorizedException);

        int reached = received.size();
        ApiException offline = sendAndFail(new ThrowingAction()
        {
            @Override
            public void execute() throws NoConnectionException
            {
                throw new NoConnectionException();
            }
        });
        assertTrue(offline instanceof NoConnectionException);
        assertEquals(reached, received.size());
    }

    private ApiException sendAndFail(ThrowingAction beforeSend) throws Exception
    {
        RequestSender sender = new RequestSender.Builder()
                .setContext(context)
                .setResponseParser(new ResponseParser())
                .setRetryPolicy(beforeSend)
                .build();
        Callback callback = new Callback();
        sender.send(new Payload(new byte[]{'{', '}'}, Payload.TYPE_EVENTS),
                Endpoint.create(baseAddress + "/events/v3"), callback, Collections.<String, String>emptyMap());
        assertTrue(callback.done.await(10, TimeUnit.SECONDS));
        assertNotNull(callback.error.get());
        return callback.error.get();
    }

    private static byte[] readAll(InputStream input) throws IOException
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        while ((read = input.read(buffer)) != -1)
        {
            output.write(buffer, 0, read);
        }
        return output.toByteArray();
    }

    private static class Callback implements ResponseCallback<byte[]>
    {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<byte[]> result = new AtomicReference<>();
        final AtomicReference<ApiException> error = new AtomicReference<>();

        @Override
        public void onSuccess(byte[] response)
        {
            result.set(response);
            done.countDown();
        }

        @Override
        public void onFailure(ApiException failure)
        {
            error.set(failure);
            done.countDown();
        }
    }
}
