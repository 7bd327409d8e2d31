/*
 * Shows the success screen after a transaction and offers receipt actions (view, print, SMS,
 * e-mail and sharing), listed from ReceiptOption in a horizontal RecyclerView. Printing fetches
 * the receipt HTML through ComprovanteUtils when none is cached. printOrShare then chooses between
 * Android system printing (or a PDF) and a thermal printer reached over Bluetooth RFCOMM or TCP.
 * Connecting runs on a worker thread behind a progress dialog; on success it sets printerReady,
 * and showProgressAndRun then starts a second task that writes the receipt line by line through
 * ThermalPrinter. Sockets, printer and connection live in fields shared by the UI and worker
 * threads, and closeConnections releases them before each new connect and in onDestroy.
 */
package com.evroren.celcoin.Activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.ClassesAuxiliares.CenterSnapHelper;
import com.evroren.celcoin.ClassesAuxiliares.ComprovanteShareUtil;
import com.evroren.celcoin.ClassesAuxiliares.ComprovanteUtils;
import com.evroren.celcoin.ClassesAuxiliares.PrinterConnection;
import com.evroren.celcoin.ClassesAuxiliares.PrinterServer;
import com.evroren.celcoin.ClassesAuxiliares.RateUsHelper;
import com.evroren.celcoin.ClassesAuxiliares.ReceiptOption;
import com.evroren.celcoin.ClassesAuxiliares.TextPrintAdapter;
import com.evroren.celcoin.ClassesAuxiliares.ThermalPrinter;
import com.evroren.celcoin.Fragments.ReceiptSendDialog;
import com.evroren.celcoin.R;
import com.utils.AlertDialogs;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;
import com.utils.QrCodeUtils;

import app.model.types.ShareAction;
import app.network.ToastHelper;
import app.session.SessionManager;
import app.model2.PrinterDevice;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the back button and the success image, and
 * ReceiptSendDialog.ReceiptSendListener so the share dialog reports the chosen contact through
 * onContactChosen.
 */
public class SucessoTransacaoActivity extends BaseToolbarActivity implements View.OnClickListener, ReceiptSendDialog.ReceiptSendListener {

	private Button backButton;
	private TextView webText;
	private SessionManager session;
	private TextView title1Text;
	private TextView title2Text;
	private ImageView successImage;
	/**
	 * Set in printOrShare from PrinterDevice.getInstance(); printComprovante reads its token to
	 * decide whether the printer can draw a QR code.
	 */
	private PrinterDevice printerDevice;
	private LinearLayout actionsContainer;
	private RecyclerView actionsList;
	/**
	 * Static, so it is shared across instances. onItemClicked stores the tapped print button here
	 * and disables it, and the failure paths and onResume enable it again.
	 */
	private static RelativeLayout printButton;
    /**
     * Created by initPrinterStreams on a worker thread, used by printComprovante on another, and
     * closed in stopPrinters.
     */
    private ThermalPrinter printer;
    /**
     * Owned by the connect methods; the close methods clear these fields before closing, so a
     * repeated close finds null.
     */
    private Socket networkSocket;
    private PrinterServer printerServer;
    private BluetoothSocket bluetoothSocket;
    private PrinterConnection connection;

	/**
	 * Receipt HTML stored by onComprovanteLoaded; while it is empty, onPrintClicked fetches it
	 * again.
	 */
	private String receipt;
	/**
	 * Text encoded in the QR code; printComprovante compares lines with it and prints it either as
	 * a QR code or as a URL.
	 */
	private String qrCodeUrl;
	/**
	 * Base64 PNG of that QR code, embedded as a data URI in the HTML used for system printing.
	 */
	private String qrCodeImage;
	/**
	 * From the intent extra, or -1 when absent; onPrintClicked acts only when it is positive.
	 */
	private int transactionId;
	private String webMessage;

	/**
	 * Written by the connect tasks on a worker thread and read in the finally block of
	 * showProgressAndRun.
	 */
	private boolean printerReady = false;
	private WebView printWebView;
	/**
	 * Read from the showActionBar extra; false hides the actions container in initViews.
	 */
	private boolean showActionBar = true;

    /**
     * Attached to the multiplexed channel in initPrinterStreams. Every callback is empty, so
     * channel events trigger nothing in this activity.
     */
    private final PrinterConnection.ConnectionListener connectionListener =
            new PrinterConnection.ConnectionListener() {

                @Override
                public void onConnectionOpened() {
                }

                @Override
                public void onChannelClosed(boolean b) {
                }

                @Override
                public void onChannelOpened(boolean b) {

                }

                @Override
                public void onOutputClosed(boolean b) {
                }

                @Override
                public void onStopped() {

                }

                @Override
                public void onStopping() {

                }



            };

    /**
     * Stops the printer and its connection first, then closes the Bluetooth socket, the network
     * socket and the printer server. Synchronized on the activity, like the other close methods,
     * so the closes do not interleave with each other.
     */
    private synchronized void closeConnections()
    {
    	stopPrinters();

        closeBluetoothSocket();
        closeNetworkSocket();
        closePrinterServer();
    }

    private synchronized void closeBluetoothSocket()
    {
    	// Moves the socket into a local and clears the field first, so a second call finds null
    	// and does nothing, even if this close throws.
    	BluetoothSocket socket = bluetoothSocket;
        bluetoothSocket = null;
        if (socket != null)
        {
            // Closes the input stream, then the output stream, then the socket. An IOException
            // from any of them is logged and skips the closes that follow it.
            try
            {
				socket.getInputStream().close();
				socket.getOutputStream().close();
				socket.close();
            } catch (IOException e) {
                Log.e("Sucesso", "closeBlutoothConnection: ", e);
            }
        }
    }

    private synchronized void closeNetworkSocket()
    {
    	// Same hand-off pattern as the Bluetooth close: the field is cleared before the socket is
    	// touched.
    	Socket socket = networkSocket;
        networkSocket = null;
        if (socket != null)
            try
            {
                // Shuts down both directions before close. An IOException stops at the step that
                // threw and is only printed.
                socket.shutdownInput();
                socket.shutdownOutput();
                socket.close();
            } catch (IOException e) {
				e.printStackTrace();
            }
    }

    /**
     * Closes the ThermalPrinter and the PrinterConnection when they are present. The fields keep
     * their references afterwards, and initPrinterStreams replaces them on the next connect.
     */
    private synchronized void stopPrinters()
    {
		if (printer != null)
		{
			printer.close();
		}
        if (connection != null) {
            connection.close();
        }
    }

    /**
     * Closes the network socket, then stops printerServer when one is set. An IOException from
     * stop is logged only.
     */
    private void closePrinterServer()
    {
        synchronized (this) {
			closeNetworkSocket();
			if (printerServer != null) {
				try {
					printerServer.stop();
				} catch (IOException ex) {
					Log.e("Sucesso", "closePrinterServer: ", ex);
				}
			}
        }
    }

	/**
	 * The back button opens MainActivity, and tapping the success image replays its animation; any
	 * other view is ignored.
	 */
	@Override
	public void onClick(View view) {
		if (view == this.backButton)
		{
			this.goToMain();
		}
		else if (view == this.successImage)
		{
			this.StartAnimateSuccess();
		}
	}

    /**
     * Hands the receipt to Android's PrintManager. A thermal setup gets plain text lines through
     * TextPrintAdapter. Otherwise the HTML is rendered in an off-screen WebView and printed once
     * it has loaded, so this method returns before that print job exists.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void printReceipt(int transactionId, String receiptHtml)
    {
        PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);

        PrintDocumentAdapter printAdapter;
        String jobName;

        if(session.isImpressoraTermica()) {
            // Upper-cases the whole text so the upper-case tag patterns match, turns each <BR/>
            // into a line break and strips the paragraph, strong and bold-span tags. Example:
            // "Total<br/><strong>10</strong>" becomes "TOTAL" and "10" on separate lines.
            String receiptFormated = receiptHtml.toUpperCase().replace("<BR/>", System.getProperty("line.separator")).replace("<P STYLE='TEXT-ALIGN: CENTER;PADDING: 20PX;'>", "").replace("</P>", "").replace("<STRONG>", "").replace("</STRONG>", "").replace("<SPAN STYLE='FONT-WEIGHT:BOLD;'>", "").replace("</SPAN>", "");

            // Each array element becomes one printed line.
            String[] printerLines = receiptFormated.split(System.getProperty("line.separator"));
            printAdapter = new TextPrintAdapter(printerLines, this);

        } else {
            WebView webView = new WebView(this);
            // Held until the page has loaded and is handed to the print manager.
            printWebView = webView;
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    PrintDocumentAdapter pageAdapter;
                    // API 21 and later take a document name built from the transaction id; earlier
                    // versions use the overload without arguments.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        pageAdapter = view.createPrintDocumentAdapter("ComprovanteCelcoin" + transactionId);
                    else
                        pageAdapter = view.createPrintDocumentAdapter();
                    printManager.print(getString(R.string.app_name) + " Document", pageAdapter, new PrintAttributes.Builder().build());
                    printWebView = null;
                }
            });
            // The [qrcode] placeholder becomes an inline PNG data URI when qrCodeImage is set;
            // otherwise it is removed.
            receiptHtml = receiptHtml.replace("[qrcode]", (!TextUtils.isEmpty(qrCodeImage) ? ("<img src=\"data:image/png;base64,".concat(qrCodeImage).concat("\"/>")) : ""));
            // Loads the HTML with an empty base URL; onPageFinished above then starts the print
            // job.
            webView.loadDataWithBaseURL("", receiptHtml, "text/html", "UTF-8", "");
            // The WebView path prints from its callback, so it returns here and skips the shared
            // print call below.
            return;
        }

        jobName = getString(R.string.app_name) + " Document";

        printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
    }

    /**
     * Posts to the UI thread because showProgressAndRun creates and shows a dialog; the command
     * itself then runs on a new worker thread.
     */
    private void runWithProgress(Runnable command, int message) {
        this.runOnUiThread(() -> this.showProgressAndRun(message, command));
    }

    /**
     * Called from worker threads; posts the toast to the UI thread.
     */
    private void showToast(String message) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.show(getApplicationContext(), message);
            }
        });
    }

    /**
     * On a worker thread, opens an RFCOMM socket to the device with the given MAC address. On
     * success it builds the printer on the socket's streams and sets printerReady, so
     * showProgressAndRun goes on to print. Failures show a toast and, in most branches, re-enable
     * the print button.
     */
    private void connectBluetooth(String address)
    {
        this.closePrinterServer();
        runWithProgress(new Runnable() {
            @Override
            public void run() {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // getRemoteDevice only builds a handle for the address; no link is made yet.
                BluetoothDevice device = adapter.getRemoteDevice(address);

                // Cancels discovery because an ongoing scan slows down an RFCOMM connect.
                adapter.cancelDiscovery();
                try {
                    InputStream inputStream = null;
                    OutputStream outputStream = null;

                    String erroMsg = "Erro ao conectar dispositivo bluetooth.";
                    // Starts an SDP query. getUuids below returns the UUIDs the system currently
                    // holds for the device, and null abandons the connect with a toast.
                    device.fetchUuidsWithSdp();
                    if(device.getUuids() == null)
                    {
                        SucessoTransacaoActivity.this.showToast(getString(R.string.dipositivo_bluetooth_msg_falhar_conectar)+", por favor tente novamente.");
                        if (printButton != null && !printButton.isEnabled()) {
                            printButton.setEnabled(true);
                        }
                        return;
                    }

                    // Uses the first advertised service UUID for an insecure (unauthenticated)
                    // RFCOMM socket.
                    bluetoothSocket = device.createInsecureRfcommSocketToServiceRecord(device.getUuids()[0].getUuid());
                    try {
                        if(bluetoothSocket != null) {
                            Thread.sleep(3000);
                            // connect blocks this worker thread until it succeeds or throws. Its
                            // IOException is caught by the generic Exception handler just below.
                            bluetoothSocket.connect();
                            inputStream = bluetoothSocket.getInputStream();
                            outputStream = bluetoothSocket.getOutputStream();
                        } else {
                            SucessoTransacaoActivity.this.showToast(getString(R.string.dipositivo_bluetooth_msg_falhar_conectar)+". Variável: mBluetoothSocket null");
                            if (printButton != null && !printButton.isEnabled()) {
                                printButton.setEnabled(true);
                            }
                            return;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        if(e.getMessage() != null) {
                            erroMsg = e.getMessage();
                        }
                        SucessoTransacaoActivity.this.showToast(getString(R.string.dipositivo_bluetooth_msg_falhar_conectar)+". " + erroMsg);
                        if (printButton != null && !printButton.isEnabled()) {
                            printButton.setEnabled(true);
                        }
                        return;
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        if(e.getMessage() != null) {
                            erroMsg = e.getMessage();
                        }
                        SucessoTransacaoActivity.this.showToast(getString(R.string.dipositivo_bluetooth_msg_falhar_conectar)+". " + erroMsg);
                        if (printButton != null && !printButton.isEnabled()) {
                            printButton.setEnabled(true);
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(e.getMessage() != null) {
                            erroMsg = e.getMessage();
                        }
                        SucessoTransacaoActivity.this.showToast(getString(R.string.dipositivo_bluetooth_msg_falhar_conectar)+". " + erroMsg);
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.e("ComprovanteFragment", erroMsg);
                        if (printButton != null && !printButton.isEnabled()) {
                            printButton.setEnabled(true);
                        }
                        return;
                    }
                    // printerReady is set only after initPrinterStreams returns without throwing.
                    try {
                        initPrinterStreams(inputStream, outputStream);
                        printerReady = true;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        if (ex.getMessage() != null) {
                            erroMsg = ex.getMessage();
                        }
                        SucessoTransacaoActivity.this.showToast(getString(R.string.dipositivo_bluetooth_msg_falhar_iniciar) + ". " + erroMsg);
                        try {
                            if (printButton != null && !printButton.isEnabled()) {
                                printButton.setEnabled(true);
                            }
                        } catch (Exception e) {
                            CrashlyticsLogger.logExceptionWithMessage(e, "Sucesso Erro ao setar btnEnviar enabled");
                        }
                        return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (ex.getMessage() != null) {
                            erroMsg = ex.getMessage();
                        }
                        SucessoTransacaoActivity.this.showToast(getString(R.string.dipositivo_bluetooth_msg_falhar_iniciar) + ". " + erroMsg);
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                    String erroMsg = "Erro ao conectar dispositivo bluetooth.";
                    if (ex.getMessage() != null) {
                        erroMsg = ex.getMessage();
                    }
                    SucessoTransacaoActivity.this.showToast(getString(R.string.dipositivo_bluetooth_msg_falhar_conectar) + ". " + erroMsg);
                    try {
                        if (printButton != null && !printButton.isEnabled()) {
                            printButton.setEnabled(true);
                        }
                    } catch (Exception e) {
                        CrashlyticsLogger.logExceptionWithMessage(e, "Sucesso Erro ao setar btnEnviar enabled");
                    }
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    String erroMsg = "Erro ao conectar dispositivo bluetooth.";
                    if (ex.getMessage() != null) {
                        erroMsg = ex.getMessage();
                    }
                    SucessoTransacaoActivity.this.showToast(getString(R.string.dipositivo_bluetooth_msg_falhar_conectar) + ". " + erroMsg);
                    try {
                        if (printButton != null && !printButton.isEnabled()) {
                            printButton.setEnabled(true);
                        }
                    } catch (Exception e) {
                        CrashlyticsLogger.logExceptionWithMessage(e, "Sucesso Erro ao setar btnEnviar enabled");
                    }
                    return;
                }
            }
        }, R.string.dispositivo_bluetooth_conectando);
    }

    /**
     * On a worker thread, opens a TCP socket to "host" or "host:port" and builds the printer on
     * its streams. The port defaults to 9100. Example: "printer-host:6101" connects to port 6101,
     * while "printer-host" and "printer-host:abc" both use 9100. Failures only show a toast.
     */
    private void connectNetwork(String address)
    {
        closePrinterServer();
        runWithProgress(new Runnable() {
            @Override
            public void run() {
                Socket socket;
                try {
                    String[] parts = address.split(":");
                    int port = 9100;
                    try {
                        if (parts.length > 1) {
                            port = Integer.parseInt(parts[1]);
                        }
                    } catch (NumberFormatException localNumberFormatException) {
                    }
                    // The constructor resolves the host and connects in one blocking call on this
                    // worker thread.
                    socket = new Socket(parts[0], port);

                    // Keep-alive probes an idle link, and disabling Nagle sends small command
                    // writes at once instead of batching them.
                    socket.setKeepAlive(true);
                    socket.setTcpNoDelay(true);
                } catch (UnknownHostException ex) {
                    SucessoTransacaoActivity.this.showToast(getString(R.string.dipositivo_bluetooth_msg_falhar_conectar)+". " + ex.getMessage());
                    return;
                } catch (IOException ex) {
                    SucessoTransacaoActivity.this.showToast(getString(R.string.dipositivo_bluetooth_msg_falhar_conectar)+". " + ex.getMessage());
                    return;
                }
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    // Stored before the stream calls, so closeNetworkSocket can release it later
                    // even if a stream call fails.
                    networkSocket = socket;
                    inputStream = networkSocket.getInputStream();
                    outputStream = networkSocket.getOutputStream();
                } catch (IOException ex) {
                    SucessoTransacaoActivity.this.showToast(getString(R.string.dipositivo_bluetooth_msg_falhar_conectar)+". " + ex.getMessage());
                    return;
                }
                try {
                    initPrinterStreams(inputStream, outputStream);
                    printerReady = true;
                } catch (IOException ex) {
                    SucessoTransacaoActivity.this.showToast(getString(R.string.dipositivo_bluetooth_msg_falhar_iniciar)+". " + ex.getMessage());
                    return;
                }
            }
        }, R.string.dispositivo_bluetooth_conectando);
    }

    /**
     * Runs printComprovante behind the printing progress dialog; called from the finally block of
     * the connect task.
     */
    private void printInBackground() {
        this.runWithProgress(() -> printComprovante(), R.string.dipositivo_bluetooth_imprimindo);
    }

    /**
     * Calls fullScroll(View.FOCUS_DOWN) on the main NestedScrollView. It runs on the UI thread
     * from the Handler post in scheduleScrollToTop.
     */
    private void scrollToTop() {
		NestedScrollView mainScrollView = findViewById(R.id.scrolview_sucesso);
		mainScrollView.fullScroll(View.FOCUS_DOWN);
	}

    /**
     * Must run on the UI thread, since it shows a non-cancelable ProgressDialog. The runnable runs
     * on a new thread, and the finally block dismisses the dialog whether the runnable returns or
     * throws.
     */
    private void showProgressAndRun(int message, Runnable runnable) {

        final ProgressDialog progressDialog = new ProgressDialog(this);

        progressDialog.setTitle(getString(R.string.dipositivo_bluetooth_msg_titulo_aguarde));
        progressDialog.setMessage(getString(message));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.show();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A successful Bluetooth or network connect sets printerReady, so when the connect task
                    // ends this hands over to a second background task that prints. The flag is
                    // cleared right after, so one connect triggers at most one print. A network
                    // connect that fails never sets the flag and so never prints from here.
                    if (printerReady) {
                        printInBackground();
                        printerReady = false;
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Converts the receipt HTML to text lines and writes them to the thermal printer. Before each
     * line it resets the printer and reapplies the format, and afterwards it restores the default
     * format. Runs on a worker thread and waits two seconds before the first write.
     */
    private void printComprovante()
    {
        String receiptFormated;

        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            CrashlyticsLogger.logException(e);
            Log.e("Sucesso", "imprimir: ", e);
        }

        // Uses the same tag stripping as the thermal branch of printReceipt, and also removes
        // "R$". Example: "Valor: R$ 5,00<br/>[qrcode]" gives the lines "VALOR:  5,00" and
        // "[QRCODE]".
        receiptFormated = receipt.toUpperCase().replace("<BR/>", System.getProperty("line.separator")).replace("<P STYLE='TEXT-ALIGN: CENTER;PADDING: 20PX;'>", "").replace("</P>", "").replace("<STRONG>", "").replace("</STRONG>", "").replace("<SPAN STYLE='FONT-WEIGHT:BOLD;'>", "").replace("</SPAN>", "").replace("R$","");

        try {
			String[] printerLines = receiptFormated.split(System.getProperty("line.separator"));

			for (int i = 0; i < printerLines.length; i++) {
				printer.reset();

                printer.setFormat(printer.getFormat());
                // The placeholder is upper-case by now, and equalsIgnoreCase matches it. Printers
                // whose token passes hasPrinterSupport get a centered QR code; the others get the
                // URL as text.
                if (printerLines[i].equalsIgnoreCase("[qrcode]".toUpperCase())) {
                    if (AppUtils.hasPrinterSupport(this, printerDevice.getToken())) {
                        printer.configureQrCode(ThermalPrinter.Alignment.CENTER.getCode(), false, 2, 3, 100);
                        printer.printQrCode(4, 3, qrCodeUrl);
                    } else {
                        printer.printUrl(qrCodeUrl);
                    }
                } else if (printerLines[i].equalsIgnoreCase(qrCodeUrl.toUpperCase())) {
                    printer.printText(AppUtils.removeAccents(qrCodeUrl).trim());
                } else {
                    // Accents are removed and the line is trimmed before printing; inner spaces
                    // stay.
                    printer.printText(AppUtils.removeAccents(printerLines[i]).trim());
                }
                printer.setFormat(printer.getDefaultFormat());
            }
            // Feeds paper and flushes, so buffered bytes are sent before the success toast.
            printer.feed(100);
            printer.flush();


            this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ToastHelper.show(SucessoTransacaoActivity.this, getString(R.string.bluetooth_impressao_sucesso));
                }
            });

        } catch (IOException ex) {
            CrashlyticsLogger.logException(ex);
            Log.e("Sucesso", "run: ", ex);
            showToast(getString(R.string.dipositivo_bluetooth_falha_imprimir)+". " + ex.getMessage());
        } catch (Exception ex) {
            CrashlyticsLogger.logException(ex);
            showToast(getString(R.string.dipositivo_bluetooth_falha_imprimir)+". " + ex.getMessage());
            Log.e("Sucesso", "run: ", ex);
        }
    }

    /**
     * Wraps the raw streams in a PrinterConnection. If the connection reports a multiplexed link,
     * the printer talks through channel 0x01, and a background thread pumps that channel every 50
     * ms until pump throws an IOException. Otherwise the printer uses the connection's streams
     * directly. In both cases the printer field is replaced.
     */
    protected void initPrinterStreams(final InputStream inputStream, final OutputStream outputStream) throws IOException
    {
        connection = new PrinterConnection(inputStream, outputStream);

        if (connection.isMultiplexed())
        {
            final PrinterConnection.PrinterChannel channel = connection.openChannel(0x01);
            channel.setListener(connectionListener);

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // read and process commands
                    while (true) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        try {
                            channel.pump();
                        } catch (IOException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            });

            t.start();


            printer = new ThermalPrinter(channel.getInputStream(), channel.getOutputStream());
        } else
            printer = new ThermalPrinter(connection.getInputStream(), connection.getOutputStream());

    }

    /**
     * Callback of the receipt fetch. It stores the receipt HTML and the QR URL, renders the URL as
     * a QR bitmap sized by the qrcode_comprovante integer, keeps that bitmap as Base64 and
     * continues to printOrShare. A missing key throws, which is logged and re-enables the print
     * button.
     */
    private void onComprovanteLoaded(JSONObject response) {
        try {
            receipt = response.getString("Comprovante");
			qrCodeImage = QrCodeUtils.toBase64(QrCodeUtils.generateQrCode(SucessoTransacaoActivity.this, qrCodeUrl = response.getString("urlQrCode"), getResources().getInteger(R.integer.qrcode_comprovante)));


            printOrShare();
        } catch (Exception ex) {
            CrashlyticsLogger.logException(ex);
            Log.e("Sucesso", "onResultComprovante: ", ex);
            if (printButton != null && !printButton.isEnabled()) {
                printButton.setEnabled(true);
            }
        }
    }

    /**
     * Starts the activity registered for this intent action; used by the back key.
     */
    private void goToPrincipal()
    {
    	Intent intent = new Intent("CELCOIN_PRINCIPAL");
    	this.startActivity(intent);
    }

	/**
	 * Opens MainActivity on top of this one; this activity is not finished here.
	 */
	private void goToMain()
	{
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}

    /**
     * Does nothing unless a positive transaction id came with the intent. The first tap fetches
     * the receipt; later taps reuse the cached HTML and go straight to printOrShare.
     */
    private void onPrintClicked() {
        try {
            if (this.transactionId > 0) {
                if(TextUtils.isEmpty(receipt)) {
					ComprovanteUtils.fetchComprovante(this, transactionId, (response) -> onComprovanteLoaded(response));
                } else {
                    printOrShare();
                }
            }
        } catch (Exception ex) {
            Log.e("Sucesso", "onClickComprovanteToPrint: ", ex);
            CrashlyticsLogger.logException(ex);
            if (printButton != null && !printButton.isEnabled()) {
                printButton.setEnabled(true);
            }
        }
    }

    /**
     * Only increments the RateUsHelper success counter, once per onCreate through initViews.
     */
    private void configureActionBar() {
        new RateUsHelper(this).incrementSuccessCount();
    }

    /**
     * Looks up views from the layout set in onCreate; printButton is not bound here but comes from
     * the action adapter.
     */
    protected void bindViews() {
        webText = findViewById(R.id.sucesso_txt_campoweb);
        backButton = findViewById(R.id.back_to_home);
        actionsList = findViewById(R.id.list_actions);
        title1Text = findViewById(R.id.txt_titulo_1);
        title2Text = findViewById(R.id.txt_titulo_2);
        successImage = findViewById(R.id.img_sucesso);
        actionsContainer = findViewById(R.id.acoes_disponiveis);
    }

    /**
     * For a thermal printer with no Bluetooth adapter, or for any non-thermal setup, this uses
     * system printing on KITKAT and later, and opens a PDF on older versions. With an adapter, the
     * name stored in PrinterDevice is used as the address. A valid Bluetooth MAC means a Bluetooth
     * connection, and anything else is treated as a network host.
     */
    private void printOrShare() {
        BluetoothAdapter adapter;

        try {
            if (this.session.isImpressoraTermica()) {
                adapter = BluetoothAdapter.getDefaultAdapter();

                if (adapter == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        this.printReceipt(this.transactionId, this.receipt);
                    else
                        ComprovanteUtils.openComprovantePdf(SucessoTransacaoActivity.this, this.transactionId);
                } else {
                    // Keeps the device in printerDevice for the token check in printComprovante.
                    // When no device is stored, a dialog offers to connect one.
                    if ((printerDevice = PrinterDevice.getInstance()) != null) {
                        // Releases any previous printer and sockets before a new connect.
                        this.closeConnections();
                        // When Bluetooth is off, the system enable prompt opens with request code
                        // 32761. onActivityResult only shows a toast for it, so printing starts
                        // again from the print action.
                        if (adapter.isEnabled()) {
                            if (BluetoothAdapter.checkBluetoothAddress(PrinterDevice.getInstance().getName())) {
                                connectBluetooth(PrinterDevice.getInstance().getName());
                            } else {
                                connectNetwork(PrinterDevice.getInstance().getName());
                            }
                        } else
                            this.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 32761);
                    } else
                        AlertDialogs.showPrinterNotConnectedDialog(SucessoTransacaoActivity.this, this.transactionId, this.receipt);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    this.printReceipt(this.transactionId, this.receipt);
                else
                    ComprovanteUtils.openComprovantePdf(SucessoTransacaoActivity.this, this.transactionId);
            }
        } catch (Exception ex) {
            CrashlyticsLogger.logException(ex);
            Log.e("Sucesso", "ComprovanteToPrint: ", ex);
            if (printButton != null && !printButton.isEnabled()) {
                printButton.setEnabled(true);
            }
        }
    }

    /**
     * Renders webMessage as HTML, wires the clicks and fills the horizontal action list from
     * ReceiptOption.getOptions(), with CenterSnapHelper snapping items to the center.
     */
    private void initViews() {
        if (!TextUtils.isEmpty(this.webMessage)) {
            this.webText.setText(Html.fromHtml(this.webMessage));
        }
        setupClickListeners();
        configureActionBar();
        this.actionsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.actionsList.setAdapter(new ActionsAdapter(ReceiptOption.getOptions()));
        new CenterSnapHelper().attachToRecyclerView(this.actionsList);
        if (!this.showActionBar) {
            this.actionsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the message, the transaction id (default -1), the optional titles and the
     * showActionBar flag. A title is written only when its key is present, so the layout text
     * stays otherwise.
     */
    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            extras.getString("com.utils.Global.EXTRA_MENSAGEM_HEADER");
            webMessage = extras.getString("com.utils.Global.EXTRA_MENSAGEM_WEB");
            transactionId = extras.getInt("com.utils.Global.EXTRA_TRANSACAOID", -1);
            if (extras.containsKey("com.utils.Global.EXTRA_SUCESSO_TITULO1"))
                this.title1Text.setText(extras.getString("com.utils.Global.EXTRA_SUCESSO_TITULO1"));
            if (extras.containsKey("com.utils.Global.EXTRA_SUCESSO_TITULO2"))
                this.title2Text.setText(extras.getString("com.utils.Global.EXTRA_SUCESSO_TITULO2"));
            if (extras.containsKey("showActionBar"))
                this.showActionBar = extras.getBoolean("showActionBar");
        }
    }

    private void setupClickListeners() {
        backButton.setOnClickListener(this);
        successImage.setOnClickListener(this);
    }

    /**
     * Plays animate_view_success on the image; called at startup and on each tap. A load failure
     * is logged only.
     */
    private void StartAnimateSuccess() {
        try {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.animate_view_success);
            successImage.startAnimation(anim);
        } catch (Exception ex) {
            Log.e("Sucesso", "StartAnimateSuccess: ", ex);
        }
    }

    /**
     * Posts scrollToTop to the main thread after 2000 ms.
     */
    private void scheduleScrollToTop() {
        new Handler().postDelayed(() -> scrollToTop(), 2000);
    }

	/**
	 * The back key calls goToPrincipal instead of the default back handling, so this activity is
	 * not finished here.
	 */
	@Override
	public void onBackPressed() {
		this.goToPrincipal();
	}

	/**
	 * Handles three request codes. 32767 shows a sent toast on RESULT_OK. 32761 is the Bluetooth
	 * enable prompt from printOrShare. 106 returns a printer address in the PrinterMacAddres
	 * extra, connected over Bluetooth when it is a valid MAC and over TCP otherwise.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 32767)
		{
			if (resultCode == Activity.RESULT_OK)
				ToastHelper.show(this, getString(R.string.view_sucesso_msg_enviada_sucesso));
		}
		else if (requestCode == 32761)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				ToastHelper.show(SucessoTransacaoActivity.this, getString(R.string.bluetooth_ativado));
			}
			else
			{
				ToastHelper.show(this, getString(R.string.bluetooth_obrigatorio_ativar));
			}
		}
		else if (requestCode == 106)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				if (data != null)
				{
					if (data.hasExtra("PrinterMacAddres"))
					{
                        // Closes the current connection before switching printer.
                        this.closeConnections();
                        String address = data.getStringExtra("PrinterMacAddres");

                        if (BluetoothAdapter.checkBluetoothAddress(address))
                            this.connectBluetooth(address);
                        else
                            this.connectNetwork(address);

					} else {
						ToastHelper.show(this, getString(R.string.bluetooth_impressora_msg_falha_conectar));
					}
				} else {
					ToastHelper.show(this, getString(R.string.bluetooth_impressora_msg_falha_conectar));
				}
			} else {
				ToastHelper.show(this, getString(R.string.bluetooth_impressora_msg_falha_conectar));
			}
		}
	}
	/**
	 * Startup errors are logged to Crashlytics, and the screen stays open.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.sucesso_transacao);
		super.onCreate(savedInstanceState);

		try {
			bindViews();
			// This must run after bindViews, because it writes the titles into views found
			// there. It must also run before initViews, which reads webMessage and showActionBar.
			readIntentExtras();
			initViews();
			StartAnimateSuccess();
			scheduleScrollToTop();
		} catch (Exception ex) {
			CrashlyticsLogger.logException(ex);
			Log.e("Sucesso", "onCreate", ex);
		}
	}

	/**
	 * Closes all printer connections, drops view references and deletes the receipt file stored
	 * for this transaction id, if one exists. Errors are logged only.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
            this.closeConnections();
			this.backButton = null;
			this.webText = null;
			this.session = null;
			this.title1Text = null;
			this.title2Text = null;

            File f = new File(ComprovanteUtils.getComprovanteDir(SucessoTransacaoActivity.this), ComprovanteUtils.getComprovanteFileName(SucessoTransacaoActivity.this, transactionId));

            if (f.exists())
                f.delete();
		} catch (Exception ex) {
			Log.e("Sucesso", "onDestroy: ", ex);
		}

	}

	/**
	 * Creates the SessionManager here, so printOrShare depends on onResume having run; it also
	 * re-enables a print button left disabled.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		session = new SessionManager(this);
        if(printButton != null) {
            printButton.setEnabled(true);
        }
	}

	/**
	 * Acts only when sendToMyEmail is true. For e-mail, the registered address replaces the typed
	 * one unless a password is requested or no address is registered. For SMS, the registered
	 * phone replaces it unless a password is requested, and is passed through the informedEmail
	 * variable.
	 */
	@Override
	public void onContactChosen(boolean sendToMyEmail, String informedEmail, AppUtils.ShareMethod shareMethod, boolean pedirSenha) {
		if(sendToMyEmail) {
			if(shareMethod == AppUtils.ShareMethod.EMAIL) {
				if(!pedirSenha && !TextUtils.isEmpty(SessionManager.getCadastroUsuario().getEmail())) {
					informedEmail = SessionManager.getCadastroUsuario().getEmail();
				}
				ComprovanteShareUtil.sendReceiptEmail(SucessoTransacaoActivity.this, transactionId, informedEmail);
			} else if(shareMethod == AppUtils.ShareMethod.SMS) {
			    if(!pedirSenha) {
                    informedEmail = SessionManager.getCadastroUsuario().getPhone();
                }
			    ComprovanteShareUtil.sendReceiptSms(SucessoTransacaoActivity.this, transactionId, informedEmail);
			}

		}
	}

    /**
     * Shows ReceiptDialogFragment titled Comprovante for the current transaction under the tag
     * fragment_comprovante; failures are logged.
     */
    public void showReceiptDialog() {
        try {
            FragmentManager manager = getSupportFragmentManager();

            ReceiptDialogFragment dialog = ReceiptDialogFragment.newInstance("Comprovante");

            dialog.setTransactionId(transactionId);
            dialog.show(manager, "fragment_comprovante");

        } catch (Exception ex) {
            Log.e("Sucesso", "onClickComprovanteToView: ", ex);
            CrashlyticsLogger.logException(ex);
        }
    }

	/**
	 * Non-static inner adapter, so its click handlers reach the activity's transaction id and
	 * methods; one item per ReceiptOption.
	 */
	public class ActionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		public class ActionViewHolder extends RecyclerView.ViewHolder {

			TextView label;
			ImageView icon;
			RelativeLayout actionButton;

			public ActionViewHolder(final View itemView) {
				super(itemView);
				label = itemView.findViewById(R.id.txt_item);
				icon = itemView.findViewById(R.id.img_item);
				actionButton = itemView.findViewById(R.id.btn_item);
			}
		}

		/**
		 * May be null; getItemCount then reports zero items.
		 */
		protected ArrayList<ReceiptOption> actions;

		public ActionsAdapter(ArrayList<ReceiptOption> actions) {
			this.actions = actions;
		}

		private void showEmailDialog(){
			ComprovanteShareUtil.showShareReceiptDialog(SucessoTransacaoActivity.this, SucessoTransacaoActivity.this.getSupportFragmentManager(), AppUtils.ShareMethod.EMAIL);
		}

		/**
		 * Dispatches by ShareAction type. Printing stores the tapped button in the static
		 * printButton and disables it until a failure path or onResume enables it again. E-mail
		 * first checks for a registered address.
		 */
		private void onItemClicked(int position, ActionViewHolder holder, View v) {
			if (actions.get(position).getType() == ShareAction.COMPROVANTE) {
				try {
					SucessoTransacaoActivity.this.showReceiptDialog();
				} catch (Exception e) {
					FirebaseCrashlytics.getInstance().recordException(e);
					Toast.makeText(SucessoTransacaoActivity.this, "Visualização Indisponível.\nUtilize outra opção de comprovante.", Toast.LENGTH_LONG).show();
				}
			} else if (actions.get(position).getType() == ShareAction.IMPRIMIR) {
				printButton = holder.actionButton;
				printButton.setEnabled(false);
				SucessoTransacaoActivity.this.onPrintClicked();
			} else if (actions.get(position).getType() == ShareAction.SMS) {
				ComprovanteShareUtil.showShareReceiptDialog(SucessoTransacaoActivity.this, SucessoTransacaoActivity.this.getSupportFragmentManager(), AppUtils.ShareMethod.SMS);
			} else if (actions.get(position).getType() == ShareAction.EMAIL) {
				// Without a registered user or e-mail address, a dialog is shown whose callback
				// opens the same e-mail share dialog.
				if (SessionManager.getCadastroUsuario() == null || TextUtils.isEmpty(SessionManager.getCadastroUsuario().getEmail())) {
					AlertDialogs.showEmailNotRegisteredDialog(SucessoTransacaoActivity.this, () -> showEmailDialog());
				} else {
					ComprovanteShareUtil.showShareReceiptDialog(SucessoTransacaoActivity.this, SucessoTransacaoActivity.this.getSupportFragmentManager(), AppUtils.ShareMethod.EMAIL);
				}
			} else if (actions.get(position).getType() == ShareAction.WHATSAPP) {
				ComprovanteShareUtil.shareToWhatsApp(SucessoTransacaoActivity.this, SucessoTransacaoActivity.this.transactionId);
			}
		}

		@Override
		public int getItemCount() {
			return actions == null ? 0 : actions.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof ActionViewHolder)
			{
				ActionViewHolder h = (ActionViewHolder)holder;
				h.label.setText(getResources().getString(actions.get(position).getLabelRes()));
				h.icon.setImageDrawable(getResources().getDrawable(actions.get(position).getIconRes()));
				h.actionButton.setOnClickListener((v) -> onItemClicked(position, h, v));
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sucesso_transacao_action_item, parent, false);
			return new ActionViewHolder(v);
		}

		/**
		 * Uses the position as the item id.
		 */
		@Override
		public long getItemId(final int position) {
			return position;
		}
	}
}
