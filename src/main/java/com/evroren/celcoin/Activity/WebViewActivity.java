/*
 * Opens a fixed password-recovery page in a WebView with JavaScript enabled, and shows a progress
 * dialog until the page finishes loading.
 */
package com.evroren.celcoin.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evroren.celcoin.R;

public class WebViewActivity extends Activity {

    private WebView webView;
    private ProgressDialog dialog;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_view);
        webView = (WebView) findViewById(R.id.web_view1);

        try {
            // Shown before loading starts; the client below dismisses it.
            dialog = ProgressDialog.show(this, "", "Aguarde...");

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {

                    dialog.dismiss();

                }

            });

            webView.loadUrl("https://www.payments.example/Usuario/ForgotPassword");

        } catch (Exception e) {

        }

    }
}
