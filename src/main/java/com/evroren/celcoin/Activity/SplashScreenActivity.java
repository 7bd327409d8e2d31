/*
 * Decides at launch which screen the app opens next. On an emulator it exits. Otherwise it logs an
 * analytics event and builds a SessionManager. When online it loads certificates before running
 * the navigation step on a new thread; offline it runs that step directly. Navigation picks
 * MainActivity or OnboardingCpfActivity from the stored login and device flags, and when online
 * after an earlier login it first authenticates through checkSession, which sends the stored
 * tokens plus a device description and saves the returned tokens. The response status lands in
 * shared fields that the task's execute step writes and its onSuccess step reads to choose the
 * main screen, a status dialog, the login menu or a device validation dialog, whose confirmation
 * requests a VALIDA_APARELHO token and hands over to the SMS screen.
 */
package com.evroren.celcoin.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.ClassesAuxiliares.EmulatorDetector;
import com.evroren.celcoin.R;
import com.evroren.celcoin.modules.onboarding.activity.OnboardingCpfActivity;
import com.evroren.celcoin.modules.onboarding.activity.OnboardingLoginMenuActivity;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.network.ConnectionHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.network.ToastHelper;
import app.model2.TokenRequest;
import app.model2.TokenRequest.TokenType;
import app.model2.DeviceInfo;
import app.model2.RequestBuilder;
import app.model2.UtmTracker;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.session.SessionManager;

import java.util.ArrayList;
import java.util.Calendar;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {

    private Intent navigationIntent;
    private Runnable startupRunnable;
    /**
     * True only when the last authentication response had Status 0; it starts false, so a failed
     * call sends onSuccess into the status-dialog or login-menu branch.
     */
    private boolean statusOk = false;
    /**
     * Raw Status of the last response; it stays 0 if the call failed before reading it, and
     * DialogHelper.hasStatusDialog then judges that 0.
     */
    private int statusCode = 0;
    private int errorId = 0;
    private String message = null;
    private SessionManager session;
    /**
     * Written by loadPhoneStatus and read in the positive button's onSuccess; null means no token
     * request was made.
     */
    private JSONObject statusResponse;
    private FirebaseAnalytics analytics;
    private String phoneEmail;
    /**
     * Taken from ValidaDevice; only consulted when statusOk is true, where it chooses between the
     * device validation dialog and MainActivity.
     */
    private boolean deviceValidationRequired = false;
    private ProgressDialog progressDialog;
    ArrayList<String> firstAccessMessages;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void showDeviceValidationDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.GenericDialogStyle);
        dialogBuilder.setTitle(getString(R.string.title_dialog_valida_aparelho));
        dialogBuilder.setMessage(getString(R.string.msg_dialog_valida_aparelho));
        // Declining reuses navigationIntent to return to OnboardingCpfActivity with
        // FLAG_ACTIVITY_CLEAR_TOP.
        dialogBuilder.setNegativeButton(getString(R.string.btn_negative_dialog_valida_aparelho), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                navigationIntent.setClass(SplashScreenActivity.this, OnboardingCpfActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(navigationIntent);
                dialog.dismiss();
            }
        });
        dialogBuilder.setPositiveButton(getString(R.string.btn_positive_dialog_valida_aparelho), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Accepting runs the token request on the thread pool executor; onTaskStart shows
                // a non-cancelable progress dialog and closeProgress dismisses it, so
                // closeProgress relies on onTaskStart having set progressDialog.
                new TransactionTask(new TransactionCallback() {
                    @Override
                    public void onTaskStart() {
                        progressDialog = ProgressDialog.show(SplashScreenActivity.this, "",
                                getString(R.string.valida_aparelho_enviando_codigo_sms));
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(false);
                    }

                    @Override
                    public void execute() {
                        try {
                            loadPhoneStatus(TokenType.VALIDA_APARELHO);
                        } catch (Exception e) {
                            // Only an SSLPeerUnverifiedException reaching here refreshes
                            // CertificateLoader's certificates; the request is not repeated in
                            // this method.
                            if (e instanceof SSLPeerUnverifiedException) {
                                CertificateLoader.create(SplashScreenActivity.this).refresh();
                            }
                        }
                    }

                    @Override
                    public void onSuccess() {
                        try {
                            // A null response, as when nothing is stored under CfgTelefoneEmail,
                            // gets the same error message as a nonzero Status.
                            if(statusResponse != null) {
                                message = statusResponse.getString("Mensagem");
                                statusOk = (statusResponse.getInt("Status") == 0);

                                if (statusOk) {
                                    AppUtils.prepareSmsCode(SplashScreenActivity.this);
                                    // The request time in milliseconds goes as a string under
                                    // CfgTempoInicialSMS, beside the token type code, so the SMS
                                    // screen knows when the code was asked for; finish then
                                    // removes the splash from the back stack.
                                    long startTime = Calendar.getInstance().getTimeInMillis();
                                    Intent intent = new Intent("CELCOIN_SMS_RECEBE")
                                            .putExtra("msgFirstAccess", firstAccessMessages)
                                            .putExtra("TipoToken", TokenType.VALIDA_APARELHO.getCode())
                                            .putExtra("CfgTempoInicialSMS", String.valueOf(startTime));
                                    startActivity(intent);
                                    finish();
                                }else{
                                    DialogHelper.showMessage(SplashScreenActivity.this, getString(R.string.valida_aparelho_erro_envio_sms));
                                }
                            }else{
                                DialogHelper.showMessage(SplashScreenActivity.this, getString(R.string.valida_aparelho_erro_envio_sms));
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void closeProgress() {
                        progressDialog.dismiss();
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        Dialog dialog = dialogBuilder.create();
        // Window features must be requested before the dialog is shown, so this call stays between
        // create and show.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    private void closeApp() {
        // From API 16 finishAffinity closes every activity of this task; older versions move the
        // task back and kill the process instead.
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            moveTaskToBack(true);
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }

    /**
     * Combines the session's auth token, device data and UtmTracker referral into one JSON object;
     * any exception leaves the result null, and that null is then sent as AparelhoCadastro.
     */
    private JSONObject buildDeviceInfo() {
        JSONObject deviceJson = null;
        try {
            RequestBuilder builder = new RequestBuilder();
            builder.setAuth(session.getAuthToken());
            builder.setDevice(DeviceInfo.create(AppUtils.getDeviceData(), this));
            builder.setReferral(UtmTracker.create(this));
            deviceJson = builder.toJson();
        } catch (Exception e) {
        }
        return deviceJson;
    }

    private void startSplashThread(){
        // Runs navigation off the main thread, so checkSession's blocking get() does not hold up
        // the UI.
        new Thread(() -> runStartupStep()).start();
    }

    private void runStartupStep() {
        try {
            // Exceptions from the navigation step are logged here rather than escaping the thread.
            startupRunnable.run();
        } catch (Exception e) {
            Log.e("SplashScreen", "Iniciando SplashScreen", e);
        }
    }

    private void navigateToNextScreen() {
        // Logged in with a valid device: online it authenticates first, offline it opens
        // MainActivity directly.
        if(session.isLoggedIn() && session.isDispositivoValido()) {
            if (ConnectionHelper.isNetworkConnected(this)) {
                checkSession();
            }else{
                navigationIntent.setClass(this, MainActivity.class);
                startActivity(navigationIntent);
            }
        }else if(session.hasLogged() && !session.isDispositivoValido()){
            if (ConnectionHelper.isNetworkConnected(this)) {
                checkSession();
            }else{
                navigationIntent.setClass(this, OnboardingCpfActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(navigationIntent);
            }
        }else{
            // Both outcomes open OnboardingCpfActivity with FLAG_ACTIVITY_CLEAR_TOP.
            if(session.hasLogged()) {
                navigationIntent.setClass(this, OnboardingCpfActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(navigationIntent);
            }else{
                navigationIntent.setClass(this, OnboardingCpfActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(navigationIntent);
            }
        }
    }

    private void startBackgroundWork() {
        startSplashThread();
    }

    private void checkSession() {
        try {
            // get() blocks the caller until the task's result is ready; any exception from it,
            // including interruption, is caught at the end.
            new TransactionTask(new TransactionCallback() {
                @Override
                public void onTaskStart() {

                }

                @Override
                public void execute() {
                    try{
                        sendDeviceValidation();
                    }catch (Exception e){
                        if(e instanceof SSLPeerUnverifiedException){
                            CertificateLoader.create(SplashScreenActivity.this).refresh();
                        }
                    }
                }

                @Override
                public void onSuccess() {
                    // Example: Status 0 with ValidaDevice true shows the validation dialog; Status
                    // 0 with ValidaDevice false opens MainActivity; any other Status shows
                    // DialogHelper's dialog for that code if one exists, otherwise the login menu.
                    if (statusOk) {
                        if (deviceValidationRequired) {
                            showDeviceValidationDialog();
                        } else {
                            // The intent is rebuilt when missing, because onDestroy sets it to
                            // null.
                            if (navigationIntent == null) {
                                navigationIntent = new Intent();
                            }
                            navigationIntent.setClass(SplashScreenActivity.this, MainActivity.class);
                            startActivity(navigationIntent);
                        }
                    } else {
                        if (DialogHelper.hasStatusDialog(statusCode)) {
                            DialogHelper.showStatusDialog(SplashScreenActivity.this, statusCode, message, errorId);
                        } else {
                            startActivity(new Intent(SplashScreenActivity.this, OnboardingLoginMenuActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                    }
                }

                @Override
                public void onError() {

                }

                @Override
                public void closeProgress() {

                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void sendDeviceValidation() {
        try {
            JSONObject jsonToken = new JSONObject();
            JSONObject json = new JSONObject();

            // CfgToken is stored as text but sent as an integer; a missing or non-numeric value
            // throws, and the catch below leaves every shared status field as it was.
            jsonToken.put("Token", Integer.parseInt(session.getTokensMap().get("CfgToken")));
            jsonToken.put("AccessToken", session.getTokensMap().get("CfgAccessToken"));
            json.put("AuthenticationToken", jsonToken);

            json.put("AparelhoCadastro", buildDeviceInfo());

            JSONObject response = session.autenticar(json);

            // Tokens are saved before the status fields are read, so a response that has tokens
            // but lacks Status still updates the session.
            String nToken = response.getString("Token");
            String nAccess = response.getString("AccessToken");
            session.salvarTokens(nToken,nAccess);

            statusOk = (response.getInt("Status") == 0);
            statusCode = response.getInt("Status");
            errorId = response.getInt("ErroId");
            message = response.getString("Mensagem");
            deviceValidationRequired = response.getBoolean("ValidaDevice");
        } catch (Exception e) {
            Log.e("SplashScreen", e.getMessage());
        }
    }

    private void loadPhoneStatus(TokenType type) {
        try {
            // Reads CfgTelefoneEmail from the private CfgConfigGeral preferences, with an empty
            // string as the default.
            SharedPreferences preferences = getSharedPreferences("CfgConfigGeral", MODE_PRIVATE);
            phoneEmail = preferences.getString("CfgTelefoneEmail", "");

            if (!TextUtils.isEmpty(phoneEmail)) {
                if (type.getCode() == TokenType.UNDEFINED.getCode()) {
                    // UNDEFINED is matched by code and uses the untyped request; any other type
                    // passes its own code. Spaces are removed first, so "12 34" is sent as "1234".
                    statusResponse = TokenRequest.requestToken(this, phoneEmail.replaceAll(" ", ""));
                } else {
                    statusResponse = TokenRequest.requestTokenOfType(this, phoneEmail.replaceAll(" ", ""),type.getCode());
                }
            } else {
                // Nothing stored means no request, and the positive button's onSuccess then shows
                // the send error.
                statusResponse = null;
            }
        } catch (Exception e) {
            // On an exception statusResponse keeps whatever value it held before.
            Log.e("SplashScreen", e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        CrashlyticsLogger.setBuildGitHash();

        // On an emulator the app closes before any session or intent is created.
        if(EmulatorDetector.isEmulator()) {
            closeApp();
            // The toast uses the application context, which stays valid after finishAffinity
            // finishes this activity.
            ToastHelper.show(getApplicationContext(), getApplicationContext().getResources().getString(R.string.alerta_dispositivo_emulado));

        }else{
            navigationIntent = new Intent();
            try {
                // Analytics failures are logged and do not stop startup.
                analytics = FirebaseAnalytics.getInstance(this);
                analytics.logEvent("INICIOU_APP_SPLASHSCREEN", null);
            }catch (Exception e){
                Log.e("ERRO_FIREBASE", e.getMessage());
            }
            session = new SessionManager(getApplicationContext());
            // Navigation is wrapped in a runnable so the same step can run on a new thread or
            // right away.
            startupRunnable = () -> navigateToNextScreen();
            if (ConnectionHelper.isNetworkConnected(this)) {
                // Online, navigation starts only in the callback given to CertificateLoader, which
                // runs startBackgroundWork.
                CertificateLoader.create(this).loadCertificates(() -> startBackgroundWork(), true);
            }else{
                // Offline, navigation runs at once on the main thread; with no network
                // navigateToNextScreen opens MainActivity or OnboardingCpfActivity without
                // authenticating.
                startupRunnable.run();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the activity's references once it is destroyed, logging rather than rethrowing any
        // exception from the teardown.
        try{
            super.onDestroy();
            session = null;
            navigationIntent = null;
            startupRunnable = null;
            statusResponse = null;
            firstAccessMessages = null;
            progressDialog = null;
        }catch (Exception e){
            Log.e("SplashScreen", "onDestroy: ",e);
        }
    }
}
