package com.evroren.celcoin.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.R;

import app.model2.PaymentMethod;

/**
 * Info screen for a deposit method. It shows the method's name and disclaimer with the amount, and
 * the scan button forwards both to the QR code flow.
 */
public class DepositoBanco24HorasInfoActivity extends BaseToolbarActivity implements android.view.View.OnClickListener {

    private String amount;
    private PaymentMethod depositMethod;
    TextView amountText;

    /* views */
    private View contentView;
    private TextView titleText;
    TextView infoText;

    //Button para escanear o qr
    private Button scanButton;

    /* firebase analytics */
    private Bundle analyticsBundle = new Bundle();

    //carrega componetes visuais
    private void initViews() {

        //coleta dados da activity
        final Bundle extras = getIntent().getExtras();

        //seta onClick dos componetes visuais
        scanButton.setOnClickListener(this);

        //setando valores nas TextView e tratamentos no bundle
        if(extras!=null) {
            // The amount arrives as an already formatted string and is shown after "R$ " as is.
            // Nothing here parses it.
            if(extras.containsKey("valor")) {
                amount = extras.getString("valor");
            }

            // The same extra key is used when forwarding the method in onClick, so the next screen
            // reads it the same way.
            if(extras.containsKey("com.evroren.celcoin.ws.MEIO_DEPOSITO_EXTRA")) {
                depositMethod = extras.getParcelable("com.evroren.celcoin.ws.MEIO_DEPOSITO_EXTRA");
            }
        }//if(extras!=null)

        //inicia toolbar
        getSupportActionBar().setTitle(String.format(getString(R.string.deposito_banco_toolbar)));

        //titulo principal
        titleText.setText(depositMethod.getName());

        amountText.setText("R$ " + amount);

        //informações sobre Deposito com Banco24horas
        infoText.setText(Html.fromHtml(depositMethod.getDisclaimer()));
    }

    private void bindViews() {

        contentView = findViewById(R.id.ll_default_content);

        titleText = (TextView) findViewById(R.id.txt_tipo_deposito_titulo2);

        amountText = (TextView) findViewById(R.id.deposito_banco24horas_valor_txt);

        infoText = (TextView) findViewById(R.id.deposito_banco24horas_info_text);

        scanButton = (Button) findViewById(R.id.deposito_banco24horas_btn_escanear);

        //firebase
        FirebaseAnalytics.getInstance(this);
        AppEventsLogger.newLogger(this);
    }

    //acoes dos componetes
    @Override
    public void onClick(View v) {
        // Compared by identity because scanButton is the only view registered with this listener.
        if(v == scanButton) {
            //mandando valor para proxima activity
            startActivity(new Intent("CELCOIN_SAQUE_DIGITAL_QRCODE")
                    .putExtra("valorTransacao", amount)
                    .putExtra("com.evroren.celcoin.ws.MEIO_DEPOSITO_EXTRA", depositMethod));
        }
    }

    //cycle-life
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is only logged. The screen then stays open, partly filled.
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.deposito_banco24horas);

            // bindViews binds the views and must run first. initViews calls methods on
            // scanButton, titleText, amountText and infoText.
            bindViews();

            initViews();
        }catch(Exception ex) {
            Log.e("DepositoBanco24Horas",ex.getMessage());
        }

        // Runs even when setup failed, so the keyboard stays hidden in both cases.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
