package app.net.pix;

import static org.junit.Assert.assertTrue;

import java.io.Closeable;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Shadows;

import app.session.LocalServer;

/**
 * Stand-in for the Pix key service the key requests reach (lookup, registration, claims, the
 * user's key list and deletion), listening on this machine at the address of the setting
 * celcoin.baseUrl (through LocalServer). It keeps a key directory in memory: the keys of other people, which a lookup
 * finds and a registration must claim, and the user's own keys, which registration adds and
 * deletion removes.
 */
public class KeyServiceStandIn implements Closeable {

    private final LocalServer server;
    private final Map<String, JSONObject> others = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, String> mine = Collections.synchronizedMap(new LinkedHashMap<>());

    private KeyServiceStandIn() throws Exception {
        server = new LocalServer();
        server.answer(request -> {
            try {
                return answer(request.method, URI.create(request.path).getPath(), request.body).toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static KeyServiceStandIn start() throws Exception {
        return new KeyServiceStandIn();
    }

    /** A key of another person, at another institution when portability is false. */
    public void addOthersKey(String key, String keyType, String name, String taxId, String participant, boolean portability) throws Exception {
        others.put(key, new JSONObject().put("key", key).put("keyType", keyType).put("portability", portability)
                .put("account", new JSONObject().put("branch", "1").put("accountNumber", "1234567")
                        .put("accountType", "CACC").put("participant", participant))
                .put("owner", new JSONObject().put("taxIdNumber", taxId).put("name", name)));
    }

    public void addMyKey(String key) {
        mine.put(key, typeOf(key));
    }

    public Map<String, String> myKeys() {
        return mine;
    }

    /** "METHOD path body" of each request, in order. */
    public List<String> received() {
        return server.requests.stream().map(request -> request.method + " " + URI.create(request.path).getPath() + " " + request.body)
                .collect(Collectors.toList());
    }

    /** Runs the main looper, its clock moving on, until the condition holds, for up to 10 s. */
    public static void await(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String typeOf(String key) {
        if (key == null || key.isEmpty()) return "EVP";
        if (key.contains("@")) return "EMAIL";
        if (key.startsWith("+")) return "PHONE";
        if (key.matches("\\d{11}")) return "CPF";
        if (key.matches("\\d{14}")) return "CNPJ";
        return "EVP";
    }

    private JSONObject answer(String method, String path, String body) throws Exception {
        String key = body.isEmpty() ? "" : new JSONObject(body).optString("key");
        if (path.startsWith("/pix/chaves/externa/")) {
            JSONObject entry = others.get(path.substring("/pix/chaves/externa/".length()));
            return entry == null ? status(1, "Chave não encontrada") : new JSONObject(entry.toString()).put("status", 0).put("message", "");
        } else if (path.equals("/pix/chaves/criacao")) {
            JSONObject entry = others.get(key);
            if (entry != null) {
                return entry.getBoolean("portability") ? status(1, "Chave em portabilidade") : status(2, "Chave de outra pessoa");
            }
            mine.put(key.isEmpty() ? UUID.randomUUID().toString() : key, typeOf(key));
            return status(0, "Chave cadastrada");
        } else if (path.equals("/pix/reivindicacao/criacao")) {
            return status(others.containsKey(key) ? 0 : 1, others.containsKey(key) ? "Reivindicação aberta" : "Chave não encontrada");
        } else if (path.equals("/pix/reivindicacao/confirmacao")) {
            return status(0, "Reivindicação " + new JSONObject(body).optString("claimId") + " confirmada");
        } else if (path.equals("/pix/reivindicacao/cancelamento")) {
            return status(0, "Reivindicação " + new JSONObject(body).optString("claimId") + " cancelada");
        } else if (path.startsWith("/pix/chaves/exclusao/")) {
            return mine.remove(path.substring("/pix/chaves/exclusao/".length())) != null ? status(0, "Chave excluída") : status(1, "Chave não encontrada");
        } else if (path.equals("/pix/chaves")) {
            Map<String, JSONArray> byType = new LinkedHashMap<>();
            for (Map.Entry<String, String> entry : mine.entrySet()) {
                byType.computeIfAbsent(entry.getValue(), type -> new JSONArray())
                        .put(new JSONObject().put("key", entry.getKey()).put("creationDate", "2024-05-01T10:00:00"));
            }
            JSONArray lists = new JSONArray();
            for (Map.Entry<String, JSONArray> entry : byType.entrySet()) {
                lists.put(new JSONObject().put("keyType", entry.getKey()).put("keys", entry.getValue()));
            }
            return status(0, "").put("body", lists);
        }
        return status(1, "Caminho desconhecido: " + method + " " + path);
    }

    private static JSONObject status(int status, String message) throws Exception {
        return new JSONObject().put("status", status).put("message", message);
    }

    @Override
    public void close() {
        try {
            server.close();
        } catch (Exception e) {
            // already closed
        }
    }
}
