/*
 * Starts the SMS step of password recovery. onCreate reads the saved login and the
 * CfgTempoInicialSMS extra, then shows the login. initViews then opens the SMS token screen and
 * finishes this one, and the advance button does the same hand-off. As a TransactionCallback,
 * onTaskStart shows a progress dialog and closeProgress dismisses it. execute asks for a type-4
 * token through requestSmsCode, which leaves processedRequest and mensagemDeErro set for onSuccess
 * to either show the message or proceed; onError returns to the first recovery screen.
 */
package com.evroren.celcoin.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.network.DialogHelper;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.session.AnalyticsTracker;
import app.session.CertificateLoader;
import app.model2.TokenRequest;

import java.util.Calendar;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

public class EsqueciSenha2Activity extends BaseToolbarActivity implements View.OnClickListener, TransactionCallback {


	/*
	 * Referencia dos controles
	 */
	private ProgressDialog progressDialog;
	/**
	 * Holds the server's Mensagem, or a fixed text when the request throws; onSuccess shows it
	 * only when processedRequest is false.
	 */
	private String mensagemDeErro;
	/**
	 * Starts true, so onSuccess takes the success path unless requestSmsCode saw a nonzero
	 * Status or failed.
	 */
	private boolean processedRequest = true;

	/*
	 * Referencia do SP
	 */
	private SharedPreferences configPrefs;
	
	/*
	 * Outro
	 */
	private String login;

	private TextView phoneView;
	private TextView advanceView;

	/**
	 * Must run after bindViews, since it uses advanceView. goToSmsConfirmation is called as soon
	 * as the title is set.
	 */
	private void initViews() {

		this.getSupportActionBar().setTitle("Aguarde a leitura do SMS");
		goToSmsConfirmation();

		advanceView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				advanceView.setBackgroundColor(getResources().getColor(R.color.blue_btn_bg_pressed_color));
				goToSmsConfirmation();
			}
		});

	}

	/**
	 * Needs login already read from preferences, because the phone label is filled from it.
	 */
	private void bindViews() {
		phoneView = findViewById(R.id.esqueci_senha2_txt_telefone);
		TextView progressView = findViewById(R.id.esqueci_senha2_txt_progresso);
		ProgressBar pb = findViewById(R.id.esqueci_senha2_pb_progresso);

		phoneView.setText(login);
		advanceView = findViewById(R.id.esqueci_senha2_txt_Avancar_tela_DigitarSMS);
	}

	@Override
	public void closeProgress() {

		// progressDialog is assigned only in onTaskStart, so that call must come first.
		progressDialog.dismiss();

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onError() {

		ToastHelper.show(EsqueciSenha2Activity.this, "Erro ao enviar SMS");

		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
		// CLEAR_TOP removes the activities above an existing first-step instance, and finish ends
		// this one.
		EsqueciSenha2Activity.this.startActivity(new Intent("CELCOIN_ESQUECI_SENHA_1")
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		EsqueciSenha2Activity.this.finish();
	}

	@Override
	public void execute() {

		try {
			requestSmsCode();
		} catch (Exception e) {
			// requestSmsCode handles its own failures, the certificate refresh included, so none
			// reach this catch.
			if (e instanceof SSLPeerUnverifiedException) {
				CertificateLoader.create(this).refresh();
			}
		}
	}

	@Override
	public void onSuccess() {

		// False means a nonzero Status or a failed request, and in both cases mensagemDeErro holds
		// the text to show in the OK dialog.
		if(!processedRequest) {
			DialogHelper.show(this, null, mensagemDeErro, "OK", Dialog.BUTTON_POSITIVE);
		} else {
			AnalyticsTracker.create(this).trackRecoverValidationContinue();
			AppUtils.proceed(this);
		}
	}

	@Override
	public void onTaskStart() {

		progressDialog = ProgressDialog.show(this, "", "Aguarde...");

	}

	@Override
	public void onBackPressed() {

		// A missing CfgFromConfig counts as "false". On "true" (any case), step one opens on top
		// and this activity stays; otherwise the stack is cleared back to step one and this
		// activity ends.
		if ((configPrefs.getString("CfgFromConfig", "false")).equalsIgnoreCase("true")) {
			startActivity(new Intent("CELCOIN_ESQUECI_SENHA_1"));

		} else {
			startActivity(new Intent("CELCOIN_ESQUECI_SENHA_1").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.esqueci_senha_2);

		AnalyticsTracker.create(this).trackRecoverValidationScreen();

		try {

			configPrefs = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);

			login = configPrefs.getString("CfgLogin", "");

			// A missing extra or a non-numeric value throws here. The catch below then skips
			// bindViews and initViews, leaving the views unset.
			String CfgTimeInicialSMS = getIntent().getExtras().getString("CfgTempoInicialSMS");

			Long tempoInicialSMS = Long.valueOf(CfgTimeInicialSMS).longValue();

			bindViews();
			initViews();

		} catch (Exception e) {
			Log.w("esqueci_senha2", e.getMessage());
		}
	}

	@Override
	public void onDestroy() {

		// super.onDestroy is in finally, so it runs even if clearing fails.
		try {
			phoneView = null;
			progressDialog = null;
			login = null;
			mensagemDeErro = null;
			advanceView = null;
			configPrefs = null;

		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);

			String excecao = e.getMessage() != null ? e.getMessage() : "";
			FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações " + excecao);

		} finally {
			super.onDestroy();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("esqueci_senha2", "onResume()");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("esqueci_senha2", "onStop()");
	}

	/**
	 * On success the SMS screen returns to the identification screen when the type stored under
	 * key "0" is above zero, else to step three; on error it always returns to step one. Example:
	 * key "0" = 2 sets SuccessReturnInternt to CELCOIN_ESQUECI_SENHA_2_STWO.
	 */
	public void goToSmsConfirmation() {
		Intent itSmsToken = new Intent("CELCOIN_CADASTRO_SENHA_SMS");

		itSmsToken.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		SharedPreferences spSteps = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
		if (spSteps.getInt("0", 0) > 0)
			itSmsToken.putExtra("SuccessReturnInternt", "CELCOIN_ESQUECI_SENHA_2_STWO");
		else
			itSmsToken.putExtra("SuccessReturnInternt", "CELCOIN_ESQUECI_SENHA_3");

		itSmsToken.putExtra("ErrorReturnInternt", "CELCOIN_ESQUECI_SENHA_1");
		itSmsToken.putExtra("TipoToken", 4);

		startActivity(itSmsToken);
		finish();
	}

	public void requestSmsCode() {
		try {
			// Mensagem is read before Status, so a reply without Mensagem goes to the catch even
			// when Status is 0.
			JSONObject Resposta = TokenRequest.requestTokenOfType(this, login, 4);
			this.mensagemDeErro = Resposta.getString("Mensagem");

			final int Status = Resposta.getInt("Status");
			// Only Status 0 counts as success. Example: Status 1 leaves processedRequest false and
			// the server's Mensagem for onSuccess to show.
			processedRequest = Status == 0;

			if (processedRequest) {
				Calendar calendar = Calendar.getInstance();
				long tempoFinalSMS = calendar.getTimeInMillis();
			}
		} catch (Exception ex) {
			// Any failure, a null reply included, marks the request as not processed and replaces
			// the message. An SSL peer-verification failure also refreshes certificates.
			processedRequest = false;
			this.mensagemDeErro = "Erro ao enviar SMS";
			if (ex instanceof SSLPeerUnverifiedException) {
				CertificateLoader.create(this).refresh();
			}
			Log.e("esqueci_senha2", ex.getMessage());
		}
	}
}
