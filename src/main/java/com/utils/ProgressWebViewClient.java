/*
 * Keeps a progress bar in step with a WebView's page loads. The bar is shown when loading starts;
 * when a page finishes, the bar is hidden and the web view and an optional content view are
 * revealed. Every link followed inside a page loads in the same WebView. When built with a URL and
 * context, each finished page also calls WebViewHelper.setup for that stored URL.
 */
package com.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.evroren.celcoin.ClassesAuxiliares.WebViewHelper;

public class ProgressWebViewClient extends WebViewClient {

    private ProgressBar progressBar;
    private String url;
    private Context context;
    private View contentView;

    /**
     * Only the progress bar is set, so url, context and contentView stay null, and onPageFinished
     * skips the helper setup and the content view. The bar is shown at once, so it must not be
     * null.
     */
    public ProgressWebViewClient(ProgressBar progressBar) {
        this.progressBar = progressBar;
        progressBar.setVisibility(View.VISIBLE);
    }

    public ProgressWebViewClient(final ProgressBar progressBar, final String url, final Context context, final View contentView) {
        this.progressBar = progressBar;
        this.url = url;
        this.context = context;
        this.contentView = contentView;
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        webView.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if(!TextUtils.isEmpty(this.url)){
            // Passes the URL given at construction, not the page that just finished, so every page
            // load gets the same setup.
            WebViewHelper.setup(context,view,this.url);
        }
        view.setVisibility(View.VISIBLE);
        if (contentView != null)
            contentView.setVisibility(View.VISIBLE);
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        progressBar.setVisibility(View.VISIBLE);
    }
}
