/*
 * Lets a cardholder change a card PIN after the server confirms the current PIN. The PIN dialog
 * opens on start when the showDialog extra is true, and again on each tap of the change-PIN
 * button. onPinEntered stores the PIN and runs checkCardRegistration through a TransactionTask,
 * which fills the shared success, status, errorMessage and errorId fields. onSuccess reads those
 * fields, opening CartaoSecurityPinActivity with request code 4 on success or showing an error
 * dialog otherwise. A returned sucesso extra of true leads to a confirmation dialog and then the
 * main screen.
 */
package com.evroren.celcoin.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import app.model2.PaymentApi;
import app.network.DialogHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.network.ToastHelper;
import app.session.CertificateLoader;

import com.evroren.celcoin.Fragments.PinDialogFragment;
import com.evroren.celcoin.R;

import java.util.concurrent.Callable;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

public class CartaoAlteraPinActivity extends BaseActivity implements View.OnClickListener, TransactionCallback, PinDialogFragment.PinListener
{
	private LinearLayout changePinButton;
	private boolean success = false;
	/**
	 * Default text for the error dialog when the request fails before a message is read; status
	 * and errorId likewise stay -1 until a response arrives.
	 */
	private String errorMessage = "Ocorreu um erro ao verificar seu cadastro. Tente novamente";
	private int status = -1;
	private String cardNumber;
	private String pin = "";
	private int cardId = -1;
	private int errorId = -1;
	
	private void showPinDialog(String descricao)
	{
		FragmentManager fm = getSupportFragmentManager();
		PinDialogFragment pinDialog = new PinDialogFragment();
		pinDialog.show(fm, "cartao_prepago_confirma_pin");
		pinDialog.title = "Informe o seu pin de 4 dígitos";
		pinDialog.message = descricao;
	}
	
	private void initViews()
	{
		changePinButton.setOnClickListener(this);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			if (extras.getBoolean("showDialog"))
			{
				showPinDialog(getString(R.string.cartao_altera_pin_cartao_desc_dialog));
			}
			// getInt yields 0 when CARTAO_ID is absent, replacing the -1 default.
			cardId = extras.getInt("CARTAO_ID");
			if (extras.containsKey("NUMERO_CARTAO")) {
				cardNumber = extras.getString("NUMERO_CARTAO");
			}
		}
		// If NUMERO_CARTAO was not passed, cardNumber is null and string concatenation appends the
		// text "null" to the title.
		getSupportActionBar().setTitle(getString(R.string.cartao_altera_pin_cartao_titulo) + cardNumber);
	}
	
	private void bindViews()
	{
		changePinButton = (LinearLayout) findViewById(R.id.btn_cartao_altera_pin);
	}
	
	private void checkCardRegistration()
	{
		try
		{
			
			// success is reset first, so a request that throws never reuses an earlier success.
			success = false;
			String phoneNumber = getSharedPreferences("CfgConfigGeral", MODE_PRIVATE).getString("CfgTelefoneCadastro", null);
			JSONObject jsonObject = PaymentApi.fetchAccountData(this, pin);
			errorMessage = jsonObject.getString("Mensagem");
			status = jsonObject.getInt("Status");
			// Only Status 0 counts as success; any other value sends onSuccess to the error
			// dialog.
			success = jsonObject.getInt("Status") == 0;
			errorId = jsonObject.getInt("ErroId");
			
		} catch (Exception e)
		{
			// A failure leaves success false, so onSuccess shows an error built from the last
			// known status and message.
			Log.e("Configurações_PIN", e.getMessage());
		}
	}
	
	@Override
	public void onPinEntered(boolean success, String pin)
	{
		if (success)
		{
			this.pin = pin;
			new TransactionTask(new TransactionCallback() {
				ProgressDialog progressDialog;
				@Override
				public void closeProgress()
				{
					progressDialog.dismiss();
				}
				
				@Override
				public void onError()
				{
					ToastHelper.show(CartaoAlteraPinActivity.this, "Erro ao verificar cadastro");
				}
				
				@Override
				public void execute()
				{
					try
					{
						// checkCardRegistration catches every exception itself; fetchAccountData
						// refreshes the certificates when the server cannot be verified.
						checkCardRegistration();
					}
					catch (Exception e)
					{
						if (e instanceof javax.net.ssl.SSLPeerUnverifiedException)
						{
							CertificateLoader.create(CartaoAlteraPinActivity.this).refresh();
						}
					}
				}
				
				@Override
				public void onSuccess()
				{
					if (CartaoAlteraPinActivity.this.success)
					{
						// Request code 4 is the one onActivityResult checks for the outcome of the
						// PIN change.
						startActivityForResult(new Intent(getApplicationContext(), CartaoSecurityPinActivity.class)
								.putExtra("CARTAO_ID", cardId)
								.putExtra("NUMERO_CARTAO", cardNumber), 4);
					}
					else
					{
						app.session.DialogHelper.showErrorWithIcon(CartaoAlteraPinActivity.this, status, errorMessage, errorId);
					}
				}
				
				@Override
				public void onTaskStart()
				{
					progressDialog = ProgressDialog.show(CartaoAlteraPinActivity.this, "", "Aguarde...");
				}
			}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results without data, or with sucesso false or absent, are ignored and the user stays on
		// this screen.
		if (requestCode == 4) {
			if (data != null)
			{
				boolean sucesso = data.getBooleanExtra("sucesso", false);
				if(sucesso) {
					DialogHelper.showWithCallback(this, null, getString(R.string.cartao_altera_pin_cartao_sucesso), "OK", R.drawable.ic_celcoin_thin_gradient, new Callable<Integer>()
					{
						@Override
						public Integer call()
						{
							openMainScreen();
							return null;
						}
					});
				}
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		if (v == changePinButton)
		{
			showPinDialog(getString(R.string.cartao_altera_pin_cartao_desc_dialog));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cartao_prepago_altera_pin);
		// Failures while binding or initializing are logged and the activity stays open with the
		// layout already set.
		try
		{
			Intent reciever = new Intent();
			bindViews();
			initViews();
		}
		catch (Exception e)
		{
			Log.w("Configurações_PIN", e.getMessage());
		}
	}

	protected void openMainScreen() {
		startActivity(new Intent("CELCOIN_PRINCIPAL"));
	}
}
