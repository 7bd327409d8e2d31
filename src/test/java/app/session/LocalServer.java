package app.session;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.robolectric.shadows.ShadowLooper;

import com.utils.AppUtils;

/**
 * The app's server on this machine, at the base URL the setting celcoin.baseUrl gives the app
 * (a free port, set here when nothing set it before AppUtils was read). It keeps each request it
 * receives and answers with what the test computes from it. It reads requests byte by byte, as
 * sent, because the hidden header names go out as "" and an HTTP library server refuses them.
 */
public class LocalServer implements AutoCloseable {

    static {
        if (System.getProperty("celcoin.baseUrl") == null) {
            try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                System.setProperty("celcoin.baseUrl", "http://127.0.0.1:" + probe.getLocalPort());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** One request as received. */
    public static class Request {
        public String method;
        public String path;
        public final List<String> headers = new CopyOnWriteArrayList<>();
        public String body = "";
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final ServerSocket socket;
    private volatile Function<Request, String> answer = request -> "{}";

    public LocalServer() throws Exception {
        URI base = URI.create(AppUtils.BASE_URL);
        socket = new ServerSocket(base.getPort(), 10, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve);
        thread.setDaemon(true);
        thread.start();
    }

    public void answer(Function<Request, String> answer) {
        this.answer = answer;
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                String[] line = in.readLine().split(" ");
                Request request = new Request();
                request.method = line[0];
                request.path = line[1];
                int length = 0;
                for (String header = in.readLine(); !header.isEmpty(); header = in.readLine()) {
                    request.headers.add(header);
                    if (header.toLowerCase().startsWith("content-length:")) {
                        length = Integer.parseInt(header.substring(header.indexOf(':') + 1).trim());
                    }
                }
                char[] body = new char[length];
                for (int read = 0; read < length; ) {
                    read += in.read(body, read, length - read);
                }
                request.body = new String(body);
                requests.add(request);
                byte[] reply = answer.apply(request).getBytes(StandardCharsets.UTF_8);
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + reply.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(reply);
                out.flush();
            } catch (Exception e) {
                // closed when the test ends
            }
        }
    }

    /** Runs the main looper until the condition holds, while background work goes on (10 s at most). */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    @Override
    public void close() throws Exception {
        socket.close();
    }
}
