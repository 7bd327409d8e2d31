package app.net.pix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import app.claims.KeyClaim;
import app.claims.KeyEntry;
import app.net.callbacks.JsonResultListener;
import app.session.LocalServer;
import app.session.RequestManager;
import app.session.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Pix key requests, which go out over plain HTTP while the hidden test-environment check
 * holds (its two strings are both ""), with the stored tokens as Basic credentials.
 */
@RunWith(RobolectricTestRunner.class)
public class PixKeyRequestsTest {

    private LocalServer server;
    private Activity activity;
    private final List<String> replies = new ArrayList<>();
    private final String credentials = "Basic " + Base64.encodeToString("1234:acesso".getBytes(), Base64.NO_WRAP);

    @Before
    public void open() throws Exception {
        server = new LocalServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new SessionManager(activity).salvarTokens("1234", "acesso");
    }

    @After
    public void close() throws Exception {
        server.close();
    }

    /** Keeps which branch each reply reached: onFailure is the screens' done branch, for status 0. */
    private JsonResultListener listener() {
        return new JsonResultListener() {
            @Override
            public void onSuccess(JSONObject result) {
                replies.add("onSuccess " + result);
            }

            @Override
            public void onFailure(JSONObject result) {
                replies.add("onFailure " + result);
            }
        };
    }

    @Test
    public void aKeyIsRegisteredWithItsValueAndARandomKeyWithNone() throws Exception {
        server.answer(request -> "{\"status\":0,\"message\":\"Chave cadastrada\"}");

        RequestManager.prepare(activity, CreateKeyModel.create(activity, new KeyEntry("CPF", "12345678909"), listener())).executeUserRequest();
        LocalServer.runUntil(() -> replies.size() == 1);
        RequestManager.prepare(activity, CreateKeyModel.create(activity, new KeyEntry("EVP", "qualquer"), listener())).executeUserRequest();
        LocalServer.runUntil(() -> replies.size() == 2);

        LocalServer.Request cpf = server.requests.get(0);
        assertEquals("POST", cpf.method);
        assertEquals("/pix/chaves/criacao", cpf.path);
        assertTrue(cpf.headers.contains(": " + credentials));
        assertEquals("12345678909", new JSONObject(cpf.body).getString("key"));
        // the server makes the random key, so none is sent
        assertFalse(new JSONObject(server.requests.get(1).body).has("key"));
        assertEquals("onFailure {\"status\":0,\"message\":\"Chave cadastrada\"}", replies.get(0));
    }

    @Test
    public void aClaimReplyWithoutStatusReachesTheErrorBranch() throws Exception {
        server.answer(request -> "{\"message\":\"Erro na reivindicação\"}");

        RequestManager.prepare(activity, CreateClaimModel.create(activity, new KeyClaim("52998224725", "CPF", "PORTABILITY"), listener())).executeUserRequest();
        LocalServer.runUntil(() -> replies.size() == 1);

        assertEquals("/pix/reivindicacao/criacao", server.requests.get(0).path);
        assertEquals("onSuccess {\"message\":\"Erro na reivindicação\"}", replies.get(0));
    }

    @Test
    public void aKeyIsLookedUpByItsValueInThePath() throws Exception {
        // the owner is computed from the key asked for
        server.answer(request -> {
            String key = request.path.substring(request.path.lastIndexOf('/') + 1);
            return "{\"key\":\"" + key + "\",\"keyType\":\"EMAIL\",\"owner\":{\"name\":\"Dona de " + key + "\"}}";
        });

        RequestManager.forWebRequest(activity, ExternalKeyModel.create(activity, "maria@example.com", listener())).executeUserRequest();
        LocalServer.runUntil(() -> replies.size() == 1);

        LocalServer.Request lookup = server.requests.get(0);
        assertEquals("GET", lookup.method);
        assertEquals("/pix/chaves/externa/maria@example.com", lookup.path);
        assertTrue(lookup.headers.contains(": " + credentials));
        // a reply with no status is the key found, handed to the screen whole
        assertEquals("onSuccess {\"key\":\"maria@example.com\",\"keyType\":\"EMAIL\",\"owner\":{\"name\":\"Dona de maria@example.com\"}}",
                replies.get(0));
    }
}
