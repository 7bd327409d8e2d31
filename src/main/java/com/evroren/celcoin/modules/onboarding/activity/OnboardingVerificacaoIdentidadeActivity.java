package com.evroren.celcoin.modules.onboarding.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evroren.celcoin.R;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

import app.document.model.DocumentKind;
import app.net.callbacks.ResponseListener;
import app.onboarding.request.SecondLevelKycRequest;
import app.session.RequestManager;
import co.galtalor.sdk.presentation.flow.manager.views.FlowManagerActivity;
import co.galtalor.toolkit.flow.model.SessionFlow;

/**
 * Identity check: runs the capture SDK's whole flow (document of the user's choice, then selfie)
 * and sends the token it returns for the second KYC level.
 */
public class OnboardingVerificacaoIdentidadeActivity extends AppCompatActivity {

    private static final int REQUEST_IDENTITY_FLOW = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(FlowManagerActivity.Companion.createIntent(this, SessionFlow.COMPLETE, DocumentKind.CHOOSE),
                    REQUEST_IDENTITY_FLOW);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_IDENTITY_FLOW) return;
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        String token = data.getStringExtra("galtalor_token");
        RequestManager.forOnboarding(this, SecondLevelKycRequest.create(this, token, new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response, HttpResponse responseHttp) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(JSONObject response, HttpResponse responseHttp) {
                Toast.makeText(OnboardingVerificacaoIdentidadeActivity.this, R.string.identity_check_send_error, Toast.LENGTH_LONG).show();
                finish();
            }
        })).execute();
    }
}
