package com.nornera.android.common;

import com.nornera.android.common.data.EndpointUrls;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the SDK's analytics servers (remote config, events, push registration, the
 * trackers named in a push) and its visits server (notify and bulk notify): an HTTP server on
 * this machine that records every request and answers it. A config request gets an empty config
 * one version above the one it sent; every other request gets an empty JSON object. Tests point
 * the SDK at it through the {@link EndpointUrls#BASE_ADDRESS_PROPERTY} setting.
 */
public final class SdkServerStandIn
{
    /** One recorded request. */
    public static final class Request
    {
        public final String method;
        public final String path;
        public final String body;

        Request(String method, String path, String body)
        {
            this.method = method;
            this.path = path;
            this.body = body;
        }
    }

    private static final Pattern CONFIG_TIMESTAMP = Pattern.compile("\"config_timestamp\"\\s*:\\s*(\\d+)");

    private static SdkServerStandIn instance;

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<>();

    /** One server for the test run, started on first use; the setting points at it. */
    public static synchronized SdkServerStandIn start() throws IOException
    {
        if (instance == null)
        {
            instance = new SdkServerStandIn();
        }
        System.setProperty(EndpointUrls.BASE_ADDRESS_PROPERTY, instance.baseAddress());
        return instance;
    }

    private SdkServerStandIn() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String baseAddress()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Waits up to ten seconds for a request whose path starts with the prefix. */
    public Request await(String pathPrefix) throws InterruptedException
    {
        return await(pathPrefix, "");
    }

    /** Waits up to ten seconds for a request to the path prefix whose body holds every text. */
    public Request await(String pathPrefix, String... texts) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10_000;
        synchronized (requests)
        {
            while (true)
            {
                for (Request request : requests)
                {
                    boolean holds = request.path.startsWith(pathPrefix);
                    for (String each : texts)
                    {
                        holds &= request.body.contains(each);
                    }
                    if (holds)
                    {
                        return request;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                {
                    throw new AssertionError("no request to " + pathPrefix + " with " + String.join(", ", texts) + " among " + paths());
                }
                requests.wait(left);
            }
        }
    }

    private List<String> paths()
    {
        List<String> paths = new ArrayList<>();
        for (Request request : requests)
        {
            paths.add(request.method + " " + request.path);
        }
        return paths;
    }

    private void answer(HttpExchange exchange) throws IOException
    {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding")))
        {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) > 0; )
        {
            bytes.write(buffer, 0, read);
        }
        String body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().toString();

        String reply = "{}";
        if (path.startsWith("/v4/configs"))
        {
            Matcher sent = CONFIG_TIMESTAMP.matcher(body);
            reply = "{\"ts\":" + ((sent.find() ? Long.parseLong(sent.group(1)) : 0) + 1) + ",\"configs\":{}}";
        }
        byte[] answer = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(answer);
        }

        synchronized (requests)
        {
            requests.add(new Request(exchange.getRequestMethod(), path, body));
            requests.notifyAll();
        }
    }
}
