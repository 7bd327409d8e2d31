/*
 * Shows the receipt of a return transaction that arrives as a Transacao parcel in the intent, and
 * offers a horizontal list of actions: view, print, SMS, e-mail and WhatsApp. onCreate binds the
 * views, reads the parcel, sets up the action list and fills the text fields; the reload button
 * refetches the transaction and refills the same fields. Printing goes from the print action to
 * onPrintClicked, which fetches and caches the receipt text. It then runs printReceiptFlow, which
 * either hands the receipt to the Android print framework or connects a thermal printer over
 * Bluetooth or TCP. After a successful connection, the printAfterConnect flag makes the progress
 * worker start printReceipt. The printer, connection, socket and server fields are shared between
 * worker threads and the UI thread, and the close methods synchronize on the activity.
 */
package com.evroren.celcoin.Activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.ClassesAuxiliares.ComprovanteShareUtil;
import com.evroren.celcoin.ClassesAuxiliares.ComprovanteUtils;
import com.evroren.celcoin.ClassesAuxiliares.CenterSnapHelper;
import com.evroren.celcoin.ClassesAuxiliares.PrinterConnection;
import com.evroren.celcoin.ClassesAuxiliares.PrinterServer;
import com.evroren.celcoin.ClassesAuxiliares.ReceiptOption;
import com.evroren.celcoin.ClassesAuxiliares.TextPrintAdapter;
import com.evroren.celcoin.ClassesAuxiliares.ThermalPrinter;
import com.evroren.celcoin.Fragments.ReceiptSendDialog;
import com.evroren.celcoin.R;
import com.utils.CrashlyticsLogger;
import com.utils.AlertDialogs;
import com.utils.AppUtils;
import com.utils.QrCodeUtils;

import app.model.types.ShareAction;
import app.network.CurrencyFormatter;
import app.network.DialogHelper;
import app.network.TextMasks;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.network.ToastHelper;
import app.network.ConnectionHelper;
import app.session.CertificateLoader;
import app.session.SessionManager;
import app.model2.OperacaoJson;
import app.model2.PrinterDevice;
import app.model2.Transacao;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

public class ComprovanteDevolucaoTransactionDetailsActivity extends BaseToolbarActivity implements View.OnClickListener, ReceiptSendDialog.ReceiptSendListener {
	private static final String TAG = "DEVOLUCAO_DETAILS";
	/**
	 * Set from the parcel only when its id is positive, so it stays 0 otherwise; onPrintClicked
	 * does nothing at 0, and onDestroy uses it to name the cached receipt file it deletes.
	 */
	private int transactionId;
	private Transacao transactionDetails;
	/**
	 * PrinterDevice singleton captured in printReceiptFlow; printReceipt checks its token to
	 * choose between a printed QR code and the plain URL.
	 */
	private PrinterDevice session;
	private SessionManager preferences;
	private JSONObject detailsJson;
	private Button returnButton;
	private TextView txtTransactionId, txtDescription, txtDateTime, txtInstitution, txtDocument, txtReturnedValue, txtName, txtUpdatedValue;
	private LinearLayout errorLayout;
	private NestedScrollView successScroll;
	private LinearLayout actionsLayout;
	private Button reloadButton;
	private RecyclerView actionsList;
	/**
	 * Receipt markup from the server, cached after the first fetch so later print taps skip the
	 * request; a "[qrcode]" line in it marks where the QR code goes.
	 */
	private String receiptText;
	/**
	 * qrCodeUrl comes from the receipt response; qrCodeImage is that URL rendered to a PNG and
	 * base64-encoded, so it can be embedded in the HTML sent to the system print service.
	 */
	private String qrCodeUrl, qrCodeImage;
	private RelativeLayout printButton;
	private boolean showActions = true;
	/**
	 * Written by the connect worker and read in showProgressDialog's finally block, on another
	 * thread, once the connect task ends.
	 */
	private boolean printAfterConnect = false;
	private WebView printWebView;
	/**
	 * Wraps the raw socket streams; printer writes either straight through it or through a
	 * multiplexed channel, as chosen in setupPrinterStreams.
	 */
	private PrinterConnection connection;
	private ThermalPrinter printer;
	private BluetoothSocket bluetoothSocket;
	private Socket networkSocket;
	private PrinterServer printerServer;
	/**
	 * Every callback is empty; the listener is only attached to the channel opened in
	 * setupPrinterStreams.
	 */
	private final PrinterConnection.ConnectionListener connectionListener = new PrinterConnection.ConnectionListener() {
		@Override
		public void onConnectionOpened() {
		}

		@Override
		public void onChannelClosed(boolean ready) {
		}

		@Override
		public void onChannelOpened(boolean ready) {
		}

		@Override
		public void onOutputClosed(boolean ready) {
		}

		@Override
		public void onStopped() {
		}

		@Override
		public void onStopping() {
		}
	};

	/**
	 * Must run after setContentView and before loadTransactionFromIntent and initViews, because
	 * both of those use these views.
	 */
	protected void bindViews() {
		actionsList = findViewById(R.id.list_actions);
		txtTransactionId = findViewById(R.id.comprovante_devolucao_txt_transacaoid);
		txtDescription = findViewById(R.id.comprovante_devolucao_txt_descricao);
		txtDateTime = findViewById(R.id.comprovante_devolucao_txt_data_hora);
		txtDocument = findViewById(R.id.comprovante_devolucao_txt_documento);
		txtInstitution = findViewById(R.id.comprovante_devolucao_txt_instituicao);
		txtReturnedValue = findViewById(R.id.comprovante_devolucao_txt_valor_devolvido);
		txtName = findViewById(R.id.comprovante_devolucao_txt_nome);
		txtUpdatedValue = findViewById(R.id.comprovante_devolucao_txt_valor_atualizado);
		errorLayout = findViewById(R.id.comprovante_devolucao_ll_erro_carregar);
		successScroll = findViewById(R.id.scrolview_sucesso);
		reloadButton = findViewById(R.id.comprovante_devolucao_btn_recarregar);
		returnButton = findViewById(R.id.comprovante_devolucao_btn_devolucao);
		actionsLayout = findViewById(R.id.acoes_disponiveis);
	}

	/**
	 * Each request code is handled separately, and only toasts or printer connections come out of
	 * here. After the enable-Bluetooth prompt (32761, sent by printReceiptFlow) nothing
	 * reconnects, so the user has to tap print again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			case 32761:
				if(resultCode == RESULT_OK)
					ToastHelper.showToast(this,getString(R.string.bluetooth_ativado));
				else
					ToastHelper.showToast(this,getString(R.string.bluetooth_obrigatorio_ativar));
			break;

			// The returned "PrinterMacAddres" extra is read the same way as PrinterDevice's name
			// in printReceiptFlow: a valid Bluetooth address goes to connectBluetooth, and
			// anything else is treated as host[:port].
			case 106:
				if(resultCode == RESULT_OK){
					if(data != null){
						if(data.hasExtra("PrinterMacAddres")) {
							// Drops any earlier printer link before a new one is opened, so the
							// printer fields never point at two devices.
							closeConnections();
							String macAddress = data.getStringExtra("PrinterMacAddres");
							if(BluetoothAdapter.checkBluetoothAddress(macAddress)){
								connectBluetooth(macAddress);
							} else {
								connectNetwork(macAddress);
							}
						} else {
							ToastHelper.showToast(this,getString(R.string.bluetooth_impressora_msg_falha_conectar));
						}
					} else {
						ToastHelper.showToast(this,getString(R.string.bluetooth_impressora_msg_falha_conectar));
					}
				} else {
					ToastHelper.showToast(this,getString(R.string.bluetooth_impressora_msg_falha_conectar));
				}
				break;
			case 32767:
				if (resultCode == RESULT_OK) {
					ToastHelper.showToast(this, getString(R.string.view_sucesso_msg_enviada_sucesso));
				}
				break;
		}
	}

	/**
	 * Only the reload and return buttons are registered here; items in the action list use their
	 * own listeners from ActionsAdapter.
	 */
	@Override
	public void onClick(View v) {

		if (v == returnButton) {
			openReturnDetails();
		} else if (v == reloadButton) {
			refreshTransaction();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class runs with the content view
		// already in place.
		setContentView(R.layout.comprovante_devolucao_details);
		super.onCreate(savedInstanceState);
		setTitle("Comprovante");
		// Order matters: initViews reads transactionDetails, so the intent must be loaded first.
		// Any exception stops the remaining steps and is only logged, which can leave the screen
		// partly filled.
		try {
			bindViews();
			loadTransactionFromIntent();
			initViews();
			startSuccessAnimation();
			bindTransactionValues();

		} catch (Exception ex) {
			CrashlyticsLogger.logException(ex);
			Log.e(TAG, "onCreate", ex);
		}
	}

	@Override
	protected void onDestroy() {
		// Closes printer links and deletes the receipt file cached for this transaction id.
		// super.onDestroy sits in finally, so it runs even when cleanup throws.
		try {
			closeConnections();

			this.returnButton = null;
			this.reloadButton = null;
			this.preferences = null;

			File file = new File(ComprovanteUtils.getComprovanteDir(this),
					ComprovanteUtils.getComprovanteFileName(this, this.transactionId));

			if (file.exists())
				file.delete();


		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);

			String message = e.getMessage() != null ? e.getMessage() : "";

			FirebaseCrashlytics.getInstance().log("onDestroy: limpando declara\u00e7\u00f5es " + message);
		} finally {
			super.onDestroy();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// preferences is nulled in onDestroy and rebuilt here, so printReceiptFlow and
		// printViaSystemService can read it after any resume.
		this.preferences = new SessionManager(this);
		// Undoes the disable from the print action when the user comes back to this screen, for
		// example after the Bluetooth prompt.
		enablePrintButton();
	}

	/**
	 * Printer and connection streams are closed first, then the sockets, then the server.
	 * closePrinterServer closes the network socket again, but by then the field is null, so the
	 * second call does nothing.
	 */
	private synchronized void closeConnections() {
		stopStreams();
		closeBluetoothSocket();
		closeNetworkSocket();
		closePrinterServer();
	}

	private synchronized void closeBluetoothSocket() {
		// The field is copied and cleared before closing, so a repeated or concurrent call sees
		// null and does not close the same socket twice.
		BluetoothSocket socket = bluetoothSocket;
		bluetoothSocket = null;
		if (socket != null) {
			try {
				socket.getInputStream().close();
				socket.getOutputStream().close();
				socket.close();
			} catch (IOException e) {
				Log.e(TAG, "closeBlutoothConnection: ", e);
			}
		}
	}

	private synchronized void closeNetworkSocket() {
		Socket socket = networkSocket;
		networkSocket = null;
		if (socket != null) {
			try {
				socket.shutdownInput();
				socket.shutdownOutput();
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The printer is closed before the connection beneath it. Neither field is cleared;
	 * setupPrinterStreams replaces both on the next successful connect.
	 */
	private synchronized void stopStreams() {
		if (printer != null) printer.close();
		if (connection != null) {
			connection.close();
		}
	}

	private void closePrinterServer() {
		// Holds the same monitor as the synchronized close methods, so it cannot interleave with
		// closeConnections.
		synchronized (this) {
			closeNetworkSocket();
			if (printerServer != null) {
				try {
					printerServer.stop();
				} catch (IOException e) {
					Log.e(TAG, "closePrinterServer: ", e);
				}
			}
		}
	}

	/**
	 * Must run on the UI thread, because it builds and shows a dialog; runWithProgress arranges
	 * that. The task runs on a new thread, and the dialog cannot be cancelled, so it stays up
	 * until the task returns or throws.
	 */
	private void showProgressDialog(int labelResId, final Runnable task) {
		final ProgressDialog progressDialog = new ProgressDialog(ComprovanteDevolucaoTransactionDetailsActivity.this);
		progressDialog.setTitle(getString(R.string.dipositivo_bluetooth_msg_titulo_aguarde));
		progressDialog.setMessage(getString(labelResId));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} finally {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

					// Runs on the worker thread after the task, whether it succeeded or threw, so
					// printing starts only when connectBluetooth or connectNetwork set the flag
					// after a successful printer stream setup.
					if (printAfterConnect) {
						startPrinting();
						printAfterConnect = false;
					}
				}
			}
		}).start();
	}

	/**
	 * Posts the dialog to the UI thread, so connect and print steps can be started from worker
	 * threads.
	 */
	private void runWithProgress(final Runnable task, final int labelResId) {
		runOnUiThread(() -> showProgressDialog(labelResId, task));
	}

	/**
	 * A multiplexed link opens channel 1 and starts a thread that pumps it every 50 ms. The
	 * thermal printer then writes through that channel; without multiplexing it writes directly to
	 * the connection streams. An IOException here reaches the caller, which does not set
	 * printAfterConnect.
	 */
	protected void setupPrinterStreams(final InputStream inputStream, final OutputStream outputStream) throws IOException {
		this.connection = new PrinterConnection(inputStream, outputStream);
		if (this.connection.isMultiplexed()) {
			final PrinterConnection.PrinterChannel channel = this.connection.openChannel(1);
			channel.setListener(this.connectionListener);
			// Polls the channel's events until it fails
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						try {
							// An interrupted sleep is only logged and the loop goes on; only a
							// pump IOException ends the thread.
							Thread.sleep(50L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						try {
							channel.pump();
						} catch (IOException e) {
							e.printStackTrace();
							return;
						}
					}
				}
			}).start();
			this.printer = new ThermalPrinter(channel.getInputStream(), channel.getOutputStream());
		} else {
			this.printer = new ThermalPrinter(this.connection.getInputStream(), this.connection.getOutputStream());
		}

	}

	private void showSuccessLayout() {
		errorLayout.setVisibility(View.GONE);
		actionsLayout.setVisibility(View.VISIBLE);
		successScroll.setVisibility(View.VISIBLE);
	}

	private void showErrorLayout() {
		errorLayout.setVisibility(View.VISIBLE);
		actionsLayout.setVisibility(View.GONE);
		successScroll.setVisibility(View.GONE);
	}

	/**
	 * printButton is only set when the print action is tapped, so before that this does nothing.
	 * Called after every failed print or connect step.
	 */
	private void enablePrintButton() {
		try {
			if (printButton != null && printButton.isEnabled() != true)
				printButton.setEnabled(true);
		} catch (Exception ex) {
			Log.e(TAG, "erro ao setar Enabled btnImprimir : ", ex);
		}
	}

	/**
	 * Lets worker threads show a toast by posting it to the UI thread.
	 */
	private void showMessage(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastHelper.showToast(getApplicationContext(), message);
			}
		});
	}

	/**
	 * Any open printer server is stopped, then the link is built on a worker thread under a
	 * progress dialog. If the device reports no UUIDs, the user gets a retry message and the flag
	 * stays false. Otherwise an insecure RFCOMM socket is made for the first UUID; after a
	 * 3-second pause connect blocks until it succeeds or throws.
	 */
	private void connectBluetooth(final String address) {
		closePrinterServer();
		runWithProgress(new Runnable() {
			@Override
			public void run() {
				BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				BluetoothDevice mdev = bluetoothAdapter.getRemoteDevice(address);
				bluetoothAdapter.cancelDiscovery();

				// fetchUuidsWithSdp only starts an SDP query, so getUuids below may still return
				// the previously cached list or null.
				mdev.fetchUuidsWithSdp();

				try {
					if (mdev.getUuids() == null) {
						showMessage(getString(R.string.dipositivo_bluetooth_msg_falhar_conectar) + ", por favor tente novamente.");
						enablePrintButton();
						return;
					}

					bluetoothSocket = mdev.createInsecureRfcommSocketToServiceRecord(mdev.getUuids()[0].getUuid());
					Thread.sleep(3000);

					if (bluetoothSocket != null) {
						bluetoothSocket.connect();
						InputStream inStream = bluetoothSocket.getInputStream();
						OutputStream outStream = bluetoothSocket.getOutputStream();

						setupPrinterStreams(inStream, outStream);
						// A successful setup asks showProgressDialog to start printing once the
						// dialog's task ends.
						printAfterConnect = true;
					} else {
						showMessage(getString(R.string.dipositivo_bluetooth_msg_falhar_conectar) + ". " + "Variável: mBluetoothSocket null");
						enablePrintButton();
					}

				} catch (InterruptedException ie) {
					enablePrintButton();
					CrashlyticsLogger.logExceptionWithMessage(ie, TAG + " establishBluetoothConnection: run: ");
					showMessage(getString(R.string.dipositivo_bluetooth_msg_falhar_iniciar) + ". ");
				} catch (IOException ex) {
					enablePrintButton();
					CrashlyticsLogger.logExceptionWithMessage(ex, TAG + " establishBluetoothConnection: run: ");
					showMessage(getString(R.string.dipositivo_bluetooth_msg_falhar_iniciar) + ". ");
				} catch (Exception ex) {
					enablePrintButton();
					CrashlyticsLogger.logExceptionWithMessage(ex, TAG + " establishBluetoothConnection: run: ");
					showMessage(getString(R.string.dipositivo_bluetooth_msg_falhar_iniciar) + ". ");
				}
			}
		}, R.string.dispositivo_bluetooth_conectando);
	}

	private void connectNetwork(final String address) {
		closePrinterServer();
		runWithProgress(new Runnable() {
			@Override
			public void run() {
				Socket networkSocket;
				try {
					String[] adrdAndPort = address.split(":");
					int port = 9100;

					try {
						if (adrdAndPort.length > 1)
							port = Integer.parseInt(adrdAndPort[1]);
					} catch (NumberFormatException ex) {
						CrashlyticsLogger.logExceptionWithMessage(ex, TAG + " establishNetworkConnection ");
						enablePrintButton();
					}

					networkSocket = new Socket(adrdAndPort[0], port);
					networkSocket.setKeepAlive(true);
					networkSocket.setTcpNoDelay(true);

				} catch (UnknownHostException e) {
					showMessage(getString(R.string.dipositivo_bluetooth_msg_falhar_conectar) + ". " + e.getMessage());
					enablePrintButton();
					return;
				} catch (IOException e) {
					showMessage(getString(R.string.dipositivo_bluetooth_msg_falhar_conectar) + ". " + e.getMessage());
					enablePrintButton();
					return;
				}

				InputStream inStream;
				OutputStream outStream;

				try {
					ComprovanteDevolucaoTransactionDetailsActivity.this.networkSocket = networkSocket;

					inStream = ComprovanteDevolucaoTransactionDetailsActivity.this.networkSocket.getInputStream();
					outStream = ComprovanteDevolucaoTransactionDetailsActivity.this.networkSocket.getOutputStream();

				} catch (IOException e) {
					showMessage(getString(R.string.dipositivo_bluetooth_msg_falhar_conectar) + ". " + e.getMessage());
					enablePrintButton();
					return;
				}

				try {
					setupPrinterStreams(inStream, outStream);
					printAfterConnect = true;

				} catch (IOException e) {
					showMessage(getString(R.string.dipositivo_bluetooth_msg_falhar_iniciar) + ". " + e.getMessage());
					enablePrintButton();
				}
			}
		}, R.string.dispositivo_bluetooth_conectando);
	}

	/**
	 * Called from showProgressDialog's worker; it posts a second dialog, and printReceipt then
	 * runs on that dialog's own worker thread.
	 */
	private void startPrinting() {
		runWithProgress(() -> { printReceipt(); }, R.string.dipositivo_bluetooth_imprimindo);
	}

	private void initViews() {
		bindClickListeners();

		actionsList.setLayoutManager(new LinearLayoutManager( this, LinearLayoutManager.HORIZONTAL, false));
		actionsList.setAdapter(new ActionsAdapter(ReceiptOption.getOptions()));

		CenterSnapHelper snapHelper = new CenterSnapHelper();
		snapHelper.attachToRecyclerView(actionsList);

		// The return button shows only for transactions with indicator "C"; a null
		// transactionDetails throws here and is caught in onCreate.
		if (transactionDetails.getIndDebitoCredito().equals("C"))
			returnButton.setVisibility(View.VISIBLE);

		if (!showActions) {
			actionsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on a worker thread after a connect. The markup is uppercased first, so the removed tags
	 * are matched in uppercase; "<BR/>" becomes the line separator, and "R$" is dropped. For
	 * example, "Valor: R$ 10,00<br/>[qrcode]" gives the lines "VALOR:  10,00" and "[QRCODE]".
	 */
	private void printReceipt() {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException ex) {
			CrashlyticsLogger.logException(ex);
			Log.e(TAG, "imprimir: ", ex);
		}

		String newText = receiptText.toUpperCase()
				.replace("<BR/>", System.getProperty("line.separator"))
				.replace("<P STYLE='TEXT-ALIGN: CENTER;PADDING: 20PX;'>", "")
				.replace("</P>", "")
				.replace("<STRONG>", "")
				.replace("</STRONG>", "")
				.replace("<SPAN STYLE='FONT-WEIGHT:BOLD;'>", "")
				.replace("</SPAN>", "")
				.replace("R$", "");

		try {
			String[] stringsSplit = newText.split(System.getProperty("line.separator"));

			// The format is reset for each line and restored to the default after it, so settings
			// never carry over between lines.
			for (int i = 0; i < stringsSplit.length; i++) {
				this.printer.reset();
				this.printer.setFormat(this.printer.getFormat());

				if (stringsSplit[i].equalsIgnoreCase("[qrcode]".toUpperCase())) {
					// With a valid session token the marker line becomes a centred QR code;
					// without one, only the URL is printed as text.
					if (AppUtils.isTokenValid(this, session.getToken())) {
						this.printer.configureQrCode(ThermalPrinter.Alignment.CENTER.getCode(), false, 2, 3, 100);
						this.printer.printQrCode(4, 3, qrCodeUrl);
					} else {
						this.printer.printUrl(qrCodeUrl);
					}
				} else {
					// A line that matches the URL is printed from the original qrCodeUrl, because
					// the uppercased copy would change the URL's case.
					if (stringsSplit[i].equalsIgnoreCase(qrCodeUrl.toUpperCase()))
						this.printer.printText(AppUtils.normalizeText(qrCodeUrl).trim());
					else
						this.printer.printText(AppUtils.normalizeText(stringsSplit[i]).trim());
				}

				this.printer.setFormat(this.printer.getDefaultFormat());
			}

			// The 100-unit feed and flush come after all lines, so the last line is pushed out of
			// the printer before the success toast.
			this.printer.feed(100);
			this.printer.flush();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastHelper.showToast(ComprovanteDevolucaoTransactionDetailsActivity.this, ComprovanteDevolucaoTransactionDetailsActivity.this.getString(R.string.bluetooth_impressao_sucesso));
				}
			});
		} catch (IOException ex) {
			CrashlyticsLogger.logException(ex);
			Log.e(TAG, "run: ", ex);
			showMessage(getString(R.string.dipositivo_bluetooth_falha_imprimir) + ". " + ex.getMessage());
		} catch (Exception ex) {
			CrashlyticsLogger.logException(ex);
			showMessage(getString(R.string.dipositivo_bluetooth_falha_imprimir) + ". " + ex.getMessage());
			Log.e(TAG, "run: ", ex);
		}
	}

	/**
	 * A missing "Comprovante" or "urlQrCode" key throws, re-enables the print button and stops the
	 * flow. The QR bitmap size comes from the qrcode_comprovante integer resource.
	 */
	private void handleReceiptResponse(JSONObject json) {
		try {
			receiptText = json.getString("Comprovante");
			qrCodeUrl = json.getString("urlQrCode");
			Bitmap qrCodeBitmap = QrCodeUtils.generateQrCode(
					ComprovanteDevolucaoTransactionDetailsActivity.this,
					qrCodeUrl,
					getResources().getInteger(R.integer.qrcode_comprovante)
			);
			qrCodeImage = QrCodeUtils.toBase64(qrCodeBitmap);
			this.printReceiptFlow();
		} catch (Exception e) {
			this.enablePrintButton();
			CrashlyticsLogger.logException(e);
			Log.e(TAG, "onResultComprovante: ", e);
		}
	}
	/**
	 * With cached text it prints at once; otherwise the fetch callback goes through
	 * handleReceiptResponse, which caches the text before continuing.
	 */
	private void onPrintClicked() {
		try {
			if (transactionId > 0) {
				if (TextUtils.isEmpty(receiptText)) {
					ComprovanteUtils.fetchComprovante(
							ComprovanteDevolucaoTransactionDetailsActivity.this,
							transactionId,
							json -> handleReceiptResponse(json)
					);
				} else {
					this.printReceiptFlow();
				}
			}
		} catch (Exception ex) {
			this.enablePrintButton();
			Log.e(TAG, "onClickComprovanteToPrint: ", ex);
			CrashlyticsLogger.logException(ex);
		}
	}

	public void showReceiptFragment()  {

		try {
			FragmentManager fragmentManager = this.getSupportFragmentManager();

			// The dialog gets only the transaction id and loads the receipt itself.
			final ReceiptDialogFragment dialogReceipt = ReceiptDialogFragment.newInstance("Comprovante");
			dialogReceipt.setTransactionId(transactionId);
			dialogReceipt.show(fragmentManager, "fragment_comprovante");

		} catch (Exception ex) {
			Log.e(TAG, "onClickComprovanteToView: ", ex);
			CrashlyticsLogger.logException(ex);
		}
	}

	private void openReturnDetails() {
		// Opens an activity by action string and passes the same parcel under the key
		// loadTransactionFromIntent reads, so the next screen gets the same transaction.
		Intent returnDetailsIntent = new Intent("CELCOIN_DEVOLUCAO_TRANSACTION_DETAILS");

		returnDetailsIntent.putExtra("TRANSACTION_DETAILS", transactionDetails);

		startActivity(returnDetailsIntent);
	}

	private void startSuccessAnimation() {
		try {
			AnimationUtils.loadAnimation(this, R.anim.animate_view_success);

		} catch (Exception ex) {
			Log.e(TAG, "StartAnimateSuccess: ", ex);
		}
	}

	private void loadTransactionFromIntent() {
		// Without extras the error layout is shown and transactionDetails stays null. With extras,
		// a missing parcel throws here, and onCreate catches it.
		if (getIntent().getExtras() != null) {
			this.transactionDetails = getIntent().getExtras().getParcelable("TRANSACTION_DETAILS");
			if (this.transactionDetails.getTransacaoId() > 0) {
				this.transactionId = this.transactionDetails.getTransacaoId();
			}
			showSuccessLayout();
		} else {
			showErrorLayout();
		}
	}

	private void bindClickListeners() {
		reloadButton.setOnClickListener(this);
		returnButton.setOnClickListener(this);
	}

	/**
	 * With the thermal setting on, tags are stripped the same way printReceipt strips them, except
	 * that "R$" is kept and "[QRCODE]" stays as text. The lines then go to TextPrintAdapter.
	 * Otherwise the receipt is rendered in a WebView, with the marker replaced by an embedded PNG,
	 * or removed when no image exists.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void printViaSystemService(int receiptId, String html) {
		PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);

		PrintDocumentAdapter printAdapter;

		if (this.preferences.isThermalPrinterEnabled()) {
			String extraTest = html.toUpperCase()
					.replace("<BR/>", System.getProperty("line.separator"))
					.replace("<P STYLE='TEXT-ALIGN: CENTER;PADDING: 20PX;'>", "")
					.replace("</P>", "")
					.replace("<STRONG>", "")
					.replace("</STRONG>", "")
					.replace("<SPAN STYLE='FONT-WEIGHT:BOLD;'>", "")
					.replace("</SPAN>", "");
			String[] lines = extraTest.split(System.getProperty("line.separator"));
			printAdapter = new TextPrintAdapter(lines, this);
		} else {
			WebView webView = new WebView(this);
			String output = html.replace("[qrcode]",
					!TextUtils.isEmpty(qrCodeImage)
					? "<img src=\"data:image/png;base64," + qrCodeImage + "\"/>"
					: "");
			// The adapter is made and printed once the page has loaded; the view is held till then.
			printWebView = webView;
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					PrintDocumentAdapter pageAdapter;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						// On Lollipop and later, the job's document name includes receiptId.
						pageAdapter = view.createPrintDocumentAdapter("ComprovanteCelcoin" + receiptId);
					} else {
						pageAdapter = view.createPrintDocumentAdapter();
					}
					printManager.print(getString(R.string.app_name) + " Document", pageAdapter, new PrintAttributes.Builder().build());
					printWebView = null;
				}
			});
			// Generate an HTML document on the fly:
			webView.loadDataWithBaseURL("", output, "text/html", "UTF-8", "");
			return;
		}
		// Create a print job with name and adapter instance
		printManager.print(this.getString(R.string.app_name) + " Document", printAdapter, new PrintAttributes.Builder().build());
	}

	/**
	 * With the thermal setting on and Bluetooth hardware present, a stored printer device is
	 * required. The enable prompt ends the flow until the user taps again; an enabled adapter
	 * connects by Bluetooth or TCP, depending on the device name. Without Bluetooth hardware, or
	 * with the setting off, it uses the system print service on KitKat and later, or else opens
	 * the PDF.
	 */
	private void printReceiptFlow(){
		try {
			if (this.preferences.isThermalPrinterEnabled()) {

				BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

				if (bluetoothAdapter == null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
						printViaSystemService(transactionId, receiptText);
					else
						ComprovanteUtils.openComprovantePdf(ComprovanteDevolucaoTransactionDetailsActivity.this, transactionId);
				} else {
					session = PrinterDevice.getInstance();
					if(session != null) {
						// Closes any earlier link before reconnecting, so one tap never leaves two
						// printer connections open.
						closeConnections();

						//Allow Enable Bluetooth
						if (!bluetoothAdapter.isEnabled()) {
							//If Bluetooth is disabled ask for enable it
							startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 32761);
						} else {
							//Otherwise, establish connection
							if (BluetoothAdapter.checkBluetoothAddress(PrinterDevice.getInstance().getName())) {
								// The device name holds the printer address: a Bluetooth MAC, or
								// host[:port] for connectNetwork.
								connectBluetooth(PrinterDevice.getInstance().getName());
							} else {
								connectNetwork(PrinterDevice.getInstance().getName());
							}
						}
					} else {
						AlertDialogs.showPrinterNotConnectedDialog(ComprovanteDevolucaoTransactionDetailsActivity.this, transactionId, receiptText);
					}

				}
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					printViaSystemService(transactionId, receiptText);
				else
					ComprovanteUtils.openComprovantePdf(ComprovanteDevolucaoTransactionDetailsActivity.this, transactionId);
			}
		} catch (Exception ex) {
			this.enablePrintButton();
			CrashlyticsLogger.logException(ex);
			Log.e(TAG, "ComprovanteToPrint: ", ex);
		}
	}

	private void bindTransactionValues() {
		try {
			this.showSuccessLayout();

			// Both value fields show getValor in the same currency format.
			String updatedValueString = String.format( getResources().getString(R.string.main_unidade_monetaria_valor), CurrencyFormatter.format(transactionDetails.getValor())
			);
			txtUpdatedValue.setText(updatedValueString);

			String initialValueString = String.format(getResources().getString(R.string.main_unidade_monetaria_valor), CurrencyFormatter.format(transactionDetails.getValor())
			);
			txtReturnedValue.setText(initialValueString);

			// Shows "ispb-institution" when an institution name exists, otherwise only the ISPB
			// value.
			if (!TextUtils.isEmpty(transactionDetails.getInstituicaoDebito()))
				txtInstitution.setText(transactionDetails.getIspbDebito() + "-" + transactionDetails.getInstituicaoDebito());
			else
				txtInstitution.setText(String.valueOf(transactionDetails.getIspbDebito()));

			txtDocument.setVisibility(View.GONE);

			// The document stays hidden unless one is present. Values of up to 11 characters keep
			// only characters 3 to 8: "12345678901" passes "***456789**" to maskCpf, and the
			// result is wrapped again in "***" and "**". Values under 9 characters throw in
			// subSequence, which switches to the error layout. Longer values are formatted as CPF
			// or CNPJ and then masked.
			if (!TextUtils.isEmpty(transactionDetails.getCpfCnpjDebito())) {
				if (transactionDetails.getCpfCnpjDebito().length() <= 11)
					txtDocument.setText("***" + TextMasks.maskCpf("***" + transactionDetails.getCpfCnpjDebito().subSequence(3, 9) + "**") + "**");
				else
					txtDocument.setText(AppUtils.maskDocument(TextMasks.formatCpfOrCnpj(transactionDetails.getCpfCnpjDebito())));
				txtDocument.setVisibility(View.VISIBLE);
			}

			txtDateTime.setText(String.valueOf(transactionDetails.getData()));
			txtTransactionId.setText(String.valueOf(transactionDetails.getTransacaoId()));
			txtDescription.setText(String.valueOf(transactionDetails.getDescricao()));
			txtName.setText(String.valueOf(transactionDetails.getNomeDebito()));

		} catch (Exception ex) {
			Log.e(TAG, "SetComprovanteValues: ", ex);
			CrashlyticsLogger.logException(ex);
			showErrorLayout();
		}

	}

	@Override
	public void onContactChosen(boolean confirmed, String contact, AppUtils.ShareMethod method, boolean changeAddress) {
		if (confirmed) {
			if (method == AppUtils.ShareMethod.EMAIL) {
				String email = changeAddress || TextUtils.isEmpty(SessionManager.getInstance().getEmail())
						? contact : SessionManager.getInstance().getEmail();
				ComprovanteShareUtil.sendReceiptEmail(this, transactionId, email);
			} else if (method == AppUtils.ShareMethod.SMS) {
				String phone = changeAddress
						? contact : SessionManager.getInstance().getPhone();
				ComprovanteShareUtil.sendReceiptSms(this, transactionId, phone);
			}
		}
	}

	/**
	 * Does nothing without a network connection. execute fills success, message and
	 * transactionDetails, and onSuccess reads them to show either the refreshed fields or an error
	 * dialog with the server message.
	 */
	public void refreshTransaction() {
		try {
			if (ConnectionHelper.isNetworkConnected(this)) {
				View progressView = getLayoutInflater().inflate(R.layout.progress_popup, null);

				TransactionTask transactionTask = new TransactionTask(new TransactionCallback() {
					private String message;
					private boolean success;

					@Override
					public void onError() {
						showErrorLayout();
					}

					@Override
					public void execute() {
						try {
							detailsJson = OperacaoJson.consultarRegraOperacao(
									ComprovanteDevolucaoTransactionDetailsActivity.this, transactionDetails.getTransacaoId());

							if (detailsJson != null) {
								// Status 0 counts as success; a missing "Transacao" object makes
								// getJSONObject throw, and that path ends in onError.
								success = detailsJson.getInt("Status") == 0;
								message = detailsJson.getString("Mensagem");

								if (detailsJson.getJSONObject("Transacao") != null && success) {
									transactionDetails = new Transacao();

									transactionDetails = OperacaoJson.lerTransacao(detailsJson);
								}
							}
						} catch (Exception e) {
							// A certificate verification failure triggers a certificate refresh
							// before the error layout is shown.
							if (e instanceof SSLPeerUnverifiedException)
								CertificateLoader.create(ComprovanteDevolucaoTransactionDetailsActivity.this).refresh();
							message = e.getMessage();
							this.onError();
						}
					}

					@Override
					public void onSuccess() {
						if (success) {
							showSuccessLayout();

							if (transactionDetails.getIndDebitoCredito().equals("C"))
								returnButton.setVisibility(View.VISIBLE);
							else
								returnButton.setVisibility(View.GONE);

							bindTransactionValues();

						} else {
							showErrorLayout();

							DialogHelper.show(
									ComprovanteDevolucaoTransactionDetailsActivity.this,
									"",
									message,
									"Entendi",
									R.drawable.close_circular_button_filled
							);
						}
					}

					@Override
					public void closeProgress() {
					}

					@Override
					public void onTaskStart() {
					}
				}, this, progressView);
				// Runs on AsyncTask's shared thread pool rather than its default serial executor.
				transactionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} catch (Exception e) {
			if (e instanceof SSLPeerUnverifiedException)
				CertificateLoader.create(this).refresh();
			CrashlyticsLogger.logException(e);
		}
	}

	/**
	 * Binds the receipt options to icon-and-label buttons and dispatches each tap by the option's
	 * ShareAction type.
	 */
	public class ActionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		protected ArrayList<ReceiptOption> actions;

		public ActionsAdapter(ArrayList<ReceiptOption> actions) {
			this.actions = actions;
		}

		private void showEmailDialog() {
			ComprovanteShareUtil.showShareReceiptDialog(
					ComprovanteDevolucaoTransactionDetailsActivity.this,
					getSupportFragmentManager(),
					AppUtils.ShareMethod.EMAIL
			);
		}

		private void onActionClicked(int position, ActionViewHolder holder, View view) {

			if (actions.get(position).getType() == ShareAction.COMPROVANTE) {
				showReceiptFragment();
			} else if (actions.get(position).getType() == ShareAction.IMPRIMIR) {
				// Keeps this button so later steps can re-enable it; it is disabled right away so
				// repeat taps cannot start a second print while one is in progress.
				printButton = holder.button;
				printButton.setEnabled(false);
				onPrintClicked();
			} else if (actions.get(position).getType() == ShareAction.SMS) {
				ComprovanteShareUtil.showShareReceiptDialog(
						ComprovanteDevolucaoTransactionDetailsActivity.this,
						getSupportFragmentManager(),
						AppUtils.ShareMethod.SMS
				);
			} else if (actions.get(position).getType() == ShareAction.EMAIL) {
				// With a stored e-mail the share dialog opens directly; otherwise a notice comes
				// first, and its callback opens the same dialog.
				if (SessionManager.getInstance() != null && !TextUtils.isEmpty(SessionManager.getInstance().getEmail())) {
					ComprovanteShareUtil.showShareReceiptDialog(
							ComprovanteDevolucaoTransactionDetailsActivity.this,
							getSupportFragmentManager(),
							AppUtils.ShareMethod.EMAIL
					);
				} else {
					AlertDialogs.showEmailNotRegisteredDialog(
							ComprovanteDevolucaoTransactionDetailsActivity.this,
							() -> showEmailDialog()
					);
				}
			} else if (actions.get(position).getType() == ShareAction.WHATSAPP) {
				ComprovanteShareUtil.shareToWhatsApp(ComprovanteDevolucaoTransactionDetailsActivity.this, transactionId);
			}
		}

		@Override
		public int getItemCount() {
			// A null option list gives an empty list instead of a crash.
			return this.actions == null ? 0 : this.actions.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

			if(holder instanceof ActionViewHolder){
				ActionViewHolder typedHolder = (ActionViewHolder) holder;
				typedHolder.title.setText(getResources().getString(actions.get(position).getLabelRes()));
				typedHolder.icon.setImageDrawable(getResources().getDrawable(actions.get(position).getIconRes()));
				// The listener keeps the position from bind time, so the same option is dispatched
				// when the item is tapped.
				typedHolder.button.setOnClickListener(view -> onActionClicked(position, typedHolder, view));
			}

		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ActionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sucesso_transacao_action_item, parent, false));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ActionViewHolder extends RecyclerView.ViewHolder {
			TextView title;
			ImageView icon;
			RelativeLayout button;
			public ActionViewHolder(View view) {
				super(view);
				title = view.findViewById(R.id.txt_item);
				icon = view.findViewById(R.id.img_item);
				button = view.findViewById(R.id.btn_item);
			}
		}
	}

}
