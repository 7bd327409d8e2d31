/*
 * Shows a Bitcoin deposit screen. It reads the wallet address, BTC amount, QR code URL, wait time
 * and transaction id from intent extras, saves them as a pending deposit in the "CfgConfigGeral"
 * preferences, loads the QR image and counts down the time left. The user can tap the QR image to
 * copy the address, cancel after confirming in a dialog, or confirm. The confirm button hands the
 * activity to a TransactionTask: the execute override posts a status query into statusJson, and
 * the onSuccess override chooses a dialog from statusOriginal. The pending flag is set back to
 * "false" on expiry, on cancel and on confirmation.
 */
package com.evroren.celcoin.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.network.DialogHelper;
import app.network.HttpRequests;
import app.network.TransactionTask;
import app.session.CertificateLoader;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

public class DepositoBitcoin1Activity extends BaseToolbarActivity implements android.view.View.OnClickListener {

    /**
     * Wallet address shown on screen and copied to the clipboard; also saved to preferences as
     * CfgBtcTarget.
     */
    private String targetAddress;
    private String amount;
    /**
     * BTC amount as received in the extras, shown in bold in the short description.
     */
    private String btcAmount;
    private String qrcodeImageUrl;

    /* views */
    private ImageView qrCodeImage;
    private TextView addressText, shortDescriptionText, longDescriptionText, valueText;
    private ProgressBar progressBar;
    private Button cancelButton, confirmButton;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    /**
     * Wait time in minutes, since initViews multiplies it by 60000 to get milliseconds.
     */
    private int waitingTime;
    /**
     * Sent to the server as transacaoId when the deposit status is queried.
     */
    private int transactionId;

    /**
     * Start time of the deposit in epoch milliseconds, taken from the "initialTimeinMS" extra; the
     * countdown is measured from it.
     */
    private long initialTime;

    /**
     * Parsed server reply from fetchDepositStatus, read by onSuccess; it stays null until a
     * request succeeds.
     */
    private JSONObject statusJson;

    private long remainingMillis;
    /* firebase analytics */
    private FirebaseAnalytics analytics;
    private Bundle analyticsBundle = new Bundle();

    /**
     * Ticks once per second and shows the time left as mm:ss in valueText; when it finishes it
     * calls onTimeExpired.
     */
    private void startCountdown(long millis) {
        CountDownTimer count;
        count = new CountDownTimer(millis, 1000) {

            public void onTick(long millisUntilFinished) {

                remainingMillis = millisUntilFinished;

                // Minutes are taken modulo the hour and seconds modulo the minute. For example,
                // 780000 ms gives 13 and 0, so "13:00"; 3900000 ms (65 minutes) shows as "05:00"
                // because whole hours are dropped.
                String hms = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                valueText.setText(hms + " minutos");
            }


            public void onFinish() {
                onTimeExpired();
            }

        };
        count.start();
    }

    /**
     * Needs bindViews to have run, because it writes to the bound views right away.
     */
    private void initViews() {
        SharedPreferences prefs = this.getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
        String pendente = prefs.getString("CfgDepositoPendente","false");

        // The values are stored only when no deposit is pending, so an existing pending record is
        // never overwritten. A missing key counts as "false" through the default value.
        if(pendente.equalsIgnoreCase("false")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("CfgDepositoPendente","true");
            editor.putString("CfgValor", amount);
            editor.putString("CfgBtcTarget",targetAddress);
            editor.putString("CfgBtcAmount",btcAmount);
            editor.putString("CfgBtcQrCode",qrcodeImageUrl);
            editor.putString("CfgBtcWaiting",String.valueOf(waitingTime));
            editor.putString("CfgTransactionId",String.valueOf(transactionId));
            editor.putString("CfgBtcTempoInicial",String.valueOf(initialTime));
            editor.apply();
        }

        getSupportActionBar().setTitle("Depósito via Bitcoin");

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);

        builder.diskCacheFileNameGenerator(new HashCodeFileNameGenerator());

        ImageLoaderConfiguration config = builder.build();

        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();

        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);

        optionsBuilder.showImageForEmptyUri(R.drawable.image_break);
        optionsBuilder.showImageOnFail(R.drawable.ic_error_outline_black);

        displayOptions = optionsBuilder.build();

        imageLoader = ImageLoader.getInstance();
        // The shared ImageLoader is configured here before displayImage, which must come after
        // init.
        imageLoader.init(config);

        imageLoader.displayImage(qrcodeImageUrl, qrCodeImage, displayOptions, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                String message = null;
                // A failure type not listed here leaves message null for the Toast.
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = getResources().getString(R.string.img_loader_IO_ERROR);
                        break;
                    case DECODING_ERROR:
                        message = getResources().getString(R.string.img_loader_DECODING_ERROR);
                        break;
                    case NETWORK_DENIED:
                        message = getResources().getString(R.string.img_loader_NETWORK_DENIED);
                        break;
                    case OUT_OF_MEMORY:
                        message = getResources().getString(R.string.img_loader_OUT_OF_MEMORY);
                        break;
                    case UNKNOWN:
                        message = getResources().getString(R.string.img_loader_UNKNOWN);
                        break;
                }

                Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();

                progressBar.setVisibility(View.GONE);
            }
        });

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        addressText.setText(targetAddress);
        String shortDescription = "Por favor, enviar exatamente <b>BTC " + btcAmount;
        shortDescriptionText.setText(Html.fromHtml(shortDescription));
        longDescriptionText.setText("R$ "+amount);

        qrCodeImage.setOnClickListener(this); //imagem do qrcode
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Time left equals the full wait minus the time already elapsed. For example, waitingTime
        // 15 and 120000 ms elapsed give 900000 - 120000 = 780000 ms, so the countdown starts at
        // 13:00.
        long remaining = (waitingTime*60000)-(currentTime-initialTime);
        remainingMillis = remaining;
        // If no time is left, the screen shows the expiry message at once instead of starting a
        // timer.
        if (remaining>0) {
            startCountdown(remaining);
        } else {
            onTimeExpired();
        }
    }

    /**
     * Looks up every view used by initViews and the click handlers, and keeps the analytics
     * instance used by confirmCancel.
     */
    private void bindViews() {
        qrCodeImage = (ImageView) findViewById(R.id.bitcoin_3_img);
        addressText = (TextView) findViewById(R.id.bitcoin_3_txt_address);
        shortDescriptionText = (TextView) findViewById(R.id.bitcoin_3_txt_descricao_curta);
        longDescriptionText = (TextView) findViewById(R.id.bitcoin_3_txt_descricao_longa);
        valueText = (TextView) findViewById(R.id.bitcoin_3_txt_valor);
        progressBar = (ProgressBar) findViewById(R.id.bitcoin_3_pb_progresso);
        cancelButton = (Button) findViewById(R.id.bitcoin_btn_cancelar);
        confirmButton = (Button) findViewById(R.id.bitcoin_btn_confirmar);

        analytics = FirebaseAnalytics.getInstance(this);
    }

    private void fillAnalyticsBundle() {
        // Clearing first stops keys from an earlier event, such as "Motivo", from carrying over
        // into the next one.
        analyticsBundle.clear();
        // Changes a decimal comma to a dot, so "10,50" is logged as "10.50".
        analyticsBundle.putString("Valor", amount.replace(",","."));
        analyticsBundle.putString("Metodo", "Bitcoin");
        analyticsBundle.putString("Tipo Deposito", "Bitcoin");
    }

    /**
     * Marks the deposit as no longer pending, so the next visit stores fresh extras. It also sets
     * CfgJaPagouCancelouBoleto to "true".
     */
    public void clearPendingDeposit() {
        SharedPreferences prefs = this.getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("CfgDepositoPendente","false");
        editor.putString("CfgJaPagouCancelouBoleto","true");
        editor.apply();
    }

    /**
     * Called by the countdown's onFinish, or straight from initViews when the wait has already
     * passed.
     */
    public void onTimeExpired() {
        valueText.setText("Tempo limite excedido.");
        clearPendingDeposit();
    }

    @Override
    public void execute() {
        // Exceptions are not passed on. An SSLPeerUnverifiedException makes the certificate loader
        // refresh; any other error leaves statusJson as it was.
        try {
            fetchDepositStatus();
        } catch (Exception ex) {
            if(ex instanceof SSLPeerUnverifiedException){
                CertificateLoader.create(this).refresh();
            }
        }
    }

    @Override
    public void closeProgress() {

    }

    @Override
    public void onTaskStart() {

    }

    @Override
    public void onSuccess() {
        try {
            // A statusOriginal of 0 means the deposit is confirmed; any other value shows the
            // not-confirmed message. If statusJson is null or has no such key, the exception is
            // caught and only printed.
            int statusOriginal = statusJson.getInt("statusOriginal");

            if (statusOriginal==0) {
                showConfirmedDialog();
            } else {
                DialogHelper.show(this,
                        getResources().getString(R.string.app_name),
                        getResources().getString(R.string.deposito_opc_bitcoin_nao_confirmado),
                        "OK", R.drawable.ic_celcoin_thin_gradient);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onError() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a JSON body with the stored Token and AccessToken under "oAuth", fixed store,
     * description and GETSTATUSTRAN type fields, and the transaction id. It posts the body to the
     * status URL and parses the reply into statusJson. Errors are rethrown to execute.
     */
    private void fetchDepositStatus() throws Exception {
        try {

            String strToken = getConfig().get("CfgToken");
            String strAccessToken = getConfig().get("CfgAccessToken");

            String strJsonParams;

            JSONObject jsonParams = new JSONObject();
            JSONObject oAuth = new JSONObject();

            oAuth.put("Token", strToken);
            oAuth.put("AccessToken", strAccessToken);
            jsonParams.put("oAuth", oAuth);

            jsonParams.put("codigoLoja", "APPUSUARIO");
            jsonParams.put("descricaoCurta", "Consulta status");
            jsonParams.put("tipoTransacao", "GETSTATUSTRAN");

            jsonParams.put("transacaoId", transactionId);

            // Called on the certificate loader before the request goes out.
            CertificateLoader.reportSavedList(this);

            strJsonParams = jsonParams.toString();
            String response;
            response = HttpRequests.httpPostSimple(AppUtils.STATUS_TRANSACTION_URL, strJsonParams);

            statusJson = new JSONObject(response);

        } catch (Exception objException) {
            throw objException;
        }
    }

    /**
     * Does not call super, so back returns to MainActivity with CLEAR_TOP instead of just closing
     * this screen.
     */
    public void onBackPressed() {
        startActivity(new Intent(DepositoBitcoin1Activity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Compares the view by identity with the bound widgets; any other view is ignored.
     */
    public void onClick(View v) {
        if (v == qrCodeImage) {
            onClickCopiarCodigo(v);
        } else if(v==cancelButton) {
            confirmCancel();
        } else if (v==confirmButton){
            try {
                TransactionTask task = new TransactionTask(this);
                // Starts the task without waiting for it to end. Any failure is ignored
                // here.
                task.execute();
            } catch (Exception e){

            }
        }
    }

    //copiar codigo de deposito bitcoin
    public void onClickCopiarCodigo(View v) {
        try {
            // The wallet address is copied, not the QR image URL.
            String codigoDeposito = targetAddress;
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("CodigoIdentificador", codigoDeposito);
            clipboard.setPrimaryClip(clip);
            // Shows a confirmation in place of the address for 3000 ms, then puts the address
            // back.
            addressText.setText("Endereço copiado!");
            addressText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addressText.setText(targetAddress);
                }
            }, 3000);
        } catch (Resources.NotFoundException ex) {
            Toast.makeText(this, "Não foi possivel copíar o código, favor tentar novamente", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        } catch (Exception ex) {
            Toast.makeText(this, "Não foi possivel copíar o código, favor tentar novamente", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deposito_bitcoin);
        try {
            Bundle b = getIntent().getExtras();
            // Every extra is read as a String. waitingTime, transactionId and initialTimeinMS are
            // parsed as numbers, so a missing or non-numeric value throws and skips the binding of
            // views.
            targetAddress = b.getString("targetWallet");
            btcAmount = b.getString("btcAmount");
            qrcodeImageUrl = b.getString("qrcodeUrl");
            waitingTime = Integer.valueOf(b.getString("waitingTime"));
            transactionId = Integer.valueOf(b.getString("transactionId"));
            amount = b.getString("valor");
            initialTime = Long.valueOf(b.getString("initialTimeinMS"));
            // bindViews must come before initViews, which writes to the bound views.
            bindViews();
            initViews();
        } catch ( Exception e) {
            Log.w("DepositoBitcoin", e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Asks for confirmation before cancelling. Choosing "Não" closes the dialog and changes
     * nothing.
     */
    public void confirmCancel() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.GenericDialogStyle);

        alertDialogBuilder.setTitle("Cancelar depósito");

        alertDialogBuilder
                .setMessage("Tem certeza de que deseja cancelar o depósito via Bitcoin?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling clears the pending record first, logs DEPOSITO_CANCELADO with
                        // the amount and reason, then opens the deposit screen with CLEAR_TOP.
                        clearPendingDeposit();

                        fillAnalyticsBundle();
                        analyticsBundle.putString("Motivo", "Operacao cancelada pelo usuario");
                        analytics.logEvent("DEPOSITO_CANCELADO", analyticsBundle);

                        startActivity(new Intent(DepositoBitcoin1Activity.this, DepositoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                })
                .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        Dialog alertDialog = alertDialogBuilder.create();

        // Hides the window title; this has to come before show.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.show();
    }

    /**
     * Writes the same two preference values as clearPendingDeposit, then shows the confirmation
     * message.
     */
    public void showConfirmedDialog() {
        SharedPreferences prefs = this.getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("CfgDepositoPendente","false");
        editor.putString("CfgJaPagouCancelouBoleto","true");
        editor.apply();

        // The callable is handed to DialogHelper.showWithCallback and, when called, opens
        // MainActivity with CLEAR_TOP. Its return value of -1 is not read in this code.
        Callable<Integer> callable = new Callable<Integer>() {
            @Override
            public Integer call() {
                startActivity(new Intent(DepositoBitcoin1Activity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                return -1;
            }
        };

        DialogHelper.showWithCallback(this,
                getResources().getString(R.string.app_name),
                getResources().getString(R.string.deposito_opc_bitcoin_confirmou),
                "OK", R.drawable.ic_celcoin_thin_gradient, callable);
    }
}
