/*
 * Runs the screen where a user completes their registration by entering name, CPF, birth date,
 * e-mail and an optional referral code. onCreate binds the views, wires masks and watchers, and
 * prefills fields from the launching intent's extras. A submit click checks connectivity, runs
 * validateForm, then starts a TransactionTask that calls back into this class. doSubmit posts the
 * form as JSON and stores the parsed reply in the shared resposta field, which onSuccess later
 * reads. On success the data is saved to SessionManager and the screen either finishes or first
 * opens the PIN screen under request code 32764.
 */
package com.evroren.celcoin.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.network.DateUtils;
import app.network.ConnectionHelper;
import app.network.DocumentValidator;
import app.network.HttpRequests;
import app.network.TextMasks;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.session.SessionManager;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

/**
 * Acts as its own click listener and TransactionCallback; the TextWatcher methods at the end apply
 * only to the CPF field.
 */
public class CompletarCadastroActivity extends BaseToolbarActivity implements View.OnClickListener, TransactionCallback,
		TextWatcher {

	/**
	 * Created in onTaskStart and dismissed in closeProgress, so closeProgress relies on
	 * onTaskStart having run first.
	 */
	private ProgressDialog progress_dialog;
	private Button buttonSubmit;
	private EditText editNome, editCPF, editEmail, editCodigoIndicacao, editNomeIndicacao;
	private EditText editDataNascimento;
	private LinearLayout ll_cadastro_completar_codigo_promocional;
	private Spinner edtTipoConta;
	ArrayAdapter<CharSequence> adapterTipoConta;
	/**
	 * Reset and filled by doSubmit during the background task, then read by onSuccess; it is null
	 * whenever the request or the parse failed.
	 */
	private JSONObject resposta = null;
	private FirebaseAnalytics analytics;
	/**
	 * Gets its "Tela" entry in onCreate and is sent with both COMPLETOU_CADASTRO events.
	 */
	private Bundle bundle = new Bundle();
	private AppEventsLogger amplitude;

	private RadioGroup rgIndicou;
	private TextInputLayout nomeWrapper, cpfWrapper, dtNascimentoWrapper, emailWrapper, editCodigoIndicacaoWrapper,
			editNomeIndicadoWrapper;

	/**
	 * The literal string "null" in any checked extra counts as absent. Name and document are set
	 * without a check, and a code or referrer name found here locks that field and hides the
	 * yes/no radio group.
	 */
	private void fillFromIntent() {
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		if (b == null)
			return;

		String c = b.getString("Nome");
		editNome.setText(c);

		c = b.getString("Documento");
		editCPF.setText(c);

		c = b.getString("DataNascimento");
		if (c != null && !c.equals("null")) {
			// Expects at least eight characters in year-month-day order, e.g. "19900315" becomes
			// "15/03/1990"; a shorter value throws, and onCreate's catch logs it.
			c = c.subSequence(6, 8) + "/" + c.subSequence(4, 6) + "/" + c.subSequence(0, 4);
			editDataNascimento.setText(c);
		}

		c = b.getString("Email");
		if (c != null && !c.equals("null")) {
			editEmail.setText(c);
			editEmail.setEnabled(false);
		}

		c = b.getString("CodigoIdentificadorIndicacao");
		if (c != null && !c.equals("null")) {
			editCodigoIndicacao.setText(c);
			editCodigoIndicacao.setEnabled(false);
			editCodigoIndicacao.setFocusable(false);
			rgIndicou.setVisibility(View.GONE);
			ll_cadastro_completar_codigo_promocional.setVisibility(View.VISIBLE);
		}

		c = b.getString("NomeIndicacao");
		if (c != null && !c.equals("null")) {
			editNomeIndicadoWrapper.setVisibility(View.VISIBLE);
			editCodigoIndicacaoWrapper.setVisibility(View.GONE);
			editNomeIndicacao.setText(c);
			editNomeIndicacao.setEnabled(false);
			editNomeIndicacao.setFocusable(false);
			rgIndicou.setVisibility(View.GONE);

		}
	}

	/**
	 * The keyboard is forced visible only if the view actually took focus.
	 */
	private void focusAndShowKeyboard(View view) {
		if (view.requestFocus()) {
			getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	/**
	 * Called on every edit of the name, so clearing it shows the error at once; trim makes a name
	 * of only spaces count as empty.
	 */
	private boolean validateName() {
		if (editNome.getText().toString().trim().isEmpty()) {
			editNome.setError("Nome é obrigatório");
			analytics.logEvent("COMPLETAR_CADASTRO_NOME_OBRIGATORIO", null);
			focusAndShowKeyboard(editNome);
			return false;
		}

		// The error is set on the EditText but cleared on its wrapper layout.
		nomeWrapper.setErrorEnabled(false);
		return true;
	}

	/**
	 * Uses the fields that bindViews assigns, so it must run after bindViews.
	 */
	private void initViews() {
		getSupportActionBar().setTitle("Completar cadastro");
		buttonSubmit.setOnClickListener(this);

		// Registered before fillFromIntent, so a prefilled document also passes through the mask
		// watcher.
		editCPF.addTextChangedListener(TextMasks.mask("999.999.999-99", editCPF));
		editDataNascimento.addTextChangedListener(TextMasks.dateMask(editDataNascimento));

		adapterTipoConta = ArrayAdapter.createFromResource(this, R.array.cfg_tipoCadastro,
				android.R.layout.simple_spinner_item);
		adapterTipoConta.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		edtTipoConta.setAdapter(adapterTipoConta);

		// Runs before the name watcher is added, so prefilling the name does not trigger
		// validateName.
		fillFromIntent();
		editNome.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				validateName();
			}
		});

		editCPF.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Each of these watchers clears its wrapper's error as soon as the field is edited
				// again.
				cpfWrapper.setErrorEnabled(false);
			}
		});

		editDataNascimento.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				dtNascimentoWrapper.setErrorEnabled(false);
			}
		});

		editCodigoIndicacao.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				editCodigoIndicacaoWrapper.setErrorEnabled(false);
			}
		});

		editEmail.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				emailWrapper.setErrorEnabled(false);
			}
		});
	}

	/**
	 * Both event loggers are created here, and the analytics instance replaces the one onCreate
	 * made.
	 */
	private void bindViews() {
		buttonSubmit = (Button) findViewById(R.id.cadastro_completar_btn_avancar);
		editNome = (EditText) findViewById(R.id.cadastro_completar_ed_nome);
		editCPF = (EditText) findViewById(R.id.cadastro_completar_ed_cpf);
		editDataNascimento = (EditText) findViewById(R.id.cadastro_completar_ed_dt_nascimento);
		edtTipoConta = (Spinner) findViewById(R.id.cadastro_completar_edt_tipoConta);
		editCodigoIndicacao = (EditText) findViewById(R.id.cadastro_completar_ed_codigo_Identificador_Indicacao);
		ImageView img = (ImageView) findViewById(R.id.avatar_contact);
		ll_cadastro_completar_codigo_promocional = (LinearLayout) findViewById(
				R.id.ll_cadastro_completar_codigo_promocional);
		editEmail = (EditText) findViewById(R.id.cadastro_completar_ed_email);

		nomeWrapper = (TextInputLayout) findViewById(R.id.input_layout_cadastro_completar_ed_nome);
		cpfWrapper = (TextInputLayout) findViewById(R.id.input_layout_cadastro_completar_ed_cpf);
		dtNascimentoWrapper = (TextInputLayout) findViewById(R.id.input_layout_cadastro_completar_ed_dt_nascimento);
		emailWrapper = (TextInputLayout) findViewById(R.id.input_layout_cadastro_completar_ed_email);
		editCodigoIndicacaoWrapper = (TextInputLayout) findViewById(
				R.id.input_layout_cadastro_completar_ed_codigo_promocional);
		editNomeIndicadoWrapper = (TextInputLayout) findViewById(
				R.id.input_layout_cadastro_completar_ed_nome_indicacao);

		rgIndicou = (RadioGroup) findViewById(R.id.rg_Indicou);
		editNomeIndicacao = (EditText) findViewById(R.id.cadastro_completar_ed_nome_indicacao);

		analytics = FirebaseAnalytics.getInstance(this);
		amplitude = AppEventsLogger.newLogger(this);
	}

	private void doSubmit() {
		// Any failure here, including parse errors, is logged and passed on to execute, and
		// resposta stays null so onSuccess reports the error.
		resposta = null;
		try {
			JSONObject configgeral = new JSONObject();
			JSONObject docAtivacao = new JSONObject();
			// Strips the mask, e.g. "123.456.789-09" becomes "12345678909"; validateForm and
			// saveSession normalize the CPF the same way.
			String strCpf = editCPF.getText().toString().replace("-", "").replace(".", "");
			String strToken = getConfig().get("CfgToken");
			String strAccessToken = getConfig().get("CfgAccessToken");
			String strDt = editDataNascimento.getText().toString();
			String strTipoConta = edtTipoConta.getSelectedItem().toString();

			strDt = DateUtils.toCompactDate(strDt);

			// A non-numeric CfgToken throws NumberFormatException here, which the catch wraps like
			// any other failure.
			configgeral.put("Token", Integer.parseInt(strToken));
			configgeral.put("AccessToken", strAccessToken);
			docAtivacao.put("AuthenticationToken", configgeral);
			docAtivacao.put("Nome", editNome.getText().toString().trim());
			docAtivacao.put("Cpf", strCpf);
			docAtivacao.put("DataNascimento", strDt);
			docAtivacao.put("TipoCadastro", 1);
			// A code prefilled from the intent leaves the field disabled, so it is not sent; only
			// a code typed by the user is.
			if (editCodigoIndicacao.isEnabled() && !editCodigoIndicacao.getText().toString().isEmpty()) {
				docAtivacao.put("CodigoIdentificadorIndicacao", editCodigoIndicacao.getText().toString());
			}
			if (!editEmail.getText().toString().isEmpty()) {
				docAtivacao.put("Email", editEmail.getText().toString());
			}

			String resultado = null;

			// Certificates are loaded before the POST so the request can use them.
			CertificateLoader.initialize(this);

			resultado = HttpRequests.post(AppUtils.endpointUrl, docAtivacao.toString());

			resposta = new JSONObject(resultado);
		} catch (Exception e) {
			Log.e("CompletarCadastro", e.getMessage());
			CrashlyticsLogger.logException(e);
			// Wrapping in RuntimeException is why execute also checks the exception's cause for an
			// SSL peer failure.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Checks CPF, then name, then e-mail, then birth date, stopping at the first failure and
	 * focusing that field. E-mail is optional, and the date is checked only for being non-empty
	 * and ten characters long, the length of "dd/MM/aaaa", not for being a real date. Any
	 * unexpected exception yields false without a field error.
	 */
	private boolean validateForm() {

		try {

			String strCpf = editCPF.getText().toString().replace("-", "").replace(".", "");

			if (!DocumentValidator.isValidCpf(strCpf)) {
				editCPF.setError("CPF inválido");
				analytics.logEvent("COMPLETAR_CADASTRO_CPF_INVÁLIDO", null);
				focusAndShowKeyboard(editCPF);
				return false;
			}

			if (TextUtils.isEmpty(editNome.getText())) {
				editNome.setError("Nome é obrigatório");
				analytics.logEvent("COMPLETAR_CADASTRO_CPF_É_OBRIGATORIO", null);
				focusAndShowKeyboard(editNome);

				return false;
			}

			if (!editEmail.getText().toString().isEmpty() && !Patterns.EMAIL_ADDRESS
					.matcher(editEmail.getText().toString()).matches()) {
				editEmail.setError("E-mail inválido");
				analytics.logEvent("COMPLETAR_CADASTRO_EMAIL_INVÁLIDO", null);
				focusAndShowKeyboard(editEmail);
				return false;
			}

			try {

				if (editDataNascimento.getText().toString().trim().equals("")) {

					editDataNascimento.setError("Data é obrigatório");
					analytics.logEvent("COMPLETAR_CADASTRO_DATA_OBRIGATÓRIO", null);
					focusAndShowKeyboard(editDataNascimento);
					return false;

				} else if (editDataNascimento.getText().toString().trim().length() != 10) {

					editDataNascimento
							.setError("Data inválida.A data teve ter o formato dd/MM/aaaa.");
					analytics.logEvent("COMPLETAR_CADASTRO_DATA_INVÁLIDO", null);
					focusAndShowKeyboard(editDataNascimento);
					return false;
				}

			} catch (Exception e) {
				analytics.logEvent("COMPLETAR_CADASTRO_CATH_DATA_VALIDACAO", null);
				Log.i("CompletarCadastro", "Erro na validacao da data de nascimento", e);
				CrashlyticsLogger.logException(e);
				editDataNascimento.setError("Data é obrigatório");
				focusAndShowKeyboard(editDataNascimento);

				return false;
			}

			return true;
		} catch (Exception e) {
			analytics.logEvent("COMPLETAR_CADASTRO_CATH_VALIDACAO", null);
			return false;
		}

	}

	/**
	 * Drops one character, e.g. "1234" becomes "123"; an empty string is returned as is.
	 */
	public String removeLastChar(String string) {
		if (string.length() > 0) {
			string = string.substring(0, string.length() - 1);
		}
		return string;
	}

	/**
	 * Stores the same normalized values that doSubmit sends. setCompleted runs last, so if an
	 * earlier step throws, the session is not marked complete. Unlike doSubmit, it keeps the
	 * referral code even when the field is disabled.
	 */
	public void saveSession() {

		try {

			SessionManager.getInstance().setNome(editNome.getText().toString());
			String strCpf = editCPF.getText().toString().replace("-", "").replace(".", "");
			SessionManager.getInstance().setDocument(strCpf);
			String strDT = editDataNascimento.getText().toString();
			strDT = DateUtils.toCompactDate(strDT);
			SessionManager.getInstance().setBirthDate(strDT);
			if (!editEmail.getText().toString().isEmpty()) {
				SessionManager.getInstance().setEmail(editEmail.getText().toString());
			}
			if (!editCodigoIndicacao.getText().toString().isEmpty()) {
				SessionManager.getInstance().setCodigoIndicacao(editCodigoIndicacao.getText().toString());
			}
			SessionManager.getInstance().setCompleted(Boolean.valueOf(true));
		} catch (Exception e) {
			CrashlyticsLogger.logException(e);
			Log.e("CompletarCadastro", e.getMessage());
		}
	}

	@Override
	public void closeProgress() {
		progress_dialog.dismiss();
	}

	@Override
	public void onError() {
		ToastHelper.showToast(this, "Erro ao efetuar cadastro");
	}

	/**
	 * Exceptions stop here so that the task can still go on to its callbacks. On an SSL peer
	 * failure, direct or as the cause, the certificate loader is refreshed.
	 */
	@Override
	public void execute() {
		try {
			doSubmit();
		} catch (Exception e) {
			analytics.logEvent("COMPLETAR_CADASTRO_CATH_EXECUTAR", null);
			if(e instanceof SSLPeerUnverifiedException || e.getCause() instanceof SSLPeerUnverifiedException) {
				CertificateLoader l = CertificateLoader.getInstance(this);
				l.refresh();
			}
			CrashlyticsLogger.logException(e);
		}
	}

	/**
	 * Status 0 means success. A null resposta or a missing Mensagem throws, and the catch turns
	 * that into the generic error toast, even when the status was 0. ErroId is optional and
	 * defaults to -1.
	 */
	@Override
	public void onSuccess() {
		try {
			int intStatus = resposta.getInt("Status");
			boolean booAutenticado = intStatus == 0;
			String errorMsg = resposta.getString("Mensagem");

			if (booAutenticado) {
				analytics.logEvent("COMPLETOU_CADASTRO", bundle);
				amplitude.logEvent("COMPLETOU_CADASTRO",bundle);

				saveSession();
				// When the user already has a PIN the screen returns success to its caller; otherwise
				// the security PIN screen is opened first and success is reported from
				// onActivityResult.
				if (SessionManager.getInstance().hasPin()) {
					// The caller must read the "sucesso" extra rather than the result code, which
					// is RESULT_CANCELED here and in onActivityResult.
					setResult(RESULT_CANCELED, new Intent().putExtra("sucesso", true));
					finish();
				} else {
					startActivityForResult(new Intent("CELCOIN_SECURITY_PIN"), 32764);
				}
			} else {
				int errorId = -1;
				if (resposta.has("ErroId")) {
					errorId = resposta.getInt("ErroId");
				}
				DialogHelper.showErrorWithIcon(this, intStatus, errorMsg,
						errorId);
			}
		} catch (Exception e) {
			CrashlyticsLogger.logException(e);
			onError();
		}
	}

	@Override
	public void onTaskStart() {
		// Not cancelable, so the user cannot leave the dialog while the request runs.
		progress_dialog = ProgressDialog.show(this, "", "Aguarde...");
		progress_dialog.setCancelable(false);
		progress_dialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the PIN screen's result is handled. Missing data or extras leave this screen open,
		// and only a RESULT_CANCELED from the PIN screen finishes it with success.
		if (requestCode == 32764) {
			Bundle b = data != null ? data.getExtras() : null;
			if (b == null) {
				return;
			}

			if (resultCode == RESULT_CANCELED) {
				setResult(RESULT_CANCELED, new Intent().putExtra("sucesso", true));
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		analytics.logEvent("COMPLETAR_CADASTRO_VOLTAR", null);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v == buttonSubmit) {
			// Submission is abandoned only when both connectivity checks fail. If either passes,
			// it goes on to validation.
			if (!ConnectionHelper.isConnected(this)) {
				analytics.logEvent("COMPLETAR_CADASTRO_FALHA_INTERNET", null);

				if (!ConnectionHelper.isNetworkAvailable(this)) {
					analytics.logEvent("COMPLETAR_CADASTRO_FALHA_INTERNET", null);

					return;
				}
			}

			if (validateForm()) {
				TransactionTask task = new TransactionTask(this);
				// Runs on the shared thread pool, so it does not wait behind other AsyncTasks.
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Analytics is created before bindViews so the start event is logged even if view setup
		// throws below.
		analytics = FirebaseAnalytics.getInstance(this);
		analytics.logEvent("COMPLETAR_CADASTRO_INICIOU", null);

		setContentView(R.layout.cadastro_completar);
		String m = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE)
				.getString("CfgTelefoneCadastro", null);


		try {
			// bindViews must run before initViews, which uses the fields it assigns; a failure
			// in either is logged and leaves the screen partly set up.
			bindViews();


			initViews();
			bundle.putString("Tela", "Completar Cadastro");
		} catch (Exception e) {
			CrashlyticsLogger.logExceptionWithMessage(e, "CompletarCadastro onCreate: ");
		}
		// Hides the keyboard at start, overriding the always-visible mode that a failed validation
		// sets.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Choosing "not referred" also empties the code, so doSubmit will not send a previously typed
	 * one.
	 */
	public void onRadioButtonClicked(View view) {
		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();

		// Check which radio button was clicked
		switch (view.getId()) {
			case R.id.rb_indicou:
				if (checked)
					ll_cadastro_completar_codigo_promocional.setVisibility(View.VISIBLE);
				break;
			case R.id.rb_naoIndicou:
				if (checked) {
					ll_cadastro_completar_codigo_promocional.setVisibility(View.GONE);
					editCodigoIndicacao.setText(null);
				}
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logged on every resume, not just the first one.
		analytics.logEvent("COMPLETAR_CADASTRO_COMPLETOU", null);
		amplitude.logEvent("CADASTRO_COMPLETA_CADASTRO");
	}

	// Inserts the CPF separators ("." and "-") at their positions as characters are typed
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only insertions (count > 0) add a separator, so deleting never adds one. Typing the
		// fourth digit gives "1234" at position 3, which becomes "123.4". Position 7 turns
		// "123.4567" into "123.456.7", and position 11 turns "123.456.7890" into "123.456.789-0".
		if (count > 0) {
			int position = s.toString().length() - 1;
			String text = s.toString();
			String lastChar = "" + text.charAt(position);
			switch (position) {
				case 3:
					// The new setText calls come back into this method, but the longer text moves
					// the last position past the matched case (e.g. "123.4" ends at 4), so it does
					// not loop.
					editCPF.setText("");
					text = removeLastChar(text);
					editCPF.setText(text + "." + lastChar);
					// Puts the cursor after the inserted separator so typing goes on at the end.
					editCPF.setSelection(editCPF.getText().length());
					break;
				case 7:
					editCPF.setText("");
					text = removeLastChar(text);
					editCPF.setText(text + "." + lastChar);
					editCPF.setSelection(editCPF.getText().length());
					break;
				case 11:
					editCPF.setText("");
					text = removeLastChar(text);
					editCPF.setText(text + "-" + lastChar);
					editCPF.setSelection(editCPF.getText().length());
					break;
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
