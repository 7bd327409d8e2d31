/*
 * Runs the app's server requests on background tasks and keeps a record of an unfinished money
 * transaction in SharedPreferences, so that it can be resolved later. A static factory stores one
 * request object in a shared instance, and execute() dispatches to the matching executeXxx method.
 * Each of those methods builds a TransactionTask whose callback fetches a JSON reply and hands it
 * back to the request. For transactions, a "pendency" is saved under the transactionManager
 * preferences before posting. If no reply arrives, the user gets a countdown dialog, and then a
 * background loop either reverses the operation (startUndo) or polls its status (startPolling)
 * every retryDelay milliseconds until the pendency key is removed. The progress dialog, the
 * running flag and the stored pendency are shared by all of these paths.
 */
package app.session;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;
import com.utils.UppercaseEnumTypeAdapterFactory;

import app.inappmessage.actions.BillPaymentModel;
import app.inappmessage.actions.CardRechargeOperation;
import app.inappmessage.actions.CardRequestModel;
import app.inappmessage.actions.ConfirmationModel;
import app.inappmessage.actions.DepositBoleto;
import app.inappmessage.actions.DocumentConsultModel;
import app.inappmessage.actions.ProductPurchaseModel;
import app.inappmessage.actions.PurchaseModel;
import app.inappmessage.actions.RechargeReceipt;
import app.inappmessage.actions.ReverseOperation;
import app.inappmessage.actions.SignatureOperation;
import app.inappmessage.actions.SupportiveChange;
import app.inappmessage.actions.TransactionStatusModel;
import app.inappmessage.actions.TransferAction;
import app.inappmessage.actions.WithdrawalReceipt;
import app.model.types.HttpMethod;
import app.model2.Pendency;
import app.network.HttpRequests;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;

import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds at most one kind of request per instance, because each private constructor sets exactly
 * one of transaction, walletRequest, onboardingRequest or pendingDialog. The dialog paths cast
 * context to Activity, so the context passed to the factories must be an Activity for them to
 * work.
 */
public class RequestManager {	

	/**
	 * Shared instance. Every factory overwrites it, so getInstance(Context) returns whichever
	 * manager was built last, together with its request.
	 */
	private static RequestManager instance;	
	/**
	 * Used for resources, preferences and dialogs. Dialog and progress-bar code casts it to
	 * Activity.
	 */
	Context context;
	/**
	 * Request run by executeUserRequestWithBar. Despite its name, it is a BaseRequest, not a
	 * dialog.
	 */
	private BaseRequest pendingDialog;
	/**
	 * Transaction run by executeTransaction. It can also be rebuilt from preferences by
	 * restoreLastTransaction, and receives results from the reversal and polling loops.
	 */
	AbstractTransaction transaction;
	private AbstractRequest onboardingRequest;
	private AbstractCachedRequest walletRequest;
	/**
	 * Single progress dialog shared by showTransactionDialog, dismissDialog and both loops. It is
	 * created lazily on the UI thread.
	 */
	ProgressDialog progressDialog;	
	/**
	 * Written by each startPolling status query and read in its onSuccess. It is the manager's
	 * field, not a field of the callback.
	 */
	private JSONObject response = null;
	/**
	 * Milliseconds between progress-dialog message changes: 15000 means a new text every 15
	 * seconds.
	 */
	int messageInterval = 15000;
	/**
	 * Milliseconds each loop pass in startUndo and startPolling sleeps before checking again, so a
	 * retry happens at most every 30 seconds.
	 */
	int retryDelay = 30000;
	/**
	 * True while a loop-launched task is in flight. The loops start a new task only when it is
	 * false, so status or reversal requests never overlap within one manager.
	 */
	private boolean running = false;
	
	/**
	 * Texts cycled through by the progress dialog. They are loaded from the
	 * msg_comunicao_transacao string array in every constructor.
	 */
	ArrayList<String> messages;

	/**
	 * Result codes compared with the server's statusResposta field. Here, only SUCESSO (0) is
	 * checked, in startUndo.
	 */
	public enum ResultStatus {
		SUCESSO(0),
		CANCELADO(1),		
		PENDENTE_CONFIRMACAO(2),
		PENDENTE_AUTORIZACAO(3),
		PENDENTE_CANCELAMENTO(4),
		FALHA_COMUNICACAO(5),
		ERRO_TRATADO(6),
		ERRO_DESCONHECIDO(7),
		TRANSACAO_INICIADA(8);

		private int code;

		private ResultStatus(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	};

	/**
	 * Numeric operation identifiers. The numbers are not contiguous (for example 22 jumps to 24),
	 * so the code of each constant is fixed in its declaration, not taken from its ordinal.
	 */
	public enum OperationCode  {
		UNDEFINED(0),
		PHONE_RECHARGE(6),
		GETPENDINGTRAN(7),
		GETSTATUSTRAN(8),
		CONFIRMATION(9),
		REVERSE(10),
		DEPOSIT(11),
		DEBIT(12),
		GAME_RECHARGE(13),
		BILL_PAYMENT(14),
		WITHDRAWALTOBANK(15),
		ADJUSTMENT(16),
		MONEY_TRANSFER(17),
		CHANGEEXPRESS(18),
		REDE_EM_CHANGE_EXPRESS(19),
		GETRECHARGEVALUES(20),
		GETBILLSDATA(21),
		BUY(22),
		MANUALENTRY(24),
		DIGITAL_RECHARGE(26),
		CARDREQUEST(43),
		VIRTUALCARDREQUEST(45),
		CARDRECHARGE(46),
		BUYBUSTICKET(48),
		GETCPF(49),
		GETCNPJ(50),
		GETCPFLIGHT(51),
		GETCNPJLIGHT(52),
		TV_RECHARGE(56),
		NETFLIX_RECHARGE(57),
		SALEWITHCARD(58),
		WITHDRAWALTOWALLET(59),
		SUPPORTIVE_CHANGE(61),
		BUY_PRODUCT(62),
		POSTPAID_CREDIT(63),
		POSTPAID_CDEBIT(64),
		LANDLINE_RECHARGE(65),
		BILL_PAYMENTCC(67),
		BILL_PAYMENTFC(68),
		GETSTATEVEHICLECONSULTATION(76),
		GETNATIONALVEHICLECONSULTATION(77),
		INTERNATIONAL_PHONE_RECHARGE(78),
		GOVERNMENT_HELP(98),
		CAPTALIZATION_BONDS(99),
		TRANSFERPIX(100),
		PAYMENTPIX(101),
		REFUNDPIX(103),
		LEADPAN(110);

		private int code;

		private OperationCode(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	/**
	 * Numeric codes of the channel a request comes from.
	 */
	public static enum ChannelType {		
		APPUSUARIO(1),
		SITE(2),
		CELCOINSERVICE(3),
		SMS(4),
		AGENTE_PAGFACIL(5);
		
		private int code;

		private ChannelType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	/**
	 * User type names, each paired with a string value equal to its constant name.
	 */
	public static enum UserType {
		UNDEFINED("UNDEFINED"),
		APPUSUARIO("APPUSUARIO");
		
		private String value;
		
		private UserType(String value) {
			this.value = value;
		}
		
		public String getValue() {
			return value;
		}
	}

	/**
	 * Currency constants paired with their ISO 4217 numeric codes, for example BRL as "986" and
	 * EUR as "978".
	 */
	public enum CurrencyCode {
		BRL("986"),
		USD("840"),
		USN("997"),
		USS("998"),
		EUR("978");
		
		private String value;
		
		private CurrencyCode(String value) {
			this.value = value;
		}
		
		public String getIsoCode() {
			return value;
		}
	}

	/**
	 * Maps each model kind to the fully qualified name of its class. restoreTransaction matches
	 * these names against the stored class name to choose the type to deserialize.
	 */
	public enum ModelType {
		UNDEFINED("UNDEFINED"),
		ASSINATURA_MODEL(SignatureOperation.class.getName()),
		CARTAO_PRE_PAGO_CARGA_MODEL(CardRechargeOperation.class.getName()),
		CARTAO_PRE_PAGO_SOLICITACAO_MODEL(CardRequestModel.class.getName()),
		COMPRA_MODEL(PurchaseModel.class.getName()),
		COMPRA_PRODUTO_MODEL(ProductPurchaseModel.class.getName()),
		CONSULTA_DOCUMENTO_MODEL(DocumentConsultModel.class.getName()),
		DEPOSITO_MODEL(DepositBoleto.class.getName()),
		PAGAMENTO_MODEL(BillPaymentModel.class.getName()),
		RECARGA_MODEL(RechargeReceipt.class.getName()),
		SAQUE_MODEL(WithdrawalReceipt.class.getName()),
		TRANSFERENCIA_MODEL(TransferAction.class.getName()),
		TROCO_SOLIDARIO_MODEL(SupportiveChange.class.getName()),
		CONFIRMACAO_MODEL(ConfirmationModel.class.getName());

		private String value;

		private ModelType(String value) {
			this.value = value;
		}

		public String getModelName() {
			return value;
		}
	}
	
	/**
	 * Product identifiers. getValue() is sent as CodigoProduto by requestProductWithValue, and
	 * several constants map to a string that differs from their name, such as GOVERNMENT_HELP.
	 */
	public enum ProductCode {
		UNDEFINED("UNDEFINED"),
		PHONE_RECHARGE("PHONERECHARGE"),
		DIGITAL_RECHARGE("DIGITALRECHARGE"),
		TV_RECHARGE("TVRECHARGE"),
		NETFLIX_RECHARGE("NETFLIXRECHARGE"),
		GAME_RECHARGE("GAMERECHARGE"),
		BILL_PAYMENT("BILLPAYMENT"),
		GETCPF("GETCPF"),
		GETCNPJ("GETCNPJ"),
		GETCPFLIGHT("GETCPFLIGHT"),
		GETCNPJLIGHT("GETCNPJLIGHT"),
		SUPPORTIVE_CHANGE("SUPPORTIVECHANGE"),
		LANDLINE_RECHARGE("LANDLINERECHARGE"),
		TICKET_RECHARGE("TICKETRECHARGE"),
		GETSTATUS_TRAN("GETSTATUSTRAN"),
		GETRECHARGEVALUES("GETRECHARGEVALUES"),
		GETBILLSDATA("GETBILLSDATA"),
		MONEYTRANSFER("MONEYTRANSFER"),
		WITHDRAWALTOBANK("WITHDRAWALTOBANK"),
		DEPOSIT("DEPOSIT"),
		BUY("BUY"),
		CONFIRMATION("CONFIRMATION"),
		SIGN_MONITORING_SERASA("SIGNMONITORINGSERASA"),
		CANCEL_SIGN_MONITORING_SERASA("CANCELSIGNMONITORINGSERASA"),
		SIGN_INSURANCE_BEM_ESTAR_SAUDE("SIGNINSURANCEBEMESTARSAUDE"),
		CANCELSIGN_INSURANCE_BEM_ESTAR_SAUDE("CANCELSIGNINSURANCEBEMESTARSAUDE"),
		SIGN_INSURANCE_FUNERAL("SIGNINSURANCEFUNERAL"),
		CANCEL_SIGN_INSURANCE_FUNERAL("CANCELSIGNINSURANCEFUNERAL"),
		SIGN_INSURANCE_RESIDENCIAL("SIGNINSURANCERESIDENCIAL"),
		CANCEL_SIGN_INSURANCE_RESIDENCIAL("CANCELSIGNINSURANCERESIDENCIAL"),
		SERASAPJSALE("SERASAPJSALE"),
		CARDRECHARGE("CARDRECHARGE"),
		VIRTUALCARDREQUEST("VIRTUALCARDREQUEST"),
		CARDREQUEST("CARDREQUEST"),
		REVERSE("REVERSE"),
		GETSTATEVEHICLECONSULTATION("GETSTATEVEHICLECONSULTATION"),
		GETNATIONALVEHICLECONSULTATION("GETNATIONALVEHICLECONSULTATION"),
		DEPOSITTOCUSTOMERS("DEPOSITTOCUSTOMERS"),
		INTERNATIONAL_PHONE_RECHARGE("INTERNATIONALPHONERECHARGE"),
		PROVIDE_WITHDRAW("PROVIDEWITHDRAW"),
		GOVERNMENT_HELP("EMERGENCYASSISTANCEWITHDRAW"),
		CAPTALIZATION_BONDS("CAPTALIZATIONBONDS"),
		TRANSFERPIX("TRANSFERPIX"),
		PAYMENTPIX("PAYMENTPIX"),
		REFUNDPIX("REFUNDPIX"),
		LEADPAN("LEADPAN");

		private String value;

		private ProductCode(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Phase of a stored pendency. FAZIMENTO leads resumePending to reverse the operation unless it
	 * is auto-confirmed, while any other phase leads to status polling. The private value field is
	 * read directly by the enclosing class.
	 */
	public static enum PendingStage {
		FAZIMENTO("FAZIMENTO"),
		CONFIRMACAO("CONFIRMACAO");
		
		private PendingStage(String value) {
			this.value = value;
		}
		
		private String value;
	}

	/**
	 * Builds a manager with no request attached, so execute() on it does nothing.
	 */
	private RequestManager(Context context) {
		this.context = context;
		messages = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.msg_comunicao_transacao)));
	}
	
	private RequestManager(Context context, AbstractTransaction transaction) {
		this.context = context;
		this.transaction = transaction;
		messages = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.msg_comunicao_transacao)));
	}	

	private RequestManager(Context context, AbstractCachedRequest walletRequest) {
		this.context = context;
		this.walletRequest = walletRequest;
		messages = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.msg_comunicao_transacao)));
	}	

	/**
	 * True only when a pendency is stored and it is either past the FAZIMENTO phase (compared
	 * ignoring case) or auto-confirmed. executeTransaction uses this to remove the pendency once a
	 * reply arrives; for example, a pendency in phase CONFIRMACAO is cleared, while a FAZIMENTO
	 * one that is not auto-confirmed stays stored.
	 */
	private boolean needsRedirect() {		
		if (hasPendingTransaction()) {
			Pendency pendency = getPendingTransaction();
			
			if (!pendency.getPhase().equalsIgnoreCase(PendingStage.FAZIMENTO.value) || pendency.isAutoConfirmed()) {
				return true;
			}
		}
		
		return false;
	}
	
	private RequestManager(Context context, BaseRequest pendingDialog) {
		this.context = context;
		this.pendingDialog = pendingDialog;
		messages = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.msg_comunicao_transacao)));
	}

	/**
	 * Closes the given dialog only when the Activity is alive and the dialog is showing, so a
	 * finished or destroyed screen is not touched. Any failure, including a context that is not an
	 * Activity, is reported to Crashlytics instead of being thrown.
	 */
	final void dismissDialog(Dialog progressDialog) {
		if (this.context != null) {

			try {
				Activity activity = (Activity) context;

				// The dismissal runs only on API 17 and later, where Activity.isDestroyed exists.
				// On older versions the dialog is left open.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();					
					}
				}		
			} catch (IllegalArgumentException e) {
				FirebaseCrashlytics.getInstance().recordException(e);    
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}

	final boolean isRunning() {
		return this.running;
	}

	/**
	 * Creates a bare manager only when none exists yet. Otherwise it returns the last one built by
	 * any factory, request included.
	 */
	public static RequestManager getInstance(Context context) {
		if (RequestManager.instance == null) {
			RequestManager.instance = new RequestManager(context);
		}

		return RequestManager.instance;
	}
	
	/**
	 * Chooses the class to deserialize from the stored model type name; the match ignores case
	 * because saveLastTransaction stores the name in upper case. A name with no branch, including
	 * the DEPOSITO_MODEL and UNDEFINED names, returns null, and restoreLastTransaction then leaves
	 * the transaction unset.
	 */
	private AbstractTransaction restoreTransaction(String modelType, SharedPreferences preferences) {

		if (modelType.equalsIgnoreCase(ModelType.ASSINATURA_MODEL.getModelName())) {
			return AppUtils.fromJson(preferences.getString("last_transaction", null), new UppercaseEnumTypeAdapterFactory(), SignatureOperation.class);
		} else if (modelType.equalsIgnoreCase(ModelType.CARTAO_PRE_PAGO_CARGA_MODEL.getModelName())) {
			return AppUtils.fromJson(preferences.getString("last_transaction", null), new UppercaseEnumTypeAdapterFactory(), CardRechargeOperation.class);
		} else if (modelType.equalsIgnoreCase(ModelType.CARTAO_PRE_PAGO_SOLICITACAO_MODEL.getModelName())) {
			return AppUtils.fromJson(preferences.getString("last_transaction", null), new UppercaseEnumTypeAdapterFactory(), CardRequestModel.class);
		} else if (modelType.equalsIgnoreCase(ModelType.COMPRA_MODEL.getModelName())) {
			return AppUtils.fromJson(preferences.getString("last_transaction", null), new UppercaseEnumTypeAdapterFactory(), PurchaseModel.class);
		} else if (modelType.equalsIgnoreCase(ModelType.COMPRA_PRODUTO_MODEL.getModelName())) {
			return AppUtils.fromJson(preferences.getString("last_transaction", null), new UppercaseEnumTypeAdapterFactory(), ProductPurchaseModel.class);
		} else if (modelType.equalsIgnoreCase(ModelType.CONSULTA_DOCUMENTO_MODEL.getModelName())) {
			return AppUtils.fromJson(preferences.getString("last_transaction", null), new UppercaseEnumTypeAdapterFactory(), DocumentConsultModel.class);
		} else if (modelType.equalsIgnoreCase(ModelType.PAGAMENTO_MODEL.getModelName())) {
			return AppUtils.fromJson(preferences.getString("last_transaction", null), new UppercaseEnumTypeAdapterFactory(), BillPaymentModel.class);
		} else if (modelType.equalsIgnoreCase(ModelType.RECARGA_MODEL.getModelName())) {
			return AppUtils.fromJson(preferences.getString("last_transaction", null), new UppercaseEnumTypeAdapterFactory(), RechargeReceipt.class);
		} else if (modelType.equalsIgnoreCase(ModelType.SAQUE_MODEL.getModelName())) {
			return AppUtils.fromJson(preferences.getString("last_transaction", null), new UppercaseEnumTypeAdapterFactory(), WithdrawalReceipt.class);
		} else if (modelType.equalsIgnoreCase(ModelType.TRANSFERENCIA_MODEL.getModelName())) {
			return AppUtils.fromJson(preferences.getString("last_transaction", null), new UppercaseEnumTypeAdapterFactory(), TransferAction.class);
		} else if (modelType.equalsIgnoreCase(ModelType.TROCO_SOLIDARIO_MODEL.getModelName())) {
			return AppUtils.fromJson(preferences.getString("last_transaction", null), new UppercaseEnumTypeAdapterFactory(), SupportiveChange.class);
		} else if (modelType.equalsIgnoreCase(ModelType.CONFIRMACAO_MODEL.getModelName())) {
			return AppUtils.fromJson(preferences.getString("last_transaction", null), new UppercaseEnumTypeAdapterFactory(), ConfirmationModel.class);
		} else {
			return null;
		}	
	}
	
	/**
	 * Handler for the "Resolver pendência" button. If a loop task is already running, the click
	 * does nothing, so a second resolution loop is not started on top of it.
	 */
	private void onResolvePendingClick(DialogInterface dialog, int which) {
		if (!this.isRunning()) {
			this.resumePending();

			if (dialog != null) {
				this.dismissDialog((Dialog)dialog);
			}
		}
	}

	/**
	 * Each factory builds a new manager and replaces the shared instance with it. A manager
	 * obtained earlier keeps working, but getInstance(Context) will no longer return it.
	 */
	public static RequestManager forWebRequest(Context context, BaseRequest webRequest) {
		RequestManager.instance = new RequestManager(context, webRequest);

		return RequestManager.instance;
	}
	
	public static RequestManager forTransaction(Context context, AbstractTransaction transaction) {
		RequestManager.instance = new RequestManager(context, transaction);

		return RequestManager.instance;
	}

	public static RequestManager forOnboarding(Context context, AbstractRequest onboarding) {
		RequestManager.instance = new RequestManager(context, onboarding);

		return RequestManager.instance;
	}

	public static RequestManager forWallet(Context context, AbstractCachedRequest walletRequest) {
		RequestManager.instance = new RequestManager(context, walletRequest);

		return RequestManager.instance;
	}

	/**
	 * Alias of forWallet; forRequest below is another one.
	 */
	public static RequestManager of(Context context, AbstractCachedRequest walletRequest) {
		return forWallet(context, walletRequest);
	}

	public static RequestManager forRequest(Context context, AbstractCachedRequest walletRequest) {
		return forWallet(context, walletRequest);
	}

	public static RequestManager prepare(Context context, BaseRequest webRequest) {
		return forWebRequest(context, webRequest);
	}

	/**
	 * Same as forTransaction; unlike getInstance(Context), it always replaces the shared instance.
	 */
	public static RequestManager getInstance(Context context, AbstractTransaction transaction) {
		return forTransaction(context, transaction);
	}

	/**
	 * Runs the request this helper was made for: the transaction, else the wallet, onboarding or
	 * web request.
	 */
	public void execute() {
		// Because each constructor sets at most one request field, only one branch can apply. A
		// manager from getInstance(Context) that was never given a request falls through every
		// branch and does nothing.
		if (transaction != null) {
			executeTransaction();
		} else if (walletRequest != null) {
			executeWalletRequest();
		} else if (onboardingRequest != null) {
			executeOnboarding();
		} else if (pendingDialog != null) {
			executeUserRequest();
		}
	}

	public void start() {
		execute();
	}
	
	private RequestManager(Context context, AbstractRequest onboardingRequest) {
		this.context = context;
		this.onboardingRequest = onboardingRequest;
		messages = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.msg_comunicao_transacao)));
	}

	/**
	 * Resumes an unfinished transaction from its stored phase. With phase FAZIMENTO and
	 * auto-confirmation, it polls status. With FAZIMENTO and no auto-confirmation, it reverses the
	 * operation by its external id. Any other phase also polls. If nothing is stored, it returns
	 * without action.
	 */
	private void resumePending() {
		Pendency pendency = this.getPendingTransaction();

		if (pendency != null) {			
			// Compares with the enum constant name, which here equals its stored value
			// "FAZIMENTO".
			if (pendency.getPhase().equalsIgnoreCase(PendingStage.FAZIMENTO.name())) { 
				if (pendency.isAutoConfirmed()) {
					this.startPolling();	
				} else {
					this.startUndo(pendency.getExternalId());	
				}
				
			} else {
				this.startPolling();			
			}

		}
	}
	
	/**
	 * Stores the current transaction as JSON plus its class name, so that restoreLastTransaction
	 * can rebuild the correct subclass later. Failures are logged and rethrown, so
	 * executeTransaction aborts the post while any pendency it already saved stays in place.
	 */
	private void saveLastTransaction() throws Exception {
		try {
			SharedPreferences settings = context.getSharedPreferences("transactionManager", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			editor.putString("last_transaction", AppUtils.toJson(this.transaction, new UppercaseEnumTypeAdapterFactory()));
			// Stored in upper case, which is why restoreTransaction compares names with
			// equalsIgnoreCase.
			editor.putString("last_transaction_model_type", this.transaction.getClass().getName().toUpperCase());
			editor.commit();	
		} catch (Exception e) {
			Log.e("RequestManager", "saveLastTransactionModel", e);
			throw new Exception (e);
		}
	}

	/**
	 * Sends a reversal and returns the parsed JSON reply, or null on any failure. An unverified
	 * SSL peer also triggers a certificate refresh. The outer Throwable catch also turns Errors
	 * into null, so the reversal loop only ever sees a reply or null.
	 */
	final JSONObject parseTransactionResponse(ReverseOperation model) {		

		try {
			try {
				new Date();
				String response = null;

				// A non-null cache key is parsed as the reply itself, and no network call is made.
				if (model.getCacheKey() != null) {
					response = model.getCacheKey();
				}				

				if (response == null) {
					CertificateLoader.reportSavedList(this.context);
					response = HttpRequests.httpPostSimple(model.getUrl(), model.buildBody().toString());					
				}

				return new JSONObject(response);
			} catch (Exception e) {	
				Log.e("RequestManager", e.getMessage());

				if (e instanceof SSLPeerUnverifiedException) {
					CertificateLoader.create(this.context).refresh();
				}

				return null;
			}
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * Status-query counterpart of parseTransactionResponse. It reads from the same cache-key
	 * shortcut or a simple POST, and returns null on any failure without refreshing certificates.
	 */
	private JSONObject parseProductResponse(TransactionStatusModel model) {

		try {
			try {
				new Date();
				String response = null;

				if (model.getCacheKey() != null) {
					response = model.getCacheKey();
				}				

				if (response == null) {
					CertificateLoader.reportSavedList(this.context);
					response = HttpRequests.httpPostSimple(model.getUrl(), model.buildBody().toString());
				}

				return new JSONObject(response);
			} catch (Exception e) {	
				Log.e("RequestManager", e.getMessage());

				return null;
			}
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * Writes the pendency as JSON under the key that hasPendingTransaction checks. Its presence
	 * keeps the startUndo and startPolling loops alive. Errors are only logged, so the caller
	 * continues even if nothing was stored.
	 */
	private void savePendingTransaction(Pendency pendency) {
		try {
			SharedPreferences settings = context.getSharedPreferences("transactionManager", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			editor.putString("COM.MANAGERS.PENDENCIA", AppUtils.toJson(pendency, new UppercaseEnumTypeAdapterFactory()));
			editor.commit();			
		} catch (Exception e) {
			Log.e("RequestManager", "setPendingTransaction", e);			
		}
	}

	/**
	 * Shows the progress dialog on the UI thread and makes it impossible to dismiss by back press
	 * or outside touch, so only code can close it.
	 */
	final void showDialog(Activity activity) {

		try {
			if (progressDialog != null && !progressDialog.isShowing()) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// Checked again inside the runnable because it runs later on the UI
						// thread, and another call may have shown the dialog in between.
						if (progressDialog != null && !progressDialog.isShowing()) {
							progressDialog.show();
							progressDialog.setCancelable(false);
							progressDialog.setCanceledOnTouchOutside(false);							
						}
					}
				});  				
			}			
		} catch (Exception e) {
			CrashlyticsLogger.logException(e);
			Log.e("RequestManager", "showDialog", e);
		}
	} 

	/**
	 * Starts a background thread that retries the reversal for undoId until the pendency key
	 * disappears. Each pass starts at most one task, then sleeps retryDelay. For example, if the
	 * first two reversals fail and the third succeeds, tasks start at about 0, 30 and 60 seconds,
	 * and the loop exits at the check near 90 seconds.
	 */
	private void startUndo(final String undoId) {
		// Reset so the first loop pass can launch a task even if an earlier one left the flag set.
		this.setRunning(false);
		
		// Retries the reversal while a pendency is stored
		new Thread(new Runnable() {
			public void run() {
				// The condition reads only whether the preferences key exists, so calling
				// clearPending from anywhere ends this loop at its next check.
				while (hasPendingTransaction()) {
					try {

						// Skips launching while a previous reversal is still in flight.
						// onTaskStart sets the flag, and onSuccess and onError clear it.
						if (!isRunning()) {
							new TransactionTask(new TransactionCallback() {
								JSONObject response = null;

								@Override
								public void onError() {
									setRunning(false);
								}

								@Override
								public void execute() {

									try {
										this.response = parseTransactionResponse(ReverseOperation.createFromTransactionId(context, undoId));
									} catch (Exception e) {
										if (e instanceof SSLPeerUnverifiedException) {
											CertificateLoader.create(context).refresh();
										}
									}
								}

								@Override
								public void onSuccess() {


									try {
										if (this.response != null) {
											// Only a status code equal to SUCESSO (0) removes the
											// pendency. Any other code keeps it, so the loop
											// retries after the next sleep.
											boolean limparPendencia = this.response.getInt("statusResposta") == ResultStatus.SUCESSO.getCode();

											if (limparPendencia) {
												if (hasPendingTransaction()) {
													clearPending();  
												} 

												dismissDialog(progressDialog);
											}

											// The transaction receives every non-null reply,
											// success or not. Without a transaction, an error
											// toast appears when the reversal did not succeed.
											if (transaction != null) {
												transaction.onPreExecute(this.response);
											} else {

												if (!limparPendencia) {
													ToastHelper.show(context, context.getResources().getString(R.string.msg_erro_pendencia));
												}
											}
										}
									} catch (Exception e) {
										Log.e("RequestManager", e.getMessage());
									}

									// Cleared even when the reply was null or handling threw, so
									// the next loop pass can try again.
									setRunning(false); 
								}

								@Override
								public void onTaskStart() {
									showTransactionDialog();
									setRunning(true);
								}

								@Override
								public void closeProgress() {
								}
							}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
						}	
					} catch (Exception e) {
						Log.e("RequestManager", "startDesfazimento: ", e);
					} finally {
						try {
							// Runs in finally, so each pass waits retryDelay whether or not a task
							// was launched or an exception occurred.
							Thread.sleep(retryDelay);
						} catch (InterruptedException e) {
							Log.e("RequestManager", e.getMessage());
						}
					}
				}

				// Reached once the pendency key is gone; closes the progress dialog that the
				// reversal tasks opened.
				dismissDialog(progressDialog);
			}
		}).start();
	}

	/**
	 * Shows a dialog that cannot be cancelled, offers to resolve the pendency and counts down 10
	 * seconds before resolving it on its own. With an empty message, the default pendency text is
	 * used. It must be called on a thread with a Looper, because it creates a Handler and shows a
	 * dialog.
	 */
	public void showPendingDialog(String message) {

		if (this.context != null) {
			// Bound to the calling thread's Looper, so the countdown updates run on that same
			// thread.
			final Handler handler = new Handler();
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.context, R.style.GenericDialogStyle);

			if (!TextUtils.isEmpty(message)) {
				alertDialogBuilder.setMessage(message + "\n\n" + String.format(this.context.getResources().getString(R.string.msg_redirecionando_pendencia), 10));
			} else {
				alertDialogBuilder.setMessage(this.context.getResources().getString(R.string.msg_comunicao_pendencia_default) + "\n\n" + String.format(this.context.getResources().getString(R.string.msg_redirecionando_pendencia), 10));
			}

			// Resolves the pendency at once. The automatic step then finds the dialog no longer
			// showing and does nothing.
			alertDialogBuilder.setPositiveButton("Resolver pendência", (dialogInterface, which) -> onResolvePendingClick(dialogInterface, which));			

			final Dialog dialog = alertDialogBuilder.create();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);	                  

			dialog.show();

			// Counts down once per second, then resolves the pendency automatically
			handler.postDelayed(new Runnable() {
				// The first run happens 1 second after showing and lowers remaining to 9. Runs 1
				// through 9 update the text to 9 down to 1 seconds, and the tenth run, at about 10
				// seconds, reaches 0 and takes the else branch.
				int remaining = 10;

				@Override
				public void run() {
					remaining--;

					if (remaining > 0) {
						((AlertDialog)dialog).setMessage(!TextUtils.isEmpty(message) ? 
								message + "\n\n" + String.format(context.getResources().getString(R.string.msg_redirecionando_pendencia), + remaining)
								: context.getResources().getString(R.string.msg_comunicao_pendencia_default) + "\n\n" + String.format(context.getResources().getString(R.string.msg_redirecionando_pendencia), + remaining));

						handler.postDelayed(this, 1000);
					} else if (dialog.isShowing() && !isRunning() && hasPendingTransaction()) {            	
						resumePending();                        
						dismissDialog(dialog);   
					}
				}
			}, 1000);         
		}
	}

	/**
	 * Posts the auth token and product id, and returns the reply parsed as JSON on the calling
	 * thread. A reply that is not valid JSON raises JSONException.
	 */
	public JSONObject getProductInfo(int tranId) throws JSONException {
		JSONObject authToken = new SessionManager(this.context).getAuthToken().toJson();

		JSONObject obj = new JSONObject();

		obj.put("AuthenticationToken", authToken);
		obj.put("ProdutoId", tranId);

		CertificateLoader.reportSavedList(this.context);

		String response = HttpRequests.httpPostSimple(AppUtils.PRODUCT_INFO_URL, obj.toString());

		return new JSONObject(response);
	}

	public JSONObject requestProduct(ProductCode product) throws JSONException {

		return this.requestProductWithValue(product, 0d);
	}

	/**
	 * Same body format as getProductInfo, but identifies the product by its code string and may
	 * add a value.
	 */
	public JSONObject requestProductWithValue(ProductCode product, double transactionValue) throws JSONException {
		JSONObject authToken = new SessionManager(this.context).getAuthToken().toJson();

		JSONObject obj = new JSONObject();

		obj.put("AuthenticationToken", authToken);
		obj.put("CodigoProduto", product.getValue());

		// Valor is sent only for positive amounts. requestProduct passes 0, so its body has no
		// Valor field, and negative values are also omitted.
		if (transactionValue > 0) {
			obj.put("Valor", transactionValue);
		}

		CertificateLoader.reportSavedList(this.context);

		String response = HttpRequests.httpPostSimple(AppUtils.PRODUCT_INFO_URL, obj.toString());

		return new JSONObject(response);
	} 

	/**
	 * Sends the ids string exactly as given, under ProdutosId, to the multi-product endpoint.
	 */
	public JSONObject requestProductsById(String productIds) throws JSONException {
		JSONObject authToken = new SessionManager(this.context).getAuthToken().toJson();

		JSONObject obj = new JSONObject();

		obj.put("AuthenticationToken", authToken);
		obj.put("ProdutosId", productIds);

		CertificateLoader.reportSavedList(this.context);

		String response = HttpRequests.httpPostSimple(AppUtils.PRODUCTS_INFO_URL, obj.toString());

		return new JSONObject(response);
	}

	/**
	 * Returns null both when no pendency is stored and when the stored JSON cannot be parsed.
	 * Callers must therefore check for null even after hasPendingTransaction returned true.
	 */
	public Pendency getPendingTransaction() {
		Pendency pendency = null;

		try {
			SharedPreferences preferences = context.getSharedPreferences("transactionManager", Context.MODE_PRIVATE);

			if (preferences.contains("COM.MANAGERS.PENDENCIA")) {
				pendency = AppUtils.fromJson(preferences.getString("COM.MANAGERS.PENDENCIA", null), 
						new UppercaseEnumTypeAdapterFactory(), Pendency.class);	
			}
		} catch (Exception e) {
			Log.e("RequestManager", e.getMessage());

			return pendency;
		}

		return pendency;
	}
	
	/**
	 * Tests only whether the key exists, not whether its content is a valid pendency.
	 */
	public boolean hasPendingTransaction() {
		SharedPreferences preferences = context.getSharedPreferences("transactionManager", Context.MODE_PRIVATE);

		if (preferences.contains("COM.MANAGERS.PENDENCIA")) {
			return true;
		}

		return false;
	}

	/**
	 * Rebuilds the saved transaction only when none is attached and both the JSON and the
	 * class-name keys exist. The rebuilt object then gets this context if it has none, new
	 * Firebase Analytics and Facebook logger instances, and an empty extras Bundle.
	 */
	public void restoreLastTransaction() {
		try {
			if (this.transaction == null) {
				SharedPreferences preferences = this.context.getSharedPreferences("transactionManager", Context.MODE_PRIVATE);

				if (preferences.contains("last_transaction") && preferences.contains("last_transaction_model_type")) {
					this.transaction = restoreTransaction(preferences.getString("last_transaction_model_type", ""), preferences);

					if (this.transaction != null) {
						if (this.transaction.getContext() == null) {
							this.transaction.setContext(this.context);
						}
						
						this.transaction.setAnalytics(FirebaseAnalytics.getInstance(this.context.getApplicationContext()));

						this.transaction.setFacebookLogger(AppEventsLogger.newLogger(this.context.getApplicationContext()));

						this.transaction.setExtras(new Bundle());
						this.transaction.getExtras().clear();
					}
				}
			}

		} catch (Exception e) {
			Log.e("RequestManager", e.getMessage());

			// Any failure during restoration leaves no transaction, rather than a partly set-up
			// one.
			this.transaction = null;
		}
	}

	/**
	 * Removing this key ends the startUndo and startPolling loops at their next check and makes
	 * hasPendingTransaction return false.
	 */
	public void clearPending() {
		SharedPreferences settings = this.context.getSharedPreferences("transactionManager", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("COM.MANAGERS.PENDENCIA");
		editor.commit();
	}
	
	/**
	 * Copies the two discount settings into the CfgConfigGeral preferences. If DescontoPercentual
	 * is missing, neither value is written. If only DescontoValorFixo is missing, the percentage
	 * is written alone.
	 */
	public void saveConfig(JSONObject config) {
		
		SharedPreferences settings = this.context.getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		try {
			editor.putString("CfgDescontoPercentual", config.getString("DescontoPercentual"));
			editor.putString("CfgValorFixo", config.getString("DescontoValorFixo"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Runs even after a JSONException, so any value put before the failure is still saved.
		editor.commit();
	}

	/**
	 * Runs the attached transaction on a background task. The reply comes from getStatus, else
	 * getCacheKey, else a POST. For transactions that allow it, a pendency is recorded first. A
	 * null reply is answered with the countdown dialog when a pendency exists, or with an error
	 * dialog otherwise.
	 */
	public void executeTransaction() {

		try {	
			TransactionTask task = new TransactionTask(new TransactionCallback() {
				String errorMessage;
				private boolean certificateError = false;
				JSONObject response = null;
				
				@Override
				public void onTaskStart()  {

					try {
						// The progress dialog appears only for transactions that report themselves
						// as retryable.
						if (transaction.isRetryable()) {
							showTransactionDialog();
						}
					} catch (Exception e) {
						CrashlyticsLogger.logException(e);
						Log.e("RequestManager", "ERRO NO PREPARAR REQUESTMANAGER", e);
					}
				}

				@Override
				public void execute() {
					String response = null;

					try {		            		
						new Date();

						// The sources are tried in order; the first non-null one is parsed, and
						// only when both are null is a network request made.
						if (transaction.getStatus() != null) {
							response = transaction.getStatus();
						}

						if (response == null) {
							if (transaction.getCacheKey() != null) {
								response = transaction.getCacheKey();
							}
						}	                	

						if (response == null) {
							// Stored before posting, so that if the reply never arrives, the
							// pendency and the transaction can be found again by resumePending and
							// restoreLastTransaction.
							if (transaction.isOfflineAllowed()) {
								savePendingTransaction(Pendency.create(String.valueOf(transaction.getTransactionId()), transaction.getConfirmationType().value, transaction.getActive()));
								saveLastTransaction();
							}

							CertificateLoader.reportSavedList(context);

							// A positive retry count selects the retrying POST; zero or less uses
							// a single simple POST.
							if (transaction.getRetryCount() > 0) {
								response = HttpRequests.httpPostQuick(transaction.getUrl(), transaction.buildBody().toString(), transaction.getRetryCount());	
							} else {
								response = HttpRequests.httpPostSimple(transaction.getUrl(), transaction.buildBody().toString());
							}
						}

						this.response = new JSONObject(response);

					} catch (Exception e) {
						Log.e("RequestManager", "RequestManager.executar", e);

						// Only a timeout keeps its exception message. It is later put into the
						// custom pendency text instead of the default one.
						if (e instanceof SocketTimeoutException) {
							errorMessage = e.getMessage();
						}

						if (e instanceof SSLPeerUnverifiedException) {
							CertificateLoader.create(context).refresh();

							certificateError = true;
						}
					}
				}

				@Override
				public void onSuccess() {

					try {
						if (this.response != null) {							

							// After a reply, the pendency is cleared only when it is past
							// FAZIMENTO or auto-confirmed. The transaction then receives the
							// reply.
							if (needsRedirect()) {
								clearPending();
							}
							
							transaction.onResponse(this.response);
						} else {
							if (certificateError) {
								dismissDialog(progressDialog);
								DialogHelper.showSimpleDialog(context, context.getResources().getString(R.string.msg_comunicao_sem_pendencia_erro_certificado));

							} else {
								// With a pendency stored, the progress dialog stays open (see
								// closeProgress) and the countdown dialog leads to resumePending.
								if (hasPendingTransaction()) {
									String message;

									if (!TextUtils.isEmpty(errorMessage)) {
										message = String.format(context.getResources().getString(R.string.msg_comunicao_pendencia_default_custom), errorMessage);
									} else {
										message = context.getResources().getString(R.string.msg_comunicao_pendencia_default);
									}

									showPendingDialog(message);
								} else {
									dismissDialog(progressDialog);
									String message;

									if (!TextUtils.isEmpty(errorMessage)) {
										message = String.format(context.getResources().getString(R.string.msg_comunicao_pendencia_default_custom), errorMessage);
									} else {
										message = context.getResources().getString(R.string.msg_comunicao_pendencia_default);
									}

									DialogHelper.showSimpleDialog(context, message);
								}
							}
						}
					} catch (Exception e) {
						CrashlyticsLogger.logException(e);
						Log.e("RequestManager", "ERRO NO sucesso REQUESTMANAGER", e);
					}    		
				}

				@Override
				public void onError() {

					try {
						// The certificate error is checked first. Otherwise a stored pendency with
						// no reply gets the countdown dialog, and every other case gets a plain
						// error dialog with the default text.
						if (certificateError) {
							DialogHelper.showSimpleDialog(context, context.getResources().getString(R.string.msg_comunicao_sem_pendencia_erro_certificado));
						} else {
							if (response == null && hasPendingTransaction()) {
								showPendingDialog(context.getResources().getString(R.string.msg_comunicao_pendencia_default));
							} else {
								DialogHelper.showSimpleDialog(context, context.getResources().getString(R.string.msg_comunicao_pendencia_default));
							}
						}						
					} catch (Exception e) {
						CrashlyticsLogger.logException(e);
						Log.e("RequestManager", "ERRO NO erro REQUESTMANAGER", e);
					}
				}

				@Override
				public void closeProgress() {
					try {
						// Keeps the progress dialog open only when there is no reply and a
						// pendency remains, so that the resolution flow continues over it.
						if (response != null || !hasPendingTransaction()) {
							dismissDialog(progressDialog);
						}
					} catch (Exception e) {
						CrashlyticsLogger.logException(e);
						Log.e("RequestManager", "ERRO NO finalizar REQUESTMANAGER", e);
					}
				}
			});

			// Uses the transaction's own executor when it supplies one; otherwise the shared
			// thread pool, so tasks may run in parallel.
			if (transaction.getExecutor() != null) {
				task.executeOnExecutor(transaction.getExecutor(), new Void[0]);
			} else {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);        		
			}

		} catch (Exception e) {
			Log.e("RequestManager", "Executar: ", e);
		}
	}
	
	/**
	 * Replaces the texts the progress dialog cycles through; the passed list itself is stored.
	 */
	public void setMessages(ArrayList<String> messages) {
		if (this.messages == null) {
			this.messages = new ArrayList<String>();
		}
		
		this.messages = messages;
	}

	public void executeUserRequest() {
		this.executeUserRequestWithBar(null);    	
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * Runs the BaseRequest held in pendingDialog, optionally showing the given progress bar while
	 * it runs. The reply source order is the same as in executeTransaction, but no pendency is
	 * recorded and no progress dialog is used.
	 */
	public void executeUserRequestWithBar(final ProgressBar progressBar) {

		try {	
			TransactionTask task = new TransactionTask(new TransactionCallback() {
				private boolean sslError = false;
				// Evaluated when the callback is created, so a context that is not an Activity
				// throws there. The outer catch then logs it, and no task runs.
				final Activity activity = (Activity) context;
				JSONObject response = null;

				@Override
				public void onTaskStart() {
					if (progressBar != null) {
						activity.runOnUiThread(new Runnable() {
							public void run() { 
								progressBar.setVisibility(View.VISIBLE); 
							}  
						});      		
					}
				}

				@Override
				public void execute() {

					try {		            		                		
						String response = null;
						new Date();

						if (pendingDialog.getStatus() != null) {
							response = pendingDialog.getStatus();
						}

						if (response == null) {
							if (pendingDialog.getCacheKey() != null) {
								response = pendingDialog.getCacheKey();
							}
						}	                	

						if (response == null) { 
							String auth = "";

							if (pendingDialog.getToken() != null) {
								// Builds a Basic Authorization value from token and access token
								// joined by a colon. Base64.DEFAULT adds line breaks, so newlines,
								// tabs and spaces are stripped from the encoded text. Without a
								// token, auth stays empty.
								byte[] bytes = Base64.encode((pendingDialog.getToken().getToken() + ":" + pendingDialog.getToken().getAccessToken()).getBytes(), Base64.DEFAULT); 
								auth = "Basic " + new String(bytes).replaceAll("[\\n\\t ]", "");	
							}

							CertificateLoader.reportSavedList(context);

							// GET uses the GET helpers. DELETE and any other method use POST
							// helpers with the built body, each with a retrying variant when the
							// retry count is positive.
							if (pendingDialog.getMethod() != null && pendingDialog.getMethod() == HttpMethod.GET) {
								if (pendingDialog.getRetryCount() > 0) {		        	
									response = HttpRequests.httpGet(pendingDialog.getUrl(), pendingDialog.getRetryCount(), false, auth, pendingDialog.isAmbienteTeste());
								} else {
									response = HttpRequests.httpGetWithHeaderAndProtocol(pendingDialog.getUrl(), false, auth, pendingDialog.isAmbienteTeste());		    			
								}									
							} else if (pendingDialog.getMethod() != null && pendingDialog.getMethod() == HttpMethod.DELETE) {
								if (pendingDialog.getRetryCount() > 0) {
									response = HttpRequests.httpPost(pendingDialog.getUrl(), pendingDialog.buildBody().toString(), pendingDialog.getRetryCount(), auth, false, true, "", pendingDialog.isAmbienteTeste());			    				
								} else {
									response = HttpRequests.httpPostWithCharset(pendingDialog.getUrl(), pendingDialog.buildBody().toString(), auth, false, true, "", pendingDialog.isAmbienteTeste());
								}		    					                        
							} else {
								if (pendingDialog.getRetryCount() > 0) {
									response = HttpRequests.httpPostFull(pendingDialog.getUrl(), pendingDialog.buildBody().toString(), pendingDialog.getRetryCount(), auth, true, true, "", pendingDialog.isAmbienteTeste());
								} else {
									response = HttpRequests.httpPostSecure(pendingDialog.getUrl(), pendingDialog.buildBody().toString(), auth, false, true, "", pendingDialog.isAmbienteTeste());
								} 
							}
						}

						this.response = new JSONObject(response);

					} catch (Exception e) {
						if (e instanceof SocketTimeoutException) {
							e.getMessage();
						}

						if (e instanceof SSLPeerUnverifiedException) {
							CertificateLoader.create(context).refresh();

							sslError = true;
						}

						Log.e("RequestManager", e.getMessage());
					}
				}

				@Override
				public void onSuccess() {
					// The request's onResponse is called with null whenever the reply is missing
					// and there was no SSL error, so it must accept null. An SSL error shows a
					// toast instead.
					if (this.response != null) {
						pendingDialog.onResponse(this.response);
					} else {
						if (sslError) {
							ToastHelper.show(context, context.getResources().getString(R.string.msg_erro_requisicao));
						} else {
							pendingDialog.onResponse(this.response);
						}
					}   		
				}

				@Override
				public void onError() {
					if (sslError) {
						ToastHelper.show(context, context.getResources().getString(R.string.msg_erro_requisicao));
					}
				}

				@Override
				public void closeProgress() {
					if (progressBar != null && progressBar.isShown()) {   		
						activity.runOnUiThread(new Runnable() {
							public void run() { 
								progressBar.setVisibility(View.GONE); 
							}  
						});       		
					}
				}
			});

			if (pendingDialog.getExecutor() != null) {
				task.executeOnExecutor(pendingDialog.getExecutor(), new Void[0]);
			} else {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);    			
			}

		} catch (Exception e) {
			Log.e("RequestManager", "ExecutarRequestWSUsuario: ", e);
		}
	}

	public void executeOnboarding() {
		this.executeOnboardingWithBar(null);    		
	}

	/**
	 * Onboarding counterpart of executeUserRequestWithBar. For methods other than GET and DELETE,
	 * it keeps the raw HttpResponse and reads its body into the JSON reply, and it passes both to
	 * handleResult.
	 */
	public void executeOnboardingWithBar(final ProgressBar progressBar) {
		try {	
			TransactionTask task = new TransactionTask(new TransactionCallback() {
				private boolean sslError = false;
				HttpResponse httpResponse;
				final Activity activity = (Activity) context;
				JSONObject response = null;

				@Override
				public void onTaskStart() {
					if (progressBar != null) {
						activity.runOnUiThread(new Runnable() {
							public void run() { 
								progressBar.setVisibility(View.VISIBLE); 
							}  
						});
					}
				}

				@Override
				public void execute() {

					try {		            		                		
						String response = null;
						new Date();

						if (onboardingRequest.getStatus() != null) {
							response = onboardingRequest.getStatus();
						}

						if (response == null) {
							if (onboardingRequest.getCacheKey() != null) {
								response = onboardingRequest.getCacheKey();
							}
						}	                	

						if (response == null) { 
							String auth = "";

							if (onboardingRequest.getAuthSession() != null) {
								byte[] bytes = Base64.encode((onboardingRequest.getAuthSession().getToken() + ":" + onboardingRequest.getAuthSession().getAccessToken()).getBytes(), Base64.DEFAULT); 
								auth = "Basic " + new String(bytes).replaceAll("[\\n\\t ]", "");	
							}

							CertificateLoader.reportSavedList(context);

							if (onboardingRequest.getMethod() != null && onboardingRequest.getMethod() == HttpMethod.GET) {
								// GET requests only carry the credentials when the request asks for it
								if (!onboardingRequest.requiresAuth()) {
									auth = "";
								}

								if (onboardingRequest.getRetryCount() > 0) {		        	
									response = HttpRequests.httpGet(onboardingRequest.getUrl(), onboardingRequest.getRetryCount(), false, auth, onboardingRequest.hasMatchingConfig());
								} else {
									response = HttpRequests.httpGetWithHeaderAndProtocol(onboardingRequest.getUrl(), false, auth, onboardingRequest.hasMatchingConfig());		    			
								}
							} else if (onboardingRequest.getMethod() != null && onboardingRequest.getMethod() == HttpMethod.DELETE) {
								if (onboardingRequest.getRetryCount() > 0) {
									response = HttpRequests.httpPostWithTimeout(onboardingRequest.getUrl(), onboardingRequest.buildBody().toString(), onboardingRequest.getRetryCount(), false, true, onboardingRequest.hasMatchingConfig());			    				
								} else {
									response = HttpRequests.httpPostDefault(onboardingRequest.getUrl(), onboardingRequest.buildBody().toString(), false, true, onboardingRequest.hasMatchingConfig());
								}		    					                        
							} else {
								// The raw response is stored in a callback field before its body
								// is read, so handleResult still receives it even if reading or
								// parsing the body fails.
								httpResponse = HttpRequests.httpPostRaw(onboardingRequest.getUrl(), onboardingRequest.buildBody().toString(), onboardingRequest.getRetryCount(), auth, false, true, "", onboardingRequest.hasMatchingConfig());

								HttpEntity entity = httpResponse.getEntity();

								if (entity != null) {
									InputStream instream = entity.getContent();
									response = HttpRequests.readStream(instream);
									instream.close();
								}
							}
						}

						this.response = new JSONObject(response);

					} catch (Exception e) {
						if (e instanceof SocketTimeoutException) {
							e.getMessage();
						}

						if (e instanceof SSLPeerUnverifiedException) {
							CertificateLoader.create(context).refresh();

							sslError = true;
						}

						Log.e("RequestManager", e.getMessage());
					}
				}

				@Override
				public void onSuccess() {
					// Results are delivered when either the raw response or the JSON exists, and
					// also when both are null and there was no SSL error.
					if (httpResponse != null || this.response != null) {
						onboardingRequest.handleResult(this.response, httpResponse);
					} else {
						if (sslError) {
							ToastHelper.show(context, context.getResources().getString(R.string.msg_erro_requisicao));
						} else {
							onboardingRequest.handleResult(this.response, httpResponse);
						}
					}    		
				}

				@Override
				public void onError() {
					if (sslError) {
						ToastHelper.show(context, context.getResources().getString(R.string.msg_erro_requisicao));
					}
				}

				@Override
				public void closeProgress() {
					if (progressBar != null && progressBar.isShown()) {   		
						activity.runOnUiThread(new Runnable() {
							public void run() { 
								progressBar.setVisibility(View.GONE); 
							}  
						});
					}
				}
			});

			if (onboardingRequest.getExecutor() != null) {
				task.executeOnExecutor(onboardingRequest.getExecutor(), new Void[0]);
			} else {
				// Without a request executor, this path uses AsyncTask.execute, which runs tasks
				// one at a time, unlike the thread pool used by the other request paths.
				task.execute(new Void[0]);
			}

		} catch (Exception e) {
			Log.e("RequestManager", "ExecutarRequestOnboarding: ", e);
		}
	}

	/**
	 * Shows the progress dialog and starts rotating its message every messageInterval
	 * milliseconds. It returns at once if the dialog is already visible or the Activity is
	 * finishing.
	 */
	public void showTransactionDialog() {
		try {
			final Activity activity = (Activity) context;

			// Prevents a second rotation cycle from starting while one is already updating the
			// visible dialog.
			if (progressDialog != null && progressDialog.isShowing()) {
				return;
			}

			if (!activity.isFinishing()) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (progressDialog == null) {
							// Created on the UI thread and then reused, so the later dismissDialog
							// and handleResponse calls all act on the same dialog.
							progressDialog = new ProgressDialog(context);
						}

						final Handler handler = new Handler();

						// Cycles through the progress messages while the dialog is showing
						Runnable runnable = new Runnable() {
							int i = 0;

							public void run() {
								activity.runOnUiThread(new Runnable() { 
									public void run() {
										if (progressDialog != null && progressDialog.isShowing()) {
											// Wraps the index at the end of the list. With 3
											// messages, the texts shown are at index 0, 1, 2, 0, 1
											// and so on, one every 15 seconds.
											if (i + 1 > messages.size()) {
												i = 0;
											}

											progressDialog.setMessage((CharSequence) messages.get(i));
											i++;
										}
									}
								});

								// The handler stops rescheduling once the dialog closes.
								if (progressDialog != null && progressDialog.isShowing()) {
									handler.postDelayed(this, messageInterval);
								}
							}
						};

						// showDialog is called from the UI thread, so its runOnUiThread body runs
						// immediately and the dialog is visible before the first message runnable
						// checks isShowing.
						showDialog(activity);
						handler.post(runnable);
					}
				});
			}
		} catch (Exception e) {
			CrashlyticsLogger.logException(e);
			Log.e("RequestManager", "startDialogTransacao", e);
		}
	}

	/**
	 * Starts a background thread that queries the status of the stored pendency by its external id
	 * every retryDelay milliseconds, one task at a time, until the pendency key is removed. The
	 * pendency is read again on each pass, so updates to the stored record take effect on the next
	 * query.
	 */
	public void startPolling() {
		this.setRunning(false);

		new Thread(new Runnable() { 
		public void run() {
			while (hasPendingTransaction()) {
				try {

					if (!isRunning()) {
						new TransactionTask(new TransactionCallback() {
							TransactionStatusModel model = null;
							
							@Override
							public void onError() {
								setRunning(false);
							}

							@Override
							public void execute() {
								try {
									this.model = TransactionStatusModel.create(context, getPendingTransaction().getExternalId());			
									// Assigns the manager's response field; this callback declares
									// no field of its own with that name.
									response = parseProductResponse(model);			
								} catch (Exception e) {
									if (e instanceof SSLPeerUnverifiedException) {
										CertificateLoader.create(context).refresh();
									}
								}
							}

							@Override
							public void onSuccess() {
								try {
									if (response != null) {
										// A reply goes to the attached transaction when there is
										// one, otherwise to the status model. Either receives the
										// progress dialog so it can close it.
										if(transaction != null) { 
											transaction.handleResponse(response, progressDialog);
										} else {											
											model.handleResponse(response, progressDialog);
										}
									} else { 
										// A failed status query removes the pendency, which ends
										// the loop after its next sleep, and shows the pendency
										// dialog.
										if (hasPendingTransaction()) {
											clearPending();
										}	
										
										DialogHelper.showPendencyDialog(context);
										dismissDialog(progressDialog);
									}

									setRunning(false);
								} catch (Exception e) {
									Log.e("RequestManager", e.getMessage());
									// If handling throws, the pendency is also cleared, so an
									// error in a handler stops the polling rather than repeating
									// it.
									clearPending();
								}
							}

							@Override
							public void onTaskStart() {
								showTransactionDialog();
								setRunning(true);
							}

							@Override
							public void closeProgress() {

							}
						}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
					}	
				} catch (Exception e) {
					Log.e("RequestManager", e.getMessage());
				} finally {
					try {
						Thread.sleep(retryDelay);
					} catch (InterruptedException e) {
						Log.e("RequestManager", e.getMessage());
					}
				}
			}

			dismissDialog(progressDialog);
		}
		}).start();
	}
	
	public void executeWalletRequest() {
		this.executeWalletRequestWithBar(null);    	
	}

	/**
	 * Runs the wallet request. GET uses a plain GET, and other methods use the retrying or basic
	 * POST depending on the retry count. The reply is delivered the same way as in the other
	 * request paths, and failures are also sent to Crashlytics.
	 */
	public void executeWalletRequestWithBar(final ProgressBar progressBar) {

		try {	
			TransactionTask task = new TransactionTask(new TransactionCallback() {
				private boolean sslError = false;
				final Activity activity = (Activity) context;
				JSONObject response = null;

				@Override
				public void onTaskStart() {
					try {

						if (progressBar != null) {
							activity.runOnUiThread(new Runnable() {
								public void run() { 
									progressBar.setVisibility(View.VISIBLE); 
								}  
							});      		
						}
					} catch (Exception e) {
						Log.e("RequestManager", "erro no preparar");
					}
				}

				@Override
				public void execute() {
					String response = null;

					try {		            		                		
						new Date();

						if (walletRequest.getStatus() != null) {
							response = walletRequest.getStatus();
						}

						if (response == null) {
							if (walletRequest.getCacheKey() != null) {
								response = walletRequest.getCacheKey();
							}
						}	                	

						if (response == null) { 
							CertificateLoader.reportSavedList(context);

							// GET is checked with == only, so any other method, including null,
							// takes the POST path.
							if (walletRequest.getHttpMethod() == HttpMethod.GET) {
								response = HttpRequests.httpGetDefault(walletRequest.getUrl(), walletRequest.isActive());
							} else {
								if (walletRequest.getRetryCount() > 0) {
									response = HttpRequests.httpPostQuick(walletRequest.getUrl(), walletRequest.buildBody().toString(), walletRequest.getRetryCount());	
								} else {
									response = HttpRequests.httpPostBasic(walletRequest.getUrl(), walletRequest.buildBody().toString(), walletRequest.isActive());
								}	
							}
						}

						this.response = new JSONObject(response);
					} catch (Exception e) {
						if (e instanceof SocketTimeoutException) {
							e.getMessage();
						}

						if (e instanceof SSLPeerUnverifiedException) {
							CertificateLoader.create(context).refresh();

							sslError = true;
						}

						Log.e("RequestManager", "executar: ", e);

						try {
							CrashlyticsLogger.logException(e);
						} catch (Exception ex) {
							Log.e("RequestManager", "executar: ", e);
						}
					}
				}

				@Override
				public void onSuccess() {					
					try {
						if (this.response != null) {
							walletRequest.onResponse(this.response);
						} else {
							if (sslError) {
								ToastHelper.show(context, context.getResources().getString(R.string.msg_erro_requisicao));
							} else {
								// Without an SSL error, onResponse is called with null, so the
								// wallet request must accept a missing reply.
								if (walletRequest != null) {
									walletRequest.onResponse(this.response);	
								}									
							}
						}
					} catch (Exception e) {
						Log.e("RequestManager", "ERRO NO sucesso", e);
					}
				}

				@Override
				public void onError() {
					if (sslError) {
						ToastHelper.show(context, context.getResources().getString(R.string.msg_erro_requisicao));
					}
				}

				@Override
				public void closeProgress() {
					if (progressBar != null && progressBar.isShown()) {   		
						activity.runOnUiThread(new Runnable() {
							public void run() { 
								progressBar.setVisibility(View.GONE); 
							}  
						});       		
					}
				}
			});

			if (walletRequest.getExecutor() != null) {
				task.executeOnExecutor(walletRequest.getExecutor(), new Void[0]);
			} else {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);    			
			}

		} catch (Exception e) {
			Log.e("RequestManager", "ExecutarRequestWSUsuario: ", e);
			try {
				CrashlyticsLogger.logException(e);
			} catch (Exception ex) {
				Log.e("RequestManager", "ExecutarRequestWSUsuario: ", e);
			}
			
		}
	}

	/**
	 * Rewrites the stored pendency with the new phase and does nothing if none is stored. Setting
	 * CONFIRMACAO makes a later resumePending poll status instead of reversing, and makes
	 * needsRedirect true, so the next transaction reply clears it.
	 */
	public void updatePendingStage(PendingStage stage) {
		try {
			SharedPreferences preferences = this.context.getSharedPreferences("transactionManager", Context.MODE_PRIVATE);
			Pendency pendency;

			if (preferences.contains("COM.MANAGERS.PENDENCIA")) {
				pendency = AppUtils.fromJson(preferences.getString("COM.MANAGERS.PENDENCIA", null), 
						new UppercaseEnumTypeAdapterFactory(), Pendency.class);

				// Writes the enum's stored value, the same string that needsRedirect and
				// resumePending compare the phase against.
				pendency.setPhase(stage.value);

				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("COM.MANAGERS.PENDENCIA", AppUtils.toJson(pendency, new UppercaseEnumTypeAdapterFactory()));
				editor.commit();
			}
		} catch (Exception e) {
			Log.e("RequestManager", e.getMessage());
		}
	}
}
