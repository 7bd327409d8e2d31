/*
 * Shows a help-center FAQ page in a WebView with back, forward, reload and open-in-browser
 * buttons. onCreate inflates the layout, then bindViews fills the view fields, and initViews uses
 * them to set the title, register this activity as click listener and configure and load the page.
 * onClick maps each button to a WebView navigation call.
 */
package com.evroren.celcoin.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.evroren.celcoin.R;
import com.utils.ProgressWebViewClient;

public class PerguntasFrequentesActivity extends BaseToolbarActivity implements View.OnClickListener {

    private WebView webView;
    private ProgressBar progressBar;
    private ImageButton backButton;
    private ImageButton forwardButton;
    private ImageButton refreshButton;
    private ImageButton openInBrowserButton;

    /**
     * Must run after bindViews, because every field it touches is null until then.
     */
    private void initViews() {
        getSupportActionBar().setTitle("Perguntas frequentes");
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        openInBrowserButton.setOnClickListener(this);
        setupWebView();
    }

    private void bindViews() {
        webView = (WebView) findViewById(R.id.faq_web_view);
        backButton = (ImageButton) findViewById(R.id.faq_web_back);
        forwardButton = (ImageButton) findViewById(R.id.faq_web_forword);
        refreshButton = (ImageButton) findViewById(R.id.faq_web_refresh);
        openInBrowserButton = (ImageButton) findViewById(R.id.faq_web_open_in_browser);
        progressBar = (ProgressBar) findViewById(R.id.faq_web_progress_bar);
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Together with the wide viewport setting, this makes the page open zoomed out to fit the
        // screen width. Built-in zoom controls then let the user zoom in.
        webView.setInitialScale(1);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // The web view stays hidden while a page is loading
        webView.setWebViewClient(new ProgressWebViewClient(progressBar) {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // The view is looked up again by id rather than taken from the field. It has the
                // same id that bindViews bound to webView.
                findViewById(R.id.faq_web_view).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                findViewById(R.id.faq_web_view).setVisibility(View.GONE);
            }
        });
        webView.loadUrl("https://helpcenter.example/hc/pt-br");
    }

    /**
     * Only passes the result on to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Back and forward act only when the history allows. Otherwise no later branch matches
        // this button either, so the click does nothing.
        if (view == this.backButton && this.webView.canGoBack()) {
            this.webView.goBack();
        } else if (view == this.forwardButton && this.webView.canGoForward()) {
            this.webView.goForward();
        } else if (view == this.refreshButton) {
            this.webView.reload();
        } else if (view == this.openInBrowserButton) {
            String url = this.webView.getUrl();
            if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                url = "http://" + url;
            }
            // An implicit VIEW intent lets the system choose which app opens the page.
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.perguntas);
        // Any exception during binding or setup is only logged. The activity stays open with the
        // inflated layout but may be only partly set up.
        try {
            bindViews();
            initViews();
        } catch (Exception e) {
            Log.e("FAQActivity", e.toString());
        }
    }
}
