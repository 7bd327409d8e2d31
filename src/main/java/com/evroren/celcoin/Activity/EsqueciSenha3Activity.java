/*
 * Activity for the last step of a password reset: the user types a new password twice, its
 * strength is scored on every edit, and Confirm runs a background task that encrypts it and posts
 * it with the stored SMS-token data to the service. When the service reports Status 0, the user is
 * marked as registered and a second task, using this activity as its callback, fetches an FCM
 * token and logs in with the new password. After login, either a device-validation dialog is
 * shown, which can request an SMS token and open the SMS screen, or the main screen opens. The
 * fields success, message and response are written by the execute methods and read by the
 * onSuccess handlers.
 */
package com.evroren.celcoin.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.network.ConnectionHelper;
import app.network.DesEncryptor;
import app.network.DialogHelper;
import app.network.HttpRequests;
import app.network.TextMasks;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.AnalyticsTracker;
import app.session.CertificateLoader;
import app.session.SessionManager;
import app.model2.DeviceInfo;
import app.model2.PaymentApi;
import app.model2.RequestBuilder;
import app.model2.TokenRequest;

import java.util.Calendar;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

/**
 * Etapa 3 do fluxo de recuperação de senha.
 * O usuario digita a nova senha (com medidor de força), a senha é trocada pelo webservice e, se o
 * aparelho exigir validação, dispara nova validação via SMS.
 */
public class EsqueciSenha3Activity extends BaseActivity implements View.OnClickListener, TransactionCallback {

	private Button confirmButton;
	private EditText passwordField;
	private EditText confirmPasswordField;
	private TextView titleText;

	/**
	 * Created in onTaskStart and dismissed in closeProgress, so closeProgress relies on
	 * onTaskStart having run first.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Read from preferences in onCreate; requestToken removes its spaces and the reset and login
	 * strip its formatting through TextMasks.
	 */
	private String phoneNumber;
	private String smsToken;
	private String encryptedPassword;
	private String tokenGenerationDate;
	private String securityCheckData;
	/**
	 * Read from the preference key "0", default 0; above zero it sets SecurityCheck to true, swaps
	 * the title icon and makes Back return to the STWO step.
	 */
	private int securityCheckLevel;

	private View progressBar;
	private TextView progressBarText;

	private SharedPreferences preferences;

	/**
	 * Holds the token-request reply written by requestToken; it stays null when that request
	 * throws before any reply.
	 */
	private JSONObject response;
	/**
	 * Starts true; resetPassword sets it false before contacting the server, and performLogin sets
	 * it from Status or to false on any exception.
	 */
	private boolean success = true;
	/**
	 * Overwritten by the server's Mensagem; if the reset throws before a reply, the failure alert
	 * shows whatever value it held before.
	 */
	private String message = "Erro ao efetuar cadastro";
	/**
	 * Stays empty when the FCM token request fails, and is then sent empty to the login.
	 */
	private String registrationId = "";
	/**
	 * Starts true, so validateFields rejects the password until updatePasswordStrength has scored
	 * it at 50 or more at least once.
	 */
	private Boolean weakPassword = true;
	/**
	 * Set from the login reply's ValidaDevice flag and read in onSuccess to choose between the
	 * validation dialog and the main screen.
	 */
	private boolean deviceValidationRequired = false;

	/**
	 * Mostra o dialogo de validação do aparelho e, em caso afirmativo,
	 * dispara a solicitação de token de validação de device via SMS.
	 */
	private void showDeviceValidationDialog() {
		final AlertDialog.Builder validateDeviceAlert = new AlertDialog.Builder(this, R.style.GenericDialogStyle);
		validateDeviceAlert.setTitle(getString(R.string.title_dialog_valida_aparelho));

		validateDeviceAlert.setMessage(getString(R.string.msg_dialog_valida_aparelho));
		// The inflated progress layout is handed to the TransactionTask below.
		final View interactiveDialog = getLayoutInflater().inflate(R.layout.progress_popup, null);

		// Declining returns to the login screen, clearing the screens above it.
		validateDeviceAlert.setNegativeButton(getString(R.string.btn_negative_dialog_valida_aparelho), (dialog, which) -> {
			dialog.dismiss();

			startActivity(new Intent(EsqueciSenha3Activity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		});

		validateDeviceAlert.setPositiveButton(getString(R.string.btn_positive_dialog_valida_aparelho), (dialog, which) -> {
			TransactionTask task = new TransactionTask(new TransactionCallback() {

				@Override
				public void onTaskStart() {

				}

				@Override
				public void execute() {
					try {
						// Stores the reply to the device-validation token request in the response
						// field for onSuccess to read.
						requestToken(TokenRequest.TokenType.VALIDA_APARELHO);
					} catch (final Exception e) {
						// On a peer-verification failure the certificate loader is refreshed.
						if (e instanceof SSLPeerUnverifiedException) {
							CertificateLoader loader = CertificateLoader.create(EsqueciSenha3Activity.this);
							loader.refresh();
						}
					}

				}

				@Override
				public void onSuccess() {
					try {

						// A null response means the token request failed, so the generic SMS-send
						// error is shown instead.
						if (response != null) {

							message = response.getString("Mensagem");
							success = response.getInt("Status") == 0;

							if (success) {
								// SMS state is cleared before the SMS screen opens, and the
								// request time in milliseconds is passed as a string so that
								// screen can time the code.
								AppUtils.clearSmsState(EsqueciSenha3Activity.this);
								long timeInMillis = Calendar.getInstance().getTimeInMillis();
								Intent intentMain = new Intent("CELCOIN_SMS_RECEBE")
										.putExtra("TipoToken", TokenRequest.TokenType.VALIDA_APARELHO.getCode())
										.putExtra("CfgTempoInicialSMS", String.valueOf(timeInMillis));
								startActivity(intentMain);
								finish();
							} else {
								DialogHelper.show(EsqueciSenha3Activity.this, null, message, "OK", -1);
							}

						} else {
							DialogHelper.show(EsqueciSenha3Activity.this, null, getString(R.string.valida_aparelho_erro_envio_sms), "OK", -1);
						}

					} catch (Exception e) {
					}
				}

				@Override
				public void onError() {

				}

				@Override
				public void closeProgress() {

				}

			}, EsqueciSenha3Activity.this, interactiveDialog);

			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		});

		//Exibe dialog
		AlertDialog validateDeviceDialog = validateDeviceAlert.create();
		// The no-title feature must be requested before show is called.
		validateDeviceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		validateDeviceDialog.show();
	}

	/**
	 * Atualiza validação de aparelho
	 */
	private void clearPendingConfig() {
		// Marks the device as valid in the session when no validation is required after login.
		SessionManager sm = new SessionManager(getApplicationContext());
		sm.setDispositivoValido(true);
	}

	/**
	 * Returns false if the text contains any of ten characters, & < > [ ] \ / = ' $, so "abc$12"
	 * fails; an empty string passes.
	 */
	private boolean isPasswordCharsValid(String senha) {

		boolean retorno = true;

		if (senha.contains("&"))
			retorno = false;

		if (senha.contains("<"))
			retorno = false;

		if (senha.contains(">"))
			retorno = false;

		if (senha.contains("["))
			retorno = false;
		if (senha.contains("]"))
			retorno = false;
		if (senha.contains("\\"))
			retorno = false;
		if (senha.contains("/"))
			retorno = false;
		if (senha.contains("="))
			retorno = false;
		if (senha.contains("'"))
			retorno = false;
		if (senha.contains("$"))
			retorno = false;

		return retorno;
	}

	private void initViews() {
		// Needs the support action bar to exist, or this throws and onCreate's catch skips the
		// remaining setup.
		this.getSupportActionBar().setTitle(getString(R.string.esqueci_senha_toolbar_title));

		confirmButton.setOnClickListener(this);

		// Every edit to the password recomputes its strength label and weakPassword.
		passwordField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				updatePasswordStrength();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		confirmPasswordField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void bindViews() {

		confirmButton = (Button) findViewById(R.id.esqueci_senha3_btn_confirmar);
		passwordField = (EditText) findViewById(R.id.esqueci_senha3_ed_senha);
		confirmPasswordField = (EditText) findViewById(R.id.esqueci_senha3_ed_confirmar_senha);
		titleText = (TextView) findViewById(R.id.esqueci_senha3_txt_titulo_1);
		progressBar = findViewById(R.id.esqueci_senha3_progressBar);
		progressBarText = (TextView) findViewById(R.id.esqueci_senha_3_progressBarText);

		// The fields are cleared before initViews adds the watcher, so this does not trigger a
		// strength calculation.
		passwordField.setText("");
		confirmPasswordField.setText("");
	}

	private void resetPassword() {

		// The check flag is sent as true whenever a security-check level above zero was stored.
		boolean securityCheck = securityCheckLevel > 0;

		try {
			// A reset that fails before the server answers is not a success.
			success = false;

			String senha = passwordField.getText().toString();

			// Only the encrypted form of the typed password goes into the request body.
			DesEncryptor encryptor = new DesEncryptor(AppUtils.cipherKey, AppUtils.cipherIv, senha, 1);
			encryptedPassword = encryptor.encrypt();

			JSONObject jsonRoot = new JSONObject();
			JSONObject jsonUsuario = new JSONObject();
			String phone = TextMasks.stripFormatting(phoneNumber);
			jsonUsuario.put("Telefone", phone);
			jsonUsuario.put("DataGeracaoSenha", tokenGenerationDate);
			jsonUsuario.put("Senha", encryptedPassword);
			jsonUsuario.put("IpAddress", AppUtils.getIpAddress(true));

			// The body has a "usuario" object (phone, generation date, encrypted password, IP) and
			// a "validaTokenSMS" object holding the token data, the SMS code, the security-check
			// fields and the device summary.
			JSONObject jsonValidaToken = new JSONObject();
			JSONObject jsonTokenData = new JSONObject();

			jsonTokenData.put("Telefone", phone);
			jsonTokenData.put("DataGeracao", tokenGenerationDate);
			// The type of the code the SMS screen validated: 4 (or its voice form) when recovering,
			// the sign-up's own type when this screen sets the first password.
			jsonTokenData.put("TipoToken", preferences.getInt("TipoToken", 4));

			jsonValidaToken.put("DadosToken", jsonTokenData);
			jsonValidaToken.put("SenhaSMS", smsToken);

			jsonValidaToken.put("SecurityCheck", securityCheck);
			jsonValidaToken.put("SecurityCheckType", securityCheckLevel);
			jsonValidaToken.put("SecurityCheckData", securityCheckData);

			// If device collection failed this is null, and org.json's put with a null value
			// leaves AparelhoCadastro out of the body.
			final JSONObject deviceInfo = collectDeviceInfo();
            jsonValidaToken.put("AparelhoCadastro", deviceInfo);

			jsonRoot.put("usuario", jsonUsuario);
			jsonRoot.put("validaTokenSMS", jsonValidaToken);

			CertificateLoader.reportSavedList(this);

			// Runs inside the task's execute, so the network call stays off the main thread.
			final String response = HttpRequests.httpPostSimple(AppUtils.serviceUrl, jsonRoot.toString());
			final JSONObject element = new JSONObject(response);
			// The reply is read from ResetSenhaUsuarioResult; a missing key throws into the catch,
			// which leaves success false.
			final JSONObject result = element.getJSONObject("ResetSenhaUsuarioResult");

			success = result.getInt("Status") == 0 ? true : false;
			message = result.getString("Mensagem");

		} catch (Exception e) {
			Log.e("esqueci_senha3", "EfetuarCadastro: ", e);
		}
	}

	private void registerFcmToken() {
		try {

			final String projectNumber = "<FCM_SENDER_ID>";
            // Requests a token for the sender id with the "FCM" scope; this blocking call runs
            // inside execute.
            registrationId = FirebaseInstanceId.getInstance().getToken(projectNumber, "FCM");
			Log.i("FCM", "Registration ID=" + registrationId);
		}
		catch (final Exception e) {
			CrashlyticsLogger.logException(e);
		}
	}

	private void requestToken(final TokenRequest.TokenType type) {

		try {
		    // UNDEFINED uses the generic token request; any other type sends its own code, with
		    // spaces removed from the phone.
		    if (type.getCode() == TokenRequest.TokenType.UNDEFINED.getCode()) {
                response = TokenRequest.requestToken(this, phoneNumber.replaceAll(" ", ""));
            }
            else {
                response = TokenRequest.requestTokenOfType(this, phoneNumber.replaceAll(" ", ""), type.getCode());
            }
		} catch (final Exception e) {
			// On failure response keeps its previous value, which is null unless an earlier
			// request succeeded.
			Log.e("esqueci_senha3", e.getMessage());
		}
	}

	/**
	 * Checks run in order (match, length of at least 6, strength, allowed characters) and the
	 * first failure shows its toast; "abc" typed twice fails on length.
	 */
	private boolean validateFields() {

		if (passwordField.getText().toString().equals(confirmPasswordField.getText().toString()) == false) {
			ToastHelper.show(this, getString(R.string.esqueci_senha_alerta_erro_senha_n_confere));
			return false;
		}

		if(passwordField.getText().length() < 6){

			ToastHelper.show(this, getString(R.string.esqueci_senha_alerta_erro_senha_curta));
			return false;

		}

		if(weakPassword){
			ToastHelper.show(this, getString(R.string.esqueci_senha_alerta_erro_senha_fraca));
			return false;
		}

		if(!isPasswordCharsValid(passwordField.getText().toString())){
			ToastHelper.show(this, getString(R.string.cadastro_senha_regra_erro));
			return false;		
		}

		return true;
	}

	/**
	 * Static, so one counter is shared by every instance; it only numbers the console log lines.
	 */
	static int passwordCheckCounter = 1;

	protected void updatePasswordStrength() {
		String thePassword = passwordField.getText().toString();

		System.out.println(passwordCheckCounter++ + " current password checked");

		int length = 0;
		int uppercase = 0;
		int lowercase = 0;
		int digits = 0;
		int symbols = 0;
		int bonus = 0;
		int numUpper = 0;
		int numLower = 0;

		length = thePassword.length();

		for (int i = 0; i < thePassword.length(); i++) {

			if (Character.isUpperCase(thePassword.charAt(i))) {
				uppercase++;

			} else if (Character.isLowerCase(thePassword.charAt(i))) {
				lowercase++;

			} else if (Character.isDigit(thePassword.charAt(i))) {
				digits++;
			}

			// Anything that is not an uppercase letter, lowercase letter or digit, such as "@" or
			// a space, counts as a symbol.
			symbols = length - uppercase - lowercase - digits;
		}

		// Counts digits other than the first and last character; for "Abcdef12" only the "1" at
		// index 6 counts, so bonus is 1.
		for (int k = 1; k < thePassword.length() - 1; k++) {
			if (Character.isDigit(thePassword.charAt(k))) {
				bonus++;
			}
		}
		// count adjacent uppercase pairs
		for (int i = 0; i < thePassword.length(); i++) {
			if (Character.isUpperCase(thePassword.charAt(i))) {

				if (((i + 1) < thePassword.length()) && (Character.isUpperCase(thePassword.charAt(i + 1)))) {

					numUpper++;
				}
			}
		}
		// count adjacent lowercase pairs
		for (int i = 0; i < thePassword.length(); i++) {
			if (Character.isLowerCase(thePassword.charAt(i))) {

				if (((i + 1) < thePassword.length()) && (Character.isLowerCase(thePassword.charAt(i + 1)))) {

					numLower++;
				}
			}
		}

		System.out.println("length" + length);
		System.out.println("uppercase" + uppercase);
		System.out.println("lowercase" + lowercase);
		System.out.println("digits" + digits);
		System.out.println("symbols" + symbols);
		System.out.println("bonus" + bonus);
		System.out.println("cuc" + numUpper);
		System.out.println("clc" + numLower);

		// One point for length above 5 and one for each character class present, from 0 to 5;
		// "Abcdef12" gets 4.
		int scoreWeight = 0;

		if (length > 5) {
			scoreWeight++;
		}
		if (uppercase > 0) {
			scoreWeight++;
		}
		if (lowercase > 0) {
			scoreWeight++;
		}
		if (digits > 0) {
			scoreWeight++;
		}
		if (symbols > 0) {
			scoreWeight++;
		}

		int score = 0;
		// For "Abcdef12": 8*6=48, plus (8-1)*2=14, plus (8-5)*2=6, giving 68 before the bonus.
		score = length * 6;
		score = score + (length - uppercase) * 2;
		score = score + (length - lowercase) * 2;

		// A digit inside the password adds an extra 6; "Abcdef12" gains (4+1)*6=30, reaching 98.
		if (bonus > 0) {
			score = score + (scoreWeight + 1) * 6;
		} else {
			score = score + scoreWeight * 6;
		}

		// A password of only letters loses length*6; "abcdef" drops from 60 to 24 here.
		score = score - (digits == 0 && symbols == 0 ? 1 : 0) * length * 6;
		// A password of only digits loses length*6 in the same way.
		score = score - (lowercase == 0 && uppercase == 0 && symbols == 0 ? 1 : 0) * length * 6;

		// Each adjacent same-case pair costs 2; "Abcdef12" has four lowercase pairs, ending at 90,
		// while "abcdef" ends at 14.
		score = score - (numUpper * 2);
		score = score - (numLower * 2);

		System.out.println("Total" + score);

		// 80 and above is strong, 50 to 79 medium, and below 50 weak; only the weak band blocks
		// confirmation.
		if (score >= 80) {
			progressBarText.setTextColor(ContextCompat.getColor(this, R.color.password_forte));
			progressBarText.setText(R.string.cadastro_senha_forte);
			weakPassword = false;
		} else if (score >= 50 && score < 80) {
			progressBarText.setTextColor(ContextCompat.getColor(this, R.color.password_medio));
			progressBarText.setText(R.string.cadastro_senha_media);
			weakPassword = false;
		} else {
			progressBarText.setTextColor(ContextCompat.getColor(this, R.color.password_fraco));
			progressBarText.setText(R.string.cadastro_senha_fraca);
			weakPassword = true;
		}
	}

	/**
	 * Returns null if building the device summary throws.
	 */
	public JSONObject collectDeviceInfo() {
		JSONObject json = null;
		try {
			RequestBuilder requestBuilder = new RequestBuilder();
			requestBuilder.setDevice(DeviceInfo.create(null, this));
            json = requestBuilder.toDeviceSummaryJson();
		} catch (final Exception e) {

		}
        return json;
	}

	@Override
	public void closeProgress() {

		// Closes the dialog opened in onTaskStart for the login task.
		progressDialog.dismiss();
	}

	@Override
	public void onError() {

		ToastHelper.show(this, getString(R.string.esqueci_senha_alerta_erro_efetuar_cadastro));
	}

	@Override
	public void execute() {
		// The FCM token is fetched first so performLogin can send it with the credentials.
		registerFcmToken();
		performLogin();
	}

	@Override
	public void onSuccess() {
		// Runs for the login task started after a successful reset, using the flags performLogin
		// set.
		if (success) {

			AnalyticsTracker.create(this).trackRecoverPasswordDone();
			AnalyticsTracker.create(this).trackRecoverPasswordLogin();
			// A "true" CfgFromConfig flag is reset to "false" after a successful login.
			String configFromConfig = preferences.getString("CfgFromConfig", "false");

			if (configFromConfig.equalsIgnoreCase("true")) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("CfgFromConfig", "false");
				editor.apply();
			}

			if (deviceValidationRequired) {
				showDeviceValidationDialog();
			} else {

				// No validation required, so the device is marked valid and the main screen opens
				// in a new task.
				clearPendingConfig();
				startActivity(new Intent("CELCOIN_PRINCIPAL").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}

		} else {

			// A failed login sends the user to the login screen without showing a message.
			Intent intent = new Intent();
			intent.setClass(EsqueciSenha3Activity.this, LoginActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onTaskStart() {

		progressDialog = ProgressDialog.show(this, "", "Aguarde enquanto logamos...");
	}

	@Override
	public void onBackPressed() {

		Intent intent = null;

		// Security-check flows return to the STWO step and others to step 1, both passing the
		// phone and clearing the screens above; super is not called.
		if (securityCheckLevel > 0) {
			intent = new Intent("CELCOIN_ESQUECI_SENHA_2_STWO");
			intent.putExtra("NumeroTelefone", phoneNumber);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			intent = new Intent("CELCOIN_ESQUECI_SENHA_1");
			intent.putExtra("NumeroTelefone", phoneNumber);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View view) {

		if (view == confirmButton) {

			AnalyticsTracker.create(this).trackNewPasswordContinue();

			// Proceeds when a connection exists or when the Wi-Fi prompt returns true.
			if (ConnectionHelper.isNetworkConnected(this)
					|| ConnectionHelper.promptEnableWifi(this)) {

				if (validateFields()) {

					LayoutInflater inflater = getLayoutInflater();
					View interacture = inflater.inflate(
							R.layout.progress_popup, null);

					TransactionTask task = new TransactionTask(
							new TransactionCallback() {

								@Override
								public void onTaskStart() {

								}

								@Override
								public void execute() {
									try {
										// resetPassword catches its own exceptions, leaving
										// success false and logging the error.
										resetPassword();
									} catch (final Exception e) {
										if (e instanceof SSLPeerUnverifiedException) {
											CertificateLoader loader = CertificateLoader.create(EsqueciSenha3Activity.this);
											loader.refresh();
										}
									}
								}

								@Override
								public void onSuccess() {

									if (success == true) {

										AnalyticsTracker.create(EsqueciSenha3Activity.this).trackNewPasswordContinueSucceeded();

										// Salva se o usuário ja possui cadastro
										SharedPreferences controleCadastro = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = controleCadastro.edit();
										editor.putString("CfgPossuiCadastro", "S");
										editor.commit();


										// This task uses the activity itself as callback, which
										// drives its onTaskStart, execute, onSuccess and
										// closeProgress methods.
										TransactionTask taskTwo = new TransactionTask(EsqueciSenha3Activity.this);
										taskTwo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

									} else {

										AnalyticsTracker.create(EsqueciSenha3Activity.this).trackNewPasswordContinueFailed();

										AlertDialog.Builder alert = new AlertDialog.Builder(EsqueciSenha3Activity.this);

										alert.setTitle(getString(R.string.esqueci_senha_alerta_titulo));
										// The server's message is preferred; the stock text
										// appears only when it is empty.
										if (!TextUtils.isEmpty(message))
											alert.setMessage(message);
										else
											alert.setMessage(getString(R.string.esqueci_senha_alerta_dados_incorretos));
										// Confirming the failure alert returns to the login
										// screen.
										alert.setPositiveButton("OK", (dialog, which) -> {

											startActivity(new Intent(EsqueciSenha3Activity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
										});

										AlertDialog prepareDialog = alert.create();
										prepareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
										prepareDialog.show();
									}
								}

								@Override
								public void onError() {

									AnalyticsTracker.create(EsqueciSenha3Activity.this).trackNewPasswordContinueFailed();
									ToastHelper.show(EsqueciSenha3Activity.this, getString(R.string.esqueci_senha_alerta_erro_efetuar_cadastro));
								}

								@Override
								public void closeProgress() {

								}

							}, this, interacture);

					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {

					AnalyticsTracker.create(this).trackNewPasswordContinueFailed();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.esqueci_senha_3);

		AnalyticsTracker.create(this).trackNewPasswordScreen();

		try {

			// Views are bound before initViews, whose listeners use these fields.
			bindViews();

			initViews();

			// These values come from earlier steps of the flow through the shared CfgConfigGeral
			// preferences.
			preferences = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
			// The login the code was sent to: the recovery's login or the sign-up's phone.
			phoneNumber = preferences.getString("CfgNumeroTelefone", "");
			smsToken = preferences.getString("CfgSenhaSMS", "");
			tokenGenerationDate = preferences.getString("CfgDataGeracaoSMS", "");

			// The security-check level is stored under the key "0", default 0.
			securityCheckLevel = preferences.getInt("0", 0);
			securityCheckData = preferences.getString("CfgSecurityData", "");

			if (securityCheckLevel > 0) {
				Drawable img = getBaseContext().getResources().getDrawable(R.drawable.cadastro3);
				titleText.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
			}

		} catch (Exception e) {

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The toolbar's home arrow behaves like the Back button.
        if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void performLogin() {
		try {
			// Logs in with the stripped phone, the plain typed password and the FCM token, which
			// may be empty.
			String phone = TextMasks.stripFormatting(phoneNumber);
			final JSONObject response = PaymentApi.submitPayment(this, phone, passwordField.getText().toString(), registrationId);
			// CfgLogin is saved before the reply is checked, so it is written even when Status is
			// not 0.
			SharedPreferences controleLogin = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = controleLogin.edit();
			editor.putString("CfgLogin", phone);
			editor.commit();
			message = response.getString("Mensagem");
			success = response.getInt("Status") == 0;

			// Reading Status and ErroId throws if either is missing, which sends control to the
			// catch and sets success false.
			response.getInt("Status");
			response.getInt("ErroId");

			// A reply without ValidaDevice throws here, so success becomes false even when Status
			// was 0.
			deviceValidationRequired = response.getBoolean("ValidaDevice");

		} catch (Exception e) {
			success = false;
			Log.e("esqueci_senha3", "EfetuarLogin: ", e);
		}
	}

	@Override
	public void onDestroy() {

		// Drops view and data references; super.onDestroy runs in finally, so it is reached even
		// if clearing throws.
		try {
			confirmButton = null;
			passwordField = null;
			confirmPasswordField = null;
			titleText = null;
			progressDialog = null;
			phoneNumber = null;
			smsToken = null;
			encryptedPassword = null;
			tokenGenerationDate = null;
			securityCheckData = null;
			progressBarText = null;
			preferences = null;
			response = null;
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			String error = (e.getMessage() == null) ? "" : e.getMessage();
			FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações " + error);
		} finally {
			super.onDestroy();
		}
	}

}
