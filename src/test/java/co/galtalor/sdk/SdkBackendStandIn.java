package co.galtalor.sdk;

import android.app.Application;
import co.galtalor.toolkit.GaltaLorSdk;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowLooper;

/**
 * Stand-in for the SDK backend, listening on this machine: it stores every request it gets, answers
 * remote-configs with the configs stored last, a file upload with a token that names the stored
 * upload, and metrics with success. The SDK reaches it through the galtalor.backend.url property.
 */
public final class SdkBackendStandIn {

    /** One request as received. */
    public static final class Received {
        public final String path;
        public final String authorization;
        public final String body;

        Received(String path, String authorization, String body) {
            this.path = path;
            this.authorization = authorization;
            this.body = body;
        }
    }

    private static SdkBackendStandIn running;

    private final HttpServer server;
    private final List<Received> received = new ArrayList<>();
    private volatile String remoteConfigs = "{}";
    private volatile int uploadStatus = 200;

    private SdkBackendStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                body = bytes.toString(StandardCharsets.ISO_8859_1);
            }
            int status = 200;
            String answer;
            synchronized (received) {
                received.add(new Received(path, exchange.getRequestHeaders().getFirst("Authorization"), body));
                if (path.endsWith("/remote-configs")) {
                    answer = remoteConfigs;
                } else if (path.endsWith("/file")) {
                    status = uploadStatus;
                    answer = "{\"token\":\"upload-" + count("/file") + "\"}";
                } else {
                    answer = "{\"success\":true}";
                }
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    /** The server of this test run, started on first use; the SDK is pointed at it. */
    public static synchronized SdkBackendStandIn get() throws IOException {
        if (running == null) {
            running = new SdkBackendStandIn();
            System.setProperty("galtalor.backend.url",
                    "http://127.0.0.1:" + running.server.getAddress().getPort() + "/");
        }
        return running;
    }

    /** Starts the server and initialises the SDK the way the app's Application does. */
    public static SdkBackendStandIn initSdk(Application application) throws IOException {
        SdkBackendStandIn backend = get();
        GaltaLorSdk.getInstance().init(application, "test-api-key");
        return backend;
    }

    public void setRemoteConfigs(String json) {
        remoteConfigs = json;
    }

    public void setUploadStatus(int status) {
        uploadStatus = status;
    }

    private int count(String suffix) {
        int n = 0;
        for (Received r : received) {
            if (r.path.endsWith(suffix)) n++;
        }
        return n;
    }

    public List<Received> received(String suffix) {
        List<Received> list = new ArrayList<>();
        synchronized (received) {
            for (Received r : received) {
                if (r.path.endsWith(suffix)) list.add(r);
            }
        }
        return list;
    }

    /** Runs the main looper, where the SDK's network answers arrive, until the condition holds. */
    public static void idleUntil(java.util.function.BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMs + " ms");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
