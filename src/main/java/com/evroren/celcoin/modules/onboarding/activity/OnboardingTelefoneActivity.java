/*
 * Collects the user's mobile number during account sign-up, checks it and registers it, then moves
 * on to the code-validation screen. onCreate reads the OnboardingData passed by the previous
 * screen, binds the views and attaches the listeners. The continue click pads a ten-digit number
 * with a 9, validates it and stores it in the model with the area-code prefix. It then chains two
 * requests: RegisterCheckRequest first and, only when that succeeds, SignupRequest. A successful
 * signup copies the returned on_boarding_id into the model and forwards the same model to the next
 * screen, while any failure shows an error dialog.
 */
package com.evroren.celcoin.modules.onboarding.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.reflect.TypeToken;
import com.evroren.celcoin.ClassesAuxiliares.AlertDialogHelper;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.net.callbacks.ResponseListener;
import api.errors.ApiError;
import api.errors.OnboardingData;
import app.onboarding.request.RegisterCheckRequest;
import app.onboarding.request.SignupRequest;
import app.session.AbstractRequest;
import app.session.AnalyticsTracker;
import app.session.RequestManager;
import app.network.ConnectionHelper;
import com.evroren.celcoin.ClassesAuxiliares.InputValidator;
import app.network.TextMasks;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * Onboarding Celular Screen Activity
 * <p/>
 * Metodos e atributos referente ao fluxo de criação de conta de usuário
 */
public class OnboardingTelefoneActivity extends AppCompatActivity implements OnClickListener
{
	/**
	 * Created by showProgress and closed by dismissProgress, which does no null check, so
	 * dismissProgress is only reached after showProgress has run in the continue flow.
	 */
	private	ProgressDialog			progressDialog;
	/**
	 * Shared with the next screen: filled from the intent extra in loadOnboardingModel, given the
	 * phone in onClick and the on_boarding_id from the signup response, then passed on under the
	 * same extra key.
	 */
	private OnboardingData			onboardingModel;

	private TextInputEditText		phoneInput;
	private Button 					continueButton, infoButton;


	/*******************************************************************
	 * Inicia Listeners 
	 *******************************************************************/
	private void setupListeners()
	{
		// Add Listeners
		continueButton.setOnClickListener(this);
		infoButton.setOnClickListener(this);

		// Enables the up arrow that onOptionsItemSelected maps to onBackPressed.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.onboarding_toolbar_title));

		// Needs phoneInput already bound by bindViews; the setText in addNinthDigit also passes
		// through this watcher.
		phoneInput.addTextChangedListener(TextMasks.createPhoneWatcher(phoneInput));
	}

	/**
	 * Must run before setupListeners, which dereferences all three fields.
	 */
	private void bindViews()
	{
		phoneInput = (TextInputEditText) findViewById(R.id.edt_celular_screen);
		continueButton = (Button) findViewById(R.id.btn_celular_screen_continuar);
		infoButton = (Button) findViewById(R.id.btn_celular_screen_info);
	}


	/*******************************************************************
	 * Valida Campos
	 *******************************************************************/
	private boolean validateFields()
	{		
		try
		{
			String documentNo;

			// Phone Validation
			if (TextUtils.isEmpty(phoneInput.getText().toString())) 
			{
				AppUtils.highlightField(this, phoneInput);
				phoneInput.setError(getString(R.string.onboarding_telefone_obrigatorio));

				return false;
			}
			else
			{
				// Spaces are removed first and stripFormatting runs next, and the result is what
				// both the length range and InputValidator see.
				documentNo = phoneInput.getText().toString().trim().replaceAll(" ", "");

				documentNo = TextMasks.stripFormatting(documentNo);

				// The length check only runs when the stripped text is all digits; anything else
				// goes straight to InputValidator.
				if (TextUtils.isDigitsOnly(documentNo))
				{
					// Only 10 or 11 digits pass: 9 digits is rejected here with the invalid-phone
					// message, while 10 digits moves on to InputValidator.
					int phoneLength = documentNo.length();

					if (phoneLength<10||phoneLength>11 )
					{
						AppUtils.highlightField(this, phoneInput);
						phoneInput.setError(getString(R.string.onboarding_telefone_invalido));

						return false;
					}
				}

			    // Runs for every non-empty input, including text that failed the digits-only test
			    // and so skipped the length range.
			    if ((! InputValidator.isValidPhone(documentNo)))
				{
					AppUtils.highlightField(this, phoneInput);
					phoneInput.setError(getString(R.string.generic_mensagem_erro_validar_celular));

					return false;
				}
			}
		}
		catch (Exception e)
		{
			// Any exception makes the field count as invalid, so onClick sends no request.
			Log.e("OnTelefoneActivity", "ValidarCampos: ", e);
			FirebaseCrashlytics.getInstance().recordException(e);

			return false;
		}

		return true;
	}


	/*******************************************************************
	 * Oculta Progress 
	 *******************************************************************/
	private void dismissProgress()
	{
		progressDialog.dismiss();
	}


	/*******************************************************************
	 * Carrega Modelo 
	 *******************************************************************/
	private void loadOnboardingModel()
	{
		// The model is only set when the extra exists; otherwise the field keeps its current
		// value, null on a fresh activity.
		if ((getIntent().getExtras() != null) && getIntent().getExtras().containsKey("OnboardingModel"))
		{
			onboardingModel = getIntent().getExtras().getParcelable("OnboardingModel");
		}
	}


	/*******************************************************************
	 * Exibe Informações 
	 *******************************************************************/
	private void showInfoDialog()
	{	
		AlertDialogHelper.showDialogWithMessage(this, AppUtils.inflateView(this, R.layout.onboarding_info_screen_dialog), R.id.btn_positive, getString(R.string.onboarding_celular_dialog_info_msg), getString(R.string.onboarding_celular_dialog_info_titulo));
	}


	/*******************************************************************
	 * Exibe Progress 
	 *******************************************************************/
	private void showProgress()
	{
		// Non-cancelable, so it stays up until a request callback calls dismissProgress.
		progressDialog = ProgressDialog.show(this, "", getString(R.string.onboarding_initial_msg_progressbar));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
	}


	/*******************************************************************
	 * Click Button 
	 *******************************************************************/
	@Override
	public void onClick(View view) 
	{

		try
		{
			// If Continua
			if(view == continueButton)
			{	

				AnalyticsTracker.create(OnboardingTelefoneActivity.this).trackOnboardingPhoneContinue();
				// The flow goes on when the device is connected or when promptEnableWifi returns
				// true; only when both are false does the click end here.
				if ((!ConnectionHelper.isNetworkConnected(this)) && (!ConnectionHelper.promptEnableWifi(this)))
				{
					return;
				}
				// Runs before validation so that a ten-digit entry gets its 9 inserted and is then
				// validated with the extra digit.
				addNinthDigit();
				if (validateFields())
				{
					// Re-reads the field, because addNinthDigit may have changed it, and removes
					// spaces and formatting before building the phone.
					String phoneTEM = TextMasks.stripFormatting(phoneInput.getText().toString().replaceAll(" ", ""));

					// Stored with the txt_codigo_area_br prefix in front of the digits; both the
					// check request and the signup model carry this prefixed value.
					onboardingModel.setPhone(getString(R.string.txt_codigo_area_br) + phoneTEM);

					showProgress();

					// Only the check request is started here; the signup request is built and
					// executed inside its onSuccess, so a failed check never reaches signup.
					final RegisterCheckRequest checkRequest = RegisterCheckRequest.create(this, AbstractRequest.keyHeadThree, onboardingModel.getPhone(), new ResponseListener ()
					{

						@Override
						public void onSuccess(final JSONObject response, final HttpResponse responseHttp)
						{
							// Callbacks can arrive after the activity is gone, when onDestroy has
							// already nulled the model and views, so the chain stops here.
							if (isDestroyed())
							{
								return;
							}
							RequestManager.forOnboarding(OnboardingTelefoneActivity.this,

									SignupRequest.create(OnboardingTelefoneActivity.this, onboardingModel, new ResponseListener()
									{

										@Override
										public void onSuccess(final JSONObject response, final HttpResponse responseHttp)
										{
											if (isDestroyed())
											{
												return;
											}
											try 
											{
												AnalyticsTracker.create(OnboardingTelefoneActivity.this).trackOnboardingPhoneContinueSucceeded();

												// The id is copied only when body and on_boarding_id
												// are both present and non-null; otherwise the model
												// moves on without it.
												if ((response != null)&&(!response.isNull("body")) && (!response.getJSONObject("body").isNull("on_boarding_id")))
												{
													onboardingModel.setOnboardingId( response.getJSONObject("body").getString("on_boarding_id"));
												}

												// Opens the next screen by action string rather than
												// by class, carrying the updated model under the
												// same OnboardingModel key this screen reads.
												startActivity(new Intent("CELCOIN_ONBOARDING_VALIDACAO").putExtra("OnboardingModel", onboardingModel));
											}
											catch (Exception e)
											{
												Log.e("OnTelefoneActivity", "OnSucesso: ", e);
												FirebaseCrashlytics.getInstance().recordException(e);
											}

											// Placed after the try so the dialog closes even when
											// reading the body throws.
											dismissProgress();
										}

										@Override
										public void onFailure(final JSONObject response, final HttpResponse responseHttp)
										{							
											if (isDestroyed())
											{
												return;
											}
											String errorDescription = null;
											ApiError apiError = null;

											try
											{
												AnalyticsTracker.create(OnboardingTelefoneActivity.this).trackOnboardingPhoneContinueFailed();

												// A parsed ApiError with a non-empty message gives
												// the formatted code-and-message subtitle. A missing
												// error object, one that does not parse or an empty
												// message all fall back to onboarding_erro_check.
												if ((response != null)&&(!response.isNull("error")))
												{
													try 
													{
														apiError = (ApiError) AppUtils.fromJson(response.getJSONObject("error").toString(),
																new TypeToken<ApiError>() {}.getType());
													}
													catch (Exception e) 
													{
														// A malformed error object is treated like an absent
														// one.
														apiError = null;
													}

													if ((apiError != null) && (! TextUtils.isEmpty(apiError.getMessage())))
													{
														errorDescription = getString(R.string.generic_microservice_erro_subtitulo,
																apiError.getErrorCode(), apiError.getMessage());
													}
													else
													{
														errorDescription = getString(R.string.onboarding_erro_check);
													}
												}
												else
												{
													errorDescription = getString(R.string.onboarding_erro_check);
												}
											}
											catch (Exception e)
											{
												Log.e("OnTelefoneActivity", "OnError: ", e);
												FirebaseCrashlytics.getInstance().recordException(e);
											}

											dismissProgress();

											// errorDescription stays null only if the block above
											// threw before assigning it.
											AppUtils.showErrorDialog(OnboardingTelefoneActivity.this, errorDescription, getString(R.string.generic_microservice_erro_titulo));					
										}

									})).execute();

						}

						@Override
						public void onFailure(final JSONObject response, final HttpResponse responseHttp)
						{				
							if (isDestroyed())
							{
								return;
							}
							String errorDescription;
							ApiError apiError = null;

							try
							{
								AnalyticsTracker.create(
										OnboardingTelefoneActivity.this).trackOnboardingPhoneContinueFailed();

								// Same choice of error text as the signup failure handler.
								if ((response != null)&&(!response.isNull("error")))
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
										errorDescription = getString(R.string.onboarding_erro_check);
									}
								} 
								else
								{
									errorDescription = getString(R.string.onboarding_erro_check);
								}

								AppUtils.showErrorDialog(OnboardingTelefoneActivity.this, errorDescription,
										getString(R.string.generic_microservice_erro_titulo));
							} 
							catch (Exception e)
							{
								Log.e("OnTelefoneActivity", "OnError: ", e);
								FirebaseCrashlytics.getInstance().recordException(e);
							}

							dismissProgress();
						}
					});

					// Starts the chain; everything after this point is driven by the check
					// listener above.
					RequestManager.forOnboarding(OnboardingTelefoneActivity.this, checkRequest).execute();
				}
			}
			else if (view == infoButton)
			{
				showInfoDialog();
			}
		}
		catch (Exception e)
		{
			Log.e("OnTelefoneActivity", "onClick: ", e);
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
		setContentView(R.layout.onboarding_celular_screen_activity);

		try
		{
			// Preenche Modelo
			AnalyticsTracker.create(OnboardingTelefoneActivity.this).trackOnboardingPhoneScreen();
			loadOnboardingModel();

			// Variáveis Bind
			bindViews();

			// Inicia ações
			setupListeners();
			
		} catch (Exception e) {
			Log.e("OnTelefoneActivity", "onCreate: ", e);
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Clears the references; the isDestroyed checks in the request callbacks keep late
		// responses from using them.
		super.onDestroy();

		try 
		{
			// Limpa variaveis
			phoneInput = null;
			continueButton = null;
			infoButton = null;
			onboardingModel = null;
		} catch (Exception e) {
			Log.e("OnTelefoneActivity", "onDestroy: ", e);
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		if (id == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Inserts a 9 when the stripped field text is exactly ten characters long. The insertion goes
	 * at index 4 of the text as displayed, not of the stripped digits, so the position depends on
	 * how the field is formatted at that moment. Empty text and any other length leave the field
	 * unchanged.
	 */
	public void addNinthDigit()
	{
		if (!TextUtils.isEmpty(phoneInput.getText().toString())) {
			String phone = phoneInput.getText().toString();
			StringBuilder phoneBuilder = new StringBuilder(phone);
			phone = TextMasks.stripFormatting(phone);
			if(phone.length() == 10 && phone.length() < 11){
				phoneBuilder.insert(4 , "9");
				phone = phoneBuilder.toString();
				phoneInput.setText(phone);
			}
		}
	}
}
