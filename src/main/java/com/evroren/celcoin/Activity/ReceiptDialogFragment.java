/*
 * Shows one transaction's receipt in a dialog and lets the user send it by e-mail or SMS through
 * server requests, share it to WhatsApp, or print it on a thermal printer, a system printer or a
 * PDF viewer. Each network step is a TransactionCallback: its execute() builds a JSON request with
 * the session tokens and stores the parsed reply in a field, and its onSuccess() then reads that
 * field, so onSuccess only makes sense after execute has filled it. The receipt is fetched as soon
 * as the view is created, and its HTML feeds the WebView, the system print adapter and the thermal
 * print path. Thermal printing first opens a Bluetooth or TCP connection on a worker thread, wraps
 * its streams in a ThermalPrinter, and then sets a flag that makes runWithProgress start the
 * print. receiptResponse and progressDialog are shared between the receipt fetch, the e-mail send
 * and the e-mail update, so only one of these flows should run at a time.
 */
package com.evroren.celcoin.Activity;

import android.Manifest;
import android.app.Activity;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.text.InputType;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.ClassesAuxiliares.PrinterConnection;
import com.evroren.celcoin.ClassesAuxiliares.PrinterServer;
import com.evroren.celcoin.ClassesAuxiliares.TextFormatter;
import com.evroren.celcoin.ClassesAuxiliares.ThermalPrinter;
import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.Fragments.ReceiptSendDialog;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;
import com.utils.ProgressWebViewClient;
import com.utils.QrCodeUtils;

import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.network.HttpRequests;
import app.network.TextMasks;
import app.network.ToastHelper;
import app.session.SessionManager;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.model2.UserRegistration;
import app.model2.PrinterDevice;

import ir.beigirad.zigzagview.ZigzagView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

/**
 * Dialog that shows a transaction receipt and lets the user send it by e-mail,
 * SMS or WhatsApp, or print it.
 */
public class ReceiptDialogFragment
        extends DialogFragment
        implements View.OnClickListener, TransactionCallback, ReceiptSendDialog.ReceiptSendListener {

    /**
     * Stopped by stopPrinterSession whenever it is non-null; the printing in this class goes
     * through printer instead.
     */
    private PrinterServer printTask;
    /**
     * Built by printerStreamsSetup over either the raw connection streams or a multiplexed
     * channel's streams; printReceiptInBackground writes through it, and stopPrinterThreads closes
     * it.
     */
    private ThermalPrinter printer;
    /**
     * Wraps the socket streams of the current printer connection; it is replaced on each
     * successful connect and closed by stopPrinterThreads.
     */
    private PrinterConnection printerConnection;
    private ZigzagView zigzagBoard;
    /**
     * Filled by receiptCallback.onSuccess from the receipt reply; the thermal print path matches
     * receipt lines against it and prints it as a QR code or URL.
     */
    private String qrCodeUrl;
    /**
     * PNG of qrCodeBitmap in Base64, inlined as a data URI in place of the [qrcode] placeholder in
     * the WebView copy of the receipt.
     */
    private String qrCodeBase64;
    private Bitmap qrCodeBitmap;
    /**
     * Snapshot of PrinterDevice.getInstance() taken by printReceiptToDevice;
     * printReceiptInBackground uses its token to decide between a native QR code and a printed
     * URL.
     */
    PrinterDevice printerInfo;
    /**
     * Set in onAttach and cleared in onDestroyView; printWebView takes the print service from it.
     */
    private Context appContext;
    private Button emailButton;
    private Button whatsappButton;
    private Button otherButton;
    private ImageView closeButton;
    private WebView receiptWebView;
    /**
     * Receipt HTML exactly as the server returned it. The WebView gets a modified copy, and both
     * print paths derive plain text lines from it by stripping a fixed set of tags.
     */
    private String receiptHtml;
    /**
     * Holds the user's own address: hasSavedEmail reloads it from preferences, and
     * showEmailInputDialog overwrites it with typed text.
     */
    private String email;
    /**
     * Base64 PDF taken from a share reply; saveReceiptFile decodes it to disk.
     */
    private String receiptShareBase64;
    /**
     * Destination for the SMS request; null means the user's own number, and in that case the
     * request omits the field.
     */
    private String phoneNumber;
    /**
     * Address for the e-mail request. It is null when the user's own address should be used,
     * because sendEmailRequest passes it as is.
     */
    private String destinationEmail;
    private String phoneDisplay;
    private ProgressBar loadingBar;
    private SessionManager sessionManager;
    /**
     * Sent as TransacaoId in every request and used in the PDF file name. It must be set through
     * setTransactionId before the view is created, because setupListeners starts the receipt fetch
     * at once; otherwise it stays 0.
     */
    private int transactionId;
    private TransactionCallback receiptCallback;
    private TransactionCallback shareCallback;
    private TransactionCallback smsCallback;
    private UserRegistration transactionData;
    /**
     * Shared by three flows: the receipt fetch, the e-mail send and the e-mail registration update
     * all write here. The email onSuccess reads whichever of them wrote last.
     */
    private JSONObject receiptResponse;
    private JSONObject shareResponse;
    private JSONObject smsResponse;
    /**
     * Shared by the e-mail and SMS flows: each onTaskStart assigns it and each closeProgress
     * dismisses it, so closeProgress relies on onTaskStart having run first.
     */
    private ProgressDialog progressDialog;
    /**
     * TCP socket of a network printer; it is kept in this field so closeNetworkSocket can shut it
     * down later.
     */
    private Socket networkSocket;
    private BluetoothSocket bluetoothSocket;
    /**
     * True when the user's address has to be registered on the server before sending; execute()
     * then calls updateEmailOnServer first.
     */
    private boolean pendingEmailSend = false;
    /**
     * Chooses between the user's own address or number and the one typed in ReceiptSendDialog;
     * getEmailAddress and getPhoneNumber both consult it.
     */
    private boolean useCustomRecipient = false;
    /**
     * Set by a connect method once the printer streams are ready; the finally of runWithProgress
     * reads it to start the actual print and then clears it.
     */
    private boolean printAfterConnect = false;

    /**
     * Lays out plain receipt lines as PDF pages for the system print framework when a thermal
     * printer is configured. onLayout sizes the document and creates the PDF, and onWrite fills
     * and writes it.
     */
    public class ReceiptPrintAdapter extends PrintDocumentAdapter {
        /**
         * Page count from the last layout; it starts at 0, so the first onLayout always reports a
         * change.
         */
        private int pageCount;
        /**
         * Created anew by each onLayout and closed and cleared at the end of each onWrite, so
         * every write needs a layout before it.
         */
        private PrintedPdfDocument pdfDocument;
        private String[] lines;
        private Context context;

        public ReceiptPrintAdapter(String[] linhas, Context context) {
            this.lines = linhas;
            this.context = context;
        }

        /**
         * Splits the line count into pages by orientation. For example, 30 lines give getLineCount
         * 31, so portrait at 28 lines per page needs ceil(31/28) = 2 pages and landscape at 14 per
         * page needs ceil(31/14) = 3.
         */
        private int getPageCount(PrintAttributes printAttrs) {
            int linesPerPage;

            if (printAttrs.getMediaSize().isPortrait()) {
                linesPerPage = 28;
            } else {
                linesPerPage = 14;
            }

            int pageCount = (int) Math.ceil(getLineCount() / (double) linesPerPage);

            if (pageCount == 0) {
                pageCount = 1;
            }

            return pageCount;
        }

        /**
         * Keeps a 5-pixel margin on each side. On a page canvas W wide the text area is W-10 wide,
         * and text starts 5 pixels from the top.
         */
        private void drawPage(String line, Canvas canvas) {
            Rect rect = new Rect(5, 5, canvas.getWidth() - 5, canvas.getHeight() - 5);
            drawTextCentered(line, canvas, rect);
        }

        /**
         * Counts one more line than the array holds, so the page math in getPageCount and onWrite
         * uses lines.length + 1.
         */
        private int getLineCount() {
            return lines.length + 1;
        }

        /**
         * Page numbers are zero-based and both range ends are inclusive; PageRange.ALL_PAGES spans
         * 0 to Integer.MAX_VALUE, so it accepts every page.
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        private boolean isPageInRange(int page, PageRange[] pageRanges) {
            for (int i = 0; i < pageRanges.length; i++) {
                if ((page >= pageRanges[i].getStart()) && (page <= pageRanges[i].getEnd())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Reports the page count for the attributes the user picked and starts a fresh PDF sized
         * to them. layoutChanged tells the framework whether it must ask for the pages again.
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public void onLayout(PrintAttributes oldAttributes,
                             PrintAttributes newAttributes,
                             CancellationSignal cancellationSignal,
                             LayoutResultCallback callback,
                             Bundle extras) {

            // Hands a cancellation from the print UI back to the framework as a cancelled layout.
            cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                @Override
                public void onCancel() {
                    callback.onLayoutCancelled();
                }
            });

            int pages = getPageCount(newAttributes);

            pdfDocument = new PrintedPdfDocument(context, newAttributes);

            boolean layoutChanged =  (pages != pageCount);

            pageCount = pages;

            PrintDocumentInfo info = new PrintDocumentInfo.Builder("print_output.pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(pageCount).build();

            callback.onLayoutFinished(info, layoutChanged);
        }

        /**
         * Fills only the requested pages with their share of the lines, then writes the whole PDF
         * to the descriptor the framework supplies.
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public void onWrite(final PageRange[] pageRanges,
                            ParcelFileDescriptor destination,
                            CancellationSignal cancellationSignal,
                            WriteResultCallback callback) {

            cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                @Override
                public void onCancel() {
                    pdfDocument.close();
                    pdfDocument = null;
                    callback.onWriteCancelled();
                }
            });

            int pages = (int) Math.ceil(getLineCount() / pageCount);
            int linhaAtual = 0;

            // Lines are handed out only to the pages being written. A skipped page's lines are
            // passed over.
            for (int i = 0; i < pageCount; i++) {

                if (isPageInRange(i, pageRanges)) {
                    PdfDocument.Page page = pdfDocument.startPage(i);
                    Canvas canvas = page.getCanvas();
                    StringBuilder sb = new StringBuilder();
                    // Stops early once lines runs out, so the last page may be short.
                    for (int j = 0; j <= pages; j++) {
                        if (linhaAtual >= lines.length) {
                            break;
                        }
                        sb.append(lines[linhaAtual]).append(System.getProperty("line.separator"));
                        linhaAtual++;
                    }
                    drawPage(sb.toString(), canvas);
                    pdfDocument.finishPage(page);
                } else {
                    // Advances past the lines a skipped page would have held, by the same pages +
                    // 1 that the inner loop takes, so the pages after it still get their own
                    // lines.
                    linhaAtual += pages + 1;
                }
            }

            // The finally closes and clears the PDF on both success and failure, so
            // onWriteFinished follows only a completed write.
            try {
                pdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
            } catch (IOException e) {
                callback.onWriteFailed(e.toString());
                return;
            } finally {
                pdfDocument.close();
                pdfDocument = null;
            }
            callback.onWriteFinished(pageRanges);
        }
    }

    /**
     * One row of the share chooser: a label and a drawable id. ArrayAdapter shows toString(),
     * which returns the label.
     */
    public static class ShareOption {
        public final String label;
        public final int iconRes;

        public ShareOption(String label, Integer icon) {
            this.label = label;
            this.iconRes = icon;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Reloads the user's e-mail from preferences into the email field as a side effect. A missing
     * value, an empty string or the literal text "null" all count as no address, and any exception
     * also yields false.
     */
    private boolean hasSavedEmail() {
        try {
            SharedPreferences settings = getActivity().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);

            email = settings.getString("CfgEmailDisplay", null);

            if (email == null || email.equals("null") || email.isEmpty())
                return false;

            return true;
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            return false;
        }
    }

    /**
     * Decodes the share reply's Base64 PDF into the receipt file, replacing any earlier copy. A
     * null or malformed value throws inside the try and is only logged.
     */
    public void saveReceiptFile() {
        try {
            FileOutputStream outputStream = openReceiptOutput(getReceiptFileName(), Context.MODE_PRIVATE);

            outputStream.write(Base64.decode(receiptShareBase64, Base64.DEFAULT));
            outputStream.close();

        } catch (Exception ex) {
            CrashlyticsLogger.logException(ex);
        }
    }

    /**
     * Creates the receipt folder if needed, deletes any existing file with the same name, and
     * returns a new stream over it. The caller must close the stream. mkdir creates a single
     * level, so the external storage root itself must already exist.
     */
    private FileOutputStream openReceiptOutput(String fileName, int mode) throws FileNotFoundException {

        String diretorio = getReceiptDirectory();

        File arquivoDiretorio = new File(diretorio);

        // The toast appears only when the folder was actually created in this call.
        if (!arquivoDiretorio.exists()) {
            if (arquivoDiretorio.mkdir()) {
                Toast.makeText(getActivity(), "Pasta criada no sd card", Toast.LENGTH_SHORT).show();
            }
        }

        File arquivo = new File(diretorio, fileName);

        // Deleting first means the new PDF never mixes with the bytes of an older one.
        if (arquivo.exists()) {
            arquivo.delete();
        }

        return new FileOutputStream(arquivo);
    }

    /**
     * Opens the cached receipt PDF in a viewer app. When the file is absent it starts the share
     * download, which saves the file in its onSuccess; executeOnExecutor returns at once, so the
     * viewer intent below is sent in the same call, without waiting for that save.
     */
    private void openReceiptPdf() {
        File file = new File(getReceiptDirectory(), getReceiptFileName());

        if (!file.exists()) {
            try {
                View progressPopupView = getLayoutInflater().inflate(com.evroren.celcoin.R.layout.progress_popup, null);
                TransactionTask buscaComprovanteCompartilharTask = new TransactionTask(shareCallback, getActivity(), progressPopupView);
                buscaComprovanteCompartilharTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception ex) {
                CrashlyticsLogger.logExceptionWithMessage(ex, "ComprovanteFragment openPDFReader: ");
            }
        }

        Uri path = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "application/pdf");
        startActivity(intent);
    }

    /**
     * With a thermal printer and Bluetooth hardware present, it reconnects to the device stored in
     * PrinterDevice. A string that is a valid Bluetooth MAC means Bluetooth; anything else is taken as
     * a network address. Without a thermal printer or Bluetooth hardware, it falls back to system
     * printing (KitKat and later) or to a PDF viewer.
     */
    private void printReceiptToDevice() {
        try {
            if (sessionManager.isImpressoraTermica()) {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                if (mBluetoothAdapter == null) {
                    // Device does not support Bluetooth
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        printWebView(receiptWebView);
                    } else {
                        openReceiptPdf();
                    }
                } else {
                    // Existing connections are closed before reconnecting, so an earlier printer
                    // socket and its threads are not left open.
                    printerInfo = PrinterDevice.getInstance();
                    if (printerInfo != null) {
                        closeConnections();
                        // Device does support Bluetooth
                        if (mBluetoothAdapter.isEnabled()) {
                            if (BluetoothAdapter.checkBluetoothAddress(PrinterDevice.getInstance().getName()))
                                connectBluetoothPrinter(PrinterDevice.getInstance().getName());
                            else
                                connectNetworkPrinter(PrinterDevice.getInstance().getName());
                        } else {
                            // The user is asked to turn Bluetooth on; the request code pairs with
                            // the 32761 branch of onActivityResult, which only shows a toast, so
                            // printing has to be started again afterwards.
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            getActivity().startActivityForResult(enableBtIntent, 32761);
                        }
                    } else {
                        // With no stored printer, the dialog offers to pair one or to fall back to
                        // system printing, and the print button is enabled again so the user can
                        // retry.
                        showPrinterNotConnectedDialog();

                        if (otherButton != null && !otherButton.isEnabled()) {
                            otherButton.setEnabled(true);
                        }

                    }
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    printWebView(receiptWebView);
                } else {
                    openReceiptPdf();
                }
            }
        } catch (Exception ex) {
            // Every failure path enables the print button again, since onClick disables it before
            // calling this method.
            if (otherButton != null && !otherButton.isEnabled()) {
                otherButton.setEnabled(true);
            }
            CrashlyticsLogger.logExceptionWithMessage(ex,"ComprovanteFragment Erro ao tentar imprimir");
        }
    }

    /**
     * Receives channel events from the multiplexed connection set up in printerStreamsSetup; every
     * callback is empty, so channel state changes have no effect here.
     */
    private final PrinterConnection.ConnectionListener printerListener = new PrinterConnection.ConnectionListener() {
        @Override
        public void onConnectionOpened() {
        }

        @Override
        public void onChannelClosed(boolean x) {
        }

        @Override
        public void onChannelOpened(boolean x) {
        }

        @Override
        public void onOutputClosed(boolean x) {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onStopping() {
        }
    };

    /**
     * Checked on every click in onClick; when missing they are requested with code 1000, and the
     * click still goes on without waiting for the answer.
     */
    private String[] permissoesArmazenamento = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Asks whether to open the printer settings screen. "Yes" starts it with request code 106 and
     * the SincronizaImpressora flag, and its result is handled in onActivityResult. "No" falls
     * back to the system print dialog, or to a PDF viewer before KitKat.
     */
    private void showPrinterNotConnectedDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.GenericDialogStyle);
        builder.setTitle(getString(com.evroren.celcoin.R.string.notification_title));
        builder.setMessage(getString(com.evroren.celcoin.R.string.bluetooth_impressora_nao_conectada));

        //Configurar bot?es de sim e n?o

        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                startActivityForResult(new Intent(getActivity(),
                        ConfiguracaoOutrasActivity.class).putExtra("SincronizaImpressora", true), 106);
                ActivityHelper.applyTransition(getActivity());
            }
        });

        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The same fallback as printReceiptToDevice uses when there is no Bluetooth
                // adapter.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    printWebView(receiptWebView);
                } else {
                    openReceiptPdf();
                }
            }
        });

        AlertDialog alert = builder.create();

        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);

        alert.show();
    }

    /**
     * Converts the receipt HTML to plain lines and sends them to the connected thermal printer on
     * a worker thread behind a progress dialog. runWithProgress calls it once a connect method has
     * set printAfterConnect. Any failure is reported as a toast through showMessage.
     */
    private void printReceiptInBackground() {
        runWithProgress(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits two seconds before printing; an interrupt is only logged and printing
                    // goes on.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    Log.e("ComprovanteFragment", "run: ", e);
                }

                CrashlyticsLogger.logWithLevel(Log.INFO, "ComprovanteFragment", "imprimir()", "comprovante:" + receiptHtml);

                String recibo = "";

                // The HTML is uppercased first, so the tag patterns below are matched in
                // uppercase. For example, "<p style='text-align: center;padding: 20px;'>Total R$
                // 10,00<br/>[qrcode]</p>" becomes "TOTAL  10,00", a line separator, then
                // "[QRCODE]". With empty HTML, recibo stays "" and one blank line is printed.
                if (!TextUtils.isEmpty(receiptHtml))
                    recibo = receiptHtml.toUpperCase().replace("<BR/>", System.getProperty("line.separator"))
                            .replace("<P STYLE='TEXT-ALIGN: CENTER;PADDING: 20PX;'>", "")
                            .replace("</P>", "")
                            .replace("<STRONG>", "")
                            .replace("</STRONG>", "")
                            .replace("<SPAN STYLE='FONT-WEIGHT:BOLD;'>", "")
                            .replace("</SPAN>", "")
                            .replace("R$", "");

                try {
                    String[] linhas = recibo.split(System.getProperty("line.separator"));
                    // Each line starts from a reset printer, and the format is set back to the
                    // default after it, so a style never carries into the next line.
                    for (int i = 0; i < linhas.length; i++) {
                        printer.reset();
                        printer.setFormat(printer.getFormat());

                        // The placeholder prints as a native QR code only when a printer is stored
                        // and AppUtils enables the feature for its token; otherwise the URL is
                        // printed as text.
                        if (linhas[i].equalsIgnoreCase("[qrcode]".toUpperCase())) {
                            if (printerInfo != null && AppUtils.isFeatureEnabled(getActivity(), printerInfo.getToken())) {
                                printer.configureQrCode(ThermalPrinter.Alignment.CENTER.getCode(), false, 2, 3, 100);
                                printer.printQrCode(4, 3, qrCodeUrl);
                            } else printer.printUrl(qrCodeUrl);
                        } else if (linhas[i].equalsIgnoreCase(qrCodeUrl.toUpperCase())) {
                           // The receipt text was uppercased, so a line matching the URL is
                           // printed from qrCodeUrl itself, which keeps its original case. If
                           // qrCodeUrl is null, the toUpperCase call throws and the generic catch
                           // reports a print failure.
                           printer.printText(TextFormatter.normalize(qrCodeUrl).trim());
                        } else {
                            printer.printText(TextFormatter.normalize(linhas[i]).trim());
                        }

                        printer.setFormat(printer.getDefaultFormat());
                    }

                    // Feeds paper after the last line, then flushes so the buffered bytes reach
                    // the printer before success is reported.
                    printer.feed(100);

                    printer.flush();

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.show(getActivity(), getString(com.evroren.celcoin.R.string.bluetooth_impressao_sucesso));
                            }
                        });
                    }

                } catch (IOException e) {
                    try {
                        CrashlyticsLogger.logException(e);
                        showMessage(getString(com.evroren.celcoin.R.string.dipositivo_bluetooth_falha_imprimir) + ". " + e.getMessage());
                        Log.e("ComprovanteFragment", "run: ", e);
                    } catch (Exception c) {
                        FirebaseCrashlytics.getInstance().recordException(c);
                        if (c.getMessage() != null)
                            Log.e("ComprovanteFragment", c.getMessage());
                    }
                } catch (Exception e) {
                    try {
                        CrashlyticsLogger.logException(e);
                        showMessage(getString(com.evroren.celcoin.R.string.dipositivo_bluetooth_falha_imprimir) + ". " + e.getMessage());
                        Log.e("ComprovanteFragment", "run: ", e);
                    } catch (Exception c) {
                        FirebaseCrashlytics.getInstance().recordException(c);
                        if (c.getMessage() != null)
                            Log.e("ComprovanteFragment", c.getMessage());
                    }
                }
            }
        }, com.evroren.celcoin.R.string.dipositivo_bluetooth_imprimindo);
    }

    /**
     * Creates a new instance with the given title stored in its arguments.
     *
     * @param title Title.
     * @return A new instance of this fragment.
     */
    public static ReceiptDialogFragment newInstance(String title) {
        // Only stores the title argument; setTransactionId still has to be called before the
        // dialog's view is created.
        ReceiptDialogFragment fragment = new ReceiptDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Handles the results of screens started from this dialog: 32767 confirms a sent message,
     * 32761 is the Bluetooth enable request, and 106 is the printer settings screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 32767) {
            if (resultCode == Activity.RESULT_OK) {
                ToastHelper.show(getActivity(), "Mensagem enviada com sucesso");
            }
        } else if (requestCode == 32761) {

            // The toasts need a live activity, so a result that arrives after detaching is
            // dropped.
            if (getActivity() == null) return;

            if (resultCode == Activity.RESULT_OK) {
                ToastHelper.show(getActivity().getApplicationContext(), getString(com.evroren.celcoin.R.string.bluetooth_ativado));
            } else {
                ToastHelper.show(getActivity().getApplicationContext(), getString(com.evroren.celcoin.R.string.bluetooth_obrigatorio_ativar));
            }
        } else if (requestCode == 106) {

            if (getActivity() == null) return;

            if (resultCode == Activity.RESULT_OK) {

                if (data != null) {
                    // The settings screen returns the chosen printer under "PrinterMacAddres". A
                    // valid Bluetooth address connects over Bluetooth, and any other string is
                    // treated as a host with an optional port.
                    if (data.hasExtra("PrinterMacAddres")) {
                        closeConnections();
                        String mac = data.getStringExtra("PrinterMacAddres");
                        if (BluetoothAdapter.checkBluetoothAddress(mac)) {
                            connectBluetoothPrinter(mac);
                        } else {
                            connectNetworkPrinter(mac);
                        }
                    } else {
                        ToastHelper.show(getActivity().getApplicationContext(), getString(com.evroren.celcoin.R.string.bluetooth_impressora_msg_falha_conectar));
                    }
                } else {
                    ToastHelper.show(getActivity().getApplicationContext(), getString(com.evroren.celcoin.R.string.bluetooth_impressora_msg_falha_conectar));
                }
            } else {
                ToastHelper.show(getActivity().getApplicationContext(), getString(com.evroren.celcoin.R.string.bluetooth_impressora_msg_falha_conectar));
            }
        }
    }

    /**
     * Stores the context for printWebView.
     */
    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        this.appContext = ctx;
    }

    /**
     * Tears down in a fixed order: the printer and its connection first, then both sockets, then
     * the session. By the time stopPrinterSession runs, the network socket is already null, so its
     * inner close does nothing. All steps lock on this fragment.
     */
    synchronized private void closeConnections() {
        stopPrinterThreads();
        closeBluetoothSocket();
        closeNetworkSocket();
        stopPrinterSession();
    }

    synchronized private void stopPrinterThreads() {
        if (printer != null)
            printer.close();
        if (printerConnection != null)
            printerConnection.close();
    }

    /**
     * Copies the field and clears it before closing, so a second call sees null and does not close
     * the same socket again.
     */
    synchronized private void closeBluetoothSocket() {
        BluetoothSocket socket = bluetoothSocket;
        bluetoothSocket = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                CrashlyticsLogger.logException(e);
            }
        }
    }

    /**
     * Shuts down input, then output, then closes; an IOException at any step skips the rest and is
     * only logged.
     */
    synchronized private void closeNetworkSocket() {
        Socket socket = networkSocket;
        networkSocket = null;
        if (socket != null) {
            try {
                socket.shutdownInput();
                socket.shutdownOutput();
                socket.close();
            } catch (IOException e) {
                CrashlyticsLogger.logException(e);
            }
        }
    }

    /**
     * Called at the start of each connect method, so only one printer connection is open at a
     * time.
     */
    private void stopPrinterSession() {
        synchronized (this) {
            closeNetworkSocket();
            if (printTask != null) {
                try {
                    printTask.stop();
                } catch (IOException e) {
                    CrashlyticsLogger.logException(e);
                }
            }
        }
    }

    /**
     * Must run after bindViews, since it dereferences the buttons, and the callbacks must be
     * created before the receipt task starts, because that task uses receiptCallback.
     */
    private void setupListeners() {
        emailButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
        createCallbacks();
        TransactionTask comprovanteTask = new TransactionTask(receiptCallback);
        comprovanteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * For a thermal printer it prints the stripped receipt lines through ReceiptPrintAdapter;
     * otherwise it prints the WebView itself. Unlike printReceiptInBackground, this path keeps
     * "R$" in the text.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void printWebView(WebView webView) {
        PrintManager printManager = (PrintManager) appContext.getSystemService(Context.PRINT_SERVICE);

        PrintDocumentAdapter printAdapter;

        // receiptHtml must already be loaded; before the receipt fetch succeeds it is null and
        // toUpperCase throws.
        if (sessionManager.isImpressoraTermica()) {
            String recibo = receiptHtml.toUpperCase().replace("<BR/>", System.getProperty("line.separator"))
                    .replace("<P STYLE='TEXT-ALIGN: CENTER;PADDING: 20PX;'>", "")
                    .replace("</P>", "")
                    .replace("<STRONG>", "")
                    .replace("</STRONG>", "")
                    .replace("<SPAN STYLE='FONT-WEIGHT:BOLD;'>", "")
                    .replace("</SPAN>", "");
            String[] linhas = recibo.split(System.getProperty("line.separator"));

            printAdapter = new ReceiptPrintAdapter(linhas, appContext);
        } else {
            // From Lollipop on, the WebView adapter takes a job name built from the transaction
            // id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                printAdapter = webView.createPrintDocumentAdapter("ComprovanteCelcoin" + transactionId);
            } else {
                printAdapter = webView.createPrintDocumentAdapter();
            }
        }

        // The default PrintAttributes leave paper size and orientation to the print dialog, and
        // ReceiptPrintAdapter reacts to them in onLayout.
        printManager.print(getString(com.evroren.celcoin.R.string.app_name) + " Document", printAdapter, new PrintAttributes.Builder().build());
    }

    /**
     * Builds the three callbacks that TransactionTask drives: the PDF download for sharing, the
     * receipt fetch, and the SMS send. Each one reads back the response field its own request
     * filled.
     */
    private void createCallbacks() {

        shareCallback = new TransactionCallback() {

            @Override
            public void onError() {
                ToastHelper.show(getActivity(), "Erro ao buscar comprovante");
            }

            @Override
            public void execute() {
                try {
                    requestReceiptShare();
                } catch (Exception e) {
                    if (e instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.getInstance(getContext()).refreshCertificates();
                    }
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            // Status 0 means success: the PDF is decoded and saved. Any other status shows the
            // server's message both as an error dialog and as a toast, with ErroId passed on when
            // present and -1 otherwise.
            @Override
            public void onSuccess() {
                try {
                    int status = shareResponse.getInt("Status");

                    if (status == 0) {
                        receiptShareBase64 = shareResponse.getString("ComprovanteShare");

                        saveReceiptFile();
                    } else {

                        String message = shareResponse.getString("Mensagem");

                        int codErro = -1;

                        if (shareResponse.has("ErroId")) {
                            codErro = shareResponse.getInt("ErroId");
                        }

                        DialogHelper.showErrorWithIcon(getActivity(), status, message, codErro);
                        ToastHelper.show(getActivity(), message);
                    }

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("ComprovanteFragment", "buscarComprovante:" + e.getMessage(), e);
                    CrashlyticsLogger.logException(e);
                }
            }

            @Override
            public void onTaskStart() {

            }

            @Override
            public void closeProgress() {

            }

        };

        receiptCallback = new TransactionCallback() {

            @Override
            public void onError() {
                ToastHelper.show(getActivity(), "Erro ao buscar comprovante");
            }

            @Override
            public void execute() {
                try {
                    requestReceipt();
                } catch (Exception e) {
                    if (e instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.getInstance(getContext()).refreshCertificates();
                    }
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            // On Status 0 it stores the HTML and QR URL, builds the QR image, and loads an
            // adjusted copy into the WebView; otherwise it shows the server error. A missing key
            // throws, and the exception is only logged.
            @Override
            public void onSuccess() {
                try {
                    int status = receiptResponse.getInt("Status");
                    if (status == 0) {
                        receiptHtml = receiptResponse.getString("Comprovante");

                        qrCodeUrl = receiptResponse.getString("urlQrCode");
                        qrCodeBitmap = QrCodeUtils.generateQrCode(getActivity(), qrCodeUrl, getResources().getInteger(com.evroren.celcoin.R.integer.qrcode_comprovante));
                        qrCodeBase64 = QrCodeUtils.bitmapToBase64(qrCodeBitmap);

                        // The lowercase paragraph style is swapped for tighter padding, and
                        // [qrcode] becomes an inline PNG data URI. If the QR image could not be
                        // encoded, the placeholder is simply removed.
                        String html = receiptHtml.replace("<p style='text-align: center;padding: 20px;'>", "<p style='text-align: center;padding-top: 8px;padding-bottom:0px;padding-left:2px;padding-right:2px;'>")
                                .replace("[qrcode]", (!TextUtils.isEmpty(qrCodeBase64) ? "<img src=\"data:image/png;base64," + qrCodeBase64 + "\"/>" : ""));


                        // ProgressWebViewClient receives the loading bar, a stylesheet name and
                        // the zigzag board; JavaScript is enabled before the data is loaded.
                        receiptWebView.setWebViewClient(new ProgressWebViewClient(loadingBar, "Comprovante.css", getActivity(), zigzagBoard));
                        receiptWebView.getSettings().setJavaScriptEnabled(true);
                        receiptWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
                        receiptWebView.setBackgroundColor(Color.parseColor("#f9efe1"));
                        receiptWebView.getSettings().setDefaultFontSize(10);

                    } else {

                        String message = receiptResponse.getString("Mensagem");

                        int codErro = -1;

                        if (receiptResponse.has("ErroId")) {
                            codErro = receiptResponse.getInt("ErroId");
                        }
                        DialogHelper.showErrorWithIcon(getActivity(), status, message, codErro);

                    }

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("ComprovanteFragment", "sucesso: ", e);
                }
            }

            @Override
            public void onTaskStart() {

            }

            @Override
            public void closeProgress() {

            }

        };

        // Sends the receipt by SMS to phoneNumber, or to the user's own number when it is null. It
        // uses the shared progressDialog and shows the server's message on success.
        smsCallback = new TransactionCallback() {
            @Override
            public void onTaskStart() {
                progressDialog = ProgressDialog.show(getActivity(), "",
                        "Aguarde...\nEnviando SMS para o número " + getPhoneNumber());
            }

            // Dismisses whatever dialog onTaskStart last put in the shared field.
            @Override
            public void closeProgress() {
                progressDialog.dismiss();

            }

            @Override
            public void onError() {
                ToastHelper.show(getActivity(), "Erro ao enviar comprovante via SMS");
            }

            @Override
            public void execute() {
                try {
                    sendSmsRequest();
                } catch (Exception e) {
                    if (e instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.getInstance(getContext()).refreshCertificates();
                    }
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onSuccess() {
                try {
                    int status = smsResponse.getInt("Status");

                    if (status == 0) {
                        String message = smsResponse.getString("Mensagem");
                        ToastHelper.show(getActivity(), message);
                    } else {
                        String message = smsResponse.getString("Mensagem");

                        int codErro = -1;

                        if (smsResponse.has("ErroId")) {
                            codErro = smsResponse.getInt("ErroId");
                        }

                        DialogHelper.showErrorWithIcon(getActivity(), status, message, codErro);
                    }

                } catch (Exception e) {
                    CrashlyticsLogger.logException(e);
                }
            }

        };
    }

    /**
     * Shows a non-cancelable progress dialog on the UI thread, then runs r on a new thread and
     * dismisses the dialog when r ends, even when it throws. If no activity is attached, r is
     * dropped without running.
     */
    private void runWithProgress(final Runnable r, final int messageID) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ProgressDialog dialog = new ProgressDialog(getActivity());

                    dialog.setTitle(getString(com.evroren.celcoin.R.string.dipositivo_bluetooth_msg_titulo_aguarde));
                    dialog.setMessage(getString(messageID));
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);

                    dialog.show();

                    // r runs off the UI thread, so it may block on sockets and sleeps; it posts UI
                    // work through showMessage or runOnUiThread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                r.run();
                            } finally {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                // After a successful connect this chains into the print, whose own
                                // runWithProgress posts to the UI thread and returns at once. The
                                // flag is cleared right after, before the print thread is started.
                                if (printAfterConnect) {
                                    printReceiptInBackground();
                                    printAfterConnect = false;
                                }
                            }
                        }
                    }).start();
                }
            });
        }
    }

    /**
     * Dispatches the four buttons. The storage permission request does not block, so the chosen
     * action runs even while the permission prompt is showing.
     */
    @Override
    public void onClick(View view) {

        if (!BaseActivity.hasPermissions(getActivity(), permissoesArmazenamento)) {
            ActivityCompat.requestPermissions(getActivity(), permissoesArmazenamento, 1000);
        }

        if (view == emailButton) {
            // The button sends to the user's own address, whatever recipient an earlier share chose.
            useCustomRecipient = false;
            destinationEmail = null;
            if (!hasSavedEmail()) {
                pendingEmailSend = true;
                showEmailRequiredDialog();
            } else {
                pendingEmailSend = false;
                TransactionTask enviaEmailTask = new TransactionTask(this) {
                    @Override
                    protected void onPostExecute(Boolean success) {
                        super.onPostExecute(success);
                        // The dialog is dismissed once the e-mail task has reported, as its steps
                        // use the session and getActivity() that the dismissal clears.
                        if (getDialog() != null) getDialog().dismiss();
                    }
                };
                enviaEmailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else if (view == whatsappButton) {
            showShareChooser();
        } else if (view == otherButton) {
            // Disabled while printing starts so repeated taps do not open several connections;
            // failure paths and onResume enable it again.
            otherButton.setEnabled(false);
            printReceiptToDevice();
        } else if (view == closeButton) {
            getDialog().dismiss();
        }
    }

    /**
     * Removes the title bar and makes the window background transparent. requestFeature has to
     * happen here, before the dialog's content is set.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(com.evroren.celcoin.R.layout.comprovante, container, false);
    }

    /**
     * Closes printer connections while their references still exist, then clears every view and
     * state field. A task that finishes after this point finds these fields null.
     * super.onDestroyView runs in the finally even if clearing throws.
     */
    @Override
    public void onDestroyView() {
        try {
            closeConnections();
            emailButton = null;
            whatsappButton = null;
            otherButton = null;
            closeButton = null;

            receiptWebView = null;
            receiptHtml = null;
            email = null;
            receiptShareBase64 = null;
            phoneNumber = null;

            destinationEmail = null;
            phoneDisplay = null;
            loadingBar = null;
            sessionManager = null;
            transactionData = null;
            receiptResponse = null;
            shareResponse = null;
            smsResponse = null;

            networkSocket = null;
            bluetoothSocket = null;
            printer = null;
            printerConnection = null;

            qrCodeUrl = null;
            qrCodeBase64 = null;
            qrCodeBitmap = null;
            appContext = null;
        } catch (Exception e) {
            CrashlyticsLogger.logExceptionWithMessage(e,"ComprovanteFragment onDestroy: limpando variáveis. ");
        } finally {
            super.onDestroyView();
        }

    }

    /**
     * Deletes the cached receipt PDF once the dialog goes away, so a later dialog for the same
     * transaction downloads it again.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        File file = new File(getReceiptDirectory(), getReceiptFileName());

        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Enables the print button again when returning from another screen, such as the print dialog
     * or the Bluetooth prompt.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (otherButton != null && !otherButton.isEnabled()) {
            otherButton.setEnabled(true);
        }
    }

    /**
     * The SessionManager must exist before setupListeners starts the receipt request, which reads
     * its tokens. An exception here is only logged, and the dialog stays without its receipt.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            sessionManager = new SessionManager(getContext());

            bindViews(view);
            setupListeners();
        } catch (Exception ex) {
            Log.e("ComprovanteFragment", "onViewCreated: ", ex);
        }
    }

    /**
     * Looks up the views by id; setupListeners later dereferences the four buttons, so all of them
     * must exist in the layout.
     */
    private void bindViews(View view) {
        receiptWebView = view.findViewById(com.evroren.celcoin.R.id.comprovante_wv_comprovante);
        emailButton = view.findViewById(com.evroren.celcoin.R.id.comprovante_btn_enviar_email);
        whatsappButton = view.findViewById(com.evroren.celcoin.R.id.comprovante_btn_enviar_whatsapp);
        otherButton = view.findViewById(com.evroren.celcoin.R.id.comprovante_btn_enviar_outros);
        closeButton = view.findViewById(com.evroren.celcoin.R.id.btn_close_dialog);
        loadingBar = view.findViewById(com.evroren.celcoin.R.id.progressbar_loading);
        zigzagBoard = view.findViewById(com.evroren.celcoin.R.id.comprovante_board);
        LinearLayout llComprovanteBoard = (LinearLayout) view.findViewById(com.evroren.celcoin.R.id.ll_comprovante_board);
    }

    /**
     * Draws text wrapped to the area's width and centred horizontally, starting at the area's
     * top-left corner, in black 25-pixel anti-aliased type. It is not centred vertically.
     */
    private void drawTextCentered(String text, Canvas canvas, Rect area) {
        TextPaint paint = new TextPaint() {{
            setColor(Color.BLACK);
            setTextSize(25);
            setAntiAlias(true);
        }};
        // The StaticLayout wraps long lines itself, so a page holds more rows than lines when
        // lines are long.
        StaticLayout sl = new StaticLayout(text, paint, area.width(), Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
        canvas.save();

        canvas.translate(area.left, area.top);
        sl.draw(canvas);
        canvas.restore();
    }

    /**
     * Asks the user to type an address; on OK it validates it and starts the e-mail task. That
     * task registers the address first, because pendingEmailSend was set by the caller.
     */
    private void showEmailInputDialog() {

        final AlertDialog.Builder emailDialog = new AlertDialog.Builder(getActivity());

        emailDialog.setCustomTitle(getActivity().getLayoutInflater().inflate(com.evroren.celcoin.R.layout.cadastrar_email_layout, null));

        final EditText texto = new EditText(getActivity());

        texto.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        texto.setHint("Digite seu e-mail");

        emailDialog.setView(texto);

        emailDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The typed text is stored before validation, so an invalid entry stays in email
                // while the prompt is shown again.
                email = texto.getText().toString();

                // An invalid address brings up a fresh copy of this dialog, repeating until the
                // input is valid or the user cancels.
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    ToastHelper.show(getActivity(), "E-mail inválido");
                    showEmailInputDialog();
                    return;
                }

                TransactionTask enviaEmailTask = new TransactionTask(ReceiptDialogFragment.this);
                enviaEmailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        emailDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        emailDialog.show();
    }

    /**
     * Used only for the progress message; the actual recipient is the one sendEmailRequest reads
     * from destinationEmail.
     */
    private String getEmailAddress() {
        if (useCustomRecipient)
            return destinationEmail;
        else
            return email;
    }

    /**
     * Sends to the user's own address; with none saved, it asks to register one, and the task then
     * runs from showEmailInputDialog.
     */
    private void sendReceiptByEmail() {

        try {
            if (!hasSavedEmail()) {
                pendingEmailSend = true;
                showEmailRequiredDialog();
            } else {
                pendingEmailSend = false;
                TransactionTask enviaEmailTask = new TransactionTask(this);
                enviaEmailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Não foi possivel enviar o comprovante. Tente novamente", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offers to register an e-mail. "Later" does nothing, so pendingEmailSend stays true until the
     * next e-mail path resets it.
     */
    @SuppressLint({"NewApi", "InlinedApi"})
    private void showEmailRequiredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.GenericDialogStyle);

        builder.setTitle("Celcoin");
        builder.setMessage("E-mail não cadastrado.\nDeseja cadastrar seu e-mail?");

        //Configure Yes and No buttons

        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showEmailInputDialog();
            }
        });

        builder.setNegativeButton("Mais tarde", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alert = builder.create();

        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);

        alert.show();
    }

    /**
     * Posts the transaction id with the session tokens to the receipt endpoint and stores the
     * parsed reply in receiptResponse. Every failure is rethrown wrapped in a new Exception.
     */
    private void requestReceipt() throws Exception {
        try {
            JSONObject rootObject = new JSONObject();

            JSONObject authenticationToken = new JSONObject();

            String userToken = sessionManager.getTokensMap().get("CfgToken");
            String userAccessToken = sessionManager.getTokensMap().get("CfgAccessToken");
            String url = AppUtils.RECEIPT_URL;


            // The session token must be numeric; a missing or non-numeric value throws
            // NumberFormatException, which the catch wraps.
            authenticationToken.put("Token", Integer.parseInt(userToken));
            authenticationToken.put("AccessToken", userAccessToken);

            rootObject.put("AuthenticationToken", authenticationToken);
            rootObject.put("TransacaoId", transactionId);
            // Certificates are loaded before each post; the callbacks refresh them when a request
            // fails with SSLPeerUnverifiedException.
            CertificateLoader.loadCertificates(getContext());
            String responseJson = HttpRequests.httpPostSimple(url, rootObject.toString());
            receiptResponse = new JSONObject(responseJson);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Posts a toast to the UI thread so worker threads can report errors; nothing happens once the
     * fragment is detached.
     */
    private void showMessage(final String message) {
        if (getActivity() == null) return;
        
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.show(getContext(), message);
            }
        });
    }

    /**
     * Same request shape as requestReceipt, but it asks the share endpoint for the PDF and stores
     * the reply in shareResponse.
     */
    private void requestReceiptShare() throws Exception {
        try {
            JSONObject rootObject = new JSONObject();

            JSONObject authenticationToken = new JSONObject();

            String userToken = sessionManager.getTokensMap().get("CfgToken");
            String userAccessToken = sessionManager.getTokensMap().get("CfgAccessToken");
            String url = AppUtils.SHARE_URL;


            authenticationToken.put("Token", Integer.parseInt(userToken));
            authenticationToken.put("AccessToken", userAccessToken);

            rootObject.put("AuthenticationToken", authenticationToken);
            rootObject.put("TransacaoId", transactionId);
            CertificateLoader.loadCertificates(getContext());
            String responseJson = HttpRequests.httpPostSimple(url, rootObject.toString());
            shareResponse = new JSONObject(responseJson);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Opens an RFCOMM connection to the Bluetooth device with the given address on a worker
     * thread. On success it wraps the streams in a ThermalPrinter and sets printAfterConnect, and
     * every failure shows a message.
     */
    private void connectBluetoothPrinter(final String address) {
        stopPrinterSession();
        runWithProgress(new Runnable() {
            @Override
            public void run() {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);

                // Discovery is cancelled first because a running Bluetooth discovery slows down
                // connection attempts.
                mBluetoothAdapter.cancelDiscovery();

                InputStream socketIn;
                OutputStream socketOut;

                try {
                    // fetchUuidsWithSdp only starts an SDP query; getUuids returns the UUIDs the
                    // system already has cached, and null there ends the attempt with a message.
                    device.fetchUuidsWithSdp();
                    if (device.getUuids() != null) {
                        // The socket is made for the device's first advertised service UUID,
                        // without authentication or encryption.
                        bluetoothSocket = device.createInsecureRfcommSocketToServiceRecord(device.getUuids()[0].getUuid());
                    } else {
                        try {
                            showMessage("Falha ao se conectar com o dispositivo, por favor tente novamente.");
                            if (otherButton != null && !otherButton.isEnabled()) {
                                otherButton.setEnabled(true);
                            }
                        } catch (Exception ex) {
                            showMessage("Falha ao se conectar ao dispositivo, por favor tente novamente.");
                        }
                        return;
                    }

                    try {
                        if (bluetoothSocket == null) {
                            showMessage("Falha ao se conectar com o dispositivo, por favor tente novamente.");
                            if (otherButton != null && !otherButton.isEnabled()) {
                                otherButton.setEnabled(true);
                            }
                            return;
                        }
                        // Waits three seconds, then connect() blocks until the link is up or
                        // throws.
                        Thread.sleep(3000);
                        bluetoothSocket.connect();
                        socketIn = bluetoothSocket.getInputStream();
                        socketOut = bluetoothSocket.getOutputStream();
                    } catch (InterruptedException e) {
                        showMessage("Falha ao se conectar com o dispositivo. " + (e.getMessage() != null ? e.getMessage() : ""));
                        return;
                    } catch (Exception e) {
                        String msgError = "Falha ao se conectar com o dispositivo. " + (e.getMessage() != null ? e.getMessage() : "");
                        showMessage(msgError);
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.e("ComprovanteFragment", msgError);
                        if (otherButton != null && !otherButton.isEnabled()) {
                            otherButton.setEnabled(true);
                        }
                        return;
                    }
                } catch (IOException e) {
                    CrashlyticsLogger.logException(e);
                    showMessage("Falha ao se conectar com o dispositivo. " + (e.getMessage() != null ? e.getMessage() : ""));
                    try {
                        if (otherButton != null && !otherButton.isEnabled()) {
                            otherButton.setEnabled(true);
                        }
                    } catch (Exception ex) {
                        CrashlyticsLogger.logExceptionWithMessage(ex,"ComprovanteFragment Erro ao setar btnEnviar enabled");
                    }
                    return;
                } catch (Exception e) {
                    try {
                        showMessage("Falha ao se conectar com o dispositivo. " + (e.getMessage() != null ? e.getMessage() : ""));
                        if (otherButton != null && !otherButton.isEnabled()) {
                            otherButton.setEnabled(true);
                        }
                    } catch (Exception ex) {
                        CrashlyticsLogger.logExceptionWithMessage(ex,"ComprovanteFragment Erro ao setar btnEnviar enabled");
                    }
                    return;
                }

                try {
                    printerStreamsSetup(socketIn, socketOut);
                    // Set only after printerStreamsSetup succeeds, so a failed stream setup never
                    // triggers a print. connectNetworkPrinter sets this flag the same way, so a
                    // network connection also starts printing.
                    printAfterConnect = true;
                } catch (IOException e) {
                    CrashlyticsLogger.logException(e);
                    String message = e.getMessage() != null ? e.getMessage() : "Erro ao conectar dispositivo bluetooth.";
                    showMessage(getString(com.evroren.celcoin.R.string.dipositivo_bluetooth_msg_falhar_iniciar) + ". " + message);

                    try {
                        if (otherButton != null && !otherButton.isEnabled()) {
                            otherButton.setEnabled(true);
                        }
                    } catch (Exception ex) {
                        CrashlyticsLogger.logExceptionWithMessage(ex,"ComprovanteFragment Erro ao setar btnEnviar enabled");
                    }
                } catch (Exception e) {
                    CrashlyticsLogger.logException(e);
                    String message = e.getMessage() != null ? e.getMessage() : "Erro ao conectar dispositivo bluetooth.";
                    showMessage(getString(com.evroren.celcoin.R.string.dipositivo_bluetooth_msg_falhar_iniciar) + ". " + message);
                }
            }
        }, com.evroren.celcoin.R.string.dispositivo_bluetooth_conectando);
    }

    /**
     * Opens a TCP connection to a network printer on a worker thread. The address is "host" or
     * "host:port", and the default port is 9100.
     */
    private void connectNetworkPrinter(final String address) {
        stopPrinterSession();
        runWithProgress(new Runnable() {
            @Override
            public void run() {
                Socket socket;
                try {
                    // For example, "printer:9200" connects to printer on port 9200, while
                    // "printer" or "printer:x" falls back to 9100.
                    String[] addressParts = address.split(":");
                    int port;
                    try {
                        port = addressParts.length > 1 ? Integer.parseInt(addressParts[1]) : 9100;
                    } catch (NumberFormatException nfe) {
                        port = 9100;
                    }
                    // The Socket constructor resolves the host and connects before returning, so
                    // an unreachable printer fails here with an IOException.
                    socket = new Socket(addressParts[0], port);
                    socket.setKeepAlive(true);
                    socket.setTcpNoDelay(true);
                } catch (UnknownHostException e) {
                    showMessage(getString(com.evroren.celcoin.R.string.dipositivo_bluetooth_msg_falhar_conectar) + ". " + e.getMessage());

                    if (otherButton != null && !otherButton.isEnabled()) {
                        otherButton.setEnabled(true);
                    }
                    return;
                } catch (IOException e) {
                    showMessage(getString(com.evroren.celcoin.R.string.dipositivo_bluetooth_msg_falhar_conectar) + ". " + e.getMessage());

                    if (otherButton != null && !otherButton.isEnabled()) {
                        otherButton.setEnabled(true);
                    }
                    return;
                }

                InputStream socketIn;
                OutputStream socketOut;
                try {
                    // Stored before the streams are opened so closeNetworkSocket can reach it even
                    // if a later step fails.
                    networkSocket = socket;
                    socketIn = networkSocket.getInputStream();
                    socketOut = networkSocket.getOutputStream();
                } catch (IOException e) {
                    showMessage(getString(com.evroren.celcoin.R.string.dipositivo_bluetooth_msg_falhar_conectar) + ". " + e.getMessage());

                    if (otherButton != null && !otherButton.isEnabled()) {
                        otherButton.setEnabled(true);
                    }
                    return;
                }

                try {
                    printerStreamsSetup(socketIn, socketOut);
                    printAfterConnect = true;
                } catch (IOException e) {
                    showMessage(getString(com.evroren.celcoin.R.string.dipositivo_bluetooth_msg_falhar_iniciar) + ". " + e.getMessage());

                    if (otherButton != null && !otherButton.isEnabled()) {
                        otherButton.setEnabled(true);
                    }
                }

            }
        }, com.evroren.celcoin.R.string.dispositivo_bluetooth_conectando);
    }

    /**
     * The receipt folder at the root of external storage, with a trailing separator;
     * openReceiptOutput, openReceiptPdf, onDismiss and shareViaWhatsApp all use it.
     */
    public String getReceiptDirectory() {
        return String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + "ComprovanteCelcoin" + File.separator;
    }

    /**
     * A fixed prefix, then the transaction id, then ".pdf", so each transaction maps to exactly
     * one cached file.
     */
    public String getReceiptFileName() {
        return "ComprovanteCelcoin_" + transactionId + ".pdf";
    }

    /**
     * Returns the typed number when another contact was chosen. Otherwise it formats the
     * registered phone, or returns a fallback text when the registration or its phone cannot be
     * read. It is used for the progress message only.
     */
    public String getPhoneNumber() {
        if (useCustomRecipient)
            return phoneNumber;

        try {
            transactionData = SessionManager.getCadastroUsuario();

            phoneDisplay = TextMasks.formatPhone(transactionData.getPhone());
        } catch (Exception e) {
            phoneDisplay = "seu número.";
        }

        return phoneDisplay;
    }

    /**
     * Wraps the socket streams in a PrinterConnection. When the connection is multiplexed, it
     * opens channel 1, pumps it on a background thread, and prints over the channel's streams;
     * otherwise it prints over the raw streams.
     */
    protected void printerStreamsSetup(InputStream inputStream, OutputStream outputStream) throws IOException {
        printerConnection = new PrinterConnection(inputStream, outputStream);
        if (printerConnection.isMultiplexed()) {
            final PrinterConnection.PrinterChannel fc = printerConnection.openChannel(1);
            fc.setListener(printerListener);

            // Keeps pumping the channel until it fails
            Runnable fr = new Runnable() {
                @Override
                public void run() {
                    // Pumps the channel every 50 ms; interrupts are logged and the loop goes on,
                    // and it ends only when pump throws an IOException.
                    while (true) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            CrashlyticsLogger.logException(e);
                        }
                        try {
                            fc.pump();
                        } catch (IOException e) {
                            CrashlyticsLogger.logException(e);
                            return;
                        }
                    }
                }
            };
            new Thread(fr).start();
            // The printer is assigned last, so printReceiptInBackground sees it only after the
            // channel and its pump are running.
            printer = new ThermalPrinter(fc.getInputStream(), fc.getOutputStream());
        } else {
            printer = new ThermalPrinter(printerConnection.getInputStream(), printerConnection.getOutputStream());
        }
    }

    /**
     * Must be called before the dialog's view is created; see transactionId.
     */
    public void setTransactionId(int transactionId) {
        this.transactionId = transactionId;
    }

    //region ChamadaComprovante

    @Override
    public void onContactChosen(boolean success, String contact, AppUtils.ShareMethod share, boolean sendOtherContact) {
        // Receives the user's choice from ReceiptSendDialog. A false success does nothing.
        // Otherwise it records whether another contact was chosen and starts the matching e-mail
        // or SMS send.
        if (success) {
            useCustomRecipient = sendOtherContact;

            if (share == AppUtils.ShareMethod.EMAIL) {
                if (!sendOtherContact) {
                    // Cleared before the task starts, so the request goes to the user's own
                    // address and not to an older destination.
                    destinationEmail = null;
                    sendReceiptByEmail();
                } else {
                    // The typed address is used as is, with no registration step, so the pending
                    // flag is cleared.
                    pendingEmailSend = false;

                    destinationEmail = contact;

                    TransactionTask enviaEmailTask = new TransactionTask(this);

                    enviaEmailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            } else if (share == AppUtils.ShareMethod.SMS) {

                // A null phoneNumber makes sendSmsRequest leave out TelefoneDestino, and
                // getPhoneNumber then shows the registered number instead.
                if (sendOtherContact) {
                    phoneNumber = contact;
                } else {
                    phoneNumber = null;
                }

                TransactionTask enviaSMSTask = new TransactionTask(smsCallback);

                enviaSMSTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Same request shape as requestReceipt, plus the destination phone; the reply goes to
     * smsResponse.
     */
    private void sendSmsRequest() throws Exception {
        try {
            JSONObject rootObject = new JSONObject();

            JSONObject authenticationToken = new JSONObject();

            String userToken = sessionManager.getTokensMap().get("CfgToken");
            String userAccessToken = sessionManager.getTokensMap().get("CfgAccessToken");
            String url = AppUtils.SMS_URL;


            authenticationToken.put("Token", Integer.parseInt(userToken));
            authenticationToken.put("AccessToken", userAccessToken);

            rootObject.put("AuthenticationToken", authenticationToken);
            rootObject.put("TransacaoId", transactionId);
            // JSONObject.put with a null value removes the key, so sending to one's own number
            // posts no TelefoneDestino at all.
            rootObject.put("TelefoneDestino", phoneNumber);
            CertificateLoader.loadCertificates(getContext());
            String responseJson = HttpRequests.httpPostSimple(url, rootObject.toString());
            smsResponse = new JSONObject(responseJson);
        } catch (Exception e) {
            throw new Exception(e);
        }

    }

    /**
     * Checks that WhatsApp is installed, downloads the share PDF, saves it, and opens WhatsApp
     * with either a text message holding the report link or the PDF attached.
     */
    public void shareViaWhatsApp() {
        PackageManager pm = getActivity().getPackageManager();

        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which leads
            // to the "not installed" toast below.
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);

            File pasta = new File(getReceiptDirectory());

            if (!pasta.exists())
                pasta.mkdirs();

            final File comprovanteArquivo = new File(pasta, getReceiptFileName());

            final ProgressDialog progressDialog = new ProgressDialog(getActivity());

            progressDialog.setTitle(getString(com.evroren.celcoin.R.string.comprovante_dialog_titulo_aguarde));
            progressDialog.setMessage(getString(com.evroren.celcoin.R.string.comprovante_dialog_msg_aguarde));

            TransactionTask compartilharComprovanteTak = new TransactionTask(new TransactionCallback() {
                @Override
                public void onError() {
                    ToastHelper.show(getActivity(), "Erro ao buscar comprovante");
                }

                @Override
                public void execute() {
                    try {
                        requestReceiptShare();
                    } catch (Exception e) {
                        if (e instanceof SSLPeerUnverifiedException) {
                            CertificateLoader.getInstance(getContext()).refreshCertificates();
                        }
                    }
                }

                @Override
                public void onSuccess() {
                    try {
                        int status = shareResponse.getInt("Status");

                        if (status == 0) {
                            receiptShareBase64 = shareResponse.getString("ComprovanteShare");

                            saveReceiptFile();

                            Uri path = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                    ? FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", comprovanteArquivo)
                                    : Uri.fromFile(comprovanteArquivo);


                            // Lets WhatsApp read the content Uri without holding storage
                            // permission.
                            Intent intent = new Intent().setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setAction(Intent.ACTION_SEND);

                            // A non-null report URL wins: the message text carries the link, and
                            // the PDF is not attached.
                            if (shareResponse.has("UrlComprovanteRelatorio") && !shareResponse.isNull("UrlComprovanteRelatorio")) {

                                String urlComprovanteRelatorio = shareResponse.getString("UrlComprovanteRelatorio");

                                String pdfUrl = shareResponse.getString("UrlComprovante");

                                if (getActivity() != null) {
                                    String mensagem = String.format(getActivity().getString(com.evroren.celcoin.R.string.comprovante_msg_whatsapp), urlComprovanteRelatorio);

                                    intent.setType("text/plain");

                                    intent.putExtra(Intent.EXTRA_TEXT, mensagem);
                                }
                            } else {
                                intent.setType("application/pdf");
                                intent.putExtra(Intent.EXTRA_STREAM, path);
                            }

                            // Restricts the intent to WhatsApp so no app chooser appears.
                            intent.setPackage("com.whatsapp");

                            startActivity(intent);
                        } else {
                            String message = shareResponse.getString("Mensagem");

                            int codErro = -1;

                            if (shareResponse.has("ErroId")) {
                                codErro = shareResponse.getInt("ErroId");
                            }

                            DialogHelper.showErrorWithIcon(getActivity(), status, message, codErro);
                        }

                    } catch (Exception e) {
                        CrashlyticsLogger.logException(e);
                    }
                }

                @Override
                public void onTaskStart() {
                    progressDialog.show();
                }

                @Override
                public void closeProgress() {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }

            });

            compartilharComprovanteTak.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (PackageManager.NameNotFoundException ex) {
            Toast.makeText(getActivity(), "WhatsApp não Instalado", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Não foi possivel enviar o comprovante. Tente novamente", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks the dialog as shown through DialogFragment's private mDismissed and mShownByMe flags,
     * then adds the fragment with commitAllowingStateLoss. This lets it be shown even after the
     * host has saved its state. The reflection looks at the direct superclass, so it reaches those
     * fields only while this class extends DialogFragment directly.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Marks the dialog as shown through DialogFragment's private state
            Class<?> dialogSuperclass = this.getClass().getSuperclass();
            if (dialogSuperclass == null) {
                return;
            }

            Field dismissedField = dialogSuperclass.getDeclaredField("mDismissed");
            Field shownByMeField = dialogSuperclass.getDeclaredField("mShownByMe");
            dismissedField.setAccessible(true);
            shownByMeField.setAccessible(true);
            dismissedField.setBoolean(this, false);
            shownByMeField.setBoolean(this, true);
        } catch (Exception e) {
            Log.e("DialogFragment", "show", e);
        }

        // If the reflection fails, it is only logged, and the fragment is still added.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Lists E-mail, SMS and WhatsApp with their icons. The item index picks the action, so the
     * order of options must match the switch below.
     */
    public void showShareChooser() {
        final ShareOption[] options = new ShareOption[]{
                new ShareOption(" E-mail", com.evroren.celcoin.R.drawable.ic_comprov_email_2),
                new ShareOption(" SMS", com.evroren.celcoin.R.drawable.ic_comprov_sms_2),
                new ShareOption(" WhatsApp", com.evroren.celcoin.R.drawable.ic_comprov_whats)};

        ArrayAdapter<ShareOption> adapter = new ArrayAdapter<ShareOption>(getContext(),
                android.R.layout.select_dialog_item, android.R.id.text1, options) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Use super class to create the View
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);

                // Put the image on the TextView
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    tv.setCompoundDrawablesRelativeWithIntrinsicBounds(options[position].iconRes, 0, 0, 0);
                else
                    tv.setCompoundDrawablesWithIntrinsicBounds(options[position].iconRes, 0, 0, 0);

                // Add margin between image and text (support various screen densities)
                int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
                // The padding is 5 dp converted to pixels and rounded: at density 2.0 it is 5 * 2
                // + 0.5 = 10.5, so 10 px, and at 1.5 it is 8 px.
                tv.setCompoundDrawablePadding(dp5);

                return v;
            }
        };

        new AlertDialog.Builder(getContext())
                .setTitle("Enviar comprovante via")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                showSendOptions(AppUtils.ShareMethod.EMAIL);
                                break;
                            case 1:
                                showSendOptions(AppUtils.ShareMethod.SMS);
                                break;
                            case 2:
                                shareViaWhatsApp();
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Prefills ReceiptSendDialog with the registered e-mail or phone and opens it. The dialog
     * reports back through onContactChosen.
     */
    public void showSendOptions(AppUtils.ShareMethod method) {
        String title = "";
        String destino = "";

        UserRegistration cadastro = SessionManager.getCadastroUsuario();

        if (method == AppUtils.ShareMethod.EMAIL) {
            title = "Enviar via e-mail";
            destino = (cadastro != null) ? cadastro.getEmail() : "";

            // The registered address is also stored as destinationEmail here, but onContactChosen
            // clears it again when the user keeps their own address.
            if (!destino.isEmpty() && destino.length() > 0)
                destinationEmail = destino;

        } else if (method == AppUtils.ShareMethod.SMS) {
            title = "Enviar via SMS";
            try {
                // With no registration, the SMS preset is a hint asking the user to choose another
                // number.
                destino = (cadastro != null) ? cadastro.getPhone() : "Número não identificado. Selecione 'Outro telefone' e informe o número desejado.";
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return;
            }
        }

        FragmentManager manager = getFragmentManager();

        ReceiptSendDialog receiptSendDialog = new ReceiptSendDialog();

        // The title, type and preset are assigned right after show(); the fragment transaction
        // that show commits runs later, so the dialog can read them once its views are created.
        receiptSendDialog.show(manager, "fragment_transaction_envia_comprovante");

        receiptSendDialog.dialogTitle = title;
        receiptSendDialog.contactType = method;
        receiptSendDialog.presetValue = destino;

        // Registers this fragment as the dialog's target so the result can come back here.
        receiptSendDialog.setTargetFragment(this, 0);
    }
    //endregion ChamadaComprovante

    //region EnvioEmail

    @Override
    public void closeProgress() {
        // Dismisses the dialog that onTaskStart stored in the shared progressDialog field.
        progressDialog.dismiss();
    }

    @Override
    public void onError() {
        ToastHelper.show(getActivity(), "Erro ao enviar e-mail");
    }

    @Override
    public void execute() {
        try {
            // Cleared first so that onSuccess can tell when no request produced a reply.
            receiptResponse = null;
            if (pendingEmailSend) {
                // A failed registration stops the send. If the server answered, receiptResponse
                // then holds that answer and onSuccess shows its error; if the request threw
                // first, the field stays null and onSuccess calls onError.
                if (!updateEmailOnServer(email))
                    return;
            }

            sendEmailRequest();
        } catch (Exception e) {
            if (e instanceof SSLPeerUnverifiedException) {
                CertificateLoader.getInstance(getContext()).refreshCertificates();
            }
        }
    }

    @Override
    public void onSuccess() {
        try {
            // Null means execute got no reply from either request, so the generic e-mail error is
            // shown.
            if (receiptResponse == null) {
                onError();
                return;
            }
            int status = receiptResponse.getInt("Status");

            if (status == 0) {
                ToastHelper.show(getActivity(), "E-mail enviado com sucesso");
            } else {
                String message = receiptResponse.getString("Mensagem");

                int codErro = -1;

                if (receiptResponse.has("ErroId")) {
                    codErro = receiptResponse.getInt("ErroId");
                }

                DialogHelper.showErrorWithIcon(getActivity(), status, message, codErro);
            }

        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
    }

    @Override
    public void onTaskStart() {
        // Shows the address from getEmailAddress: the typed contact when one was chosen, otherwise
        // the user's own.
        progressDialog = ProgressDialog.show(getActivity(), "", "Aguarde...\nEnviando email para " + getEmailAddress());
    }

    /**
     * Posts the transaction id, the session tokens and destinationEmail to the e-mail endpoint; a
     * null destination drops EmailDestino from the JSON. The reply is stored in receiptResponse.
     */
    private void sendEmailRequest() throws Exception {
        try {
            JSONObject rootObject = new JSONObject();

            JSONObject authenticationToken = new JSONObject();

            String userToken = sessionManager.getTokensMap().get("CfgToken");
            String userAccessToken = sessionManager.getTokensMap().get("CfgAccessToken");
            String url = AppUtils.EMAIL_URL;


            authenticationToken.put("Token", Integer.parseInt(userToken));
            authenticationToken.put("AccessToken", userAccessToken);

            rootObject.put("AuthenticationToken", authenticationToken);
            rootObject.put("TransacaoId", transactionId);
            rootObject.put("EmailDestino", destinationEmail);
            CertificateLoader.loadCertificates(getContext());
            String responseJson = HttpRequests.httpPostSimple(url, rootObject.toString());
            receiptResponse = new JSONObject(responseJson);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Registers the address on the server as unconfirmed. On Status 0 it saves the address to
     * preferences so later sends find it, and it returns false on any server error or exception.
     */
    private boolean updateEmailOnServer(String email) {
        try {
            JSONObject cadastroObject = new JSONObject();
            JSONObject accessToken = new JSONObject();
            JSONObject rootObject = new JSONObject();

            String userToken = sessionManager.getTokensMap().get("CfgToken");
            String userAccessToken = sessionManager.getTokensMap().get("CfgAccessToken");
            int status;

            accessToken.put("Token", Integer.parseInt(userToken));
            accessToken.put("AccessToken", userAccessToken);

            // This request nests the tokens under "oAuth" and the address under "cadastro", unlike
            // the other requests here.
            rootObject.put("oAuth", accessToken);
            cadastroObject.put("Email", email);

            rootObject.put("cadastro", cadastroObject);
            rootObject.put("indEmailConfirmado", false);
            CertificateLoader.loadCertificates(getContext());
            String responseJson = HttpRequests.httpPostSimple(AppUtils.UPDATE_CADASTRO_URL, rootObject.toString());
            JSONObject returnObject = new JSONObject(responseJson);
            // The server wraps its result in AtualizaCadastroUsuarioResult; storing it in
            // receiptResponse lets onSuccess show the server's message when the update fails.
            receiptResponse = returnObject.getJSONObject("AtualizaCadastroUsuarioResult");
            status = receiptResponse.getInt("Status");
            String message = receiptResponse.getString("Mensagem");

            if (status == 0) {
                //Update email in preferences
                SharedPreferences preferenciasGerais = getActivity().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferenciasGerais.edit();
                // commit() writes synchronously, which suits the worker thread this runs on; the
                // saved value is what hasSavedEmail reads back.
                editor.putString("CfgEmailDisplay", email);
                editor.commit();

                return true;
            } else  {
                ToastHelper.show(getActivity(), message);
                return false;
            }
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }

        return false;
    }

    //endregion EnvioEmail
}
