/*
 * Shows the Pix main menu as a list of service buttons and sends each tap either to a screen
 * opened by an intent action or to a payment bottom sheet. onActivityCreated finds the list and
 * swipe-refresh views, builds the items with buildServices and binds them through ServicesAdapter.
 * A pull on the swipe-refresh asks the hosting activity, through OnMainPixInteractionsListener, to
 * refresh, and hideRefresh stops the spinner afterwards. A tap passes connection, session-expiry
 * and operator-account checks before the item's tag string picks the option. Paying needs camera
 * permission: showPagamentoBottomSheet requests it with code 1, and onRequestPermissionsResult
 * either opens the sheet or shows an alert whose button requests it again.
 */
package com.evroren.celcoin.Fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.ClassesAuxiliares.AlertDialogHelper;
import com.evroren.celcoin.ClassesAuxiliares.BottomSheetUtil;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.model.types.AccountOwnerType;
import app.model2.ListItem;
import app.network.ConnectionHelper;
import app.session.AnalyticsTracker;
import app.session.SessionManager;

import java.util.ArrayList;

public class MainPixFragment extends Fragment {

    /**
     * Set from the host context in onAttach and cleared in onDestroy; the swipe-refresh callback
     * calls it.
     */
    OnMainPixInteractionsListener listener;
    private RecyclerView recyclerView;

    private ServicesAdapter adapter = null;

    private View rootView;
    /**
     * Static, so every instance of this fragment shares it. Each findViews overwrites it, and any
     * instance's onDestroy sets it to null. hideRefresh then hits a NullPointerException, which it
     * catches and logs.
     */
    private static SwipeRefreshLayout swipeRefresh;


    /**
     * Used as the log tag and passed to requestRefresh as the caller name.
     */
    private final static String CLASSE = "MainPixFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_pix, container, false);
        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews must run before initAction, which uses recyclerView and swipeRefresh. Failures
        // are only logged, which leaves the list empty.
        try {

            findViews();

            initAction();

        } catch (Exception exception) {

            Log.e(CLASSE, "onActivityCreated: ", exception);

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the interface. Otherwise the cast fails and is
            // rethrown with a message naming the context.
            listener = (OnMainPixInteractionsListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnMainPixInteractionsListener");
        }
    }


    @Override
    public void onDestroy() {

        // Drops view, adapter and listener references. super.onDestroy sits in finally so it runs
        // even if clearing throws.
        try {

            rootView = null;
            recyclerView = null;
            swipeRefresh = null;
            adapter = null;
            listener = null;

        } catch (Exception exception) {

            FirebaseCrashlytics.getInstance().recordException(exception);

            String mensagem = (exception.getMessage() != null ? exception.getMessage() : "");

            FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações " + mensagem);

        } finally {

            super.onDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // 1 is the request code used by both camera permission requests in this class.
        if (requestCode == 1) {

            // Checks the permission again rather than reading grantResults. The alert is shown
            // whenever the camera is still not allowed.
            if (!AppUtils.hasCameraPermission(getActivity())) {

                View dialogLayout = AppUtils.inflateLayout(getActivity(), R.layout.alerta_menu_dialog);
                final Dialog dialog = AlertDialogHelper.showAlertWithIcon(getActivity(), dialogLayout, getString(R.string.permissoes_necessarias_imagem_video),
                        getString(R.string.permissoes_necessarias_imagem_video_titulo), R.drawable.error_outline_24px_rounded);
                View btnOk = dialogLayout.findViewById(R.id.btn_positive);

                // The positive button requests again with code 1, so the answer returns to this
                // method.
                btnOk.setOnClickListener((view) -> onPermissionDialogPositive(dialog, view));

            } else {
                showPagamentoBottomSheet();
            }

        }

    }

    /**
     * Esconde o controle de progressbar do SwipeRefresh
     */
    public void hideRefresh() {

        try {

            // isShown is false if the view or any ancestor is not visible; in that case the
            // spinner state is left untouched.
            if (swipeRefresh.isShown()) {

                swipeRefresh.setRefreshing(false);
            }

        } catch (Exception exception) {

            Log.e(CLASSE, "hideRefresh: ", exception);
        }

    }

    /**
     * Inicializa adapter
     */
    public void setupAdapter() {
        try {

            // The item list is built once, here, so the scheduling flag is read only at setup
            // time.
            adapter = new ServicesAdapter(getServices());

        } catch (Exception exception) {

            Log.e(CLASSE, "setServicosAdapter: ", exception);
        }
    }

    private void onPermissionDialogPositive(Dialog dialog, View view) {
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        dialog.dismiss();
    }

    private void onQrCodeClick(BottomSheetDialog dialog, View view) {
        // Each sheet option starts an activity by an implicit action string and then closes the
        // sheet.
        launchIntent(new Intent("CELCOIN_PIX_PAGAMENTO_LEITURA_QRCODE"));
        dialog.dismiss();
    }

    private void onChaveClick(BottomSheetDialog dialog, View view) {
        launchIntent(new Intent("CELCOIN_PIX_PAGAMENTO_CHAVE"));
        dialog.dismiss();
    }

    private void onCopiaColaClick(BottomSheetDialog dialog, View view) {
        // Unlike the other two options, this intent carries a boolean extra set to true.
        launchIntent(new Intent("CELCOIN_PIX_PAGAMENTO_QRCODE").putExtra("com.utils.Global.EXTRA_PIX_COPIA_COLA", true));
        dialog.dismiss();
    }

    private void showPagamentoBottomSheet() {

        // Without camera permission no sheet appears, even for the key or copy-paste options. The
        // permission result opens the sheet once the permission is granted.
        if (!AppUtils.hasCameraPermission(getActivity())) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            return;
        }

        View viewBottomsheet = AppUtils.inflateLayout(getActivity(), R.layout.pix_pagamento_bottomsheet);
        BottomSheetDialog mBottomSheetDialog = BottomSheetUtil.createBottomSheet(getActivity(), viewBottomsheet);

        View qr_code = viewBottomsheet.findViewById(R.id.rl_pix_pagar_qrcode);
        qr_code.setOnClickListener((view) -> onQrCodeClick(mBottomSheetDialog, view));

        View chave = viewBottomsheet.findViewById(R.id.rl_pix_pagar_chave);
        chave.setOnClickListener((view) -> onChaveClick(mBottomSheetDialog, view));

        View copia_cola = viewBottomsheet.findViewById(R.id.rl_pix_pagar_copia_cola);
        copia_cola.setOnClickListener((view) -> onCopiaColaClick(mBottomSheetDialog, view));
    }

    private void launchIntent(Intent intent) {
        startActivity(intent);
        // The transition is applied after startActivity so that it affects the launch just made.
        ActivityHelper.applyTransition(getActivity());
    }

    private ArrayList<ListItem> getServices() {
        return buildServices(false);
    }

    private void findViews() {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_pix);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.app_bar_main_pix_swipeRefresh);
        // Passing the same colour three times gives a single-colour spinner.
        swipeRefresh.setColorSchemeResources(R.color.red_celcoin, R.color.red_celcoin, R.color.red_celcoin);

    }

    private void initAction() {
        try {

            getActivity().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);

            // The adapter must exist before setAdapter below. If setupAdapter logs an exception,
            // adapter stays null and the list shows no rows.
            setupAdapter();

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // The refresh itself is left to the host activity. It is expected to call
                    // hideRefresh when it is done.
                    listener.requestRefresh(CLASSE);
                }
            });
        } catch (Exception exception) {
            Log.e(CLASSE, "initAction: ", exception);
        }
    }

    /**
     * Contract the host activity must implement for this fragment to attach.
     */
    public interface OnMainPixInteractionsListener {
        void requestRefresh(String classe);
    }

    /**
     * Binds each ListItem to a row. The subtitle is the visible text, and the title is the content
     * description of the text, icon and container.
     */
    public class ServicesAdapter extends RecyclerView.Adapter {

        public class ServiceViewHolder extends RecyclerView.ViewHolder {
            final TextView title;
            final ImageView icon;
            final RelativeLayout container;

            public ServiceViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.txt_titulo_servico);
                icon = (ImageView) itemView.findViewById(R.id.img_view_servicos);
                container = (RelativeLayout) itemView.findViewById(R.id.main_btn_servico);
            }
        }

        /**
         * May be null; getItemCount treats null as an empty list.
         */
        private ArrayList<ListItem> items;

        public ServicesAdapter(ArrayList<ListItem> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ServiceViewHolder holder = (ServiceViewHolder) viewHolder;
            holder.title.setText(items.get(position).getSubtitle());
            holder.title.setContentDescription(items.get(position).getTitle());
            holder.icon.setImageDrawable(items.get(position).getIcon());
            holder.icon.setContentDescription(items.get(position).getTitle());
            holder.container.setContentDescription(items.get(position).getTitle());
            // The listener captures the position at bind time; each rebind replaces it with a new
            // one.
            holder.container.setOnClickListener(createClickListener(position));
        }

        @Override
        public int getItemCount() {
            return (items != null ? items.size() : 0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_main_transacoes_item, parent, false);
            return new ServiceViewHolder(itemView);
        }

        private View.OnClickListener createClickListener(int position) {
            return (view -> onServiceClicked(position, view));
        }

        private void onServiceClicked(int position, View view) {

            try {

                // -1 has the same value as RecyclerView.NO_POSITION.
                if (position != -1) {

                    if (ConnectionHelper.isConnected(getActivity())) {

                        // If the session has expired the tap stops here without further action.
                        if (SessionManager.isSessionExpired(getActivity(), null)) {
                            return;
                        }

                        // Operator accounts get a message and reach no Pix option.
                        if (SessionManager.getCurrentUser().getRegistrationTypeId() == AccountOwnerType.OPERADOR.getValue()) {
                            AppUtils.showMessageByKey(getActivity(), "com.utils.Global.OPERADOR_PIX_CONFIG");
                            return;
                        }

                        // The cases below use the same strings given as the last argument to each
                        // ListItem in buildServices. A string that matches none leaves opcao at
                        // -1, and the second switch then does nothing.
                        String titulo = items.get(position).getDescription();

                        int opcao = -1;

                        switch (titulo) {

                            case "main_pix_btn_meu_pix":
                                opcao = 0;
                                break;

                            case "main_pix_btn_pagar":
                                opcao = 1; // menu de pagamento
                                break;

                            case "main_pix_btn_receber":
                                opcao = 2; // menu de recebimento
                                break;

                            case "main_pix_btn_agendamento":
                                opcao = 3;
                                break;

                            case "main_pix_btn_configuracoes":
                                opcao = 4;
                                break;

                            default:
                                break;
                        }

                        // Options 0, 2 and 3 need at least one stored Pix key. Options 1 and 4 do
                        // not check for keys.
                        switch (opcao) {

                            case 0:

                                // A null or empty key list shows the no-key message instead of
                                // opening the screen.
                                if (SessionManager.getPixKeys() != null && SessionManager.getPixKeys().size() > 0) {

                                    AnalyticsTracker.create(getActivity()).trackPixMenu(getString(R.string.analytics_property_pix_menu_meu_pix));
                                    launchIntent(new Intent("CELCOIN_MEU_PIX"));
                                } else {
                                    AppUtils.showNoPixKeyMessage(getActivity());
                                }

                                break;

                            case 1:


                                AnalyticsTracker.create(getActivity()).trackPixMenu(getString(R.string.analytics_property_pix_menu_pagar));

                                // Tracking happens before the permission check, so it is recorded
                                // even when the sheet is replaced by a permission request.
                                showPagamentoBottomSheet();


                                break;

                            case 2:

                                if (SessionManager.getPixKeys() != null && SessionManager.getPixKeys().size() > 0) {

                                    AnalyticsTracker.create(getActivity()).trackPixMenu(getString(R.string.analytics_property_pix_menu_receber));
                                    launchIntent(new Intent("CELCOIN_RECEBER_PIX"));
                                } else {
                                    AppUtils.showNoPixKeyMessage(getActivity());
                                }

                                break;

                            case 3:

                                if (SessionManager.getPixKeys() != null && SessionManager.getPixKeys().size() > 0) {

                                    // Records the same analytics property as option 0.
                                    AnalyticsTracker.create(getActivity()).trackPixMenu(getString(R.string.analytics_property_pix_menu_meu_pix));
                                    launchIntent(new Intent("CELCOIN_AGENDAMENTO_PIX"));
                                } else {
                                    AppUtils.showNoPixKeyMessage(getActivity());
                                }

                                break;

                            case 4:

                                AnalyticsTracker.create(getActivity()).trackPixMenu(getString(R.string.analytics_property_pix_menu_minhas_chaves));
                                launchIntent(new Intent("CELCOIN_PIX_CONFIGURACAO"));


                                break;

                            default:


                                break;
                        }

                    } else {
                        ConnectionHelper.showNoConnectionMessage(getActivity());
                    }
                }

            } catch (Exception exception) {
                // Any exception during a tap is only logged, so the tap has no visible effect.
                Log.e(CLASSE, "onClick: ", exception);

            }

        }
    }

    /**
     * Builds the menu in display order. The scheduling item is added only when the flag is on. For
     * example, with the flag off there are four items and settings is at index 3; with it on,
     * settings moves to index 4.
     */
    private ArrayList<ListItem> buildServices(boolean validarAgendamento) {

        ArrayList<ListItem> itens = new ArrayList<>();

        // The fourth argument of each ListItem is the tag string that onServiceClicked switches
        // on.
        ListItem meuPix = new ListItem(getResources().getString(R.string.Main_Pix_meu_pix_Description),
                getResources().getDrawable(R.drawable.ic_meupix), getResources().getString(R.string.main_pix_meu_pix), "main_pix_btn_meu_pix");

        ListItem pagarPix = new ListItem(getResources().getString(R.string.Main_Pix_pagar_pix_Description),
                getResources().getDrawable(R.drawable.ic_pagarpix), getResources().getString(R.string.main_pix_pagar), "main_pix_btn_pagar");

        ListItem receberPix = new ListItem(getResources().getString(R.string.Main_Pix_receber_pix_Description),
                getResources().getDrawable(R.drawable.ic_receber_pix), getResources().getString(R.string.main_pix_receber), "main_pix_btn_receber");

        ListItem agendarPix = new ListItem(getResources().getString(R.string.Main_Pix_agendamento_pix_Description),
                getResources().getDrawable(R.drawable.ic_agendamento_pix), getResources().getString(R.string.main_pix_agendamento), "main_pix_btn_agendamento");

        ListItem configuracoesPix = new ListItem(getResources().getString(R.string.Main_Pix_configuracaoes_pix_Description),
                getResources().getDrawable(R.drawable.ic_configuracaopix), getResources().getString(R.string.main_pix_configuracoes), "main_pix_btn_configuracoes");


        itens.add(meuPix);
        itens.add(pagarPix);
        itens.add(receberPix);

        // The flag is read each time buildServices runs, which happens only from setupAdapter.
        if (AppUtils.isFlagEnabled("indAgendamentoPixAtivo"))
            itens.add(agendarPix);


        itens.add(configuracoesPix);

        return itens;
    }
}
