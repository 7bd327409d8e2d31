/*
 * Shows a bonus table web page in a WebView with pull-to-refresh. setupViews runs once the
 * activity is created; it binds the views, colors the spinner and calls loadBonusTable, which
 * loads the page and installs the refresh handler. Each refresh tells the host activity through
 * MainBonusListener and reloads the page. The host must implement MainBonusListener, and
 * hideRefresh stops the spinner when called.
 */
package com.evroren.celcoin.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evroren.celcoin.R;

public class MainBonusFragment extends Fragment {
    private View rootView;
    /**
     * Static, so every instance of this fragment shares the last bound refresh layout.
     */
    private static SwipeRefreshLayout swipeRefresh;
    private WebView webView;
    MainBonusListener listener;

    public interface MainBonusListener {
        void onFragmentVisible(String stringData);
    }

    /**
     * The refresh handler and the first load each set the same URL resource and enable JavaScript.
     */
    private void loadBonusTable() {

        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Passes the fragment's name so the host can tell which screen asked for
                        // the refresh.
                        listener.onFragmentVisible("MainBonusFragment");
                        webView.loadUrl(getString(R.string.url_tabela_bonus_prod));
                        WebSettings webSettings = webView.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                    }
                }
        );

        webView.loadUrl(getString(R.string.url_tabela_bonus_prod));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
    }

    private void setupViews() {
        webView = (WebView) rootView.findViewById(R.id.wb_main_bonus);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.app_bar_main_bonus_swipeRefresh);

        swipeRefresh.setColorSchemeResources(
                R.color.red_celcoin,
                R.color.red_celcoin,
                R.color.red_celcoin);

        loadBonusTable();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();
    }

    /**
     * Both attach overloads cast the host to MainBonusListener; a host without it makes attachment
     * fail with a ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (MainBonusListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnMainBonusInteractionsListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (MainBonusListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnMainBonusInteractionsListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_bonus, container, false);
        return rootView;
    }

    /**
     * Clears the spinner only while the layout is on screen. Any exception, for instance from a
     * layout not yet bound, is logged rather than thrown.
     */
    public void hideRefresh () {
        try {
            if (swipeRefresh.isShown()) swipeRefresh.setRefreshing(false);
        } catch (Exception ex) {
            Log.e("MainBonusFragment", "hideRefresh: ", ex);
        }
    }
}
