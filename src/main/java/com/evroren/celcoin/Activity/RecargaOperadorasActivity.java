package com.evroren.celcoin.Activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroren.celcoin.Fragments.OperatorAdapter;
import com.evroren.celcoin.R;
import com.google.gson.reflect.TypeToken;
import com.utils.AppUtils;

import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.pix.favorite.OperatorType;
import app.session.CertificateLoader;
import app.session.RequestManager;

import java.util.ArrayList;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

/**
 * Game and app recharge (CELCOIN_RECARGA_JOGOS) and prepaid TV (CELCOIN_RECARGA_TV_PRE_PAGO): the
 * product's operators, grouped by type ("TiposOperadora" in the product's reply), listed by
 * OperatorAdapter, whose operator opens its values screen.
 */
public class RecargaOperadorasActivity extends BaseToolbarActivity {

    private RecyclerView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recarga_operadoras);
        boolean tv = "CELCOIN_RECARGA_TV_PRE_PAGO".equals(getIntent().getAction());
        getSupportActionBar().setTitle(tv ? R.string.main_tv_pre_pago_netflix : R.string.main_jogos);
        list = findViewById(R.id.recarga_operadoras_lista);
        list.setLayoutManager(new LinearLayoutManager(this));
        RequestManager.ProductCode product = tv ? RequestManager.ProductCode.TV_RECHARGE : RequestManager.ProductCode.GAME_RECHARGE;
        new TransactionTask(new TransactionCallback() {
            JSONObject response;

            @Override
            public void execute() {
                try {
                    response = RequestManager.getInstance(RecargaOperadorasActivity.this).requestProduct(product);
                } catch (Exception e) {
                    if (e instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.create(RecargaOperadorasActivity.this).refresh();
                    }
                }
            }

            @Override
            public void onSuccess() {
                showOperators(response);
            }

            @Override
            public void onError() {
                showOperators(null);
            }

            @Override
            public void onTaskStart() {
            }

            @Override
            public void closeProgress() {
            }
        }).execute();
    }

    void showOperators(JSONObject response) {
        if (response == null || response.optInt("Status", -1) != 0 || response.optJSONArray("TiposOperadora") == null) {
            ToastHelper.show(this, getString(R.string.recarga_erro_consulta_operadoras));
            return;
        }
        ArrayList<OperatorType> types = (ArrayList<OperatorType>) AppUtils.fromJson(response.optJSONArray("TiposOperadora").toString(),
                new TypeToken<ArrayList<OperatorType>>() {}.getType());
        list.setAdapter(new OperatorAdapter(this, types, true));
    }
}
