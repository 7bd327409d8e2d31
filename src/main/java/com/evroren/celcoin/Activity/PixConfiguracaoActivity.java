package com.evroren.celcoin.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evroren.celcoin.ClassesAuxiliares.PixClaimHandler;
import com.evroren.celcoin.Fragments.PixChavesAdapter;
import com.evroren.celcoin.R;
import com.utils.CrashlyticsLogger;

import app.net.callbacks.JsonResultListener;
import app.net.callbacks.RequestExecutor;
import app.net.pix.DeleteKeyModel;
import app.net.pix.KeyModel;
import app.network.ToastHelper;
import app.pix.ContaDestino;
import app.pix.KeyList;
import app.session.AnalyticsTracker;
import app.session.RequestManager;
import app.session.SessionManager;

import java.util.List;

import org.json.JSONObject;

/**
 * The user's Pix keys (action CELCOIN_PIX_CONFIGURACAO): lists them by type, shares or deletes
 * one, and opens the key registration. The list is kept in the session, where the other Pix
 * screens read it. A Pix notification link opens this screen too, and its claim is offered there.
 */
public class PixConfiguracaoActivity extends BaseToolbarActivity implements RequestExecutor {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pix_configuracao);
        try {
            recyclerView = findViewById(R.id.rv_pix_chaves);
            progressBar = findViewById(R.id.pb_pix_chaves);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            findViewById(R.id.btn_pix_nova_chave).setOnClickListener(view ->
                    startActivityForResult(new Intent(this, PixCadastrarChaveActivity.class), 32775));
            loadChaves();
            if (getIntent().getData() != null) {
                AnalyticsTracker.create(this).trackPixNotification();
                PixClaimHandler.create(this, getIntent().getDataString()).checkAndShowClaim();
            }
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            Log.e("PixConfiguracao", "onCreate: ", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 32775 && resultCode == RESULT_OK) {
            loadChaves();
        }
    }

    /**
     * Status 0 comes back through onFailure, as in the other key requests; the key lists are in
     * the reply's "body".
     */
    private void loadChaves() {
        RequestManager.forWebRequest(this, KeyModel.create(this, new JsonResultListener() {
            @Override
            public void onSuccess(JSONObject json) {
                ToastHelper.show(PixConfiguracaoActivity.this, json != null ? json.optString("message") : getString(R.string.pix_chaves_erro));
            }

            @Override
            public void onFailure(JSONObject json) {
                List<KeyList> chaves = new Gson().fromJson(json.optJSONArray("body").toString(), new TypeToken<List<KeyList>>() {
                }.getType());
                SessionManager.setLojas(chaves);
                recyclerView.setAdapter(new PixChavesAdapter(PixConfiguracaoActivity.this, chaves, PixConfiguracaoActivity.this));
            }
        })).executeUserRequestWithBar(progressBar);
    }

    /**
     * Deletes the key whose delete button was pressed and reloads the list.
     */
    @Override
    public void initiate(ContaDestino origin, String keyType, ContaDestino destination) {
        RequestManager.forWebRequest(this, DeleteKeyModel.create(this, origin.getKey(), new JsonResultListener() {
            @Override
            public void onSuccess(JSONObject json) {
                ToastHelper.show(PixConfiguracaoActivity.this, json.optString("message"));
            }

            @Override
            public void onFailure(JSONObject json) {
                ToastHelper.show(PixConfiguracaoActivity.this, getString(R.string.pix_chave_excluida));
                loadChaves();
            }
        })).executeUserRequestWithBar(progressBar);
    }
}
