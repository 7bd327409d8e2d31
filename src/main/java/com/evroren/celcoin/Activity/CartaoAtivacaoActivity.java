/*
 * Lets the user type a prepaid card number, checks it with the server, sends them to set a PIN,
 * then activates the card with that PIN. On creation the screen stays hidden behind a progress bar
 * until a permission lookup says the activation service may be used. The activate button checks
 * the network and the number's format, then runs a validation task. When validation succeeds, a
 * dialog opens the PIN screen with request code 3. A PIN returned from there triggers the
 * activation task. The validation and activation tasks share the response field and report through
 * dialogs, and a successful activation flags the card list for refresh and opens the card main
 * screen.
 */
package com.evroren.celcoin.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.network.ConnectionHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.model2.Card;
import app.model2.DeviceInfo;
import i.l.feature.request.ServiceRequest;
import app.net.callbacks.JsonResultListener;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.session.PermissionManager;
import app.session.SessionManager;

import java.util.concurrent.Callable;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

public class CartaoAtivacaoActivity extends BaseToolbarActivity implements View.OnClickListener {

	private EditText cardNumberField;
	private Button activateButton;

	/**
	 * Taken from the CARTAO_ID extra and sent with the activation call and to the PIN screen. It
	 * stays 0 when the extra is absent.
	 */
	private int cardId;
	/**
	 * Starts at -1 so that launching without a TIPO_CARTAO extra falls through to the generic
	 * title in initViews.
	 */
	private int cardType = -1;
	private String cardNumber;
	/**
	 * Holds the last server reply. It is written by whichever task's execute ran last and is read
	 * in that task's onSuccess.
	 */
	private JSONObject response;

	private ProgressDialog progressDialog;
	private TextView titleView;
	private ProgressBar loadingBar;
	private PermissionManager requestController;

	private Bundle trackingParams = new Bundle();
	private Handler handler = new Handler();

	/**
	 * Last accepted text of the number field, put back when a typed group grows past four
	 * characters.
	 */
	String previousCardNumber;
	/**
	 * Set to 1 by the key listener when backspace is pressed, so that the next text change skips
	 * adding a separator and then resets the flag to 0.
	 */
	int deleteKeyPressed;
	/**
	 * Built by prepareActivation and run both by the confirmation dialog and by the delayed
	 * runnable in onActivityResult.
	 */
	Callable<Integer> activationCallback;
	private String serverMessage;

	/**
	 * Undoes showLoading: hides the progress bar and shows the main layout.
	 */
	private void showContent() {
		loadingBar.setVisibility(View.GONE);

		findViewById(R.id.rl_cartao_ativacao_principal).setVisibility(View.VISIBLE);
	}

	/**
	 * Forces the soft keyboard visible only when the view actually took focus.
	 */
	private void focusFieldWithKeyboard(View fieldView) {
		// trigger keyboard if needed
		if (fieldView.requestFocus()) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	/**
	 * Hides the form and asks PermissionManager for the user's feature list, using device data and
	 * the stored auth token. The form is shown again only through one of the two listener branches
	 * below.
	 */
	private void checkServiceAccess() {
		showLoading();

		ServiceRequest requestData = new ServiceRequest();
		requestData.setDevice(DeviceInfo.create(AppUtils.getDeviceParams(), this));
		requestData.setAuthData(new SessionManager(this).getAuthToken());

		requestController = PermissionManager.newInstanceWithProgress(this, requestData, loadingBar);
		requestController.requestFeatures(true, new JsonResultListener() {
			@Override
			public void onSuccess(JSONObject logonResponse) {
				// On this branch the account-closed dialog is shown with the session-expired text,
				// and the content is still made visible afterwards.
				DialogHelper.showAccountClosedDialog(
					CartaoAtivacaoActivity.this,
					getString(R.string.sessao_expirada)
				);

				showContent();
			}

			@Override
			public void onFailure(JSONObject requestResult) {
				// The form is shown only if the feature list grants CELCOIN_CARTAO_ATIVACAO.
				// Otherwise a non-cancelable dialog leaves the screen through onBackPressed.
				if(requestController.canAccessByName("CELCOIN_CARTAO_ATIVACAO")) {
					showContent();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(CartaoAtivacaoActivity.this);
					builder.setMessage("Serviço não autorizado.")
						.setCancelable(false)
						.setPositiveButton(R.string.recharge_descr_btn, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								onBackPressed();
							}
						});
						builder.show();
				}
			}
		});
	}

	private void showLoading() {
		loadingBar.setVisibility(View.VISIBLE);

		findViewById(R.id.rl_cartao_ativacao_principal).setVisibility(View.GONE);
	}

	/**
	 * Needs bindViews to have run first, since it uses activateButton and titleView. Each extra is
	 * read only if present, so absent keys keep the field defaults.
	 */
	private void initViews() {
		activateButton.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null){
			if (bundle.containsKey("CARTAO_ID")){
				this.cardId = bundle.getInt("CARTAO_ID");
			}
			if (bundle.containsKey("NUMERO_CARTAO")){
				this.cardNumber = bundle.getString("NUMERO_CARTAO");
			}
			if (bundle.containsKey("TIPO_CARTAO")){
				this.cardType = bundle.getInt("TIPO_CARTAO");
			}
		}

		// 1: cartão físico, 2: cartão virtual
		if (cardType == 1) {
			// bindViews must run before this so titleView is not null.
			getSupportActionBar().setTitle(getString(R.string.cartao_ativacao_titulo_fisico));
			titleView.setText(getString(R.string.cartao_ativacao_desc_titulo));
		} else if (cardType == 2) {
			getSupportActionBar().setTitle(getString(R.string.cartao_ativacao_titulo_virtual));
			titleView.setText(getString(R.string.cartao_ativacao_desc_titulo_virtual));
		} else {
			getSupportActionBar().setTitle(getString(R.string.cartao_ativacao_titulo));
			titleView.setText(getString(R.string.cartao_ativacao_desc_titulo));
		}
	}

	/**
	 * Looks up every view the screen uses and installs the watcher that groups the typed number
	 * into blocks of four separated by spaces.
	 */
	private void bindViews() {
		activateButton = (Button) findViewById(R.id.cartao_btn_ativar);
		cardNumberField = (EditText) findViewById(R.id.edt_numero_cartaoId);
		RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rl_cartao_ativacao_principal);

		titleView = (TextView) findViewById(R.id.cartao_ativacao_titulo);

		FirebaseAnalytics.getInstance(this);
		AppEventsLogger.newLogger(this);

		loadingBar = (ProgressBar) findViewById(R.id.cartao_ativacao_principal_progressbar_loading);

		cardNumberField.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable editableValue) { }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Splits on spaces, so each element is one typed group. Any group longer than four
				// characters marks the edit as rejected.
				String[] cardDigits = cardNumberField.getText().toString().split(" ");

				boolean digitsOK = true;

				for (int i = 0; i < cardDigits.length; i++) {
					if (cardDigits[i].length() > 4)
						digitsOK = false;
				}

				if (digitsOK) {
					// A new key listener is attached on every accepted change. Returning false
					// lets the key event continue to the field.
					cardNumberField.setOnKeyListener(new View.OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {

							if (keyCode == KeyEvent.KEYCODE_DEL) {
								//this is for backspace
								deleteKeyPressed = 1;
							}
							return false;
						}
					});

					if (deleteKeyPressed == 0) {
						int length = cardNumberField.getText().length() + 1;
						// Length plus one is a multiple of five right after the 4th, 9th and 14th
						// characters. For example, typing the fourth digit of "1234" gives 4+1=5,
						// so a space is added, making "1234 ". The setText call re-enters this
						// watcher at length 5, and 6%5 is not zero, so no second space is added.
						if (length%5 == 0) {

							// Setando espaços no decorrer do texto
							String[] cardNumber = cardNumberField.getText().toString().split(" ");
							// With four groups already present the number is complete, so no
							// trailing space follows the last group.
							if (cardNumber.length <= 3) {
								cardNumberField.setText(cardNumberField.getText() + " ");
								cardNumberField.setSelection(cardNumberField.getText().length());
							}
						}
						previousCardNumber = cardNumberField.getText().toString();
					} else {
						previousCardNumber = cardNumberField.getText().toString();
						deleteKeyPressed = 0;
					}
				} else {
					// Rolls the field back to the last accepted text. That setText runs the
					// watcher again, and the restored text passes the check.
					cardNumberField.setText(previousCardNumber);
				}
			}
		});
	}

	/**
	 * Captures the PIN in a Callable so the dialog and the delayed runnable can start the
	 * activation later. The returned -1 is not used here.
	 */
	private void prepareActivation(final String pin) {
		activationCallback = new Callable<Integer>() {
			@Override
			public Integer call() {
				activateCard(pin);

				return -1;
			}
		};
	}

	/**
	 * Runs Card.activate off the UI thread with the card id and PIN, then interprets the reply in
	 * onSuccess. The progress dialog is created in onTaskStart and dismissed in closeProgress.
	 */
	private void activateCard(final String pin){

		new TransactionTask(new TransactionCallback(){

			@Override
			public void closeProgress(){
				progressDialog.dismiss();
			}

			@Override
			public void onError(){
			}

			@Override
			public void execute(){
				try {
					response = Card.activate(CartaoAtivacaoActivity.this, cardId, pin);
				} catch (Exception e) {
					// A certificate mismatch triggers a refresh through CertificateLoader. Any
					// exception leaves response as it was before the call.
					if(e instanceof SSLPeerUnverifiedException){
						CertificateLoader.create(CartaoAtivacaoActivity.this).refresh();
					}
				}
			}


			@Override
			public void onTaskStart(){
				progressDialog = ProgressDialog.show(CartaoAtivacaoActivity.this, "Ativação cartão: " + cardNumber, "Ativando Cartão...");
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
			}

			@Override
			public void onSuccess(){
				try {
					if(response != null){
						// Status 0 means success. In that case the confirmation dialog's callback
						// runs goToCardMain.
						int status = response.getInt("Status");

						boolean statusOk = (status == 0);
						if (statusOk){
							app.network.DialogHelper.showWithCallback(CartaoAtivacaoActivity.this,"Ativação cartão: " + cardNumber,
	                				getString(R.string.cartao_ativacao_sucesso),
	                				"OK",
	                				R.drawable.ic_celcoin_thin_gradient, new Callable<Integer>() {
		                				@Override
		                				public Integer call() {
		                					goToCardMain();
		                					return null;
		                				}
	                				});
						} else {
							serverMessage = response.getString("Mensagem");

							// The default of -1 is passed on when the reply has no ErroId.
							int errorId = -1;

							if(response.has("ErroId")) {
								errorId = response.getInt("ErroId");
							}

							// Status codes that DialogHelper recognizes get its own handling.
							// Other codes show the server's Mensagem, or a generic error text when
							// that is null.
							if(DialogHelper.isKnownErrorStatus(status)) {
								DialogHelper.handleErrorStatus(CartaoAtivacaoActivity.this, status, serverMessage, errorId);
							} else {
								if(serverMessage != null){
									DialogHelper.showMessageDialog(CartaoAtivacaoActivity.this, serverMessage, "Ativação cartão: " + cardNumber);
								} else {
									DialogHelper.showIconDialog(CartaoAtivacaoActivity.this, getString(R.string.cartao_ativacao_cadastro_erro), "Ativação cartão: " + cardNumber, R.drawable.ic_celcoin_thin_gradient);
								}
							}
						}
						} else
	                        app.network.DialogHelper.show(CartaoAtivacaoActivity.this,
	                            "Ativação cartão: " + cardNumber,
	                            getString(R.string.cartao_ativacao_cadastro_erro),
	                            "OK",
	                            R.drawable.ic_celcoin_thin_gradient);
				} catch (Exception e) {
					Log.e("CartaoAtivacaoActivity", "sucesso: " + e.getMessage(), e.getCause());
					e.printStackTrace();
				}
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Opens the PIN screen in activation mode with request code 3, which onActivityResult matches.
	 */
	private void startPinActivity(){

		Intent intent = new Intent("CELCOIN_SECURITY_PIN_CARTAO");

		intent.putExtra("CARTAO_ID", cardId);
		intent.putExtra("CADASTRO_SENHA_ATIVACAO_CARTAO", true);
		intent.putExtra("NUMERO_CARTAO", cardNumber);
		startActivityForResult(intent, 3);

	}

	/**
	 * Sends the typed number to Card.validate and turns the reply into a dialog. On success the
	 * dialog leads to PIN registration.
	 */
	private void validateCard(){

		new TransactionTask(new TransactionCallback(){

			ProgressDialog loadingDialog;

			@Override
			public void closeProgress(){
				loadingDialog.dismiss();
			}

			@Override
			public void onError(){
			}

			@Override
			public void execute(){
				try {
					// Spaces inserted by the watcher are removed, so "1234 5678 9012 3456" is sent
					// as 16 digits.
					response = Card.validate(CartaoAtivacaoActivity.this, cardNumberField.getText().toString().replace(" ", ""));
				} catch (Exception e) {
					if(e instanceof SSLPeerUnverifiedException){
						CertificateLoader.create(CartaoAtivacaoActivity.this).refresh();
					}
				}
			}


			@Override
			public void onTaskStart(){
	            loadingDialog = ProgressDialog.show(CartaoAtivacaoActivity.this, "", "Analisando cartão.\nAguarde...");
			}

			@Override
			public void onSuccess(){
				try {

					if(response != null){
						int status = response.getInt("Status");

						boolean statusOk = (status == 0);

						// Success needs both Status 0 and at least one entry in
						// ListaCartoes.registros. A zero status with an empty list goes to the
						// error branch.
						if (statusOk && response.getJSONObject("ListaCartoes").getJSONArray("registros").length() > 0) {
							app.network.DialogHelper.showWithCallback(CartaoAtivacaoActivity.this, getResources().getString(R.string.app_name),
									getString(R.string.cartao_ativacao_validado_sucesso),
									"Cadastrar senha",
									R.drawable.ic_celcoin_thin_gradient, new Callable<Integer>() {
										@Override
										public Integer call() {
											openPinSetup();

											return null;
										}
									});
						} else {
							// Read before the status check, so a reply without Mensagem throws
							// JSONException and is caught and logged below.
							serverMessage = response.getString("Mensagem");

							if(DialogHelper.isKnownErrorStatus(status)) {
								int errorId = -1;

								if(response.has("ErroId")) {
									errorId = response.getInt("ErroId");
								}

								DialogHelper.handleErrorStatus(CartaoAtivacaoActivity.this, status, serverMessage, errorId);
							} else {
								DialogHelper.showSimpleDialog(
									CartaoAtivacaoActivity.this,
									getString(R.string.cartao_ativacao_cadastro_erro)
								);
							}
						}
					} else
                        DialogHelper.showIconDialog(CartaoAtivacaoActivity.this,
                            getString(R.string.cartao_ativacao_cadastro_erro),
                            null,
                            R.drawable.ic_celcoin_thin_gradient
                        );
				} catch (Exception e) {
					Log.e("CartaoAtivacaoActivity", "sucesso: " + e.getMessage(), e.getCause());
					e.printStackTrace();
				}
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	protected void openPinSetup() {
		startPinActivity();
	}

	/**
	 * Counts the trimmed text with its spaces. For example, "1234 5678 9012" is 14 characters and
	 * is rejected, while a full "1234 5678 9012 3456" is 19 characters and passes.
	 */
	public boolean isCardNumberValid() { //Método que verifica se o número do cartão atende aos parâmetros necessários.

		String cartao = cardNumberField.getText().toString().trim();

		if (cartao.equals("")) { //Se EditText vier vazio.

			cardNumberField.setError("Preencha numero do cartão");
			focusFieldWithKeyboard(cardNumberField);

			return false;

		} else if(cartao.length() < 16) {

			cardNumberField.setError("Número do cartão inválido");
			focusFieldWithKeyboard(cardNumberField);

			return false;

		} else { //Se atender todos os parâmetros, retorna true:

			return true;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// The PIN screen reports through RESULT_CANCELED plus a sucesso extra. Without extras or
		// with sucesso false, nothing happens.
		if(requestCode == 3 && resultCode == RESULT_CANCELED && intent != null && intent.getExtras() != null) {
			boolean isConfirm = intent.getExtras().getBoolean("sucesso", false);

			if(isConfirm) {
				prepareActivation(intent.getExtras().getString("PIN_CARTAO"));

				app.network.DialogHelper.showWithCallback(CartaoAtivacaoActivity.this,
					"Senha cartão: " + cardNumber,
					getString(R.string.cartao_ativacao_cadastro_pin_sucesso),
					null,
					R.drawable.ic_celcoin_thin_gradient,
					activationCallback
				);

				// After 4000 ms the activation starts and the confirmation dialog is closed.
				// Exceptions from either step are only logged.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							activationCallback.call();
							app.network.DialogHelper.dismissDialog(CartaoAtivacaoActivity.this);
						} catch(Exception e) {
							Log.e("CartaoAtivacaoActivity", "run: " + e.getMessage(), e.getCause());
							e.printStackTrace();
						}
					}
				}, 4000);
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view == activateButton) {
			// Stops only when there is no connection and promptEnableWifi also returns false.
			if(!ConnectionHelper.isNetworkConnected(this) && !ConnectionHelper.promptEnableWifi(this)) {
				return;
			}

			if (isCardNumberValid()) {
				validateCard();
			}
		}
	}

	/**
	 * The calls are ordered because initViews needs the views from bindViews. An exception
	 * anywhere in the block skips the remaining steps and is only logged as a warning.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cartao_prepago_ativacao);

		getSharedPreferences("CfgConfigGeral", Activity.MODE_PRIVATE);

		try {
			bindViews();
			initViews();

			checkServiceAccess();

			trackingParams.putString("Tela", "Ativacao_Cartao");
		} catch(Exception e) {
			Log.w("CartaoAtivacaoActivity", e.getMessage());
		}
	}

	/**
	 * Sets two flags in the CfgConfigGeral preferences for the card screens, then starts the
	 * CELCOIN_CARTAO_MAIN action.
	 */
	protected void goToCardMain(){
		SharedPreferences settings = getSharedPreferences("CfgConfigGeral", Activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean("RefreshConsultaCartao", true);
		editor.putBoolean("BackCartaoToMain", true);

		// The apply() call writes the flags in the background. The in-memory preferences already
		// hold them when the next activity reads them.
		editor.apply();
		startActivity(new Intent("CELCOIN_CARTAO_MAIN"));
	}
}
