/*
 * Shows the withdrawal provision menu. The 24h withdrawal entry appears, with a click listener,
 * only when the cached user registration has a non-empty Tecban terminal id; otherwise
 * noMethodLabel is shown in its place. The emergency aid entry is always hidden. A click opens the
 * next screen by intent action when the network is connected and otherwise shows the connection
 * dialog.
 */
package com.evroren.celcoin.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.R;

import app.network.ConnectionHelper;
import app.session.SessionManager;

public class FornecerSaqueMenuActivity extends BaseToolbarActivity {


    private RelativeLayout save24hButton, emergencyAidButton, noMethodLabel;

    private void initViews() {



        getSupportActionBar().setTitle("Fornecer Saque");

        if (isWithdrawalAvailable()) {

            save24hButton.setVisibility(View.VISIBLE);

            // Only this entry gets a listener; the emergency aid entry never does.
            save24hButton.setOnClickListener(this);

            noMethodLabel.setVisibility(View.GONE);

        } else {

            save24hButton.setVisibility(View.GONE);

            noMethodLabel.setVisibility(View.VISIBLE);
        }

        emergencyAidButton.setVisibility(View.GONE);
    }

    private void bindViews() {
        save24hButton = (RelativeLayout) findViewById(R.id.main_btn_saque_24h);
        emergencyAidButton = (RelativeLayout) findViewById(R.id.main_btn_saque_auxilio_emergencial);
        noMethodLabel = (RelativeLayout) findViewById(R.id.main_label_sem_meio_saque);
    }

    /**
     * True only when the cached registration exists and its terminal id is non-empty. Any
     * exception is logged and counts as unavailable.
     */
    private boolean isWithdrawalAvailable() {

        try {

            if (SessionManager.getCadastroUsuario() != null) {

                String cachedCadastro = SessionManager.getCadastroUsuario().getTecbanTerminalId();

                if (cachedCadastro != null && !cachedCadastro.isEmpty()) {
                    return true;
                }

            }

        } catch (Exception ex) {

            Log.e("FornecerSaqueMenu", "isAllowedToShowFornecerSaqueNoComercio: ", ex);

        }

        return false;
    }

    @Override
    public void onClick(View view) {

        if (view == save24hButton) {

            if (ConnectionHelper.isNetworkConnected(this)) {

                startActivity(new Intent("CELCOIN_FORNECER_SAQUE_1"));

                ActivityHelper.applyTransition(this);

            } else {

                ConnectionHelper.showPrincipalDialog(this);
            }
        } else if (view == emergencyAidButton) {

            if (ConnectionHelper.isNetworkConnected(this)) {

                startActivity(new Intent("CELCOIN_AUXILIO_EMERGENCIAL_VALOR"));

                ActivityHelper.applyTransition(this);

            } else {

                ConnectionHelper.showPrincipalDialog(this);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fornecer_saque_menu);


        // bindViews must run before initViews, which sets visibility on the bound layouts.
        bindViews();

        initViews();
    }
}
