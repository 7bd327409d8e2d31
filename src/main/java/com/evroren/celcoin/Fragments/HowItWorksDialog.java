package com.evroren.celcoin.Fragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.R;
import com.utils.CrashlyticsLogger;

import app.network.ToastHelper;

/**
 * Bottom sheet showing a fixed web page in a WebView, with a close button. Its opening is logged
 * to analytics.
 */
public class HowItWorksDialog extends BottomSheetDialogFragment {

    private WebView webView;
    /**
     * A single bundle is reused for each event. It is cleared before logging so earlier keys are
     * not sent.
     */
    private Bundle eventParams = new Bundle();
    private FirebaseAnalytics analytics;

    private void loadTermsPage() {
		/*
		 * Adiciona o client para controlar o WebView
		 */
        webView.setWebViewClient(new TermsWebViewClient());
		/*
		 * Habilita as opções de JavaScript
		 */
        webView.getSettings().setJavaScriptEnabled(true);
		/*
		 * Indica que as imagens serão carregadas automaticamente
		 */
        webView.getSettings().setLoadsImagesAutomatically(true);
        // Scrollbars draw over the content, so they take no layout width.
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl("https://www.telesena.com.br/#/termos-de-uso.html");

    }

    private void findWebView() {
        webView = (WebView) getView().findViewById(R.id.wv_telesena_como_funciona);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dialog is set up before the WebView is looked up. Any failure is logged to both
        // Crashlytics and logcat and leaves the sheet open.
        try {
            setupDialog();
            findWebView();
            loadTermsPage();
        } catch (Exception exception) {
            CrashlyticsLogger.logException(exception);
            Log.e("FragComoFunciona", exception.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_telesena_como_funciona, container, false);
        // The event is logged on every view creation, including recreation after a configuration
        // change.
        analytics = FirebaseAnalytics.getInstance(getActivity());
        eventParams.clear();
        analytics.logEvent("INICIOU_COMO_FUNCIONA_TELESENA", eventParams);
        return view;
    }

    public void setupDialog() {
        // Define anima√ß√£o para o BottomSheet
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // Busca o layout raiz
        ViewGroup root = (CoordinatorLayout) getView().findViewById(R.id.root);
        // Definde o comportamento para o layout raiz
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) root.getLayoutParams();
        // Define par√¢metros para o layout
        DisplayMetrics displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The root is made full display height, matching the height given to the bottom sheet
        // below.
        layoutParams.height = displayMetrics.heightPixels;
        root.setLayoutParams(layoutParams);
        root.setLayoutParams(layoutParams);
        // Pegar tamanho total a ser expandido
        int screenHeight = displayMetrics.heightPixels;
        // Inicia comportamento do BottomSheet
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) getView().getParent());
        // Define tamanho m√°ximo do BottomSheet
        bottomSheetBehavior.setPeekHeight(screenHeight);
        // Define comportamento de esconder o BottomSheet
        bottomSheetBehavior.setHideable(false);
        // Define comportamento para esconder o BottomSheet baseado em evento de click
        bottomSheetBehavior.setSkipCollapsed(true);
        // Define comportamento para iniciar o BottomSheet com o tamanho m√°ximo definido
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        // Bound here because the button only exists once the view is created.
        getView().findViewById(R.id.btn_fechar_como_funciona).setOnClickListener(this::onCloseClicked);
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * The dialog takes no arguments, so a plain instance is returned.
     */
    public static HowItWorksDialog newInstance() {
        return new HowItWorksDialog();
    }

    //**********************************************************************************************
    //  Inner classes
    //**********************************************************************************************

    /**
     * Classe responsavel por gerenciar eventos do WebView
     *
     * @extends WebViewClient
     */
    public class TermsWebViewClient extends WebViewClient {
		/*
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView,
		 * java.lang.String)
		 */

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
		/*
		 * (non-Javadoc)
		 * @see
		 * android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int,
		 * java.lang.String, java.lang.String)
		 */

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any main-frame load error shows a toast. getActivity() may already be null if the
            // sheet was dismissed.
            ToastHelper.AppMsg(getActivity(), "Erro ao carregar a url");
        }
		/*
		 * (non-Javadoc)
		 * @seeandroid.webkit.WebViewClient#
		 * shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
		 */

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded again in the same WebView before returning the default
            // result, so links stay inside the sheet.
            view.loadUrl(url);
            return super.shouldOverrideUrlLoading(view, url);
        }
    }


}
