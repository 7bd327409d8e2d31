package app.model;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import app.net.callbacks.JsonResultListener;
import app.session.CacheManager;
import app.session.LocalServer;
import app.session.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The terms of use, kept a day in the cache and read from it before the network. */
@RunWith(RobolectricTestRunner.class)
public class TermsOfUseModelTest {

    private Activity activity;
    private final List<String> replies = new ArrayList<>();

    @Before
    public void open() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void load() {
        RequestManager.forWallet(activity, TermsOfUseModel.create(activity, new JsonResultListener() {
            @Override
            public void onSuccess(JSONObject result) {
                replies.add(result.toString());
            }

            @Override
            public void onFailure(JSONObject result) {
                replies.add("failure " + result);
            }
        })).executeWalletRequest();
    }

    @Test
    public void cachedTermsAnswerWithoutAskingTheServer() throws Exception {
        String terms = "{\"Status\":0,\"Mensagem\":\"\",\"TermoDeUso\":{\"Versao\":3}}";
        CacheManager.getInstance().init(activity.getApplicationContext())
                .put("TermoDeUso", terms, CacheManager.CacheDuration.ONE_DAY.getSeconds());

        load();
        LocalServer.runUntil(() -> replies.size() == 1);
        // the cached reply, handed on as a fresh one would be: Status 0 is the terms' success
        assertEquals(terms, replies.get(0));
    }
}
