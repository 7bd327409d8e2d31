/*
 * Shows the details of one transaction passed in the launching intent, with a horizontal row of
 * receipt actions (view, print, SMS, email and a direct share), a refund button for credit entries
 * and a reload that fetches the transaction again. Printing first loads the receipt HTML and its
 * QR URL once and caches them in fields. dispatchPrint then sends the receipt either to the system
 * print framework, as HTML or as plain text lines, or to a raw thermal printer reached over a
 * Bluetooth RFCOMM socket or a TCP socket. Each connection attempt runs on a worker thread behind
 * a modal progress dialog and sets printPending when the printer streams are ready. The dialog's
 * finally block then starts a second worker that writes the lines. closeConnections tears down the
 * printer, the sockets and the server before each new connection and again in onDestroy.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.evroren.celcoin.ClassesAuxiliares.CenterSnapHelper;
import com.evroren.celcoin.ClassesAuxiliares.ComprovanteShareUtil;
import com.evroren.celcoin.ClassesAuxiliares.ComprovanteUtils;
import com.evroren.celcoin.ClassesAuxiliares.PrinterConnection;
import com.evroren.celcoin.ClassesAuxiliares.PrinterServer;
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
import app.model2.OperacaoJson;
import app.model2.PrinterDevice;
import app.model2.Transacao;
import app.network.ConnectionHelper;
import app.network.CurrencyFormatter;
import app.network.DialogHelper;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.CertificateLoader;
import app.session.SessionManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.UUID;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

public class ComprovanteTransactionDetailsActivity extends BaseToolbarActivity implements View.OnClickListener, ReceiptSendDialog.ReceiptSendListener {

    private final static String TAG = "COMPROVANTE_DETAILS";
    /**
     * Request codes for startActivityForResult: BT_ENABLE is sent by dispatchPrint when Bluetooth
     * is off, and SHARE_RECEIPT is only matched in onActivityResult to show a success toast.
     */
    private final static int BT_ENABLE = 32761;
    private final static int SHARE_RECEIPT = 32767;
    /**
     * Stays 0 unless the intent's transaction has a positive id; onPrintClick does nothing while
     * it is 0.
     */
    private int transactionId;
    private RecyclerView actionsList;
    private Button devolucaoButton;
    private TextView txtTransacaoId;
    private TextView txtDescricao;
    private TextView txtDataHora;
    private TextView txtInstituicao;
    private TextView txtValor;
    private TextView txtDocumento;
    private TextView txtNome;
    private LinearLayout erroCarregarLayout;
    private LinearLayout acoesLayout;
    private Button reloadButton;
    private NestedScrollView scrollView;
    private SessionManager settings;
    /**
     * Filled from the receipt response by onComprovanteLoaded; urlQrCode feeds both the printed QR
     * command and the base64 image below.
     */
    private String urlQrCode;
    /**
     * PNG of the QR code as base64, inlined into the HTML print in place of the [qrcode] marker;
     * when empty the marker is simply removed.
     */
    private String qrCodeBase64;
    /**
     * Receipt as HTML text; while empty, a print click fetches it first, and afterwards it is
     * reused without another request.
     */
    private String comprovante;
    private PrinterServer printerServer;
    /**
     * Open sockets are kept in fields so the close methods, which run on other threads, can shut
     * them down.
     */
    private Socket networkSocket;
    private BluetoothSocket bluetoothSocket;

    /**
     * Wraps the raw socket streams; when it reports multiplexing, printer writes go through one of
     * its channels instead of straight to the streams.
     */
    private PrinterConnection printerSession;
    private PrinterDevice selectedPrinter;
    private ThermalPrinter printer;
    /**
     * The tapped print item, captured on click and disabled until a failure path or onResume
     * re-enables it, which blocks double taps during a print.
     */
    private RelativeLayout printButton;
    private Transacao transactionDetails;
    /**
     * Written by the connect runnable after setupPrinterStreams succeeds and read in
     * showProgressAndRun's finally block, which turns a finished connection into a print job.
     */
    private boolean printPending = false;
    private JSONObject response;
    private boolean showActions = true;
    /**
     * Keeps a reference to the off-screen WebView from loading until onPageFinished has handed its
     * adapter to the PrintManager, then it is cleared.
     */
    private WebView printWebView;
    /**
     * Registered on the printer channel in setupPrinterStreams; every callback is empty, so
     * channel events cause no reaction here.
     */
    private final PrinterConnection.ConnectionListener printListener = new PrinterConnection.ConnectionListener() {
        @Override
        public void onConnectionOpened() {
        }

        @Override
        public void onChannelClosed(boolean connected) {
        }

        @Override
        public void onChannelOpened(boolean connected) {
        }

        @Override
        public void onOutputClosed(boolean server) {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onStopping() {
        }
    };

    /**
     * Runs under the activity's lock, as do the methods it calls. The printer and session are
     * closed before the sockets beneath them, then the network socket and the server.
     */
    private synchronized void closeConnections() {
        stopPrinterSessions();
        closeBluetoothConnection();
        closeNetworkConnection();
        closePrinterServer();
    }

    private synchronized void closeBluetoothConnection() {
        // The field is read and cleared before closing, so a second call finds null and skips the
        // close.
        BluetoothSocket s = this.bluetoothSocket;
        this.bluetoothSocket = null;

        if (s != null) {
            try {
                // Streams are closed before the socket; an IOException from any of them skips the
                // remaining closes and is only logged.
                s.getInputStream().close();
                s.getOutputStream().close();
                s.close();
            } catch (IOException e) {
                Log.e(TAG, "closeBlutoothConnection: ", e);
            }
        }

    }

    private synchronized void closeNetworkConnection() {
        // Same take-and-clear pattern as the Bluetooth socket, so repeated calls are harmless.
        Socket s = this.networkSocket;
        this.networkSocket = null;

        if (s != null) {
            try {
                // Both directions are shut down before close; a failure in any step is printed and
                // the rest are skipped.
                s.shutdownInput();
                s.shutdownOutput();
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void stopPrinterSessions() {
        // Each object is closed only if a previous connection created it; the fields keep their
        // references afterwards.
        if (printer != null) {
            printer.close();
        }
        if (printerSession != null) {
            printerSession.close();
        }
    }

    private void closePrinterServer() {

        // Locks on the activity, the same monitor as the synchronized close methods, so socket
        // teardown and server stop do not interleave with them.
        synchronized (this) {

            closeNetworkConnection();

            if (this.printerServer != null) {
                try {
                    this.printerServer.stop();
                } catch (IOException e) {
                    Log.e(TAG, "closePrinterServer: ", e);
                }
            }
        }
    }

    /**
     * Prints through the Android print service. The thermal setting selects a plain-text adapter
     * built from the HTML; otherwise the HTML is rendered in an off-screen WebView.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void printDocument(int transactionId, String webPage) {

        PrintManager printManager = (PrintManager) this
                .getSystemService(Context.PRINT_SERVICE);

        PrintDocumentAdapter printAdapter = null;
        if (settings.isImpressoraTermica()) {

            // The text is upper-cased first, which is why every tag being removed is written in
            // upper case. For example, "Valor: <strong>R$ 10</strong><br/>Fim" becomes the two
            // lines "VALOR: R$ 10" and "FIM".
            String[] linhas = webPage.toUpperCase().replace("<BR/>", System.getProperty("line.separator"))
                    .replace("<P STYLE='TEXT-ALIGN: CENTER;PADDING: 20PX;'>", "")
                    .replace("</P>", "")
                    .replace("<STRONG>", "")
                    .replace("</STRONG>", "")
                    .replace("<SPAN STYLE='FONT-WEIGHT:BOLD;'>", "")
                    .replace("</SPAN>", "")
                    .split(System.getProperty("line.separator"));

            printAdapter = new TextPrintAdapter(linhas, this);
        } else {
            WebView webView = new WebView(this);

            // Only this HTML path embeds the QR image; the thermal text path above keeps the
            // [QRCODE] marker as a literal line.
            webPage = webPage.replace("[qrcode]", (!TextUtils.isEmpty(qrCodeBase64) ? "<img src=\"data:image/png;base64," + qrCodeBase64 + "\"/>" : ""));

            printWebView = webView;
            // The adapter must be created after the page has finished loading, otherwise the print
            // would capture an empty document, so the print call lives in onPageFinished.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    PrintDocumentAdapter pageAdapter;
                    // From API 21 the adapter takes a document name, so each job is labelled with
                    // the transaction id.
                    if (Build.VERSION.SDK_INT >= 21) {
                        pageAdapter = view
                                .createPrintDocumentAdapter("ComprovanteAcmePay" + transactionId);
                    } else {
                        pageAdapter = view.createPrintDocumentAdapter();
                    }
                    printManager.print(
                            getString(R.string.app_name) + " Document",
                            pageAdapter, new PrintAttributes.Builder().build());
                    printWebView = null;
                }
            });

            // Loads the HTML with an empty base URL as UTF-8; printing continues asynchronously in
            // the client above.
            webView.loadDataWithBaseURL("", webPage, "text/html", "UTF-8", "");
            // Returns so that the shared print call below is used only for the text adapter.
            return;
        }

        printManager.print(
                this.getString(R.string.app_name) + " Document",
                printAdapter, new PrintAttributes.Builder().build());
    }

    /**
     * Hops to the UI thread because showProgressAndRun builds and shows a ProgressDialog before
     * spawning its worker; key is the string resource for the dialog message.
     */
    private void runInBackground(final Runnable runner, final int key) {
        runOnUiThread(() -> showProgressAndRun(key, runner));
    }

    /**
     * Does nothing until a print tap has stored printButton; exceptions are only logged, since
     * this is called from worker threads and failure paths.
     */
    private void enablePrintButton() {
        try {
            if (printButton != null && !printButton.isEnabled()) {
                printButton.setEnabled(true);
            }

        } catch (Exception ex) {
            Log.e(TAG, "erro ao setar Enabled btnImprimir : ", ex);
        }
    }

    /**
     * Lets worker threads report errors; the toast is always posted to the UI thread.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.show(getApplicationContext(), message);

            }
        });
    }

    /**
     * Opens an RFCOMM link to the printer with the given MAC address on a worker thread. On
     * success it sets printPending, so the progress wrapper starts printComprovante after this
     * runnable returns.
     */
    private void connectBluetooth(final String address) {

        // Clears any previous network socket and server before a new link is made.
        closePrinterServer();

        this.runInBackground(new Runnable() {

            @Override
            public void run() {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);

                // Discovery is cancelled before connecting, as the Bluetooth API recommends.
                bluetoothAdapter.cancelDiscovery();

                InputStream tmpInputStream;
                OutputStream tmpOutputStream;
                try {

                    // fetchUuidsWithSdp only starts an asynchronous query, so getUuids below
                    // returns whatever the device already has cached.
                    device.fetchUuidsWithSdp();

                    // With no cached UUIDs, a secure socket on a fixed service UUID is used;
                    // otherwise an insecure socket on the first UUID the device advertises.
                    if (device.getUuids() == null) {
                        bluetoothSocket = device
                                .createRfcommSocketToServiceRecord(UUID
                                        .fromString("00001101-0000-1000-8000-00805F9B34FB"));

                    } else {
                        bluetoothSocket = device
                                .createInsecureRfcommSocketToServiceRecord(device.getUuids()[0].getUuid());
                    }

                    // This pause blocks only the worker thread while the progress dialog is
                    // showing.
                    Thread
                            .sleep(3000);

                    bluetoothSocket.connect();

                    tmpInputStream = bluetoothSocket
                            .getInputStream();

                    tmpOutputStream = bluetoothSocket
                            .getOutputStream();

                } catch (IOException e) {
                    enablePrintButton();
                    CrashlyticsLogger.logExceptionWithMessage(e, "COMPROVANTE_DETAILS establishBluetoothConnection: run: ");
                    showToast(getString(R.string.dipositivo_bluetooth_msg_falhar_conectar) + ". ");
                    return;
                } catch (Exception e) {
                    enablePrintButton();
                    CrashlyticsLogger.logExceptionWithMessage(e, "COMPROVANTE_DETAILS establishBluetoothConnection: run: ");
                    showToast(getString(R.string.dipositivo_bluetooth_msg_falhar_conectar) + ". ");
                    return;
                }

                // Stream setup is a separate step so its failure can use a different message than
                // a connect failure.
                try {
                    setupPrinterStreams(
                            tmpInputStream, tmpOutputStream);
                    printPending = true;
                } catch (IOException e) {
                    enablePrintButton();
                    CrashlyticsLogger.logExceptionWithMessage(e, "COMPROVANTE_DETAILS establishBluetoothConnection: run: ");
                    showToast(getString(R.string.dipositivo_bluetooth_msg_falhar_iniciar) + ". ");
                } catch (Exception ex) {
                    enablePrintButton();
                    CrashlyticsLogger.logExceptionWithMessage(ex, "COMPROVANTE_DETAILS establishBluetoothConnection: run: ");
                    showToast(getString(R.string.dipositivo_bluetooth_msg_falhar_conectar) + ". ");
                }

            }
        }, R.string.dispositivo_bluetooth_conectando);

    }

    /**
     * Opens a TCP connection to "host" or "host:port" on a worker thread and, like the Bluetooth
     * path, sets printPending once the printer streams are ready.
     */
    private void connectNetwork(final String networkName) {

        closePrinterServer();

        this.runInBackground(new Runnable() {

            @Override
            public void run() {
                InputStream tmpInputStream;
                OutputStream tmpOutputStream;
                Socket socket;
                try {

                    // Default port, kept when the name has no port part or when the port text
                    // fails to parse.
                    int port = 9100;

                    //Check if port is in the server (192.168.0.1:9100)
                    final String[] splitHost = networkName.split(":");
                    if (splitHost.length > 1) {
                        try {
                            port = Integer.parseInt(splitHost[1]);
                        } catch (NumberFormatException formatException) {
                            CrashlyticsLogger.logExceptionWithMessage(formatException, "COMPROVANTE_DETAILS establishNetworkConnection ");
                        } catch (Exception ex) {
                            CrashlyticsLogger.logExceptionWithMessage(ex, "COMPROVANTE_DETAILS establishNetworkConnection ");
                        }
                    }
                    String host = splitHost[0];
                    socket = new Socket(host, port);
                    socket.setKeepAlive(true);
                    // TCP_NODELAY sends each small printer command at once instead of waiting for
                    // Nagle coalescing.
                    socket.setTcpNoDelay(true);

                } catch (UnknownHostException h) {
                    CrashlyticsLogger.logExceptionWithMessage(h, "COMPROVANTE_DETAILS establishNetworkConnection ");
                    showToast(getString(R.string.dipositivo_bluetooth_msg_falhar_conectar) + ". ");
                    return;
                } catch (IOException e) {
                    CrashlyticsLogger.logExceptionWithMessage(e, "COMPROVANTE_DETAILS establishNetworkConnection ");
                    showToast(getString(R.string.dipositivo_bluetooth_msg_falhar_conectar) + ". ");
                    return;
                } catch (Exception ex) {
                    CrashlyticsLogger.logExceptionWithMessage(ex, "COMPROVANTE_DETAILS establishNetworkConnection ");
                    showToast(getString(R.string.dipositivo_bluetooth_msg_falhar_conectar) + ". ");
                    return;
                }

                try {
                    // Stored in the field so closeNetworkConnection can shut it down later.
                    networkSocket = socket;
                    tmpInputStream = networkSocket.getInputStream();

                    tmpOutputStream = networkSocket.getOutputStream();

                } catch (IOException e) {
                    CrashlyticsLogger.logExceptionWithMessage(e, "COMPROVANTE_DETAILS establishNetworkConnection ");
                    showToast(getString(R.string.dipositivo_bluetooth_msg_falhar_conectar) + ". ");
                    return;
                }

                try {
                    setupPrinterStreams(
                            tmpInputStream, tmpOutputStream);
                    printPending = true;
                } catch (IOException e) {
                    CrashlyticsLogger.logExceptionWithMessage(e, "COMPROVANTE_DETAILS establishNetworkConnection ");
                    showToast(getString(R.string.dipositivo_bluetooth_msg_falhar_conectar) + ". ");
                }

            }
        }, R.string.dispositivo_bluetooth_conectando);

    }

    private void showComprovanteLayout() {

        erroCarregarLayout.setVisibility(View.GONE);
        acoesLayout.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Called from the finally block of the connect job, so the print runs in its own worker thread
     * with its own progress dialog.
     */
    private void startPrinting() {

        runInBackground(() -> printComprovante(), R.string.dipositivo_bluetooth_imprimindo);
    }

    private void scrollDown(){
        ((NestedScrollView) findViewById(R.id.scrolview_sucesso)).fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Depends on bindViews and readIntentExtras having run, because it reads transactionDetails.
     * Debit/credit indicator "C" reveals the refund button.
     */
    private void initViews(){
        setListeners();
        actionsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        actionsList.setAdapter(new ActionsAdapter(ReceiptOption.getOptions()));
        // The snap helper makes the horizontal action list settle with an item centred.
        new CenterSnapHelper().attachToRecyclerView(actionsList);
        if (transactionDetails.getIndDebitoCredito().equals("C")) {
            devolucaoButton.setVisibility(View.VISIBLE);
        }
        if (!showActions) {
            acoesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Must be called on the UI thread, because it shows the dialog there before starting the
     * worker. The dialog cannot be cancelled by back or by touch, so it stays until the runnable
     * finishes.
     */
    private void showProgressAndRun(int key, final Runnable r) {


        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle(getString(R.string.dipositivo_bluetooth_msg_titulo_aguarde));
        progress.setMessage(getString(key));
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        progress.show();

        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } finally {

                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }

                    if (printPending) {
                        startPrinting();
                        printPending = false;
                    }
                }

            }
        })).start();

    }

    /**
     * Writes the cached receipt to the thermal printer line by line and feeds paper at the end. It
     * runs on a worker thread started by startPrinting and needs printer, selectedPrinter,
     * comprovante and urlQrCode already set.
     */
    private void printComprovante() {

        try {
            Thread.sleep(2000);
        } catch (InterruptedException e2) {
            CrashlyticsLogger.logException(e2);
            Log.e(TAG, "imprimir: ", e2);
        }
        // Same tag stripping as printDocument, plus removal of "R$"; any HTML not listed here is
        // printed as literal text.
        String conteudo = comprovante.toUpperCase().replace("<BR/>", System.getProperty("line.separator"))
                .replace("<P STYLE='TEXT-ALIGN: CENTER;PADDING: 20PX;'>", "")
                .replace("</P>", "")
                .replace("<STRONG>", "")
                .replace("</STRONG>", "")
                .replace("<SPAN STYLE='FONT-WEIGHT:BOLD;'>", "")
                .replace("</SPAN>", "")
                .replace("R$", "");
        try {
            String[] linhas = conteudo.split(System.getProperty("line.separator"));

            for (int i = 0; i < linhas.length; i++) {

                // Format is reset and reapplied before each line, and the default is restored
                // after it, so one line's formatting cannot carry into the next.
                this.printer.reset();
                this.printer.setFormat(this.printer.getFormat());

                // The upper-cased marker line becomes a QR command only when the selected
                // printer's token is recognised as QR-capable; other printers get the URL printed
                // instead.
                if (linhas[i].equalsIgnoreCase("[qrcode]".toUpperCase())) {
                    if (AppUtils.isQrCodePrinter(this, selectedPrinter.getToken())) {
                        this.printer.configureQrCode(ThermalPrinter.Alignment.CENTER.getCode(), false, 2, 3, 100);
                        this.printer.printQrCode(4, 3, urlQrCode);
                    } else {
                        this.printer.printUrl(urlQrCode);
                    }
                } else if (linhas[i].equalsIgnoreCase(urlQrCode.toUpperCase())) {
                    this.printer.printText(AppUtils.normalizeText(urlQrCode).trim());
                } else {
                    this.printer.printText(AppUtils.normalizeText(linhas[i]).trim());
                }
                this.printer.setFormat(this.printer.getDefaultFormat());
            }

            // The feed advances the paper past the cutter and flush pushes buffered bytes to the
            // stream before the success toast.
            this.printer.feed(100);
            this.printer.flush();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ToastHelper.show(ComprovanteTransactionDetailsActivity.this, getString(R.string.bluetooth_impressao_sucesso));
                }
            });
        } catch (IOException e1) {
            CrashlyticsLogger.logException(e1);
            Log.e(TAG, "run: ", e1);
            showToast(getString(R.string.dipositivo_bluetooth_falha_imprimir) + ". " + e1.getMessage());

        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            showToast(getString(R.string.dipositivo_bluetooth_falha_imprimir) + ". " + e.getMessage());
            Log.e(TAG, "run: ", e);
        }
    }

    /**
     * Callback from fetchComprovante. getString throws when "Comprovante" or "urlQrCode" is
     * missing, and that exception re-enables the print button instead of dispatching.
     */
    private void onComprovanteLoaded(JSONObject result){
        try {
            this.comprovante = result.getString("Comprovante");
            this.urlQrCode = result.getString("urlQrCode");

            // The QR size comes from an integer resource; the bitmap is kept only as its base64
            // PNG, for the HTML print path.
            Bitmap mBitmap = QrCodeUtils.generateQrCode(this, this.urlQrCode, getResources().getInteger(R.integer.qrcode_comprovante));

            this.qrCodeBase64 = QrCodeUtils.toBase64(mBitmap);

            dispatchPrint();

        } catch (Exception e) {
            enablePrintButton();
            CrashlyticsLogger.logExceptionWithMessage(e, "COMPROVANTE_DETAILS onResultComprovante: ");
        }
    }

    /**
     * Call this method when back to main activity is wanted
     */
    private void goToPrincipal(){
        startActivity(new Intent("CELCOIN_PRINCIPAL"));
    }

    /**
     * Loads the receipt when it is not loaded yet, then sends it to print.
     */
    private void onPrintClick(){
        try {
            // With id 0 no request is sent; the button disabled by the tap is re-enabled on the
            // next onResume. Both branches end in dispatchPrint, the fetch branch asynchronously
            // through onComprovanteLoaded.
            if (transactionId > 0) {
                if (TextUtils.isEmpty(comprovante)) {
                    ComprovanteUtils.fetchComprovante(this, transactionId, result -> onComprovanteLoaded(result));
                } else {
                    dispatchPrint();
                }
            }
        } catch (Exception e) {
            enablePrintButton();
                CrashlyticsLogger.logExceptionWithMessage(e, "COMPROVANTE_DETAILS onClickComprovanteToPrint ");
        }
    }


    /**
     * Send receipt to selected printer
     */
    private void dispatchPrint(){
        try {
            // Decision order: the thermal setting with no Bluetooth hardware falls back to the
            // system print or PDF; with hardware, a selected printer is connected, otherwise a
            // dialog asks the user to connect one. Without the thermal setting, the system print
            // or PDF is used directly.
            if (this.settings.isImpressoraTermica()) {
                final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        printDocument(transactionId, comprovante);
                    } else {
                        ComprovanteUtils.openComprovantePdf(this, transactionId);
                   }
                    return;
                } else {
                    // Both the null check and the connect calls read PrinterDevice.getInstance(),
                    // which holds the user's chosen printer.
                    selectedPrinter = PrinterDevice.getInstance();
                    if (selectedPrinter != null) {
                        // Any old socket or printer session is closed before a new connection is
                        // opened.
                        closeConnections();
                        if (bluetoothAdapter.isEnabled()) {

                            if (BluetoothAdapter.checkBluetoothAddress(PrinterDevice.getInstance().getName())) {
                                connectBluetooth(PrinterDevice.getInstance().getName());
                            } else {
                                connectNetwork(PrinterDevice.getInstance().getName());
                            }

                        } else {
                            // Only the enable prompt is started here; onActivityResult for
                            // BT_ENABLE shows a toast but does not retry the print.
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableBtIntent, BT_ENABLE);
                            return;
                        }

                    } else {
                        AlertDialogs.showPrinterNotConnectedDialog(this, transactionId, comprovante);
                        return;
                    }

                }
            } else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    printDocument(transactionId, comprovante);
                } else {
                    ComprovanteUtils.openComprovantePdf(this, transactionId);
                }
            }
        } catch (Exception e){
            enablePrintButton();
            CrashlyticsLogger.logExceptionWithMessage(e, "COMPROVANTE_DETAILS");
            Log.e(TAG, "ComprovanteToPrint: ", e);
        }
    }

    /**
     * Method for open screen for devolucao
     */
    private void openDevolucao(){
        Intent intent = new Intent("CELCOIN_DEVOLUCAO_TRANSACTION_DETAILS");
        // Passes the whole parcelable transaction so the refund screen can work without another
        // lookup.
        intent.putExtra("TRANSACTION_DETAILS", transactionDetails);
        startActivity(intent);
    }

    /**
     * The transaction arrives as a parcelable under "TRANSACTION_DETAILS"; without extras the
     * error layout is shown instead of the receipt.
     */
    private void readIntentExtras(){
        if (getIntent().getExtras() != null) {
            transactionDetails = getIntent().getExtras().getParcelable("TRANSACTION_DETAILS");
            // Only a positive id is copied, so transactionId keeps its default 0 otherwise.
            if (transactionDetails.getTransacaoId() > 0) {
                transactionId = transactionDetails.getTransacaoId();
            }
            showComprovanteLayout();
        } else {
            showError();
        }
    }

    /**
     * Show error screen when a problem occur
     */
    private void showError(){
        erroCarregarLayout.setVisibility(View.VISIBLE);
        acoesLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
    }

    private void setListeners(){
        devolucaoButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
    }

    /**
     * Copies transactionDetails into the text views. Any exception, such as a missing field,
     * switches to the error layout.
     */
    private void fillValues() {

        try {
                showComprovanteLayout();

                // The string resource is a format pattern that receives the currency-formatted
                // amount.
                String valor = String.format(getResources().getString(R.string.main_unidade_monetaria_valor), CurrencyFormatter.format(transactionDetails.getValor()));
                txtValor.setText(valor);
                // Shows "ISPB-Institution" when a name exists, otherwise the ISPB code alone.
                if (!TextUtils.isEmpty(transactionDetails.getInstituicaoDebito())) {
                    txtInstituicao.setText(transactionDetails.getIspbDebito() + "-" + transactionDetails.getInstituicaoDebito());
                } else
                    txtInstituicao.setText(transactionDetails.getIspbDebito());

                // The document view is set only when a document exists, so on a reload without one
                // it keeps its previous text.
                if (!TextUtils.isEmpty(transactionDetails.getCpfCnpjDebito())) {
                    txtDocumento.setText(AppUtils.formatDocumento(transactionDetails.getCpfCnpjDebito()));
                }
                // String.valueOf turns a null field into the text "null" rather than throwing.
                txtDataHora.setText(String.valueOf(transactionDetails.getData()));
                txtTransacaoId.setText(String.valueOf(transactionDetails.getTransacaoId()));
                txtDescricao.setText(String.valueOf(transactionDetails.getDescricao()));
                txtNome.setText(String.valueOf(transactionDetails.getNomeDebito()));
        } catch (Exception e){
            Log.e(TAG, "SetComprovanteValues: ", e);
            CrashlyticsLogger.logException(e);
            showError();
        }

    }

    /**
     * Class used for implement action comprovante list in transaction success
     */
    public class ActionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Options from ReceiptOption.getOptions(); a null list counts as empty in getItemCount.
         */
        protected ArrayList<ReceiptOption> items;

        public ActionsAdapter(ArrayList<ReceiptOption> item) {
            items = item;
        }

        public class ActionViewHolder extends RecyclerView.ViewHolder {

            TextView label;
            ImageView icon;
            RelativeLayout button;

            public ActionViewHolder(View v) {
                super(v);

                label = (TextView) v.findViewById(R.id.txt_item);
                icon = (ImageView) v.findViewById(R.id.img_item);
                button = (RelativeLayout) v.findViewById(R.id.btn_item);
            }
        }

        private void showEmailDialog() {
            ComprovanteShareUtil.showShareReceiptDialog(ComprovanteTransactionDetailsActivity.this, getSupportFragmentManager(), AppUtils.ShareMethod.EMAIL);
        }
        
        /**
         * Dispatches on the option type. Only the print option needs the holder, so its button can
         * be disabled now and re-enabled on failure.
         */
        private void onActionClick(final  int position, final ActionViewHolder holder, View v) {
            if (items.get(position).getType() == ShareAction.COMPROVANTE) {
                showComprovanteDialog();
            } else if (items.get(position).getType() == ShareAction.IMPRIMIR) {
                printButton = holder.button;
                printButton.setEnabled(false);
                onPrintClick();
            } else if (items.get(position).getType() == ShareAction.SMS) {
                ComprovanteShareUtil.showShareReceiptDialog(ComprovanteTransactionDetailsActivity.this, getSupportFragmentManager(), AppUtils.ShareMethod.SMS);
            } else if (items.get(position).getType() == ShareAction.EMAIL) {
                // With no registered email, the user is told first and the share dialog opens from
                // the alert's callback.
                if (SessionManager.getCadastroUsuario() == null || TextUtils.isEmpty(SessionManager.getCadastroUsuario().getEmail())) {
                    AlertDialogs.showEmailNotRegisteredDialog(ComprovanteTransactionDetailsActivity.this, () -> showEmailDialog());
                } else {
                    ComprovanteShareUtil.showShareReceiptDialog(ComprovanteTransactionDetailsActivity.this, getSupportFragmentManager(), AppUtils.ShareMethod.EMAIL);
                }
            } else if (items.get(position).getType() == ShareAction.WHATSAPP) {
                ComprovanteShareUtil.shareToWhatsApp(ComprovanteTransactionDetailsActivity.this, transactionId);
            }
        }
        
        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ActionViewHolder) {
                final ActionViewHolder button = (ActionViewHolder) holder;
                button.label.setText(getResources().getString(items.get(position).getLabelRes()));
                button.icon.setImageDrawable(getResources().getDrawable(items.get(position).getIconRes()));

                // The lambda captures the position at bind time, which holds as long as the list
                // is not modified after display.
                button.button.setOnClickListener(v -> onActionClick(position, button, v));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sucesso_transacao_action_item, parent, false);
            return new ActionViewHolder(v);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }
    }

    private void scheduleScrollDown(){
        // The no-argument Handler posts to the looper of the calling thread, here the main thread
        // from onCreate, so the scroll runs two seconds after setup.
        new Handler().postDelayed(() -> scrollDown(), 2000);
    }

    public void showComprovanteDialog() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            // The dialog loads the receipt itself from the transaction id it is given.
            ReceiptDialogFragment comprovanteDialog = ReceiptDialogFragment.newInstance("Comprovante");

            comprovanteDialog.setTransactionId(transactionId);

            comprovanteDialog.show(fm, "fragment_comprovante");

        } catch (Exception e) {
            Log.e(TAG, "onClickComprovanteToView: ", e);
            CrashlyticsLogger.logException(e);
        }
    }

    @Override
    public void onContactChosen(boolean success, String email, AppUtils.ShareMethod shareMethod, boolean isCadastro) {
        if (success) {

            if (shareMethod == AppUtils.ShareMethod.EMAIL) {

                // The registered email replaces the typed value only when it exists and is not
                // empty.
                if (!isCadastro && SessionManager.getCadastroUsuario() != null && !TextUtils.isEmpty(SessionManager.getCadastroUsuario().getEmail())) {
                    email = SessionManager.getCadastroUsuario().getEmail();
                }

                ComprovanteShareUtil.sendReceiptEmail(ComprovanteTransactionDetailsActivity.this, transactionId, email);
            } else if (shareMethod == AppUtils.ShareMethod.SMS) {
                String phoneNumber;
                if (!isCadastro) {
                    // Unlike the email branch, the registered phone is read without checking that
                    // a registered user exists.
                    phoneNumber = SessionManager.getCadastroUsuario().getPhone();
                } else {
                    phoneNumber = email;
                }
                ComprovanteShareUtil.sendReceiptSms(ComprovanteTransactionDetailsActivity.this, transactionId, phoneNumber);
            }
        }
    }

    protected void bindViews() {
        devolucaoButton = (Button) findViewById(R.id.comprovante_btn_devolucao);
        actionsList = (RecyclerView) findViewById(R.id.list_actions);
        txtTransacaoId = (TextView) findViewById(R.id.comprovante_txt_transacaoid);
        txtDescricao = (TextView) findViewById(R.id.comprovante_txt_descricao);
        txtDataHora = (TextView) findViewById(R.id.comprovante_txt_data_hora);
        txtDocumento = (TextView) findViewById(R.id.comprovante_txt_documento);
        txtInstituicao = (TextView) findViewById(R.id.comprovante_txt_instituicao);
        txtValor = (TextView) findViewById(R.id.comprovante_txt_valor);
        txtNome = (TextView) findViewById(R.id.comprovante_txt_nome);
        erroCarregarLayout = (LinearLayout) findViewById(R.id.comprovante_ll_erro_carregar);
        acoesLayout = (LinearLayout) findViewById(R.id.action_board);
        scrollView = (NestedScrollView) findViewById(R.id.scrolview_sucesso);
        reloadButton = (Button) findViewById(R.id.comprovante_btn_recarregar);
        acoesLayout = (LinearLayout) findViewById(R.id.acoes_disponiveis);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SHARE_RECEIPT) {
            if (resultCode == RESULT_OK) {
                ToastHelper.show(this, getString(R.string.view_sucesso_msg_enviada_sucesso));
            }
        } else if (requestCode == BT_ENABLE) {
            if (resultCode == RESULT_OK) {
                ToastHelper.show(this, getString(R.string.bluetooth_ativado));
            } else {
                ToastHelper.show(this, getString(R.string.bluetooth_obrigatorio_ativar));
            }
        } else if (requestCode == 106) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (data.hasExtra("PrinterMacAddres")) {
                        // Existing links are closed first; then the address is routed with the
                        // same MAC test dispatchPrint uses.
                        closeConnections();
                        final String address = data.getStringExtra("PrinterMacAddres");

                        if (BluetoothAdapter.checkBluetoothAddress(address)) {
                            connectBluetooth(address);
                        } else {
                            connectNetwork(address);
                        }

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

    @Override
    public void onBackPressed() {
        goToPrincipal();
    }

    @Override
    public void onClick(View view) {
        if (view == devolucaoButton){
            openDevolucao();
        } else if (view == reloadButton){
            reloadDetails();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.comprovante_transaction_details);
        super.onCreate(savedInstanceState);

        try {
            //Bind views
            bindViews();
            //Get extras from intent
            readIntentExtras();
            //Initialize views
            initViews();
            //Schedule scroll down after a delay
            scheduleScrollDown();
            //Set values to view fields
            fillValues();
        } catch (Exception e){
            CrashlyticsLogger.logException(e);
            Log.e(TAG, "onCreate", e);
        }
    }

    @Override
    protected void onDestroy() {
            super.onDestroy();
            try {

                closeConnections();

                devolucaoButton = null;
                settings = null;
                File file = new File(ComprovanteUtils.getComprovanteDir(this), ComprovanteUtils.getComprovanteFileName(this, transactionId));
                if (file.exists()) {
                    file.delete();
                }

            } catch (Exception e) {
                Log.e(TAG, "onDestroy: ", e);
            }
    }

    @Override
    protected void onResume() {
        super.onResume();

        settings = new SessionManager(this);

        enablePrintButton();

    }

    /**
     * Fetches the transaction again, only when a network connection is reported. execute fills
     * response, success and message; onSuccess then shows the details or an error dialog with the
     * server message.
     */
    public void reloadDetails() {
        try {
            if (ConnectionHelper.isNetworkConnected(this)) {
                TransactionTask getComprovanteTask = new TransactionTask(new TransactionCallback() {
                    private boolean success;
                    private String message;

                    @Override
                    public void onError() {
                        showError();
                    }

                    @Override
                    public void execute() {
                        try {
                            response = OperacaoJson.consultarRegraOperacao(ComprovanteTransactionDetailsActivity.this, transactionDetails.getTransacaoId());

                            if (response != null){
                                // Status 0 means success; any other value sends onSuccess to the
                                // error branch.
                                this.success = response.getInt("Status") == 0;

                                message = response.getString("Mensagem");

                                // org.json's getJSONObject throws when "Transacao" is missing, so
                                // that case goes to the catch below rather than past the null
                                // check.
                                if (response.getJSONObject("Transacao") != null && success) {
                                    transactionDetails = new Transacao();
                                    transactionDetails = OperacaoJson.lerTransacao(response);
                                }
                            }
                        } catch (Exception e) {

                            // An unverified TLS peer triggers a refresh of the stored certificates
                            // before the error is shown.
                            if (e instanceof SSLPeerUnverifiedException){
                                CertificateLoader
                                        .create(ComprovanteTransactionDetailsActivity.this)
                                        .refresh();
                            }
                            message = e.getMessage();
                            // onError is posted to the UI thread because it changes view
                            // visibility.
                            runOnUiThread(() -> onError());

                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (success) {
                            showComprovanteLayout();
                            if (transactionDetails.getIndDebitoCredito().equals("C")) {
                                devolucaoButton.setVisibility(View.VISIBLE);
                            } else {
                                devolucaoButton.setVisibility(View.GONE);
                            }

                            fillValues();
                        } else {
                            showError();
                            DialogHelper.show(ComprovanteTransactionDetailsActivity.this, "", message, "Entendi", R.drawable.close_circular_button_filled);
                        }

                    }

                    @Override
                    public void onTaskStart() {

                    }

                    @Override
                    public void closeProgress() {

                    }
                });

                getComprovanteTask.execute();
            }
        } catch (Exception e) {
            if (e instanceof SSLPeerUnverifiedException){
                CertificateLoader
                        .create(ComprovanteTransactionDetailsActivity.this)
                        .refresh();
            }
            CrashlyticsLogger.logException(e);
        }
    }

    /**
     * Builds the printer over the given streams. A multiplexed session gets channel 1, kept moving
     * by a pump thread, while a plain session is used as is. IOException goes to the connect
     * runnable, which then leaves printPending false.
     */
    protected void setupPrinterStreams(final InputStream tmpInputStream, final OutputStream tmpOutputStream)
            throws IOException {
        this.printerSession = new PrinterConnection(tmpInputStream, tmpOutputStream);
        if (this.printerSession.isMultiplexed()) {
            final PrinterConnection.PrinterChannel channel = this.printerSession.openChannel(1);
            channel.setListener(printListener);

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The pump runs every 50 ms and stops only when pump throws an IOException,
                    // for example after the session or socket is closed.
                    while (true) {
                        try {
                            Thread.sleep(50L);
                        } catch (InterruptedException localInterruptedException) {
                            localInterruptedException.printStackTrace();
                        }
                        try {
                            channel.pump();
                        } catch (IOException localIOException) {
                            localIOException.printStackTrace();
                            return;
                        }
                    }
                }
            });
            t.start();
            // The printer is bound to the channel's streams, so its output reaches the socket only
            // through the pump loop above.
            this.printer = new ThermalPrinter(channel.getInputStream(), channel.getOutputStream());
        } else {
            this.printer = new ThermalPrinter(this.printerSession.getInputStream(), this.printerSession.getOutputStream());
        }
    }

}
