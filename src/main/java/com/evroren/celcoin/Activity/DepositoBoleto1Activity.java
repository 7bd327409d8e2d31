/*
 * Screen where the user types a deposit amount and requests a boleto. bindViews then initViews
 * wire the views and a TextWatcher that reformats the amount on each change. The confirm button
 * checks a minimum of 20.00, then shows a yes/no dialog. Its yes button goes through
 * ConfirmClickListener and BoletoCallback, which calls sendDepositRequest and reads back the
 * response, errorMessage and success fields left here. The package-private fields are the state
 * shared with those two classes, and eventParams is one bundle reused and cleared before each
 * analytics event.
 */
package com.evroren.celcoin.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.network.HttpRequests;
import app.network.ToastHelper;
import app.session.RequestManager;
import app.session.CertificateLoader;

import java.util.Random;

import org.json.JSONObject;

public class DepositoBoleto1Activity extends BaseToolbarActivity implements View.OnClickListener {

    /**
     * Holds the amount in display form with a comma before the cents; readers strip any dots and
     * turn the comma into a decimal point before parsing.
     */
    EditText valueInput;
    FirebaseAnalytics analytics;
    AppEventsLogger eventTracker;
    /**
     * One bundle used by every event on this screen and by the two helper classes, so each user
     * clears it before filling it.
     */
    Bundle eventParams = new Bundle();
    /**
     * Set by sendDepositRequest and read by BoletoCallback.onSuccess; these fields keep their last
     * values until the next request overwrites them.
     */
    JSONObject response;
    boolean success = false;
    String errorMessage;

    private Button confirmButton;
    private WebView webViewDescricao;
    private WebView webViewAtencao;
    /**
     * Kept in a field so formatValueInput can detach it while rewriting the text.
     */
    private TextWatcher valueWatcher;

    private void initViews() {
        this.getSupportActionBar().setTitle("DEPÓSITO_BOLETO");

        this.webViewDescricao.loadData(getString(R.string.deposito_descricao_boleto_1), "text/html", "utf-8");
        this.webViewAtencao.loadData(getString(R.string.deposito_descricao_boleto_2), "text/html", "utf-8");

        this.confirmButton.setOnClickListener(this);

        this.valueWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Fires on every change, deletions included; formatValueInput removes this watcher
                // around its own setText so it does not call itself again.
                formatValueInput();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        this.valueInput.addTextChangedListener(valueWatcher);
    }

    private void bindViews() {
        this.webViewDescricao = (WebView) findViewById(R.id.deposito_boleto_1_webview_descricao);
        this.webViewAtencao = (WebView) findViewById(R.id.deposito_boleto_1_webview_atencao);
        this.valueInput =  (EditText) findViewById(R.id.deposito_boleto_1_edt_valor);
        this.confirmButton = (Button) findViewById(R.id.deposito_boleto_1_btn_confirmar);
        this.analytics = FirebaseAnalytics.getInstance(this);
        this.eventTracker = AppEventsLogger.newLogger(this);
    }

    @SuppressLint({"NewApi", "InlinedApi"})
    private void showConfirmDialog(final String value) {
       AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.GenericDialogStyle);

       dialogBuilder .setTitle("Boleto")
                     .setMessage("Confirma geração de boleto?\nValor: R$ " + value).setPositiveButton("Sim", new ConfirmClickListener(this, value))
                     .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which) {
                             eventParams.clear();
                             // Amount converted as elsewhere, e.g. "25,00" becomes "25.00".
                             eventParams.putString("Valor", value.replace(".", "").replace(",", "."));
                             analytics.logEvent("CANCELOU_DEPOSITO_BOLETO", eventParams);
                             eventTracker.logEvent("CANCELOU_DEPOSITO_BOLETO", eventParams);
                         }
                     });
       Dialog dialog = dialogBuilder.create();
       // Called after create but before show, while window features can still be requested.
       dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
       dialog.show();
    }

    /**
     * Called from BoletoCallback.execute. It posts the deposit request and leaves response,
     * errorMessage and success for onSuccess to read. Any failure is logged, then rethrown as is.
     */
    final void sendDepositRequest() throws Exception {
        try {
            // Credentials come from the config map under CfgToken and CfgAccessToken and go into
            // the nested oAuth object.
            String token = this.getConfig().get("CfgToken");
            String accessToken = this.getConfig().get("CfgAccessToken");
            // For example, "1.234,56" parses to 1234.56; a text that fails to parse throws here
            // and is logged and rethrown to BoletoCallback.execute.
            double value = Double.parseDouble(this.valueInput.getText().toString().replace(".", "").replace(",", "."));
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The IP sent is the Wi-Fi connection's address, formatted as dotted text.
            String ipAddress = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
            // nextInt(999999) yields 0 to 999998, so after the +1 below the external id runs from
            // 1 to 999999, e.g. 41 becomes "42"; it is drawn fresh for each request.
            int randomNumber = new Random().nextInt(999999);

            JSONObject request = new JSONObject();
            JSONObject requestOAuth = new JSONObject();
            requestOAuth.put("Token", token);
            requestOAuth.put("AccessToken", accessToken);
            request.put("oAuth", requestOAuth);
            request.put("enderecoIp", ipAddress);
            request.put("transacaoIdExterno", String.valueOf(randomNumber + 1));
            request.put("tipoTransacao", "DEPOSIT");
            request.put("descricaoCurta", "Dep. Boleto");
            request.put("versao", "v1.0");
            request.put("codigoMoeda", "986");
            request.put("codigoLoja", "APPUSUARIO");
            request.put("meioPagamento", "1");
            // valor goes as a JSON number, e.g. 20.0 for "20,00", not as the display string.
            request.put("valor", value);
            request.put("canalId", RequestManager.ChannelType.APPUSUARIO.getCode());

            // Called on the activity before every post; nothing it returns is used here.
            CertificateLoader.reportSavedList(DepositoBoleto1Activity.this);
            // The reply body must parse as a JSON object with mensagemErro; otherwise this throws
            // before success is updated.
            response = new JSONObject(HttpRequests.httpPostSimple(AppUtils.DEPOSITO_BOLETO_URL, request.toString()));
            errorMessage = response.getString("mensagemErro");
            // Any text other than "null" is treated by BoletoCallback as the server's error
            // message.
            success = "null".equals(errorMessage) ? true : false;

        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            throw e;
        }
    }

    /**
     * Returns true only for a parsed amount of at least 20.00, e.g. "19,99" gives 19.99 and is
     * rejected while "20,00" gives 20.0 and passes. An empty field shows the minimum-value toast
     * and returns false; a parse failure is logged without a toast and also returns false.
     */
    private boolean isValidValue() {
        try {
            String valueString = valueInput.getText().toString();
            if(valueString.length() > 0) {
                double value = Double.parseDouble(valueString.replace(".", "").replace(",", "."));
                if(value < 20.00) {
                    ToastHelper.showToast(DepositoBoleto1Activity.this, "Valor menor que o mínimo permitido");
                    return false;
                } else {
                    return true;
                }

            }else {
                ToastHelper.showToast(DepositoBoleto1Activity.this, "Valor menor que o mínimo permitido");
            }

        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        // Only the confirm button is registered with this listener, in initViews.
        if (v == this.confirmButton) {
            if (isValidValue() == true) {
                showConfirmDialog(this.valueInput.getText().toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deposito_boleto_1);

        try {
            // bindViews must run first because initViews uses the views it finds. Exceptions from
            // either are dropped, and the logging below still runs.
            bindViews();
            initViews();
        } catch (Exception e) {
        }

        eventParams.clear();
        // Records that boleto was the chosen deposit method each time the screen is created.
        eventParams.putString("Metodo", "Boleto");
        analytics.logEvent("ESCOLHEU_OPCAO_DE_DEPOSITO", eventParams);
        eventTracker.logEvent("ESCOLHEU_OPCAO_DE_DEPOSITO", eventParams);
    }

    // Keeps the amount field formatted with a comma before the last two digits while the user types.
    public void formatValueInput() {
        int length = this.valueInput.getText().toString().length();
        String decorated;
        String current;

        // Switching on length minus one makes case 0 a one-character text and case 9 a
        // ten-character text; longer text matches no case and is left as typed.
        switch (length - 1) {
            case 0:
                current =  this.valueInput.getText().toString().replace(".", "");
                // First digit typed: "5" becomes ",05" here and "0,05" once the leading zero is
                // added.
                decorated = new StringBuffer(current).insert(current.length() - 1, ",0").toString();
                // The watcher is detached so setText does not fire onTextChanged and re-enter this
                // method; it is added back after the cursor moves to the end.
                this.valueInput.removeTextChangedListener(this.valueWatcher);
                this.valueInput.setText("" + "0" + decorated);
                this.valueInput.setSelection(this.valueInput.getText().length());
                this.valueInput.addTextChangedListener(this.valueWatcher);
                break;
            case 1:
                // Strips dots, commas and every zero, then puts the comma before the last two
                // digits left, e.g. "15" gives ",15" and then "0,15".
                current = this.valueInput.getText().toString().replace(".", "").replace(",", "").replace("0", "");
                decorated = new StringBuffer(current).insert(current.length() - 2, ",").toString();
                this.valueInput.removeTextChangedListener(this.valueWatcher);
                this.valueInput.setText("" + "0" + decorated);
                this.valueInput.setSelection(this.valueInput.getText().length());
                this.valueInput.addTextChangedListener(this.valueWatcher);
                break;
            case 2:
                // Length 3, e.g. a backspace from "5,37" leaves "5,3": current "53" gives ",53"
                // and the text becomes "0,53".
                current = this.valueInput.getText().toString().replace(",", "");
                decorated = new StringBuffer(current).insert(current.length() - 2, ",").toString();
                this.valueInput.removeTextChangedListener(this.valueWatcher);
                this.valueInput.setText("" + "0" + decorated);
                this.valueInput.setSelection(this.valueInput.getText().length());
                this.valueInput.addTextChangedListener(this.valueWatcher);
                break;
            case 3:
                // Length 4, e.g. "53,7" after a backspace: "537" gives "5,37", with no leading
                // zero added.
                current = this.valueInput.getText().toString().replace(",", "");
                decorated = new StringBuffer(current).insert(current.length() - 2, ",").toString();
                this.valueInput.removeTextChangedListener(this.valueWatcher);
                this.valueInput.setText("" + decorated);
                this.valueInput.setSelection(this.valueInput.getText().length());
                this.valueInput.addTextChangedListener(this.valueWatcher);
                break;
            case 4:
                // Length 5 comes from typing onto a four-character text, e.g. "0,537".
                current = this.valueInput.getText().toString().replace(",", "");
                String firstChar = "" + current.charAt(0);
                // A leading zero is dropped, so "0537" becomes "537" and then "5,37"; without one,
                // "5,372" gives "5372" and then "53,72".
                if (firstChar.equals("0")) {
                    current = current.substring(1, current.length());
                    decorated = new StringBuffer(current).insert(current.length() - 2, ",").toString();
                    this.valueInput.removeTextChangedListener(this.valueWatcher);
                    this.valueInput.setText("" + decorated);
                    this.valueInput.setSelection(this.valueInput.getText().length());
                    this.valueInput.addTextChangedListener(this.valueWatcher);
                } else {
                    current = this.valueInput.getText().toString().replace(",", "");
                    decorated = new StringBuffer(current).insert(current.length() - 2, ",").toString();
                    this.valueInput.removeTextChangedListener(this.valueWatcher);
                    this.valueInput.setText("" + decorated);
                    this.valueInput.setSelection(this.valueInput.getText().length());
                    this.valueInput.addTextChangedListener(this.valueWatcher);
                }
                break;
            case 5:
                // From length 6 up, the comma just moves to two places from the end, e.g. "53,729"
                // gives "537,29".
                current = this.valueInput.getText().toString().replace(",", "");
                decorated = new StringBuffer(current).insert(current.length() - 2, ",").toString();
                this.valueInput.removeTextChangedListener(this.valueWatcher);
                this.valueInput.setText("" + decorated);
                this.valueInput.setSelection(this.valueInput.getText().length());
                this.valueInput.addTextChangedListener(this.valueWatcher);
                break;
            case 6:
                current = this.valueInput.getText().toString().replace(",", "");
                decorated = new StringBuffer(current).insert(current.length() - 2, ",").toString();
                this.valueInput.removeTextChangedListener(this.valueWatcher);
                this.valueInput.setText("" + decorated);
                this.valueInput.setSelection(this.valueInput.getText().length());
                this.valueInput.addTextChangedListener(this.valueWatcher);
                break;
            case 7:
                current = this.valueInput.getText().toString().replace(",", "");
                decorated = new StringBuffer(current).insert(current.length() - 2, ",").toString();
                this.valueInput.removeTextChangedListener(this.valueWatcher);
                this.valueInput.setText("" + decorated);
                this.valueInput.setSelection(this.valueInput.getText().length());
                this.valueInput.addTextChangedListener(this.valueWatcher);
                break;
            case 8:
                current = this.valueInput.getText().toString().replace(",", "");
                decorated = new StringBuffer(current).insert(current.length() - 2, ",").toString();
                this.valueInput.removeTextChangedListener(this.valueWatcher);
                this.valueInput.setText("" + decorated);
                this.valueInput.setSelection(this.valueInput.getText().length());
                this.valueInput.addTextChangedListener(this.valueWatcher);
                break;
            case 9:
                current = this.valueInput.getText().toString().replace(",", "");
                decorated = new StringBuffer(current).insert(current.length() - 2, ",").toString();
                this.valueInput.removeTextChangedListener(this.valueWatcher);
                this.valueInput.setText("" + decorated);
                this.valueInput.setSelection(this.valueInput.getText().length());
                this.valueInput.addTextChangedListener(this.valueWatcher);
                break;
        }
    }
}
