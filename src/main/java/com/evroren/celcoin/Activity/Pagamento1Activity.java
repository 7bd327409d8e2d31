/*
 * Screen where the user enters a bill's payment line by typing it, scanning a barcode or following
 * a deep link, then submits it as a bill query transaction. Typed text flows through
 * onTextChanged, which picks formatBarcodeInput for text starting with 8 and formatBillInput
 * otherwise; each rewrites the field with separators while the text watcher is detached.
 * afterTextChanged finishes deferred line breaks and shows or hides the clear icon, and the flags
 * appendNewline and backspacePressed carry state between these callbacks and onKey. Both the
 * confirm button and an accepted ITF scan pass the line through validateBarcode before
 * buildPaymentRequest is handed to RequestManager. bindViews must run before initViews, which
 * attaches the listeners and creates the analytics objects that onCreate and every payment request
 * use.
 */
package com.evroren.celcoin.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.zxing.integration.android.IntentIntegrator;
import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.R;
import com.utils.CrashlyticsLogger;
import com.utils.AppUtils;

import app.network.BoletoUtils;
import app.network.CurrencyFormatter;
import app.network.ToastHelper;
import app.session.AbstractTransaction;
import app.session.RequestManager;
import app.inappmessage.actions.BillQueryModel;

import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.guide.HelpCenterConfiguration;

/**
 * Acts as the text watcher and key listener for the payment line field itself; initViews registers
 * this instance for text, key and click events.
 */
public class Pagamento1Activity
extends BaseActivity
implements TextWatcher,
View.OnKeyListener {
    private ImageView barcodeImage;
    /**
     * The payment line field; every formatter rewrites it with this watcher detached, so its own
     * setText calls do not re-enter onTextChanged.
     */
    private EditText digitableLine;
    private Button confirmButton;
    private ProgressDialog progressDialog;
    private FirebaseAnalytics analytics;
    private AppEventsLogger eventLogger;
    /**
     * Created once in createClearTouchListener and attached to the field only while the clear icon
     * is shown.
     */
    private View.OnTouchListener clearTouchListener;
    /**
     * Set when the character that ends the first row is formatted; afterTextChanged consumes it
     * once by appending a newline and clearing it.
     */
    private boolean appendNewline;
    /**
     * Set by onKey on a delete key press, then read and reset by formatBillInput;
     * formatBarcodeInput neither reads nor resets it.
     */
    private boolean backspacePressed;
    /**
     * Refreshed from BaseActivity.hasPermissions on each tap of the barcode icon, and set by
     * onRequestPermissionsResult when request 1 is granted.
     */
    private boolean cameraPermitted;
    private String[] cameraPermissions;
    /**
     * Reused for the menu-access analytics event in onCreate; clearBundle sets it to null in
     * onDestroy.
     */
    private Bundle analyticsBundle;

    public Pagamento1Activity() {
        this.appendNewline = false;
        this.backspacePressed = false;
        this.cameraPermitted = false;
        // Only the camera permission is checked before scanning.
        this.cameraPermissions = new String[]{"android.permission.CAMERA"};
        this.analyticsBundle = new Bundle();
        RequestManager.ProductCode productCode = RequestManager.ProductCode.BILL_PAYMENT;
    }

    /**
     * Called from onDestroy; any exception is reported to Crashlytics instead of propagating, so
     * the rest of the teardown still runs.
     */
    private void clearBundle() {
        try {
            if (this.analyticsBundle != null) {
                this.analyticsBundle.clear();
                this.analyticsBundle = null;
            }
            return;
        }
        catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            FirebaseCrashlytics.getInstance().log("clearBundle: erro ao limpar bundle | onDestroy ");
            return;
        }
    }

    /**
     * Dismisses the dialog only while it is showing; a dialog that exists but is hidden keeps its
     * reference.
     */
    private void dismissProgressDialog() {
        try {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
            return;
        }
        catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            FirebaseCrashlytics.getInstance().log("dismissProgressDialog: erro ao limpar progressDialog | onDestroy ");
            return;
        }
    }

    /**
     * Lays out a bank slip line as 5.5 5.6, a line break, then 5.6, one digit and 14 digits. From
     * 47 digits that gives 54 characters, the limit onTextChanged sets for such lines. An input
     * shorter than 47 throws StringIndexOutOfBoundsException, and characters past index 47 are
     * dropped.
     */
    private String formatDigitableLine(String line) {
        return line.substring(0, 5) + "." + line.substring(5, 10) + " " + line.substring(10, 15) + "." + line.substring(15, 21) + "\n" + line.substring(21, 26) + "." + line.substring(26, 32) + " " + line.substring(32, 33) + " " + line.substring(33, 47);
    }

    /**
     * Removes the icon and its touch listener together, so the listener never runs without the
     * right drawable it measures.
     */
    private void hideClearIcon() {
        this.digitableLine.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        this.digitableLine.setOnTouchListener(null);
    }

    /**
     * Called by afterTextChanged whenever the field has text, paired with hideClearIcon when it is
     * empty.
     */
    private void showClearIcon() {
        this.digitableLine.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.close), null);
        this.digitableLine.setOnTouchListener(this.clearTouchListener);
    }

    /**
     * Requires bindViews to have run, since it registers this activity on the bound views. The
     * analytics objects it creates are used later in onCreate and passed into each payment
     * request.
     */
    private void initViews() {
        this.barcodeImage.setOnClickListener(this);
        this.digitableLine.addTextChangedListener((TextWatcher)this);
        this.digitableLine.setOnKeyListener((View.OnKeyListener)this);
        this.confirmButton.setOnClickListener(this);
        this.analytics = FirebaseAnalytics.getInstance(this);
        this.eventLogger = AppEventsLogger.newLogger(this);
        this.getSupportActionBar().setTitle("Pagar conta");
        this.createClearTouchListener();
    }

    /**
     * Looks up views of the pagamentos_1 layout, so it must follow setContentView.
     */
    private void bindViews() {
        this.barcodeImage = (ImageView)this.findViewById(R.id.pagamentos1_img_leitor_codbar);
        this.digitableLine = (EditText)this.findViewById(R.id.pagamentos1_edt_linha_digitavel);
        this.confirmButton = (Button)this.findViewById(R.id.pagamentos1_btn_confirmar);
        TextView textView = (TextView)this.findViewById(R.id.txt_mensagem_desconto);
        TextView textView2 = (TextView)this.findViewById(R.id.txt_observacao_desconto);
    }

    /*
     * Inserts the separators of a utility bill line (starting with 8) while it is typed.
     */
    @SuppressLint(value={"NewApi"})
    private void formatBarcodeInput(int code, String formattedText, String symbol) {
        // The code is the index of the field's last character. A utility line is four 12-digit
        // groups joined by a space, a newline and a space: index 11 ends group one and 12 is its
        // space slot, 24 ends group two and 25 is the newline slot, 37 ends group three and 38 is
        // its space slot. Each branch rebuilds the field from AppUtils.stripFormatting of the text
        // plus the typed symbol and the matching separator. Any other index leaves the text as
        // typed.
        if (code != 11) {
            if (code != 12) {
                if (code != 24) {
                    if (code != 25) {
                        if (code != 37) {
                            if (code == 38) {
                                // Detaching the watcher keeps this rewrite from calling
                                // onTextChanged again; re-attaching afterwards resumes formatting
                                // for the next key.
                                this.digitableLine.removeTextChangedListener((TextWatcher)this);
                                this.digitableLine.setText("");
                                String baseText = AppUtils.stripFormatting(formattedText);
                                this.digitableLine.setText(baseText + " " + symbol);
                                // Moves the cursor to the end so the next typed digit is appended
                                // after the separator.
                                this.digitableLine.setSelection(this.digitableLine.getText().length());
                                this.digitableLine.addTextChangedListener((TextWatcher)this);
                            }
                        } else {
                            this.digitableLine.removeTextChangedListener((TextWatcher)this);
                            this.digitableLine.setText("");
                            String baseText = AppUtils.stripFormatting(formattedText);
                            this.digitableLine.setText(baseText + symbol + " ");
                            this.digitableLine.setSelection(this.digitableLine.getText().length());
                            this.digitableLine.addTextChangedListener((TextWatcher)this);
                        }
                    } else {
                        this.digitableLine.removeTextChangedListener((TextWatcher)this);
                        this.digitableLine.setText("");
                        String baseText = AppUtils.stripFormatting(formattedText);
                        // Index 25 is the newline slot, so the typed character is placed after a
                        // line break.
                        this.digitableLine.setText(baseText + "\n" + symbol);
                        this.digitableLine.setSelection(this.digitableLine.getText().length());
                        this.digitableLine.addTextChangedListener((TextWatcher)this);
                    }
                } else {
                    this.digitableLine.removeTextChangedListener((TextWatcher)this);
                    this.digitableLine.setText("");
                    String baseText = AppUtils.stripFormatting(formattedText);
                    this.digitableLine.setText(baseText + symbol);
                    this.digitableLine.setSelection(this.digitableLine.getText().length());
                    this.digitableLine.addTextChangedListener((TextWatcher)this);
                    // No separator is inserted here. afterTextChanged sees this flag on the next
                    // edit and appends the newline, which puts the line break after the second
                    // group.
                    this.appendNewline = true;
                }
            } else {
                this.digitableLine.removeTextChangedListener((TextWatcher)this);
                this.digitableLine.setText("");
                String baseText = AppUtils.stripFormatting(formattedText);
                this.digitableLine.setText(baseText + " " + symbol);
                this.digitableLine.setSelection(this.digitableLine.getText().length());
                this.digitableLine.addTextChangedListener((TextWatcher)this);
            }
        } else {
            this.digitableLine.removeTextChangedListener((TextWatcher)this);
            this.digitableLine.setText("");
            String baseText = AppUtils.stripFormatting(formattedText);
            this.digitableLine.setText(baseText + symbol + " ");
            this.digitableLine.setSelection(this.digitableLine.getText().length());
            this.digitableLine.addTextChangedListener((TextWatcher)this);
        }
    }

    /*
     * Inserts the separators of a bank slip line while it is typed.
     */
    private void formatBillInput(int code, String formattedText, String symbol) {
        // Indices follow the layout of formatDigitableLine: dots at 5, 17 and 30, spaces at 11, 37
        // and 39, and the newline at 24. At the digit before a slot (4, 10, 16, 23, 29, 36 and 38)
        // the separator goes after the typed symbol. At the slot itself (5, 11, 17, 24, 30 and 39)
        // it goes before it. For example, the fifth digit has index 4 and gets a dot after it.
        if (code != 4) {
            if (code != 5) {
                if (code != 10) {
                    if (code != 11) {
                        if (code != 16) {
                            if (code != 17) {
                                if (code != 23) {
                                    if (code != 24) {
                                        if (code != 29) {
                                            if (code != 30) {
                                                switch (code) {
                                                    // Every other index reaches this case and leaves the
                                                    // text as typed.
                                                    default: {
                                                        break;
                                                    }
                                                    case 39: {
                                                        this.digitableLine.removeTextChangedListener((TextWatcher)this);
                                                        this.digitableLine.setText("");
                                                        String baseText = AppUtils.stripFormatting(formattedText);
                                                        this.digitableLine.setText(baseText + " " + symbol);
                                                        this.digitableLine.setSelection(this.digitableLine.getText().length());
                                                        this.digitableLine.addTextChangedListener((TextWatcher)this);
                                                        break;
                                                    }
                                                    case 38: {
                                                        this.digitableLine.removeTextChangedListener((TextWatcher)this);
                                                        this.digitableLine.setText("");
                                                        String baseText = AppUtils.stripFormatting(formattedText);
                                                        this.digitableLine.setText(baseText + symbol + " ");
                                                        this.digitableLine.setSelection(this.digitableLine.getText().length());
                                                        this.digitableLine.addTextChangedListener((TextWatcher)this);
                                                        break;
                                                    }
                                                    case 37: {
                                                        // Index 37 is the space slot. After a delete key
                                                        // press the space goes before the typed symbol;
                                                        // otherwise the symbol is followed by a space.
                                                        if (this.backspacePressed) {
                                                            this.digitableLine.removeTextChangedListener((TextWatcher)this);
                                                            this.digitableLine.setText("");
                                                            String baseText = AppUtils.stripFormatting(formattedText);
                                                            this.digitableLine.setText(baseText + " " + symbol);
                                                            this.digitableLine.setSelection(this.digitableLine.getText().length());
                                                            this.digitableLine.addTextChangedListener((TextWatcher)this);
                                                            break;
                                                        }
                                                        this.digitableLine.removeTextChangedListener((TextWatcher)this);
                                                        this.digitableLine.setText("");
                                                        String baseText = AppUtils.stripFormatting(formattedText);
                                                        this.digitableLine.setText(baseText + symbol + " ");
                                                        this.digitableLine.setSelection(this.digitableLine.getText().length());
                                                        this.digitableLine.addTextChangedListener((TextWatcher)this);
                                                        break;
                                                    }
                                                    case 36: {
                                                        this.digitableLine.removeTextChangedListener((TextWatcher)this);
                                                        this.digitableLine.setText("");
                                                        String baseText = AppUtils.stripFormatting(formattedText);
                                                        this.digitableLine.setText(baseText + symbol + " ");
                                                        this.digitableLine.setSelection(this.digitableLine.getText().length());
                                                        this.digitableLine.addTextChangedListener((TextWatcher)this);
                                                    }
                                                }
                                            } else {
                                                this.digitableLine.removeTextChangedListener((TextWatcher)this);
                                                this.digitableLine.setText("");
                                                String baseText = AppUtils.stripFormatting(formattedText);
                                                this.digitableLine.setText(baseText + "." + symbol);
                                                this.digitableLine.setSelection(this.digitableLine.getText().length());
                                                this.digitableLine.addTextChangedListener((TextWatcher)this);
                                            }
                                        } else {
                                            this.digitableLine.removeTextChangedListener((TextWatcher)this);
                                            this.digitableLine.setText("");
                                            String baseText = AppUtils.stripFormatting(formattedText);
                                            this.digitableLine.setText(baseText + symbol + ".");
                                            this.digitableLine.setSelection(this.digitableLine.getText().length());
                                            this.digitableLine.addTextChangedListener((TextWatcher)this);
                                        }
                                    } else {
                                        this.digitableLine.removeTextChangedListener((TextWatcher)this);
                                        this.digitableLine.setText("");
                                        String baseText = AppUtils.stripFormatting(formattedText);
                                        this.digitableLine.setText(baseText + "\n" + symbol);
                                        this.digitableLine.setSelection(this.digitableLine.getText().length());
                                        this.digitableLine.addTextChangedListener((TextWatcher)this);
                                    }
                                } else {
                                    this.digitableLine.removeTextChangedListener((TextWatcher)this);
                                    this.digitableLine.setText("");
                                    String baseText = AppUtils.stripFormatting(formattedText);
                                    this.digitableLine.setText(baseText + symbol);
                                    this.digitableLine.setSelection(this.digitableLine.getText().length());
                                    this.digitableLine.addTextChangedListener((TextWatcher)this);
                                    // Works like index 24 in formatBarcodeInput: index 23 is the
                                    // last digit of the first row, so the newline is left for
                                    // afterTextChanged.
                                    this.appendNewline = true;
                                }
                            } else {
                                this.digitableLine.removeTextChangedListener((TextWatcher)this);
                                this.digitableLine.setText("");
                                String baseText = AppUtils.stripFormatting(formattedText);
                                this.digitableLine.setText(baseText + "." + symbol);
                                this.digitableLine.setSelection(this.digitableLine.getText().length());
                                this.digitableLine.addTextChangedListener((TextWatcher)this);
                            }
                        } else {
                            this.digitableLine.removeTextChangedListener((TextWatcher)this);
                            this.digitableLine.setText("");
                            String baseText = AppUtils.stripFormatting(formattedText);
                            this.digitableLine.setText(baseText + symbol + ".");
                            this.digitableLine.setSelection(this.digitableLine.getText().length());
                            this.digitableLine.addTextChangedListener((TextWatcher)this);
                        }
                    } else {
                        this.digitableLine.removeTextChangedListener((TextWatcher)this);
                        this.digitableLine.setText("");
                        String baseText = AppUtils.stripFormatting(formattedText);
                        this.digitableLine.setText(baseText + " " + symbol);
                        this.digitableLine.setSelection(this.digitableLine.getText().length());
                        this.digitableLine.addTextChangedListener((TextWatcher)this);
                    }
                } else {
                    this.digitableLine.removeTextChangedListener((TextWatcher)this);
                    this.digitableLine.setText("");
                    String baseText = AppUtils.stripFormatting(formattedText);
                    this.digitableLine.setText(baseText + symbol + " ");
                    this.digitableLine.setSelection(this.digitableLine.getText().length());
                    this.digitableLine.addTextChangedListener((TextWatcher)this);
                }
            } else {
                this.digitableLine.removeTextChangedListener((TextWatcher)this);
                this.digitableLine.setText("");
                String baseText = AppUtils.stripFormatting(formattedText);
                this.digitableLine.setText(baseText + "." + symbol);
                this.digitableLine.setSelection(this.digitableLine.getText().length());
                this.digitableLine.addTextChangedListener((TextWatcher)this);
            }
        } else {
            this.digitableLine.removeTextChangedListener((TextWatcher)this);
            this.digitableLine.setText("");
            String baseText = AppUtils.stripFormatting(formattedText);
            this.digitableLine.setText(baseText + symbol + ".");
            this.digitableLine.setSelection(this.digitableLine.getText().length());
            this.digitableLine.addTextChangedListener((TextWatcher)this);
        }
        // Reached on every path, so a delete key press affects only the formatting call that
        // follows it.
        this.backspacePressed = false;
    }

    /**
     * Starts the ZXing scan only when cameraPermitted is set; otherwise it informs the user,
     * offering the app's settings page on API 23 and above and showing a toast below that. The
     * scan result arrives in onActivityResult.
     */
    private void openBarcodeScanner() {
        int scanWidth;
        if (this.cameraPermitted) {
            scanWidth = 240;
            int scanHeight = 800;
            // On API 13 and above the defaults of 240 and 800 are replaced by display values: the
            // height extra gets half the display width and the width extra gets the display
            // height, so a 1080 by 1920 display yields 540 and 1920.
            if (Build.VERSION.SDK_INT >= 13) {
                Display display = this.getWindowManager().getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                scanHeight = point.x / 2;
                scanWidth = point.y;
            }
            IntentIntegrator intentIntegrator = new IntentIntegrator(this);
            intentIntegrator.addExtra("SCAN_WIDTH", scanWidth);
            intentIntegrator.addExtra("SCAN_HEIGHT", scanHeight);
            intentIntegrator.initiateScan();
        } else if (Build.VERSION.SDK_INT >= 23) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.GenericDialogStyle);
            builder.setTitle("Câmera não disponível");
            builder.setMessage("Por favor, altere as configurações do seu dispositivo para permitir a utilização da câmera no Celcoin.\n");
            builder.setPositiveButton("Alterar permissões", new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Opens this app's details page in the system settings, where the camera
                    // permission can be changed.
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", Pagamento1Activity.this.getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Pagamento1Activity.this.startActivity(intent);
                }
            });
            // The negative button only closes the dialog.
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.show();
        } else {
            Toast.makeText(this.getApplicationContext(), "Não foi possível acessar a câmera.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the field from the launching intent only when it carries an action and a URI with a
     * non-empty path. Exceptions are logged and reported, not rethrown.
     */
    private void handleDeeplink() {
        try {
            String barcode;
            Intent intent = this.getIntent();
            String action = intent.getAction();
            Uri uri = intent.getData();
            if (action == null || uri == null || TextUtils.isEmpty(uri.getPath())) {
                return;
            }
            // With exactly three path segments the third one is used, otherwise the query string.
            // Either way every non-digit is removed, so a value of 12345.67890 becomes 1234567890.
            // Because initViews has already attached the watcher, the text set here passes through
            // onTextChanged.
            String digits = uri.getPathSegments().size() == 3 ? uri.getPathSegments().get(2).replaceAll("\\D+", "") : (TextUtils.isEmpty(uri.getQuery()) ? null : uri.getQuery().replaceAll("\\D+", ""));
            barcode = digits;
            if (TextUtils.isEmpty(barcode)) return;
            this.digitableLine.setText(barcode);
            return;
        }
        catch (Exception exception) {
            Log.e("PagamentoConta", "InitDeeplink: ", exception);
            FirebaseCrashlytics.getInstance().recordException(exception);
            return;
        }
    }

    private void createClearTouchListener() {
        this.clearTouchListener = new View.OnTouchListener(){

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The touch counts as a clear only when it lands inside the
                // right compound drawable, index 2, measured from the field's right edge.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP && motionEvent.getRawX() >= Pagamento1Activity.this.digitableLine.getRight() - Pagamento1Activity.this.digitableLine.getCompoundDrawables()[2].getBounds().width()) {
                    // Clearing the text triggers afterTextChanged, which then hides the icon and
                    // removes this listener.
                    Pagamento1Activity.this.digitableLine.setText("");
                    // Returning true consumes the touch, so the field does not also handle it.
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Returns true when the line, stripped of spaces, newlines and dots, passes the BoletoUtils
     * check for its type: validateConcessionaria for lines starting with 8, isValidFichaLine for
     * all others. Every failure, including an exception, shows the same invalid-code toast and
     * returns false.
     */
    private boolean validateBarcode(String line) {
        try {
            String digits = line.replaceAll(" ", "").replaceAll("\n", "").replace(".", "");
            if (digits.startsWith("8")) {
                if (!BoletoUtils.validateConcessionaria(digits)) {
                    ToastHelper.show(this, "Código de barras inválido");
                    return false;
                }
            } else {
                // The value part is everything after index 33, left-padded to 14 digits. For 40
                // digits it has 7, so 7 zeros are added. A value part longer than 14 makes the
                // substring length negative, which throws and ends in the catch below.
                if (digits.length() >= 36) {
                    // pads the value part with zeros so the line has 47 digits
                    String valueDigits = digits.substring(33);
                    digits = digits.substring(0, 33) + "000000000000000000".substring(0, 14 - valueDigits.length()) + valueDigits;
                    // Writes the padded line back, laid out by formatDigitableLine; this setText
                    // passes through the text watcher like typed input.
                    this.digitableLine.setText(this.formatDigitableLine(digits));
                }
                if (!BoletoUtils.isValidFichaLine(digits)) {
                    ToastHelper.show(this, "Código de barras inválido");
                    return false;
                }
            }
            return true;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            ToastHelper.show(this, "Código de barras inválido");
            return false;
        }
    }

    /**
     * Builds the bill query from the field with spaces and newlines removed; dots are kept. The
     * model receives this activity's analytics loggers, so it should be called between initViews
     * and onDestroy, while those are set.
     */
    public AbstractTransaction buildPaymentRequest() {
        String billCode = this.digitableLine.getText().toString().replaceAll(" ", "").replaceAll("\n", "");
        BillQueryModel billQueryModel = BillQueryModel.create(this, "v3.0");
        billQueryModel.setBillCode(billCode);
        billQueryModel.setFacebookLogger(this.eventLogger);
        billQueryModel.setAnalytics(this.analytics);
        return billQueryModel;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Completes the deferred break set by the formatters. The newline is appended with the
        // watcher detached so that it is not itself formatted, and the flag is cleared so it is
        // added only once.
        if (this.appendNewline) {
            this.digitableLine.removeTextChangedListener((TextWatcher)this);
            this.digitableLine.setText(editable.toString() + "\n");
            this.digitableLine.setSelection(this.digitableLine.getText().length());
            this.appendNewline = false;
            this.digitableLine.addTextChangedListener((TextWatcher)this);
        }
        // The clear icon follows the field: shown with any text, hidden when empty, including
        // after a clear touch.
        if (this.digitableLine.getText().length() > 0) {
            this.showClearIcon();
            return;
        }
        this.hideClearIcon();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Handles only the scanner's request when it returned RESULT_OK, so a cancelled scan is
        // ignored. Only the ITF format is accepted; any other format shows the invalid-code toast.
        if (requestCode == IntentIntegrator.REQUEST_CODE && resultCode == RESULT_OK) {
            String scanResult = intent.getStringExtra("SCAN_RESULT");
            if (intent.getStringExtra("SCAN_RESULT_FORMAT").equals("ITF")) {
                try {
                    String barcode;
                    // A scanned code starting with 8 is parsed as a utility bill, everything else
                    // as a bank slip. A parse failure shows the toast and returns before the field
                    // changes.
                    if (scanResult.startsWith("8")) {
                        try {
                            barcode = BoletoUtils.parseBoleto(scanResult, BoletoUtils.BoletoType.ContaConcessionaria);
                        }
                        catch (Exception exception) {
                            ToastHelper.show(this, "Código de barras inválido");
                            exception.printStackTrace();
                            return;
                        }
                        if (!this.validateBarcode(barcode)) {
                            return;
                        }
                        // Needs at least 48 characters and lays them out as four 12-character
                        // groups separated by a space, a newline and a space, plus a trailing
                        // space. A shorter value throws and is caught below, and no transaction is
                        // started.
                        this.digitableLine.setText(barcode.substring(0, 12) + " " + barcode.substring(12, 24) + "\n" + barcode.substring(24, 36) + " " + barcode.substring(36, 48) + " ");
                    } else {
                        try {
                            barcode = BoletoUtils.parseBoleto(scanResult, BoletoUtils.BoletoType.FichaCompensacao);
                        }
                        catch (Exception exception) {
                            ToastHelper.show(this, "Código de barras inválido");
                            exception.printStackTrace();
                            return;
                        }
                        if (!this.validateBarcode(barcode)) {
                            return;
                        }
                        // validateBarcode may already have written a padded line; this replaces it
                        // with the parsed value laid out by formatDigitableLine, which throws on
                        // fewer than 47 characters.
                        this.digitableLine.setText(this.formatDigitableLine(barcode));
                    }
                    // A scan that validates is submitted at once, without the confirm button.
                    RequestManager.forTransaction(this, this.buildPaymentRequest()).executeTransaction();
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else {
                ToastHelper.show(this, "Código de barras inválido");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Goes to the main screen through the CELCOIN_PRINCIPAL action; super.onBackPressed is not
        // called.
        Intent intent = new Intent("CELCOIN_PRINCIPAL");
        // FLAG_ACTIVITY_CLEAR_TOP removes the activities above the main screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        ActivityHelper.applyTransition(this);
    }

    @Override
    public void onClick(View view) {
        // The confirm button submits only after validateBarcode passes. It passes the text as
        // shown, with separators, since validateBarcode strips them itself.
        if (view == this.confirmButton) {
            if (this.validateBarcode(this.digitableLine.getText().toString())) {
                RequestManager.forTransaction(this, this.buildPaymentRequest()).executeTransaction();
            }
            return;
        }
        // The scanner icon clears the field first and refreshes cameraPermitted, which decides
        // whether openBarcodeScanner scans or only shows the permission message.
        if (view == this.barcodeImage) {
            this.digitableLine.setText("");
            if (!BaseActivity.hasPermissions(this, this.cameraPermissions)) {
                this.cameraPermitted = false;
            } else {
                this.cameraPermitted = true;
            }
            this.openBarcodeScanner();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.pagamentos_1);
        // Any exception in this block is swallowed, so a failure skips only the remaining setup
        // steps.
        try {
            SharedPreferences sharedPreferences = this.getSharedPreferences("CfgConfigGeral", MODE_PRIVATE);
            String token = this.getConfig().get("CfgToken");
            String accessToken = this.getConfig().get("CfgAccessToken");
            // The order matters: views are bound before initViews registers listeners and creates
            // the analytics objects used below, and handleDeeplink runs after the text watcher is
            // attached.
            this.bindViews();
            this.initViews();
            this.handleDeeplink();
            this.analyticsBundle.clear();
            // All dots are removed and commas become dots, so a formatted balance of 1.234,56 is
            // stored as 1234.56.
            this.analyticsBundle.putString("Saldo", CurrencyFormatter.format(sharedPreferences.getString("CfgSaldoDisplay", "")).replace(".", "").replace(",", "."));
            this.analytics.logEvent("ACESSOU_MENU_PAGAR_CONTAS", this.analyticsBundle);
            this.eventLogger.logEvent("ACESSOU_MENU_PAGAR_CONTAS", this.analyticsBundle);
        }
        catch (Exception exception) {
        }
        // Posted to run on the main thread after onCreate returns, putting the cursor at the end
        // of any deep-link text. The view is looked up again if the field is null.
        this.digitableLine.post(new Runnable(){

            @Override
            public void run() {
                try {
                    if (Pagamento1Activity.this.digitableLine == null) {
                        Pagamento1Activity.this.digitableLine = (EditText)Pagamento1Activity.this.findViewById(R.id.pagamentos1_edt_linha_digitavel);
                    }
                    if (Pagamento1Activity.this.digitableLine != null) {
                        Pagamento1Activity.this.digitableLine.setSelection(Pagamento1Activity.this.digitableLine.getText().length());
                    }
                    return;
                }
                catch (Exception exception) {
                    CrashlyticsLogger.logExceptionWithMessage(exception, "PagamentoConta OnCreate: Erro no run edtLinha.post(). ");
                    return;
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.activity_suporte_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        try {
            // Releases the dialog, the analytics bundle and view references. Any failure is
            // reported to Crashlytics, and super.onDestroy runs in the finally block regardless.
            this.dismissProgressDialog();
            this.clearBundle();
            this.barcodeImage.setImageBitmap(null);
            this.digitableLine = null;
            this.confirmButton = null;
            this.cameraPermissions = null;
            this.analytics = null;
            this.eventLogger = null;
            this.clearTouchListener = null;
        }
        catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            FirebaseCrashlytics.getInstance().log("onDestroy: erro ao limpar variaveis ");
        }
        finally {
            super.onDestroy();
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only key-down events are handled; any other action returns true, which consumes it.
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        // KEYCODE_DEL marks the next formatting pass as a deletion.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            this.backspacePressed = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.startActivity(new Intent("CELCOIN_PRINCIPAL"));
        }
        // The transition is applied on every key-down. Returning false lets the field still
        // process the key, so typing and deleting reach it as usual.
        ActivityHelper.applyTransition(this);
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The support item opens the Zendesk help center limited to the section whose id comes
        // from a string resource. Long.parseLong throws NumberFormatException if that resource is
        // not a number.
        if (menuItem.getItemId() == R.id.nav_suporte) {
            long sectionId = Long.parseLong(this.getResources().getString(R.string.zendesk_suporte_pagamento_conta_id));
            HelpCenterActivity helpCenterActivity = new HelpCenterActivity();
            HelpCenterConfiguration.Builder builder = HelpCenterActivity.builder();
            builder.withArticlesForSectionIds(Long.valueOf(sectionId));
            builder.show(this);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled; any other code returns at once.
        switch (requestCode) {
            default: {
                return;
            }
            case 1: 
        }
        // An empty result, which happens when the request is cancelled,
        // leaves the camera disabled.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // A grant both records the permission and opens the scanner right away.
            this.cameraPermitted = true;
            this.openBarcodeScanner();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With an empty field the keyboard is brought up. The toggle is posted so it runs after
        // the field has taken focus.
        if (this.digitableLine.getText().toString().isEmpty()) {
            this.digitableLine.requestFocus();
            this.digitableLine.post(new Runnable(){

                @Override
                public void run() {
                    ((InputMethodManager)Pagamento1Activity.this.getSystemService("input_method")).toggleSoftInput(1, 0);
                }
            });
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Edits that add no characters, such as deletions, have count 0 and are not formatted.
        if (count > 0) {
            // Formatting uses the index of the field's last character, not the edit's start, so
            // separators are placed as if every character had been typed at the end.
            int lastIndex = charSequence.toString().length() - 1;
            String text = charSequence.toString();
            String lastChar = "" + text.charAt(lastIndex);
            // A utility line fits 48 digits plus 3 separators, which makes 51 characters. A bank
            // slip line fits the 47 digits plus 7 separators of formatDigitableLine, which makes
            // 54.
            if (text.startsWith("8")) {
                InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(51)};
                this.digitableLine.setFilters(filters);
                this.formatBarcodeInput(lastIndex, text, lastChar);
            } else {
                InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(54)};
                this.digitableLine.setFilters(filters);
                this.formatBillInput(lastIndex, text, lastChar);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

}
