/*
 * Shows the loan partner chosen for the customer and sends them to the partner's site in
 * BrowserActivity, either when a countdown of about ten seconds ends or when they tap the site
 * panel. initViews reads the PartnerInfo extra put in the intent by EmprestimoActivity; without
 * it, only the error panel is shown and no countdown starts. countdownHandler is shared by the
 * countdown, the tap handler and onBackPressed, and clearing its pending callbacks is what stops a
 * later automatic redirect. bindViews must run before initViews, which uses the views it finds.
 */
package com.evroren.celcoin.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.pix.favorite.PartnerInfo;

/**
 * Handles presentation of loan information, plus redirecting the customer to the Partner's website.
 */
public class EmprestimoResultadoActivity extends BaseToolbarActivity {

    private LinearLayout sitePanel;
    private TextView instrucaoText;
    private PartnerInfo resultado;
    /**
     * Null until startCountdown runs, which only happens when a partner was received; the null
     * checks below cover the error case.
     */
    private Handler countdownHandler;

    private LinearLayout erroPanel;
    private LinearLayout resultadoPanel;

    ProgressBar imageProgress;
    private ImageView parceiroImage;
    private TextView timerText;

    /**
     * Reads the partner result from the intent and fills in the screen.
     */
    private void initViews() {

        Intent intent = getIntent();
        if (intent.hasExtra(".com.ws.UsuarioDTO.Response.EmprestimoParceiro")) {
            resultado = intent.getParcelableExtra(".com.ws.UsuarioDTO.Response.EmprestimoParceiro");
        }

        if (resultado == null) {
            this.erroPanel.setVisibility(View.VISIBLE);
            this.resultadoPanel.setVisibility(View.GONE);
        } else {
            this.erroPanel.setVisibility(View.GONE);
            this.resultadoPanel.setVisibility(View.VISIBLE);
        }

        this.sitePanel.setOnClickListener(this);

        if (resultado != null) {
            // The partner's disclaimer is formatted into the instruction string, and the result is
            // rendered as HTML.
            instrucaoText.setText(Html.fromHtml(String.format(getString(R.string.emprestimo_resultado_instrucao_2), resultado.getDisclaimer())));
            AppUtils.loadImage(this, resultado.getImageUrl(), parceiroImage, imageProgress);

            startCountdown();
        }

        getSupportActionBar().setTitle(getString(R.string.emprestimo_resultado_title));
    }

    /**
     * Retrieves the UI components of the Activity.
     */
    private void bindViews() {

        instrucaoText = (TextView) findViewById(R.id.txt_emprestimo_resultado_instrucao_1);
        sitePanel = (LinearLayout) findViewById(R.id.emprestimo_resultado_ll_ir_ao_site);
        parceiroImage = (ImageView) findViewById(R.id.im_emprestimo_resultado_parceiro);
        timerText = (TextView) findViewById(R.id.txt_timer);
        this.erroPanel = (LinearLayout) findViewById(R.id.ll_erro_parceiro);
        this.resultadoPanel = (LinearLayout) findViewById(R.id.ll_emprestimo_resultado);
        this.imageProgress = (ProgressBar) findViewById(R.id.progressImagem);

    }

    /**
     * Counts down the seconds and then opens the partner's site in the browser.
     */
    private void startCountdown() {

        this.countdownHandler = new Handler();
        this.countdownHandler.postDelayed(new Runnable() {

            // A counter per runnable; the first run fires after one second, so the text shows 9
            // down to 1 and the tenth run, about ten seconds in, opens the browser.
            int secondsLeft = 10;

            @Override
            public void run() {

                if (--this.secondsLeft > 0) {

                    timerText.setText(getString(R.string.msg_redirecionando_segundos, this.secondsLeft));
                    if (timerText.getVisibility() == View.GONE)
                        timerText.setVisibility(View.VISIBLE);
                    // Re-posts this same runnable, so only one callback is pending at a time and
                    // removeCallbacksAndMessages(null) ends the chain.
                    countdownHandler.postDelayed(this, 1000);
                } else {
                    timerText.setVisibility(View.GONE);
                    Intent intent = new Intent(getBaseContext(), BrowserActivity.class);
                    intent.putExtra("BrowserActivity_Extra_Url", resultado.getRedirectUrl());
                    intent.putExtra("BrowserActivity_Extra_Title", getString(R.string.emprestimo_resultado_title));
                    startActivity(intent);
                }
            }
        }, 1000);
    }

    /**
     * Handles back button press for the Screen.
     */
    @Override
    public void onBackPressed() {
        // Cancels the pending countdown so the browser does not open after the user has left this
        // screen.
        if(this.countdownHandler != null)
            this.countdownHandler.removeCallbacksAndMessages(null);

        Intent intent = new Intent("CELCOIN_EMPRESTIMO");

        // CLEAR_TOP returns to the activity for the CELCOIN_EMPRESTIMO action, removing those
        // above it if it is still in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(intent);
        ActivityHelper.transitionBack(this);
    }

    /**
     * Handles button presses for the Activity.
     */
    @Override
    public void onClick(View v) {
        if (v == sitePanel) {
            // Stops the countdown first, so the tap and the timer do not both open the browser.
            if(this.countdownHandler != null) {
                this.countdownHandler.removeCallbacksAndMessages(null);
            }

            timerText.setVisibility(View.GONE);
            Intent intent = new Intent(getBaseContext(), BrowserActivity.class);
            intent.putExtra("BrowserActivity_Extra_Url", resultado.getRedirectUrl());
            intent.putExtra("BrowserActivity_Extra_Title", getString(R.string.emprestimo_resultado_title));
            startActivity(intent);
        }
    }

    /**
     * Called on Activity creation and initializes all components on the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.emprestimo_parceiro_resultado_activity);

        bindViews();
        initViews();
    }
}
