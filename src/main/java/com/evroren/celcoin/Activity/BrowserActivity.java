/*
 * Shows one web page inside the screen, with back, forward, reload and open-externally buttons
 * acting on the WebView. onCreate binds the views, then initComponents wires the buttons, reads
 * the URL and action-bar title from the launching Intent's extras, and only then configures and
 * loads the WebView, because loading uses the url field the extras fill in. While a page loads the
 * WebView is hidden, and it is shown again when loading finishes. Geolocation requests from pages
 * go through a Yes/No dialog.
 */
package com.evroren.celcoin.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.evroren.celcoin.R;
import com.utils.CrashlyticsLogger;
import com.utils.ProgressWebViewClient;

public class BrowserActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private ImageButton backButton;
    private ImageButton forwardButton;
    private ImageButton refreshButton;
    private ImageButton openInBrowserButton;

    /**
     * Both are filled only from Intent extras, and each only when its key is present, so url stays
     * null without the extra.
     */
    private String url;
    private String title;

    private void readIntentExtras() {

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            if (bundle.containsKey("BrowserActivity_Extra_Url")) {
                url = bundle.getString("BrowserActivity_Extra_Url");
            }
            if (bundle.containsKey(("BrowserActivity_Extra_Title"))) {
                title = bundle.getString("BrowserActivity_Extra_Title");
                getSupportActionBar().setTitle(title);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        // Initial scale 1 together with a wide viewport makes the page start fully zoomed out, so
        // its layout width fits the screen.
        webView.setInitialScale(1);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The app cache is disabled and given zero size, and file access is refused, so pages
        // cannot read local files through file URLs.
        webView.getSettings().setAppCacheMaxSize(0);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAppCacheEnabled(false);
        // The client gets the progress bar, and both overrides call super first so its own start
        // and finish handling still runs. The WebView is then hidden while a page loads and shown
        // when it finishes.
        webView.setWebViewClient(new ProgressWebViewClient(progressBar) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                findViewById(R.id.faq_web_view).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                findViewById(R.id.faq_web_view).setVisibility(View.GONE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                new AlertDialog.Builder(BrowserActivity.this)
                        .setMessage("Permitir que " + origin + " acesse sua localização?")
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            }
        });

        // Geolocation data and web databases are kept in the app's private files directory.
        webView.getSettings().setGeolocationDatabasePath(this.getFilesDir().getPath());
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Loading comes last, so the first page already uses every setting and both clients.
        webView.loadUrl(url);
    }

    private void initComponents() {
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        openInBrowserButton.setOnClickListener(this);

        // Extras must be read before configureWebView, because that method loads the url field.
        readIntentExtras();
        configureWebView();
    }

    /**
     * Must run before initComponents, which uses every field filled here.
     */
    private void bindViews() {
        webView =(WebView) findViewById(R.id.faq_web_view);
        backButton = (ImageButton) findViewById(R.id.faq_web_back);
        forwardButton = (ImageButton) findViewById(R.id.faq_web_forword);
        refreshButton = (ImageButton) findViewById(R.id.faq_web_refresh);
        openInBrowserButton = (ImageButton)findViewById(R.id.faq_web_open_in_browser);
        progressBar = (ProgressBar) findViewById(R.id.faq_web_progress_bar);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Back and forward act only when the WebView history allows it. Otherwise the tap does
        // nothing.
        if (v == backButton && webView.canGoBack()) {
            webView.goBack();
        } else if (v == forwardButton && webView.canGoForward()) {
            webView.goForward();
        } else if (v == refreshButton){
            webView.reload();
        } else if (v == openInBrowserButton){
            String browserUrl = webView.getUrl();
            if (!browserUrl.startsWith("http://") && !browserUrl.startsWith("https://")){
                browserUrl = "http://" +  browserUrl;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        // Any setup exception is reported to Crashlytics and swallowed, so the screen may stay
        // open but not be wired up or loaded.
        try {
            bindViews();
            initComponents();
        } catch (Exception e) {
            CrashlyticsLogger.logExceptionWithMessage(e, "BrowserActivity onCreate: ");
        }
    }
}
