/*
 * Asks for one security answer during password recovery and stores it for the next step. onCreate
 * reads the answer type from preference key "0" and sets prompt, hint and input mask: 1 is CPF, 2
 * day and month of birth, 3 day and year, 4 month and year, and any other value is treated as 2.
 * Confirm checks connectivity, then validateSecurityData strips mask characters and checks length
 * and ranges. The digits are then saved as CfgSecurityData and step three opens. Back and the
 * toolbar home button both return to step one.
 */
package com.evroren.celcoin.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.R;

import app.network.ConnectionHelper;
import app.network.TextMasks;
import app.network.ToastHelper;

import java.util.Calendar;

public class EsqueciSenha2StepTwo extends BaseToolbarActivity implements View.OnClickListener {


	/*
	 * Referencia de controles
	 */
	private Button confirmButton;
	private EditText securityInput;
	private TextView titleView;

	/*
	 * Dados
	 */
	private int securityType;
	private String phoneNumber;
	/**
	 * The digits-only answer set by validateSecurityData and saved on confirm.
	 */
	private String securityData;

	private void initViews() {

		this.getSupportActionBar().setTitle("Identificação positiva");

		confirmButton.setOnClickListener(this);
	}

	private void bindViews() {

		titleView = findViewById(R.id.esqueci_senha2stwo_txt_titulo_1);

		confirmButton = findViewById(R.id.esqueci_senha2stwo_btn_confirmar);

		securityInput = findViewById(R.id.esqueci_senha2stwo_ed_senha);

	}

	/**
	 * Returns true only when the cleaned input passes every check for securityType, and toasts the
	 * first rule that fails. The digits-only check comes before any parseInt, and each case checks
	 * length before substring, so parsing cannot throw.
	 */
	private boolean validateSecurityData() {

		securityData = securityInput.getText().toString();

		// The CPF mask adds dots and a dash, the date masks only slashes: "123.456.789-09" becomes
		// "12345678909", and "01/1980" becomes "011980".
		if (securityType == 1)
			securityData = securityInput.getText().toString().replace("-", "").replace(".", "");
		else
			securityData = securityInput.getText().toString().replace("/", "");

		int intAnoAtual = Calendar.getInstance().get(Calendar.YEAR);

		if (securityData.length() == 0) {

			ToastHelper.show(EsqueciSenha2StepTwo.this, "É obrigatório preencher a infor" +
					"mação de segurança antes de continuar.");

			return false;

		} else if (!TextUtils.isDigitsOnly(securityData)) {

			ToastHelper.show(EsqueciSenha2StepTwo.this, "A informação inserida não é válida");

			return false;

		} else {

			switch (securityType) {

			case 1:

				if (securityData.length() != 11) {

					ToastHelper.show(EsqueciSenha2StepTwo.this,
							"CPF Inválido. Verifique a informação e tente novamente");

					return false;
				}

				break;

			case 2:

				if (securityData.length() != 4) {

					ToastHelper.show(EsqueciSenha2StepTwo.this, "A informação está em um formato incorreto");
					return false;
				}

				// Example: "25/12" becomes "2512", giving day 25 and month 12. The day is kept
				// only within 1 to 31, whatever the month.
				int intDia = Integer.parseInt(securityData.substring(0, 2));
				int intMes = Integer.parseInt(securityData.substring(2, 4));

				if (intDia < 1 || intDia > 31) {

					ToastHelper.show(EsqueciSenha2StepTwo.this, "Um dia válido deve estar entre 1 e 31");

					return false;

				} else if (intMes < 1 || intMes > 12) {

					ToastHelper.show(EsqueciSenha2StepTwo.this, "Um mês válido deve estar entre 1 e 12");

					return false;
				}

				break;

			case 3:

				if (securityData.length() != 6) {

					ToastHelper.show(EsqueciSenha2StepTwo.this, "A informação está em um formato incorreto");
					return false;
				}

				// The first two digits are the day and the last four the year, e.g. "151980" gives
				// day 15 and year 1980.
				int intDiaAnoNasc = Integer.parseInt(securityData.substring(0, 2));
				int intAnoNasc = Integer.parseInt(securityData.substring(2, 6));

				if (intDiaAnoNasc < 1 || intDiaAnoNasc > 31) {

					ToastHelper.show(EsqueciSenha2StepTwo.this, "Um dia válido deve estar entre 1 e 31");

					return false;

				} else if (intAnoNasc < 1850) {

					ToastHelper.show(EsqueciSenha2StepTwo.this, "O ano inserido não é um ano de nascimento válido!");

					return false;

				} else if (intAnoAtual > 1850 && intAnoNasc > intAnoAtual - 5) {

						ToastHelper.show(EsqueciSenha2StepTwo.this, "O ano inserido não é um ano de nascimento válido!");

					return false;
				}

				break;

			case 4:

				if (securityData.length() != 6) {

					ToastHelper.show(EsqueciSenha2StepTwo.this, "A informação está em um formato incorreto");
					return false;
				}

				// Same layout as case 3, but the first two digits are a month, e.g. "071985" gives
				// month 7 and year 1985.
				int intMesAnoNasc = Integer.parseInt(securityData.substring(0, 2));
				int intAnoMesNasc = Integer.parseInt(securityData.substring(2, 6));

				if (intMesAnoNasc < 1 || intMesAnoNasc > 12) {

					ToastHelper.show(EsqueciSenha2StepTwo.this, "Um mês válido deve estar entre 1 e 12");

					return false;

				} else if (intAnoMesNasc < 1850) {

					ToastHelper.show(EsqueciSenha2StepTwo.this, "O ano inserido não é um ano de nascimento válido!");

					return false;

				} else if (intAnoAtual > 1850 && intAnoMesNasc > intAnoAtual - 5) {

						ToastHelper.show(EsqueciSenha2StepTwo.this, "O ano inserido não é um ano de nascimento válido!");

					return false;
				}

				break;

			}

		}

		return true;
	}

	@Override
	public void onBackPressed() {

		// super.onBackPressed is not called. Step one opens with CLEAR_TOP and gets the saved
		// login as NumeroTelefone.
		startActivity(new Intent("CELCOIN_ESQUECI_SENHA_1").putExtra("NumeroTelefone", phoneNumber).addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	@Override
	public void onClick(View v) {

		// Compared by reference, since this activity is the listener only for confirmButton.
		if (v == confirmButton) {

			boolean isConnected = ConnectionHelper.isNetworkConnected(this);

			if (!isConnected) {

				// When offline, promptEnableWifi's result decides. False leaves the screen as it
				// is.
				isConnected = ConnectionHelper.promptEnableWifi(this);

				if (!isConnected) {
					return;
				}

			}

			if (!validateSecurityData()) {
				return;
			}

			SharedPreferences spDados = getSharedPreferences("CfgConfigGeral",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor spDadosEditor = spDados.edit();

			spDadosEditor.putString("CfgSecurityData", securityData);
			// commit writes synchronously, so the answer is stored before step three starts.
			spDadosEditor.commit();

			startActivity(new Intent("CELCOIN_ESQUECI_SENHA_3")
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.esqueci_senha_2_steptwo);

		try {
			bindViews();
			initViews();

			SharedPreferences spDados = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);

			phoneNumber = spDados.getString("CfgLogin", "");

			// A missing key gives 0, which the default case turns into type 2.
			securityType = spDados.getInt("0", 0);

			switch (securityType) {

			case 1:

				titleView.setText("Digite o seu CPF:");

				securityInput.addTextChangedListener(TextMasks.createMaskWatcher("999.999.999-99", securityInput));

				securityInput.setHint("CPF");

				break;

			case 2:

				titleView.setText("Digite o dia e o mês do seu nascimento:");

				securityInput.addTextChangedListener(TextMasks.createMaskWatcher("99/99", securityInput));

				securityInput.setHint("Exemplo: 01/12");

				break;

			case 3:

				titleView.setText("Digite o dia e o ano do seu nascimento:");

				securityInput.addTextChangedListener(TextMasks.createMaskWatcher("99/9999", securityInput));

				securityInput.setHint("Exemplo: 01/1980");

				break;

			case 4:

				titleView.setText("Digite o mês e o ano do seu nascimento:");

				securityInput.addTextChangedListener(TextMasks.createMaskWatcher("99/9999", securityInput));

				securityInput.setHint("Exemplo: 01/1980");

				break;

			default:

				// Rewriting the field keeps validateSecurityData on the day/month rules that fit
				// this mask.
				securityType = 2;

				titleView.setText("Digite o dia e o mês do seu nascimento:");

				securityInput.addTextChangedListener(TextMasks.createMaskWatcher("99/99", securityInput));

				securityInput.setHint("Exemplo: 01/12");
				break;
			}

			// Asks for the soft keyboard to be shown when the screen opens.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		} catch (Exception e) {
		}

	}

	@Override
	public void onDestroy() {

		try {
			// super.onDestroy is in finally, so it runs even if clearing fails.
			confirmButton = null;
			titleView = null;
			securityInput = null;

			phoneNumber = null;
			securityData = null;

		} catch (Exception e) {

			FirebaseCrashlytics.getInstance().recordException(e);

			String excecao = e.getMessage() != null ? e.getMessage() : "";
			FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações " + excecao);

		} finally {

			super.onDestroy();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case android.R.id.home:
				// Sends the toolbar up arrow through the same step-one navigation as the back key.
				onBackPressed();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
