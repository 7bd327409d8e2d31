/*
 * Verifies the sign-up code sent to the user and lets the user ask for it again by SMS, voice call
 * or e-mail, or request a help call. onCreate reads the OnboardingData from the previous screen,
 * binds the views, builds one TokenRequest from it with channel SMS_EMAIL and sends the first
 * token request right away. That TokenRequest is the shared state: the resend buttons change its
 * channel, a successful send stores the returned messageId in it and in the model, and
 * validateCode adds the typed code before sending it. Each successful send relabels the screen for
 * the current channel and starts a countdown that hides the resend row until it ends. A successful
 * validation forwards the model to the name screen.
 */
package com.evroren.celcoin.modules.onboarding.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.reflect.TypeToken;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.model.types.NotificationChannel;
import app.model.types.RegistrationFlow;
import app.net.callbacks.JsonResultListener;
import app.net.callbacks.ResponseListener;
import api.errors.ApiError;
import api.errors.OnboardingData;
import api.errors.TokenRequest;
import app.onboarding.request.CallRequest;
import app.onboarding.request.SendTokenRequest;
import app.onboarding.request.ValidationRequest;
import app.session.AnalyticsTracker;
import app.session.RequestManager;
import app.network.ConnectionHelper;
import app.network.DialogHelper;
import app.network.ToastHelper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * Onboarding Validacao Screen Activity
 * <p/>
 * Metodos e atributos referente ao fluxo de criação de conta de usuário
 */
public class OnboardingValidacaoActivity extends AppCompatActivity implements OnClickListener
{
	/**
	 * Built once in buildTokenRequest and then changed in place: the channel by the resend clicks,
	 * messageId by requestToken and the code by validateCode. The validate, send and call requests
	 * all send this same object.
	 */
	private TokenRequest					tokenRequest;
	/**
	 * Received from the intent; it gets the messageId of each successful send before being passed
	 * to the next screen.
	 */
	private OnboardingData					onboardingModel;
	/**
	 * Replaced on every showProgress. hideProgress null-checks it because the first requestToken,
	 * called from setupListeners, runs without showProgress.
	 */
	private ProgressDialog 					progressDialog;

	private TextInputEditText				codeInput;
	private TextInputLayout					codeLayout;
	private TextView 						timerText, warningText, titleText, descriptionText;
	private Button 							submitButton;
	private RelativeLayout 					resendSmsButton, emailButton, voiceCallButton, helpButton;


	/**
	 * Length of the next countdown in milliseconds. Resends step it up: exactly 60000 becomes
	 * 180000 and any other value becomes 300000, so the first resend waits 3 minutes and later
	 * ones wait 5. Failure responses without a usable error message set it to 0, which sends the
	 * next resend straight to 300000.
	 */
	private int 							timeoutMillis = 60000;


	/*******************************************************************
	 * Esconde Progress 
	 *******************************************************************/
	private void hideProgress()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
	}


	/*******************************************************************
	 * Construir Objeto
	 *******************************************************************/
	private void buildTokenRequest()
	{
		// The ids, e-mail and phone come from the model, so onboardingModel must be loaded before
		// this runs.
		tokenRequest = new TokenRequest();
		tokenRequest.setOnboardingId(onboardingModel.getOnboardingId() );
		tokenRequest.setEmail(onboardingModel.getEmail());
		tokenRequest.setPhone(onboardingModel.getPhone());
		tokenRequest.setChannel(NotificationChannel.SMS_EMAIL.name());
		tokenRequest.setFlow(RegistrationFlow.CADASTRO.name());

		// Keeps a messageId the model already carries; otherwise the field is left for
		// requestToken to fill.
		if(onboardingModel.getMessageId() != null){
			tokenRequest.setMessageId(onboardingModel.getMessageId());
		}

	}


	/*******************************************************************
	 * Carrega Modelo 
	 *******************************************************************/
	private void loadOnboardingModel()
	{
		if ((getIntent().getExtras() != null) && getIntent().getExtras().containsKey("OnboardingModel"))
		{
			onboardingModel = getIntent().getExtras().getParcelable("OnboardingModel");
		}
	}


	/*******************************************************************
	 * Valida Código
	 *******************************************************************/
	private void validateCode()
	{
		try
		{
			// The typed code is sent exactly as entered, without trimming.
			tokenRequest.setCode(codeInput.getText().toString());
			showProgress(getString(R.string.onboarding_validacao_aguarde_codigo));

			RequestManager.forOnboarding(OnboardingValidacaoActivity.this,

					ValidationRequest.create(OnboardingValidacaoActivity.this, tokenRequest, new ResponseListener()
					{
						@Override
						public void onSuccess(final JSONObject response, final HttpResponse responseHttp)
						{
							try 
							{
								hideProgress();

								// Opens the name screen by action string, passing the model under
								// the same OnboardingModel key.
								startActivity(new Intent("CELCOIN_ONBOARDING_NOME").putExtra("OnboardingModel", onboardingModel));
							} 
							catch (Exception e) 
							{
								Log.e("OnValidacaoActivity", "OnSucesso: ", e);
								FirebaseCrashlytics.getInstance().recordException(e);
							}
						}

						@Override
						public void onFailure(final JSONObject response, final HttpResponse responseHttp)
						{							
							String errorDescription;
							ApiError apiError = null;
							
							try
							{
								hideProgress();

								// The error key must be present as well as non-null. A parsed
								// ApiError with a message is shown with its code; anything else
								// shows the generic code-validation error and resets timeoutMillis
								// to 0.
								if ((response != null)&&(response.has("error"))&&(!response.isNull("error")))
								{
									try 
									{
										apiError = (ApiError) AppUtils.fromJson(response.getJSONObject("error").toString(),
												new TypeToken<ApiError>() {}.getType());
									} 
									catch (Exception e) 
									{
										apiError = null;
									} 
									
									if ((apiError != null) && (! TextUtils.isEmpty(apiError.getMessage())))
									{
										errorDescription = getString(R.string.generic_microservice_erro_subtitulo,
												apiError.getErrorCode(), apiError.getMessage());
									}
									else
									{
										timeoutMillis  = 0;
										errorDescription = getString(R.string.onboarding_validacao_erro_validacao_codigo);
									}
								}
								else
								{
									timeoutMillis  = 0;
									errorDescription = getString(R.string.onboarding_validacao_erro_validacao_codigo);
								}

								AppUtils.showErrorDialog(OnboardingValidacaoActivity.this, errorDescription, getString(R.string.generic_microservice_erro_titulo));					
							} 
							catch (Exception e)
							{
								Log.e("OnValidacaoActivity", "OnError: ", e);
								FirebaseCrashlytics.getInstance().recordException(e);
							}
						}

					})).execute();
		} 
		catch (Exception e) 
		{
			Log.e("OnValidacaoActivity", "onRequestAuthTokenValidate: ", e);
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}


	/*******************************************************************
	 * Solicita Token 
	 *******************************************************************/
	private void requestToken()
	{	

		RequestManager.forOnboarding(OnboardingValidacaoActivity.this,
				SendTokenRequest.create(OnboardingValidacaoActivity.this, tokenRequest, new ResponseListener()
				{
					@Override
					public void onSuccess(final JSONObject response, final HttpResponse responseHttp)
					{
						try 
						{
							hideProgress();

							// The layout and countdown change only when the body has a non-empty
							// messageId; a success without one just closes the progress and leaves
							// the screen as it is.
							if ((response != null)&&(!response.isNull("body"))&&(!response.getJSONObject("body").isNull("messageId")) && (! response.getJSONObject("body").getString("messageId").isEmpty()))
							{
								// Stored in both places so later validate calls and the next
								// screen carry the id of the latest send.
								tokenRequest.setMessageId(response.getJSONObject("body").getString("messageId"));
								onboardingModel.setMessageId(response.getJSONObject("body").getString("messageId"));

								// adjustLayout runs first so the labels already match the channel
								// this send used when the timer appears.
								adjustLayout();
								startCountdown();
							}
						} 
						catch (Exception e)
						{
							Log.e("OnValidacaoActivity", "OnSucesso: ", e);
							FirebaseCrashlytics.getInstance().recordException(e);
						}
					}

					@Override
					public void onFailure(final JSONObject response, final HttpResponse responseHttp)
					{				
						String errorDescription;
						ApiError apiError = null;

						try
						{
							hideProgress();

							if ((response != null)&&(response.has("error"))&&(!response.isNull("error")))
							{
								try 
								{
									apiError = (ApiError) AppUtils.fromJson(response.getJSONObject("error").toString(),
											new TypeToken<ApiError>() {}.getType());
								} 
								catch (Exception e) 
								{
									apiError = null;
								} 

								if ((apiError != null) && (! TextUtils.isEmpty(apiError.getMessage())))
								{
									errorDescription = getString(R.string.generic_microservice_erro_subtitulo,
											apiError.getErrorCode(), apiError.getMessage());
								}
								else
								{
									// Resetting to 0 makes the next resend pick 300000, since only
									// an exact 60000 steps to 180000.
									timeoutMillis  = 0;
									errorDescription = getString(R.string.onboarding_validacao_erro_envio_token);
								}
							}
							else
							{
								timeoutMillis  = 0;
								errorDescription = getString(R.string.onboarding_validacao_erro_envio_token);
							}

							AppUtils.showErrorDialog(OnboardingValidacaoActivity.this, errorDescription, getString(R.string.generic_microservice_erro_titulo));					
						} 
						catch (Exception e)
						{
							Log.e("OnValidacaoActivity", "OnError: ", e);
							FirebaseCrashlytics.getInstance().recordException(e);
						}
					}

				})).execute();
	}


	/*******************************************************************
	 * Exibe Progress 
	 *******************************************************************/
	private void showProgress(String msg)
	{
		// Non-cancelable, so only hideProgress from a callback closes it.
		progressDialog = ProgressDialog.show(this, "", msg);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
	}


	/*******************************************************************
	 * Mostra Botão 
	 *******************************************************************/
	private void showResendButton()
	{
		AppUtils.hideKeyboard(this, codeInput);
		// Reached when the countdown finishes or when a help call succeeds.
		findViewById(R.id.cadastro1_rl_reenviar_token).setVisibility(View.VISIBLE);

	}


	/*******************************************************************
	 * Inicia Temporizador
	 *******************************************************************/
	private void startCountdown()
	{	
		// INVISIBLE rather than GONE keeps the row's space while the timer runs.
		findViewById(R.id.cadastro1_rl_reenviar_token).setVisibility(View.INVISIBLE);

		timerText.setVisibility(View.VISIBLE);

		// Ticks every 1000 ms for timeoutMillis; a new timer is started on each successful send.
		new CountDownTimer(timeoutMillis, 1000)
		{
			@Override
			public void onFinish() 
			{
				try 
				{
					timerText.setVisibility(View.INVISIBLE);
					showResendButton();

				} 
				catch (Exception e) 
				{
					Log.e("OnValidacaoActivity", "onFinish: ", e);
				}
			}

			@Override
			public void onTick(long millisUntilFinished)
			{				
				try 
				{
					// Gives minutes within the hour and seconds within the minute as mm:ss. For
					// 179500 ms, toMinutes gives 2 minus 0 for the hours and toSeconds gives 179
					// minus 120, so the text reads 02:59.
					String counter = String.format(new Locale("pt", "BR"), "%02d:%02d",
							TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - 
							TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
							TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - 
							TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

					String middleText = getString(R.string.cadastro_senha_timer);

					timerText.setText(middleText + " " +counter);
				} 
				catch (Exception e)
				{
					Log.e("OnValidacaoActivity", "onTick: ", e);
				}
			}
		}.start();
	}


	/*******************************************************************
	 * Inicia Listeners 
	 *******************************************************************/
	private void setupListeners()
	{
		try
		{
			// Add Listeners
			submitButton.setOnClickListener(this);
			resendSmsButton.setOnClickListener(this);
			voiceCallButton.setOnClickListener(this);
			emailButton.setOnClickListener(this);
			helpButton.setOnClickListener(this);

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(getString(R.string.onboarding_toolbar_title));

			// Inicia novo RequestToken
			buildTokenRequest();
			requestToken();

		}
		catch (Exception e)
		{
			Log.e("OnValidacaoActivity", "InitAction: ", e);
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
	
	
	/*******************************************************************
	 * Inicia Variáveis 
	 *******************************************************************/
	private void bindViews()
	{
		codeInput = (TextInputEditText) findViewById(R.id.edt_codigo_screen);
		codeLayout = (TextInputLayout) findViewById(R.id.input_codigo_screen);
		submitButton = (Button) findViewById(R.id.btn_codigo_screen_continuar);
		timerText = (TextView) findViewById(R.id.cadastro1_txt_timer);
		warningText = (TextView) findViewById(R.id.cadastro1_txt_aviso_span);
		resendSmsButton = (RelativeLayout) findViewById(R.id.cadastro1_btn_reenvia_sms);
		voiceCallButton = (RelativeLayout) findViewById(R.id.cadastro1_btn_envia_voice);
		emailButton = (RelativeLayout) findViewById(R.id.cadastro1_btn_valida_email);
		helpButton = (RelativeLayout) findViewById(R.id.cadastro1_btn_me_ajude);
		titleText = (TextView) findViewById(R.id.txt_codigo_screen_titulo);
		descriptionText = (TextView) findViewById(R.id.txt_codigo_screen_mensagem);
	}


	/*******************************************************************
	 * Valida Campos
	 *******************************************************************/
	private boolean validateFields()
	{		
		try
		{
			// Código Confirmação Validação
			if (TextUtils.isEmpty(codeInput.getText().toString())) 
			{
				codeInput.setError(getString(R.string.onboarding_validacao_codigo_obrigatorio));
				AppUtils.highlightField(this, codeInput);

				return false;
			}

			// Validação realizada com sucesso
			else { return true; }
		}
		catch (Exception e)
		{
			// An exception here falls through to return false, so no validation is sent.
			Log.e("OnValidacaoActivity", "ValidarCampos: ", e);
		}

		return false;
	}


	/*******************************************************************
	 * Ajusta Layout 
	 *******************************************************************/
	private void adjustLayout()
	{	
		try 
		{
			// Texto aviso
			warningText.setText("");
			// Channel names are matched against the enum names ignoring case; the warning shows
			// for EMAIL and SMS_EMAIL and is hidden for every other channel.
			if((tokenRequest.getChannel().equalsIgnoreCase(NotificationChannel.EMAIL.name())) || (tokenRequest.getChannel().equalsIgnoreCase(NotificationChannel.SMS_EMAIL.name())))
			{
				warningText.setVisibility(View.VISIBLE);
				warningText.setText(R.string.cadastro_senha_aviso_span);	
			} 
			else
			{
				warningText.setVisibility(View.GONE);
			}

		} 
		catch (Exception e)
		{
			Log.e("OnValidacaoActivity", "ajustaLayout: ", e);
		}

		// Sets title, description and hint for the current channel; a channel that matches none of
		// the four names leaves the previous texts in place.
		if (tokenRequest.getChannel().equalsIgnoreCase(NotificationChannel.SMS.name()))
		{
			titleText.setText(getString(R.string.cadastro_valida_token_titulo_sms));
			descriptionText.setText(getString(R.string.cadastro_valida_token_desc_sms));
			codeLayout.setHint(getString(R.string.cadastro_senha_sms_2));
		}
		else if (tokenRequest.getChannel().equalsIgnoreCase(NotificationChannel.EMAIL.name()))
		{
			titleText.setText(getString(R.string.cadastro_valida_token_titulo_email));
			descriptionText.setText(getString(R.string.cadastro_valida_token_desc_email));
			codeLayout.setHint(getString(R.string.cadastro_senha_email));
			warningText.setText(getString(R.string.cadastro_senha_aviso_span));	
		}
		else if (tokenRequest.getChannel().equalsIgnoreCase(NotificationChannel.VOICE.name()))
		{
			titleText.setText(getString(R.string.cadastro_valida_token_titulo_voice));
			descriptionText.setText(getString(R.string.cadastro_valida_token_desc_voice));
			codeLayout.setHint(getString(R.string.cadastro_senha_voice));
		}
		else if (tokenRequest.getChannel().equalsIgnoreCase(NotificationChannel.SMS_EMAIL.name()))
		{
			titleText.setText(getString(R.string.onboarding_validacao_screen_titulo));
			descriptionText.setText(getString(R.string.onboarding_validacao_screen_subtitulo));
			codeLayout.setHint(getString(R.string.onboarding_codigo_screen_input_hint));
		}

	}


	/*******************************************************************
	 * Click Button 
	 *******************************************************************/
	@Override
	public void onClick(View view)
	{
		try 
		{
			//If Validar Codigo
			if (view == submitButton) 
			{				
				AnalyticsTracker.create(OnboardingValidacaoActivity.this).trackOnboardingValidationContinue();
				// Goes on when connected or when promptEnableWifi returns true.
				if ((!ConnectionHelper.isNetworkConnected(this)) && (!ConnectionHelper.promptEnableWifi(this)))
				{
					return;
				}

				if (validateFields())
				{
					validateCode();
				}
			}

			else if (view == resendSmsButton)
			{
				AnalyticsTracker.create(OnboardingValidacaoActivity.this).trackOnboardingValidationResend();
				
				// Clears any code typed for the previous send before asking for a new one.
				codeInput.setText("");
				showProgress(getString(R.string.onboarding_validacao_aguarde_sms));
				// The channel stays set after this request, so adjustLayout and any later validate
				// or call request use it.
				tokenRequest.setChannel(NotificationChannel.SMS.name());
				// First resend: 60000 becomes 180000. Every later one, including after a reset to
				// 0, gets 300000.
				if (timeoutMillis == 60000)
				{
					timeoutMillis = 180000;
				}
				else
				{
					timeoutMillis = 300000;
				}
				
				requestToken();
			}
			else if(view == voiceCallButton)
			{
				AnalyticsTracker.create(OnboardingValidacaoActivity.this).trackOnboardingValidationResend();
				
				codeInput.setText("");
				showProgress(getString(R.string.onboarding_validacao_aguarde_ligacao));
				tokenRequest.setChannel(NotificationChannel.VOICE.name());
				
				if (timeoutMillis == 60000)
				{
					timeoutMillis = 180000;
				}
				else
				{
					timeoutMillis = 300000;
				}
				
				requestToken();
			}
			else if(view == emailButton)
			{
				AnalyticsTracker.create(OnboardingValidacaoActivity.this).trackOnboardingValidationResend();
				
				codeInput.setText("");
				showProgress(getString(R.string.onboarding_validacao_aguarde_email));
				// E-mail resend follows the same steps as SMS; on success adjustLayout shows the
				// e-mail labels and the warning text.
				tokenRequest.setChannel(NotificationChannel.EMAIL.name());
				
				if (timeoutMillis == 60000)
				{
					timeoutMillis = 180000;
				}
				else
				{
					timeoutMillis = 300000;
				}
				
				requestToken();
			}
			else if(view == helpButton)
			{
				AnalyticsTracker.create(OnboardingValidacaoActivity.this).trackOnboardingCallValidation();
				
				codeInput.setText("");
				// Asks for a help call without changing the channel or timeoutMillis.
				requestCall();
			}
		}
		catch (Exception e)
		{
			Log.e("OnValidacaoActivity", "onClick: ", e);
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}


	/*******************************************************************
	 * Métodos de Proprietário 
	 *******************************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onboarding_validacao_screen_activity);

		try 
		{
			// Preenche Modelo
			AnalyticsTracker.create(OnboardingValidacaoActivity.this).trackOnboardingValidationScreen();
			// The model must load before setupListeners builds the token request from it.
			loadOnboardingModel();
			
			// Variáveis Bind
			bindViews();
			
			// Inicia ações
			setupListeners();
			
		} catch (Exception e) {
			Log.e("OnValidacaoActivity", "onCreate: ", e);
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		
	}

	@Override
	protected void onDestroy() 
	{
		// Drops every view, the model, the dialog and the token request.
		super.onDestroy();

		try 
		{
			// Limpa variaveis
			codeInput = null;
			codeLayout = null;
			submitButton = null;
			timerText = null;
			warningText = null;
			resendSmsButton = null;
			voiceCallButton = null;
			emailButton = null;
			helpButton = null;
			onboardingModel = null;
			progressDialog = null;
			tokenRequest = null;
			titleText = null;
			descriptionText = null;

		} 
		catch (Exception e) 
		{
			Log.e("OnValidacaoActivity", "onDestroy: ", e);
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Requests a help call for the current tokenRequest through the wallet path (forWallet and
	 * executeWalletRequest) with a JsonResultListener, unlike the onboarding requests above.
	 * Success shows a toast and reveals the resend row at once, without waiting for a countdown.
	 * Failure shows an OK dialog with the call error text.
	 */
	public void requestCall() {
		showProgress("Aguarde...");
		RequestManager.forWallet(OnboardingValidacaoActivity.this,
				CallRequest.create(OnboardingValidacaoActivity.this, tokenRequest, new JsonResultListener() {

					@Override
					public void onSuccess(final JSONObject response) {
						hideProgress();
						// The call was requested: the resend options come back.
						ToastHelper.show(OnboardingValidacaoActivity.this, getString(R.string.cadastro_senha_SucessoSMSLigacao));
						showResendButton();
					}

					@Override
					public void onFailure(final JSONObject response) {
						hideProgress();

						DialogHelper.show(OnboardingValidacaoActivity.this, null, getResources().getString(R.string.onboarding_validacao_erro_ligacao), "OK", -1);
					}
				})).executeWalletRequest();
	}
}
