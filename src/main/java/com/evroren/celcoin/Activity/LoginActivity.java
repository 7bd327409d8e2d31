package com.evroren.celcoin.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.evroren.celcoin.R;

import app.network.TextMasks;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.AnalyticsTracker;
import app.session.DialogHelper;
import app.session.SessionManager;

import org.json.JSONObject;

/**
 * Signs a user in with login and password; with the extra com.utils.Global.LoginOperador it signs
 * in a store operator. A signed-in user goes to the home screen; the link below opens password
 * recovery.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText loginField;
    private EditText passwordField;
    private Button loginButton;
    private ProgressDialog progressDialog;
    private boolean operatorLogin;
    private JSONObject response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        operatorLogin = getIntent().getBooleanExtra("com.utils.Global.LoginOperador", false);

        loginField = findViewById(R.id.login_edt_usuario);
        passwordField = findViewById(R.id.login_edt_senha);
        loginButton = findViewById(R.id.login_btn_entrar);
        loginButton.setOnClickListener(this);
        findViewById(R.id.login_tv_esqueci_senha).setOnClickListener(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(operatorLogin ? R.string.login_titulo_operador : R.string.login_titulo);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_tv_esqueci_senha) {
            AnalyticsTracker.create(this).trackLoginForgotPassword();
            // not from settings: recovery's back press returns here
            getSharedPreferences("CfgConfigGeral", MODE_PRIVATE).edit().putString("CfgFromConfig", "false").commit();
            startActivity(new Intent("CELCOIN_ESQUECI_SENHA_1").putExtra("Login", true));
        } else if (TextUtils.isEmpty(loginField.getText())) {
            loginField.setError(getString(R.string.login_usuario_obrigatorio));
        } else if (TextUtils.isEmpty(passwordField.getText())) {
            passwordField.setError(getString(R.string.login_senha_obrigatoria));
        } else {
            signIn(TextMasks.stripFormatting(loginField.getText().toString()), passwordField.getText().toString());
        }
    }

    private void signIn(final String login, final String password) {
        new TransactionTask(new TransactionCallback() {
            @Override
            public void onTaskStart() {
                progressDialog = ProgressDialog.show(LoginActivity.this, "", getString(R.string.login_aguarde));
            }

            @Override
            public void execute() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("Login", login);
                    json.put("Senha", password);
                    json.put("LoginOperador", operatorLogin);
                    response = new SessionManager(LoginActivity.this).autenticar(json);
                } catch (Exception e) {
                    Log.e("LoginActivity", "autenticar: ", e);
                    response = null;
                }
            }

            @Override
            public void onSuccess() {
                if (response != null && response.optInt("Status", -1) == 0) {
                    startActivity(new Intent(LoginActivity.this, MainActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                } else {
                    String message = response != null ? response.optString("Mensagem") : "";
                    DialogHelper.showSimpleDialog(LoginActivity.this,
                            TextUtils.isEmpty(message) ? getString(R.string.login_erro) : message);
                }
            }

            @Override
            public void onError() {
                DialogHelper.showSimpleDialog(LoginActivity.this, getString(R.string.login_erro));
            }

            @Override
            public void closeProgress() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }
}
