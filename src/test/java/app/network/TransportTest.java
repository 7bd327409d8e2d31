package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The HTTP helpers the request engine sends through, against a server on this machine that
 * answers with the method and body it received.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {

    private ServerSocket server;
    private String url;
    private final AtomicInteger received = new AtomicInteger();

    /**
     * Answers each request with its method and the body it carried. It reads the request as sent
     * and checks nothing, so a header line whose hidden name decodes to "" reaches it too.
     */
    @Before
    public void startServer() throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    String method = in.readLine().split(" ")[0];
                    received.incrementAndGet();
                    int length = 0;
                    for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                        String name = line.substring(0, line.indexOf(':'));
                        if (name.equalsIgnoreCase("Content-Length")) {
                            length = Integer.parseInt(line.substring(line.indexOf(':') + 1).trim());
                        }
                    }
                    char[] body = new char[length];
                    for (int read = 0; read < length; ) {
                        read += in.read(body, read, length - read);
                    }
                    JSONObject reply = new JSONObject();
                    reply.put("metodo", method);
                    reply.put("recebido", new String(body));
                    byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
                    OutputStream out = socket.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.write(bytes);
                    out.flush();
                } catch (Exception e) {
                    // the socket is closed when the test ends
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        url = "http://127.0.0.1:" + server.getLocalPort() + "/pix/chaves";
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    @Test
    public void plainHttpPostCarriesTheJsonBody() throws Exception {
        // the web and onboarding requests post over plain HTTP when their test-environment check
        // holds, as it does while the hidden strings are empty
        String reply = HttpRequests.httpPostSecure(url, "{\"operacao\":\"consulta\",\"nome\":\"João\"}", "", false, true, "", true);

        JSONObject json = new JSONObject(reply);
        assertEquals("POST", json.getString("metodo"));
        // text outside ASCII goes as \\u escapes, so the JSON keeps its meaning
        assertEquals("{\"operacao\":\"consulta\",\"nome\":\"Jo\\u00e3o\"}", json.getString("recebido"));
        assertEquals("João", new JSONObject(json.getString("recebido")).getString("nome"));
    }

    @Test
    public void deleteIsSentThroughThePostHelperWithItsBody() throws Exception {
        String reply = HttpRequests.httpPost(url, "{\"operacao\":\"exclusao\"}", 5000, "", false, true, "", true);

        JSONObject json = new JSONObject(reply);
        assertEquals("DELETE", json.getString("metodo"));
        assertEquals("exclusao", new JSONObject(json.getString("recebido")).getString("operacao"));
    }

    @Test
    public void pinnedTlsPathRegistersNoUsableSchemeWhileTheStringsAreHidden() {
        // httpPostSimple, used by the transactions, registers its socket factory under a hidden
        // scheme name; with the tables empty no request leaves the device
        try {
            HttpRequests.httpPostSimple(url, "{\"operacao\":\"consulta\"}");
            fail("no scheme, no request");
        } catch (Exception expected) {
            assertEquals(0, received.get());
        }
    }
}
