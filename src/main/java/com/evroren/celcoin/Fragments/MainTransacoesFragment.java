/*
 * Shows a scrollable list of service shortcuts and sends each tap through session registration
 * checks before it opens the matching screen. createServiceList builds ListItem rows from string
 * and drawable resources, and tags each row with a key string. On a tap, ServicosAdapter maps that
 * key to an action number, checks the network and calls openService or one of its variants, which
 * all end in startServiceFlow. startServiceFlow stores an Intent in pendingIntent and either
 * starts it or hands it to a dialog, and onActivityResult can start it again later. Views are
 * resolved only after onCreateView has inflated view, because onActivityCreated runs initViews and
 * then setupList.
 */
package com.evroren.celcoin.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.evroren.celcoin.Activity.BaseToolbarActivity;
import com.evroren.celcoin.Activity.BrowserActivity;
import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.ClassesAuxiliares.RateUsHelper;
import com.evroren.celcoin.R;
import com.utils.AlertDialogs;
import com.utils.AppUtils;

import app.model.types.AccountOwnerType;
import app.network.ConnectionHelper;
import app.network.DesEncryptor;
import app.network.ToastHelper;
import app.session.SessionManager;
import app.model2.Estabelecimento;
import app.model2.ListItem;
import app.model2.UserRegistration;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements View.OnClickListener only to clear pendingIntent in onClick; the list rows get their
 * own listeners from ServicosAdapter.createClickListener instead.
 */
public class MainTransacoesFragment extends Fragment implements View.OnClickListener{

    /**
     * Host activity cast in onAttach; stays null until the fragment is attached, and both the
     * swipe-refresh callback and onActivityResult call into it.
     */
    OnMainTransacoesInteractionsListener listener;
    /**
     * Static, so every instance of this fragment shares one reference; each initViews call
     * overwrites it, and hideRefresh reads whichever layout was resolved last.
     */
    private static SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    /**
     * Intent built by the last startServiceFlow call, kept so onActivityResult can start it again
     * when a prerequisite screen returns cancelled; onClick resets it to null, and cases 19 and 21
     * pass its current value, possibly null, to isCadastroPassoInicial.
     */
    private Intent pendingIntent = null;
    /**
     * Read only inside createServiceList, so a change shows up on the next list build
     * (createAdapter or refreshServices), not on rows already bound.
     */
    public boolean simCardEnabled = true;
    /**
     * Null until createAdapter or refreshServices runs; refreshServices keeps the same adapter
     * object and swaps its services list in place.
     */
    private ServicosAdapter adapter = null;
    /**
     * Root view inflated in onCreateView; initViews finds its children through it, so initViews
     * must run after onCreateView or findViewById is called on null.
     */
    private View view;

    /**
     * Last onboarding alert created by startServiceFlow; a new one is made only when this is null
     * or no longer showing, so repeated taps do not stack alerts.
     */
    private BottomSheetDialog dialog;
    public MainTransacoesFragment() {
        new HashMap<>();
    }

    /**
     * Resolves the RecyclerView and SwipeRefreshLayout from view; if view is still null the
     * resulting NullPointerException is caught and logged by onActivityCreated, and the list never
     * appears.
     */
    private void initViews() {
        recyclerView = view.findViewById(R.id.rv_servicos);
        RelativeLayout rl_list = view.findViewById(R.id.main_relativeLayout_list);
        swipeRefresh = view.findViewById(R.id.app_bar_main_transacoes_swipeRefresh);
        // Passing the same colour three times keeps the refresh spinner a single colour through
        // its whole animation cycle.
        swipeRefresh.setColorSchemeResources(R.color.red_celcoin, R.color.red_celcoin, R.color.red_celcoin);
    }

    /**
     * True only when a registration exists and its terminal id is non-null and non-empty; any
     * exception while reading it is logged and yields false, so the withdrawal row in
     * createServiceList is simply left out.
     */
    private boolean canOfferWithdrawal() {
        boolean canOfferWithdrawal = false;
        try {
            if (SessionManager.getCadastroUsuario() != null) {
                String tecbanTerminalId = SessionManager.getCadastroUsuario().getTecbanTerminalId();
                if (tecbanTerminalId != null && !tecbanTerminalId.isEmpty()) {
                    canOfferWithdrawal = true;
                }
            }
        } catch (Exception e) {
            Log.e("MainTransacoesFragment", "isAllowedToShowFornecerSaqueNoComercio: ", e);
        }
        return canOfferWithdrawal;
    }

    /**
     * Collects the address UF and two characters of the phone, either of which may stay null, and
     * returns whatever AppUtils.isBilheteUnicoAvailable decides for that pair; an exception
     * anywhere returns false, which hides the transport ticket row.
     */
    private boolean isBilheteUnicoAllowed() {
        try {
            UserRegistration cadastro = SessionManager.getCadastroUsuario();
            String ufName = null;
            String ddd = null;
            if (cadastro != null) {
                // The address is checked for null before getUf is read, and an empty UF leaves
                // ufName null instead of "".
                if (SessionManager.getCadastroUsuario().getAddress() != null && !TextUtils.isEmpty(SessionManager.getCadastroUsuario().getAddress().getUf())) {
                    ufName = SessionManager.getCadastroUsuario().getAddress().getUf();
                }
                if (!TextUtils.isEmpty(SessionManager.getCadastroUsuario().getPhone())) {
                    // substring(3, 5) takes the characters at indexes 3 and 4, so a phone such as
                    // "+5521..." gives "21"; a non-empty phone shorter than five characters throws
                    // StringIndexOutOfBoundsException, and the catch then returns false.
                    ddd = SessionManager.getCadastroUsuario().getPhone().substring(3, 5);
                }
            }
            if (AppUtils.isBilheteUnicoAvailable(ddd, ufName)) {
                return true;
            }
        } catch (Exception e) {
            Log.e("MainTransacoesFragment", "isShowBilheteUnico: ", e);
        }
        return false;
    }

    /**
     * Positive-button action of showLocationDialog; the dialog and index arguments only match the
     * click-listener signature and are not read.
     */
    private void openLocationSettings(DialogInterface dialog, int i) {
        startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }

    /**
     * Opens this app's system details page, where location permission can be granted by hand after
     * it was refused; the package URI comes from getActivity(), so the fragment must still be
     * attached when the button is pressed.
     */
    private void openAppSettings(DialogInterface dialog, int i) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        startActivity(intent);
    }

    /**
     * Records a success event with RateUsHelper each time setupList runs; it does nothing when the
     * fragment has no activity.
     */
    private void showSuccessMessage() {
        if (getActivity() != null) {
            RateUsHelper helper = new RateUsHelper(getActivity());
            helper.onRateEvent(RateUsHelper.RateUsEvent.Sucesso);
        }
    }

    /**
     * Plain entry point: no operator name, so startServiceFlow builds an Intent carrying only the
     * action string.
     */
    private void openService(String service, boolean requiresPin, boolean requiresDocument) {
        openServiceWithFlags(service, requiresPin, requiresDocument, false, null);
    }

    /**
     * The operator name picks the extras added in startServiceFlow; a name it does not match, such
     * as "CONSULTA CPF/CNPJ" from case 6, gives a plain Intent.
     */
    private void openServiceWithOperator(String service, boolean requiresPin, boolean requiresDocument, String operatorName) {
        openServiceWithFlags(service, requiresPin, requiresDocument, false, operatorName);
    }

    /**
     * Forwards with isSpecialAction and requiresSellerId fixed to false and allowBilheteUnico
     * fixed to true, so every caller in this class reaches startServiceFlow with those three
     * values.
     */
    private void openServiceWithFlags(String service, boolean requiresPin, boolean requiresDocument, boolean isSpecialAction, String operatorName) {
        startServiceFlow(service, requiresPin, requiresDocument, false, false, true, operatorName);
    }

    /**
     * Builds pendingIntent, then walks an if/else chain over the session registration in which
     * only the first matching branch runs: start the intent at once, hand it to an address,
     * onboarding, PIN, seller-id or accreditation dialog, or show a registration prompt.
     * requiresPin is satisfied when the registration has a PIN, and requiresDocument only matters
     * on the partial-registration fast path.
     */
    private void startServiceFlow(String service, boolean requiresPin, boolean requiresDocument, boolean isSpecialAction, boolean requiresSellerId, boolean allowBilheteUnico, String operatorName) {
        // Operator names are compared case-insensitively; a matched name adds its extras to the
        // action Intent (for example "UBER" adds operadoraId 2132), while a null or unmatched name
        // leaves a bare Intent.
        if (operatorName != null) {
            if (operatorName.equalsIgnoreCase("DEPOSITO")) {
                pendingIntent = new Intent(service).putExtra("otherContext", "mainActivity");
            } else if (operatorName.equalsIgnoreCase("GOOGLEPLAY")) {
                pendingIntent = new Intent(service).putExtra("operadoraId", 2111);
            } else if (operatorName.equalsIgnoreCase("SERASA")) {
                pendingIntent = new Intent(service).putExtra("produtoIdAssinatura", AppUtils.getProdutoId("MONITORAMENTO_SERASA")).putExtra("parceiroId", 6);
            } else if (operatorName.equalsIgnoreCase("UBER")) {
                pendingIntent = new Intent(service).putExtra("operadoraId", 2132);
            } else if (operatorName.equalsIgnoreCase("NETFLIX")) {
                pendingIntent = new Intent(service).putExtra("operadoraId", 2128);
            } else if (operatorName.equalsIgnoreCase("SPOTIFY")) {
                pendingIntent = new Intent(service).putExtra("operadoraId", 2141);
            } else {
                pendingIntent = new Intent(service);
            }
        } else {
            pendingIntent = new Intent(service);
        }
        // Runs first, so a missing registration, or an incomplete one whose type is not OPERADOR,
        // always ends here with the registration-required prompt, and no intent is started;
        // operator accounts skip the completion check.
        if (SessionManager.getCadastroUsuario() == null || (!SessionManager.getCadastroUsuario().getCompleted() && SessionManager.getCadastroUsuario().getRegistrationTypeId() != AccountOwnerType.OPERADOR.getValue())) {
            AlertDialogs.showRegistrationRequired(getActivity());
        } else if (SessionManager.getCadastroUsuario() != null && !requiresDocument && SessionManager.getCadastroUsuario().isPartial() && (SessionManager.getCadastroUsuario().hasPin() || !requiresPin) && !isSpecialAction && !SessionManager.getCadastroUsuario().isRequestTermsOfUse() && !requiresSellerId) {
            startActivity(pendingIntent);
            ActivityHelper.applyTransition(getActivity());
        } else if (SessionManager.getCadastroUsuario() != null && SessionManager.getCadastroUsuario().getAddress() == null && allowBilheteUnico) {
            if (SessionManager.isShowEsteiraCadastroPassoEndereco(getActivity(), pendingIntent)) {
                return;
            }
        } else if (SessionManager.getCadastroUsuario() != null && SessionManager.getCadastroUsuario().getCompleted() && (SessionManager.getCadastroUsuario().hasPin() || !requiresPin) && !isSpecialAction && !SessionManager.getCadastroUsuario().isRequestTermsOfUse() && !requiresSellerId) {
            if (SessionManager.isShowEsteiraCadastroCadastro(getActivity(), null)) {
                // A new alert is created only if none exists or the old one has closed, so a tap
                // while an alert is still on screen leaves that alert as it is.
                if (dialog == null) {
                    dialog = SessionManager.criarAlertaOnboarding(getContext(), "Cadastro", SessionManager.getCadastroUsuario().getKycStatusMessage());
                } else if (!dialog.isShowing()) {
                    dialog = SessionManager.criarAlertaOnboarding(getContext(), "Cadastro", SessionManager.getCadastroUsuario().getKycStatusMessage());
                }
            } else {
                startActivity(pendingIntent);
                ActivityHelper.applyTransition(getActivity());
            }
        } else if (SessionManager.getCadastroUsuario() != null && !SessionManager.getCadastroUsuario().getCompleted() && SessionManager.getCadastroUsuario().getRegistrationTypeId() != AccountOwnerType.OPERADOR.getValue()) {
            pendingIntent.putExtra("PedeDocumento", requiresDocument).putExtra("necessitaSellerId", isSpecialAction).putExtra("necessitaPin", requiresPin);
            AlertDialogs.showCompleteRegistration(getActivity(), pendingIntent);
        } else if (SessionManager.getCadastroUsuario() != null && !SessionManager.getCadastroUsuario().hasPin() && SessionManager.getCadastroUsuario().getRegistrationTypeId() != AccountOwnerType.OPERADOR.getValue()) {
            pendingIntent.putExtra("necessitaSellerId", isSpecialAction);
            // Checked before the onboarding alert so that a missing address is asked for first;
            // when this call answers true, nothing else happens on this tap.
            if (SessionManager.isShowEsteiraCadastroPassoEndereco(getActivity(), pendingIntent)) {
                return;
            }
            if (SessionManager.isShowEsteiraCadastroCadastro(getActivity(), null)) {
                if (dialog == null) {
                    dialog = SessionManager.criarAlertaOnboarding(getContext(), "Cadastro", SessionManager.getCadastroUsuario().getKycStatusMessage());
                } else if (!dialog.isShowing()) {
                    dialog = SessionManager.criarAlertaOnboarding(getContext(), "Cadastro", SessionManager.getCadastroUsuario().getKycStatusMessage());
                }
            } else {
                AlertDialogs.showPinRequired(getActivity(), pendingIntent);
            }
        } else if (TextUtils.isEmpty(SessionManager.getCadastroUsuario().getPagzoopSellerId()) && isSpecialAction) {
            AlertDialogs.showSellerIdRequired(getActivity());
        } else if (!TextUtils.isEmpty(SessionManager.getCadastroUsuario().getPagzoopSellerId()) && isSpecialAction) {
            startActivity(pendingIntent);
            ActivityHelper.applyTransition(getActivity());
        } else if (requiresSellerId) {
            if (Estabelecimento.getInstancia() != null) {
                // The status id is used as an ordinal index into the enum's declared order, so id
                // 0 maps to the first constant; an id at or past values().length throws
                // ArrayIndexOutOfBoundsException, which reaches handleServiceClick's catch and is
                // logged.
                Estabelecimento.StatusEstabelecimento statusEstabelecimento = Estabelecimento.StatusEstabelecimento.values()[Estabelecimento.getInstancia().getStatusEstabelecimentoCredenciadoId()];
                // Compares the enum's getValor numbers rather than the constants themselves, so
                // two constants with equal valor would be treated as the same status.
                if (statusEstabelecimento.getValor() == Estabelecimento.StatusEstabelecimento.ATIVO.getValor()) {
                    startActivity(pendingIntent);
                    ActivityHelper.applyTransition(getActivity());
                } else if (statusEstabelecimento.getValor() == Estabelecimento.StatusEstabelecimento.EM_PROCESSO_DE_CREDENCIAMENTO.getValor()) {
                    AlertDialogs.showCredenciamentoEmProcesso(getActivity());
                } else {
                    AlertDialogs.showCredenciamentoRequired(getActivity(), pendingIntent);
                }
            } else {
                AlertDialogs.showCredenciamentoRequired(getActivity(), pendingIntent);
            }
        } else if (SessionManager.getCadastroUsuario() != null && SessionManager.getCadastroUsuario().isRequestTermsOfUse() && SessionManager.alertaAceitaTermoUso(getActivity(), pendingIntent)) {
        }
    }

    /**
     * Raw RecyclerView.Adapter whose bind step casts each holder to ServicoViewHolder; the outer
     * fragment replaces its services list directly in refreshServices.
     */
    public class ServicosAdapter extends RecyclerView.Adapter {
        /**
         * May be null; getItemCount then reports zero rows, so nothing is bound.
         */
        private ArrayList<ListItem> services;

        public ServicosAdapter(ArrayList<ListItem> services) {
            this.services = services;
        }

        /**
         * The listener keeps the position it was bound with; after notifyDataSetChanged each row
         * is rebound and gets a new listener with its new position.
         */
        private View.OnClickListener createClickListener(final int position) {
            return view -> handleServiceClick(position, view);
        }

        /**
         * Works in two stages: the row's key string becomes an action number, then the number
         * chooses the action. Position -1 is ignored, and a key with no case leaves -1, which
         * falls through both default branches and does nothing. Any exception thrown by the chosen
         * flow, including from startServiceFlow and startActivity, is caught at the end and
         * logged.
         */
        private void handleServiceClick(int position, View view) {
            int serviceAction = -1;
            if (position != -1) {
                try {
                    // Switching on a String throws NullPointerException when getDescription
                    // returns null, and the catch below logs it.
                    switch (services.get(position).getDescription()) {
                        case "main_btn_recarga":
                            serviceAction = 1;
                            break;
                        case "main_btn_pagto_contas":
                            serviceAction = 2;
                            break;
                        case "main_btn_spc":
                            serviceAction = 6;
                            break;
                        case "main_btn_google_play":
                            serviceAction = 3;
                            break;
                        case "main_btn_netflix":
                            serviceAction = 4;
                            break;
                        case "main_menu_regra_desconto":
                            serviceAction = 0;
                            break;
                        case "main_btn_recarga_bilhete_transporte":
                            serviceAction = 16;
                            break;
                        case "main_btn_consignado":
                            serviceAction = 24;
                            break;
                        case "main_btn_auxilio_emergencial":
                            serviceAction = 22;
                            break;
                        case "main_btn_telesena":
                            serviceAction = 23;
                            break;
                        case "main_btn_tv_pre_pago":
                            serviceAction = 7;
                            break;
                        case "main_btn_onibus":
                            serviceAction = 9;
                            break;
                        case "main_btn_chip_celular":
                            serviceAction = 10;
                            break;
                        case "main_btn_consulta_veicular":
                            serviceAction = 8;
                            break;
                        case "main_btn_emprestimo":
                            serviceAction = 17;
                            break;
                        case "main_btn_deposito_cliente":
                            serviceAction = 18;
                            break;
                        case "main_btn_revenda_antena_sky":
                            serviceAction = 19;
                            break;
                        case "main_btn_passagem_aerea":
                            serviceAction = 21;
                            break;
                        case "main_btn_fornecer_saque":
                            serviceAction = 20;
                            break;
                        case "main_btn_jogos":
                            serviceAction = 5;
                            break;
                        case "main_btn_uber":
                            serviceAction = 11;
                            break;
                        case "main_btn_spotify":
                            serviceAction = 12;
                            break;
                        case "main_btn_troco_solidario":
                            serviceAction = 13;
                            break;
                        case "main_btn_recarga_fixo":
                            serviceAction = 14;
                            break;
                        case "main_btn_recarga_internacional":
                            serviceAction = 15;
                            break;
                    }
                    // Every case checks connectivity first; offline taps show ConnectionHelper's
                    // dialog, except cases 16, 17 and 18, which return without any feedback.
                    switch (serviceAction) {
                        case 0:
                            if (ConnectionHelper.isNetworkConnected(getActivity())) {
                                openService("REGRA_LIMITES_DESCONTO", false, false);
                                return;
                            } else {
                                ConnectionHelper.showPrincipalDialog(getActivity());
                                return;
                            }
                        // Example: a row tagged "main_btn_recarga" maps to 1 and, when online,
                        // calls openService with requiresPin true and requiresDocument false, so a
                        // registration without a PIN is routed to the PIN branch of
                        // startServiceFlow.
                        case 1:
                            if (ConnectionHelper.isNetworkConnected(getActivity())) {
                                openService("CELCOIN_RECARGA_CELULAR", true, false);
                                return;
                            } else {
                                ConnectionHelper.showPrincipalDialog(getActivity());
                                return;
                            }
                        case 2:
                            if (ConnectionHelper.isNetworkConnected(getActivity())) {
                                openService("CELCOIN_PAGAMENTO_CONTAS_1", true, false);
                                return;
                            } else {
                                ConnectionHelper.showPrincipalDialog(getActivity());
                                return;
                            }
                        // Cases 3, 4, 11 and 12 share one action string and differ only in the
                        // operator name, which becomes the operadoraId extra in startServiceFlow.
                        case 3:
                            if (ConnectionHelper.isNetworkConnected(getActivity())) {
                                openServiceWithOperator("CELCOIN_RECARGA_JOGOS_2", true, false, "GOOGLEPLAY");
                                return;
                            } else {
                                ConnectionHelper.showPrincipalDialog(getActivity());
                                return;
                            }
                        case 4:
                            if (ConnectionHelper.isNetworkConnected(getActivity())) {
                                // Calls openServiceWithFlags directly, which ends up with the same
                                // arguments openServiceWithOperator would pass, because the
                                // special-action flag is fixed to false on both paths.
                                openServiceWithFlags("CELCOIN_RECARGA_JOGOS_2", true, false, false, "NETFLIX");
                                return;
                            } else {
                                ConnectionHelper.showPrincipalDialog(getActivity());
                                return;
                            }
                        case 5:
                            if (ConnectionHelper.isNetworkConnected(getActivity())) {
                                openService("CELCOIN_RECARGA_JOGOS", true, false);
                                return;
                            } else {
                                ConnectionHelper.showPrincipalDialog(getActivity());
                                return;
                            }
                        case 6:
                            if (ConnectionHelper.isNetworkConnected(getActivity())) {
                                // "CONSULTA CPF/CNPJ" matches none of the names in
                                // startServiceFlow, so this case opens a plain Intent.
                                openServiceWithOperator("CELCOIN_CONSULTA_DOCUMENTOS", true, false, "CONSULTA CPF/CNPJ");
                                return;
                            } else {
                                ConnectionHelper.showPrincipalDialog(getActivity());
                                return;
                            }
                        case 7:
                            if (ConnectionHelper.isNetworkConnected(getActivity())) {
                                openService("CELCOIN_RECARGA_TV_PRE_PAGO", true, false);
                                return;
                            } else {
                                ConnectionHelper.showPrincipalDialog(getActivity());
                                return;
                            }
                        case 8:
                            if (ConnectionHelper.isNetworkConnected(getActivity())) {
                                openService("CELCOIN_CONSULTA_VEICULAR", true, false);
                                return;
                            } else {
                                ConnectionHelper.showPrincipalDialog(getActivity());
                                return;
                            }
                        case 9:
                            if (ConnectionHelper.isNetworkConnected(getActivity())) {
                                openService("CELCOIN_PASSAGEM_ONIBUS", true, false);
                                return;
                            } else {
                                ConnectionHelper.showPrincipalDialog(getActivity());
                                return;
                            }
                        case 10:
                            if (ConnectionHelper.isNetworkConnected(getActivity())) {
                                openService("CELCOIN_CHIP_CELULAR", true, false);
                                return;
                            } else {
                                ConnectionHelper.showPrincipalDialog(getActivity());
                                return;
                            }
                        case 11:
                            if (ConnectionHelper.isNetworkConnected(getActivity())) {
                                openServiceWithOperator("CELCOIN_RECARGA_JOGOS_2", true, false, "UBER");
                                return;
                            } else {
                                ConnectionHelper.showPrincipalDialog(getActivity());
                                return;
                            }
                        case 12:
                            if (ConnectionHelper.isNetworkConnected(getActivity())) {
                                openServiceWithOperator("CELCOIN_RECARGA_JOGOS_2", true, false, "SPOTIFY");
                                return;
                            } else {
                                ConnectionHelper.showPrincipalDialog(getActivity());
                                return;
                            }
                        case 13:
                            if (ConnectionHelper.isNetworkConnected(getActivity())) {
                                openService("CELCOIN_TROCO_SOLIDARIO", true, false);
                                return;
                            } else {
                                ConnectionHelper.showPrincipalDialog(getActivity());
                                return;
                            }
                        case 14:
                            if (ConnectionHelper.isNetworkConnected(getActivity())) {
                                openService("CELCOIN_RECARGA_FIXO", true, false);
                                return;
                            } else {
                                ConnectionHelper.showPrincipalDialog(getActivity());
                                return;
                            }
                        case 15:
                            if (ConnectionHelper.isNetworkConnected(getActivity())) {
                                openService("CELCOIN_RECARGA_INTERNACIONAL", true, false);
                                return;
                            } else {
                                ConnectionHelper.showPrincipalDialog(getActivity());
                                return;
                            }
                        // Offline taps on this row end silently.
                        case 16:
                            if (ConnectionHelper.isNetworkConnected(getActivity())) {
                                openService("CELCOIN_BILHETE_TRANSPORTE_MAIN", true, false);
                                return;
                            }
                            return;
                        case 17:
                            if (ConnectionHelper.isNetworkConnected(getActivity())) {
                                // The loan row needs location: permissions are checked first, then
                                // whether the GPS provider is on, and the service opens only when
                                // both pass.
                                String[] permissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
                                // Only the GPS provider is consulted, so location coming from the
                                // network provider alone still counts as disabled here.
                                boolean isLocationEnabled = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
                                if (!BaseToolbarActivity.hasPermissions(getActivity(), permissions)) {
                                    // When no rationale is due (never asked or permanently
                                    // refused), the dialog leads to the app settings page; when a
                                    // rationale is due, the permissions are requested again.
                                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.ACCESS_COARSE_LOCATION")) {
                                        showLocationPermissionDialog(getActivity());
                                        return;
                                    } else {
                                        // Requested through the activity with request code 3, so
                                        // the result goes to the activity's permission callback,
                                        // not to this fragment.
                                        ActivityCompat.requestPermissions(getActivity(), permissions, 3);
                                        return;
                                    }
                                } else if (!isLocationEnabled) {
                                    showLocationDialog(getActivity());
                                    return;
                                } else {
                                    openService("CELCOIN_EMPRESTIMO", true, false);
                                    return;
                                }
                            }
                            return;
                        case 18:
                            if (ConnectionHelper.isNetworkConnected(getActivity())) {
                                openService("CELCOIN_DEPOSITO_CLIENTE", true, false);
                                return;
                            }
                            return;
                        case 19:
                            if (ConnectionHelper.isNetworkConnected(getActivity())) {
                                // The registration step check runs before any URL is built; when
                                // it returns true it has taken over the flow and nothing further
                                // happens.
                                if (SessionManager.isCadastroPassoInicial(getContext(), pendingIntent, true)) {
                                    return;
                                }
                                // Opens BrowserActivity on a page whose last path segment is the
                                // registration id encrypted by DesEncryptor; a null registration
                                // or id throws here and is logged by the catch below.
                                Intent intent = new Intent(getActivity(), BrowserActivity.class);
                                String id = SessionManager.getCadastroUsuario().getRegistrationId().toString();
                                DesEncryptor des = new DesEncryptor("<ANTENA_DES_KEY>", "<ANTENA_DES_IV>", id, 1);
                                String encrypted = des.encrypt();
                                intent.putExtra("BrowserActivity_Extra_Url", AppUtils.BASE_URL + "/AntenaSky/_formCadastro/" + encrypted);
                                intent.putExtra("BrowserActivity_Extra_Title", getString(R.string.main_revenda_antena));
                                startActivity(intent);
                                return;
                            }
                            ConnectionHelper.showPrincipalDialog(getActivity());
                            return;
                        // Actions 20 to 24 go through a second switch; any value with no case,
                        // including -1, ends at the inner default and does nothing.
                        default:
                            switch (serviceAction) {
                                case 20:
                                    if (ConnectionHelper.isNetworkConnected(getActivity())) {
                                        openService("CELCOIN_FORNECER_SAQUE_MENU", true, false);
                                        return;
                                    } else {
                                        ConnectionHelper.showPrincipalDialog(getActivity());
                                        return;
                                    }
                                case 21:
                                    if (ConnectionHelper.isNetworkConnected(getActivity())) {
                                        if (SessionManager.isCadastroPassoInicial(getContext(), pendingIntent, true)) {
                                            return;
                                        }
                                        Intent intent = new Intent(getActivity(), BrowserActivity.class);
                                        String id = SessionManager.getCadastroUsuario().getRegistrationId().toString();
                                        DesEncryptor des = new DesEncryptor("<PASSAGEM_DES_KEY>", "<PASSAGEM_DES_IV>", id, 1);
                                        String encrypted = des.encrypt();
                                        DesEncryptor afterEncryptor = new DesEncryptor("<PASSAGEM_DES_KEY>", "<PASSAGEM_DES_IV>", encrypted, 1);
                                        // The id is encrypted, then that ciphertext is encrypted
                                        // again; the slice below needs doubleEncrypted to hold at
                                        // least two characters, and for "ABCDEFGH" it gives
                                        // "ABGH".
                                        String doubleEncrypted = afterEncryptor.encrypt();
                                        // agent = encrypted id followed by the first and last two characters of its re-encryption
                                        String context = doubleEncrypted.substring(0, 2) + doubleEncrypted.substring(doubleEncrypted.length() - 2);
                                        // The JSON object is encoded with Base64 flag 0
                                        // (Base64.DEFAULT) and passed as the partner query
                                        // parameter of the page the browser opens.
                                        intent.putExtra("BrowserActivity_Extra_Url", "https://app.embarcafacil.com.br/#/home?partner=" + Base64.encodeToString(("{\n\t\"source\":\"celcoin\",\n\t\"agent\":\"" + encrypted + context + "\"\n}").getBytes(), 0));
                                        intent.putExtra("BrowserActivity_Extra_Title", getString(R.string.main_passagem_aerea));
                                        startActivity(intent);
                                        return;
                                    }
                                    ConnectionHelper.showPrincipalDialog(getActivity());
                                    return;
                                case 22:
                                    if (ConnectionHelper.isNetworkConnected(getActivity())) {
                                        openService("CELCOIN_AUXILIO_EMERGENCIAL_VALOR", true, false);
                                        return;
                                    } else {
                                        ConnectionHelper.showPrincipalDialog(getActivity());
                                        return;
                                    }
                                case 23:
                                    if (ConnectionHelper.isNetworkConnected(getActivity())) {
                                        openService("CELCOIN_TELESENA_MENU", true, false);
                                        return;
                                    } else {
                                        ConnectionHelper.showPrincipalDialog(getActivity());
                                        return;
                                    }
                                case 24:
                                    if (ConnectionHelper.isNetworkConnected(getActivity())) {
                                        openService("CELCOIN_CONSIGNADO_MENU", true, false);
                                        return;
                                    } else {
                                        ConnectionHelper.showPrincipalDialog(getActivity());
                                        return;
                                    }
                                default:
                            }
                    }
                } catch (Exception e2) {
                    // Logs anything the mapping or the chosen flow throws, for example
                    // ActivityNotFoundException when no activity handles an action string, so a
                    // failed tap never crashes the list.
                    Log.e("MainTransacoesFragment", "onClick: ", e2);
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty rather than throwing.
            return services != null ? services.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast always holds because onCreateViewHolder only ever returns
            // ServicoViewHolder.
            ServicoViewHolder viewHolder = (ServicoViewHolder) holder;
            // The visible text is the item's subtitle, while its title is set as the content
            // description of the text, icon and button, so screen readers announce the title.
            viewHolder.title.setText(services.get(position).getSubtitle());
            viewHolder.title.setContentDescription(services.get(position).getTitle());
            viewHolder.icon.setImageDrawable(services.get(position).getIcon());
            viewHolder.icon.setContentDescription(services.get(position).getTitle());
            viewHolder.button.setContentDescription(services.get(position).getTitle());
            // The listener is set on the row container, not on the text or icon, so a tap anywhere
            // on the row triggers it.
            viewHolder.button.setOnClickListener(createClickListener(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself; passing
            // parent still lets the layout params from the item XML apply.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_main_transacoes_item, parent, false);
            return new ServicoViewHolder(view);
        }

        /**
         * Caches the three views each row binds, so findViewById runs once per holder rather than
         * on every bind.
         */
        public class ServicoViewHolder extends RecyclerView.ViewHolder {
            final TextView title;
            final ImageView icon;
            final RelativeLayout button;

            public ServicoViewHolder(View v) {
                super(v);
                title = v.findViewById(R.id.txt_titulo_servico);
                icon = v.findViewById(R.id.img_view_servicos);
                button = v.findViewById(R.id.main_btn_servico);
            }
        }
    }

    /**
     * The host activity implements this: onFragmentVisible is called with this fragment's tag when
     * the user pulls to refresh, and resumePendingAction is called just before pendingIntent is
     * started again for request code 1.
     */
    public interface OnMainTransacoesInteractionsListener {
        void onFragmentVisible(String tag);

        void resumePendingAction();
    }

    /**
     * Restricted list for the first adapter; the transport ticket and loan rows appear only after
     * refreshServices rebuilds with full access.
     */
    private ArrayList<ListItem> createDefaultServices() {
        return createServiceList(false);
    }

    /**
     * Builds each row once, then adds them in a fixed order, with some rows depending on session
     * data and on hasFullAccess. With withdrawal allowed, hasFullAccess false and simCardEnabled
     * true, the result has 17 rows; full access can add two more, for 19.
     */
    private ArrayList<ListItem> createServiceList(boolean hasFullAccess) {
        ArrayList<ListItem> serviceList = new ArrayList<>();

        ListItem mainRecarga;
        try {
            // If decoding the shortcut icon runs out of memory, the catch rebuilds the same row
            // with the broken-image icon, so the row stays in the list; the same pattern repeats
            // for each row below.
            String subtitle = getResources().getString(R.string.Main_Recarga_Celular_Description);
            Drawable icon = getResources().getDrawable(R.drawable.icone_shortcut_recarga);
            String title = getResources().getString(R.string.main_recarga);
            mainRecarga = new ListItem(subtitle, icon, title, "main_btn_recarga");
        } catch (OutOfMemoryError erro) {
            String subtitle = getResources().getString(R.string.Main_Recarga_Celular_Description);
            Drawable icon = getResources().getDrawable(R.drawable.ic_broken_image_black_24dp);
            String title = getResources().getString(R.string.main_recarga);
            mainRecarga = new ListItem(subtitle, icon, title, "main_btn_recarga");
        }

        ListItem mainContas;
        try {
            String subtitle = getResources().getString(R.string.Main_Pagar_Contas_Description);
            Drawable icon = getResources().getDrawable(R.drawable.icone_shortcut_pagar_contas);
            String title = getResources().getString(R.string.main_pagto);
            mainContas = new ListItem(subtitle, icon, title, "main_btn_pagto_contas");
        } catch (OutOfMemoryError erro) {
            String subtitle = getResources().getString(R.string.Main_Pagar_Contas_Description);
            Drawable icon = getResources().getDrawable(R.drawable.ic_broken_image_black_24dp);
            String title = getResources().getString(R.string.main_pagto);
            mainContas = new ListItem(subtitle, icon, title, "main_btn_pagto_contas");
        }

        ListItem mainSerasa;
        try {
            String subtitle = getResources().getString(R.string.Main_serasa_Description);
            Drawable icon = getResources().getDrawable(R.drawable.icone_shortcut_consulta_documento);
            String title = getResources().getString(R.string.main_consulta_documento);
            mainSerasa = new ListItem(subtitle, icon, title, "main_btn_spc");
        } catch (OutOfMemoryError erro) {
            String subtitle = getResources().getString(R.string.Main_serasa_Description);
            Drawable icon = getResources().getDrawable(R.drawable.ic_broken_image_black_24dp);
            String title = getResources().getString(R.string.main_consulta_documento);
            mainSerasa = new ListItem(subtitle, icon, title, "main_btn_spc");
        }

        try {
            String subtitle = getResources().getString(R.string.Main_GooglePlay_Description);
            Drawable icon = getResources().getDrawable(R.drawable.icone_shortcut_googleplay);
            String title = getResources().getString(R.string.main_google_play);
            new ListItem(subtitle, icon, title, "main_btn_google_play");
        } catch (OutOfMemoryError erro) {
            String subtitle = getResources().getString(R.string.Main_GooglePlay_Description);
            Drawable icon = getResources().getDrawable(R.drawable.ic_broken_image_black_24dp);
            String title = getResources().getString(R.string.main_google_play);
            new ListItem(subtitle, icon, title, "main_btn_google_play");
        }

        try {
            String subtitle = getResources().getString(R.string.Main_GooglePlay_Description);
            Drawable icon = getResources().getDrawable(R.drawable.icone_shortcut_netflix);
            String title = getResources().getString(R.string.main_netflix);
            new ListItem(subtitle, icon, title, "main_btn_netflix");
        } catch (OutOfMemoryError erro) {
            String subtitle = getResources().getString(R.string.Main_GooglePlay_Description);
            Drawable icon = getResources().getDrawable(R.drawable.ic_broken_image_black_24dp);
            String title = getResources().getString(R.string.main_netflix);
            new ListItem(subtitle, icon, title, "main_btn_netflix");
        }

        ListItem mainRecargaBilhete;
        try {
            String subtitle = getResources().getString(R.string.main_bilhete_unico);
            Drawable icon = getResources().getDrawable(R.drawable.icone_shortcut_bilhete_unico);
            String title = getResources().getString(R.string.main_bilhete_unico);
            mainRecargaBilhete = new ListItem(subtitle, icon, title, "main_btn_recarga_bilhete_transporte");
        } catch (OutOfMemoryError erro) {
            String subtitle = getResources().getString(R.string.main_bilhete_unico);
            Drawable icon = getResources().getDrawable(R.drawable.ic_broken_image_black_24dp);
            String title = getResources().getString(R.string.main_bilhete_unico);
            mainRecargaBilhete = new ListItem(subtitle, icon, title, "main_btn_recarga_bilhete_transporte");
        }

        ListItem mainTvPrePago;
        try {
            String subtitle = getResources().getString(R.string.Main_tv_pre_pago_Description);
            Drawable icon = getResources().getDrawable(R.drawable.icone_shortcut_tv_pre_pago);
            String title = getResources().getString(R.string.main_tv_pre_pago_netflix);
            mainTvPrePago = new ListItem(subtitle, icon, title, "main_btn_tv_pre_pago");
        } catch (OutOfMemoryError erro) {
            String subtitle = getResources().getString(R.string.Main_tv_pre_pago_Description);
            Drawable icon = getResources().getDrawable(R.drawable.ic_broken_image_black_24dp);
            String title = getResources().getString(R.string.main_tv_pre_pago_netflix);
            mainTvPrePago = new ListItem(subtitle, icon, title, "main_btn_tv_pre_pago");
        }

        ListItem mainOnibus;
        try {
            String subtitle = getResources().getString(R.string.Main_GooglePlay_Description);
            Drawable icon = getResources().getDrawable(R.drawable.icone_shortcut_onibus);
            String title = getResources().getString(R.string.main_onibus);
            mainOnibus = new ListItem(subtitle, icon, title, "main_btn_onibus");
        } catch (OutOfMemoryError erro) {
            String subtitle = getResources().getString(R.string.Main_GooglePlay_Description);
            Drawable icon = getResources().getDrawable(R.drawable.ic_broken_image_black_24dp);
            String title = getResources().getString(R.string.main_onibus);
            mainOnibus = new ListItem(subtitle, icon, title, "main_btn_onibus");
        }

        ListItem mainJogos;
        try {
            String subtitle = getResources().getString(R.string.Main_jogos_Description);
            Drawable icon = getResources().getDrawable(R.drawable.icone_shortcut_jogos);
            String title = getResources().getString(R.string.main_jogos);
            mainJogos = new ListItem(subtitle, icon, title, "main_btn_jogos");
        } catch (OutOfMemoryError erro) {
            String subtitle = getResources().getString(R.string.Main_jogos_Description);
            Drawable icon = getResources().getDrawable(R.drawable.ic_broken_image_black_24dp);
            String title = getResources().getString(R.string.main_jogos);
            mainJogos = new ListItem(subtitle, icon, title, "main_btn_jogos");
        }

        try {
            String subtitle = getResources().getString(R.string.Main_jogos_Description);
            Drawable icon = getResources().getDrawable(R.drawable.icone_shortcut_uber);
            String title = getResources().getString(R.string.main_uber);
            new ListItem(subtitle, icon, title, "main_btn_uber");
        } catch (OutOfMemoryError erro) {
            String subtitle = getResources().getString(R.string.Main_jogos_Description);
            Drawable icon = getResources().getDrawable(R.drawable.ic_broken_image_black_24dp);
            String title = getResources().getString(R.string.main_uber);
            new ListItem(subtitle, icon, title, "main_btn_uber");
        }

        try {
            String subtitle = getResources().getString(R.string.Main_jogos_Description);
            Drawable icon = getResources().getDrawable(R.drawable.icone_shortcut_spotify);
            String title = getResources().getString(R.string.main_spotify);
            new ListItem(subtitle, icon, title, "main_btn_spotify");
        } catch (OutOfMemoryError erro) {
            String subtitle = getResources().getString(R.string.Main_jogos_Description);
            Drawable icon = getResources().getDrawable(R.drawable.ic_broken_image_black_24dp);
            String title = getResources().getString(R.string.main_spotify);
            new ListItem(subtitle, icon, title, "main_btn_spotify");
        }

        ListItem mainRecargaTrocoSolidario;
        try {
            String subtitle = getResources().getString(R.string.Main_jogos_Description);
            Drawable icon = getResources().getDrawable(R.drawable.icone_shortcut_troco_solidario);
            String title = getResources().getString(R.string.main_troco_solidario);
            mainRecargaTrocoSolidario = new ListItem(subtitle, icon, title, "main_btn_troco_solidario");
        } catch (OutOfMemoryError erro) {
            String subtitle = getResources().getString(R.string.Main_jogos_Description);
            Drawable icon = getResources().getDrawable(R.drawable.ic_broken_image_black_24dp);
            String title = getResources().getString(R.string.main_troco_solidario);
            mainRecargaTrocoSolidario = new ListItem(subtitle, icon, title, "main_btn_troco_solidario");
        }

        ListItem mainRecargaFixo;
        try {
            String subtitle = getResources().getString(R.string.Main_Recarga_Celular_Description);
            Drawable icon = getResources().getDrawable(R.drawable.icone_shortcut_recarga_fixo);
            String title = getResources().getString(R.string.main_recarga_fixo);
            mainRecargaFixo = new ListItem(subtitle, icon, title, "main_btn_recarga_fixo");
        } catch (OutOfMemoryError erro) {
            String subtitle = getResources().getString(R.string.Main_Recarga_Celular_Description);
            Drawable icon = getResources().getDrawable(R.drawable.ic_broken_image_black_24dp);
            String title = getResources().getString(R.string.main_recarga_fixo);
            mainRecargaFixo = new ListItem(subtitle, icon, title, "main_btn_recarga_fixo");
        }

        ListItem mainRecargaInternacional;
        try {
            String subtitle = getResources().getString(R.string.Main_Recarga_Celular_Description);
            Drawable icon = getResources().getDrawable(R.drawable.icone_shortcut_recarga);
            String title = getResources().getString(R.string.main_recarga_internacional);
            mainRecargaInternacional = new ListItem(subtitle, icon, title, "main_btn_recarga_internacional");
        } catch (OutOfMemoryError erro) {
            String subtitle = getResources().getString(R.string.Main_Recarga_Celular_Description);
            Drawable icon = getResources().getDrawable(R.drawable.ic_broken_image_black_24dp);
            String title = getResources().getString(R.string.main_recarga_internacional);
            mainRecargaInternacional = new ListItem(subtitle, icon, title, "main_btn_recarga_internacional");
        }

        ListItem mainChipCelular;
        try {
            String subtitle = getResources().getString(R.string.Main_chip_celular_Description);
            Drawable icon = getResources().getDrawable(R.drawable.icone_shortcut_sim_card);
            String title = getResources().getString(R.string.main_sim_card);
            mainChipCelular = new ListItem(subtitle, icon, title, "main_btn_chip_celular");
        } catch (OutOfMemoryError erro) {
            String subtitle = getResources().getString(R.string.Main_chip_celular_Description);
            Drawable icon = getResources().getDrawable(R.drawable.ic_broken_image_black_24dp);
            String title = getResources().getString(R.string.main_sim_card);
            mainChipCelular = new ListItem(subtitle, icon, title, "main_btn_chip_celular");
        }

        ListItem mainEmprestimo;
        try {
            String subtitle = getResources().getString(R.string.Main_emprestimo_Description);
            Drawable icon = getResources().getDrawable(R.drawable.icone_shortcut_emprestimo);
            String title = getResources().getString(R.string.main_emprestimo);
            mainEmprestimo = new ListItem(subtitle, icon, title, "main_btn_emprestimo");
        } catch (OutOfMemoryError erro) {
            String subtitle = getResources().getString(R.string.Main_emprestimo_Description);
            Drawable icon = getResources().getDrawable(R.drawable.ic_broken_image_black_24dp);
            String title = getResources().getString(R.string.main_emprestimo);
            mainEmprestimo = new ListItem(subtitle, icon, title, "main_btn_emprestimo");
        }

        ListItem mainShortcutConsultaVeicular;
        try {
            String subtitle = getResources().getString(R.string.Main_consulta_veicular_Description);
            Drawable icon = getResources().getDrawable(R.drawable.ic_shortcut_consulta_veicular);
            String title = getResources().getString(R.string.main_consulta_veicular);
            mainShortcutConsultaVeicular = new ListItem(subtitle, icon, title, "main_btn_consulta_veicular");
        } catch (OutOfMemoryError erro) {
            String subtitle = getResources().getString(R.string.Main_consulta_veicular_Description);
            Drawable icon = getResources().getDrawable(R.drawable.ic_broken_image_black_24dp);
            String title = getResources().getString(R.string.main_consulta_veicular);
            mainShortcutConsultaVeicular = new ListItem(subtitle, icon, title, "main_btn_consulta_veicular");
        }

        ListItem mainDeposito;
        try {
            String subtitle = getResources().getString(R.string.Main_deposito_cliente_Description);
            Drawable icon = getResources().getDrawable(R.drawable.ic_shortcut_receber_deposito);
            String title = getResources().getString(R.string.main_deposito_cliente);
            mainDeposito = new ListItem(subtitle, icon, title, "main_btn_deposito_cliente");
        } catch (OutOfMemoryError erro) {
            String subtitle = getResources().getString(R.string.Main_deposito_cliente_Description);
            Drawable icon = getResources().getDrawable(R.drawable.ic_broken_image_black_24dp);
            String title = getResources().getString(R.string.main_deposito_cliente);
            mainDeposito = new ListItem(subtitle, icon, title, "main_btn_deposito_cliente");
        }

        ListItem mainRevendaAntena;
        try {
            String subtitle = getResources().getString(R.string.Main_revenda_antena_sky);
            Drawable icon = getResources().getDrawable(R.drawable.ic_antena);
            String title = getResources().getString(R.string.main_revenda_antena);
            mainRevendaAntena = new ListItem(subtitle, icon, title, "main_btn_revenda_antena_sky");
        } catch (OutOfMemoryError erro) {
            String subtitle = getResources().getString(R.string.Main_revenda_antena_sky);
            Drawable icon = getResources().getDrawable(R.drawable.ic_broken_image_black_24dp);
            String title = getResources().getString(R.string.main_revenda_antena);
            mainRevendaAntena = new ListItem(subtitle, icon, title, "main_btn_revenda_antena_sky");
        }

        ListItem mainPassagemAerea;
        try {
            String subtitle = getResources().getString(R.string.main_passagem_aerea);
            Drawable icon = getResources().getDrawable(R.drawable.ic_venda_passagem_aerea);
            String title = getResources().getString(R.string.main_passagem_aerea);
            mainPassagemAerea = new ListItem(subtitle, icon, title, "main_btn_passagem_aerea");
        } catch (OutOfMemoryError erro) {
            String subtitle = getResources().getString(R.string.main_passagem_aerea);
            Drawable icon = getResources().getDrawable(R.drawable.ic_broken_image_black_24dp);
            String title = getResources().getString(R.string.main_passagem_aerea);
            mainPassagemAerea = new ListItem(subtitle, icon, title, "main_btn_passagem_aerea");
        }

        ListItem mainFornecerSaque;
        try {
            String subtitle = getResources().getString(R.string.Main_fornecer_saque_Description);
            Drawable icon = getResources().getDrawable(R.drawable.ic_oferecer_saque);
            String title = getResources().getString(R.string.main_fornecer_saque);
            mainFornecerSaque = new ListItem(subtitle, icon, title, "main_btn_fornecer_saque");
        } catch (OutOfMemoryError erro) {
            String subtitle = getResources().getString(R.string.Main_fornecer_saque_Description);
            Drawable icon = getResources().getDrawable(R.drawable.ic_broken_image_black_24dp);
            String title = getResources().getString(R.string.main_fornecer_saque);
            mainFornecerSaque = new ListItem(subtitle, icon, title, "main_btn_fornecer_saque");
        }

        ListItem mainTelesena;
        try {
            String subtitle = getResources().getString(R.string.Main_Telesena_Description);
            Drawable icon = getResources().getDrawable(R.drawable.icone_telesena);
            String title = getResources().getString(R.string.Main_Telesena);
            mainTelesena = new ListItem(subtitle, icon, title, "main_btn_telesena");
        } catch (OutOfMemoryError erro) {
            String subtitle = getResources().getString(R.string.Main_Telesena_Description);
            Drawable icon = getResources().getDrawable(R.drawable.ic_broken_image_black_24dp);
            String title = getResources().getString(R.string.Main_Telesena);
            mainTelesena = new ListItem(subtitle, icon, title, "main_btn_telesena");
        }

        ListItem mainConsignado;
        try {
            String subtitle = getResources().getString(R.string.Main_Emprestimo_Consignado_Description);
            Drawable icon = getResources().getDrawable(R.drawable.icone_consignado);
            String title = getResources().getString(R.string.Main_Emprestimo_Consignado);
            mainConsignado = new ListItem(subtitle, icon, title, "main_btn_consignado");
        } catch (OutOfMemoryError erro) {
            String subtitle = getResources().getString(R.string.Main_Emprestimo_Consignado_Description);
            Drawable icon = getResources().getDrawable(R.drawable.ic_broken_image_black_24dp);
            String title = getResources().getString(R.string.Main_Emprestimo_Consignado);
            mainConsignado = new ListItem(subtitle, icon, title, "main_btn_consignado");
        }

        // These six rows are always present and always first, in this order.
        serviceList.add(mainRecarga);
        serviceList.add(mainContas);
        serviceList.add(mainSerasa);
        serviceList.add(mainConsignado);
        serviceList.add(mainTelesena);
        serviceList.add(mainDeposito);

        // Evaluated again on every build, so a terminal id added to the session shows the
        // withdrawal row on the next refresh.
        if (canOfferWithdrawal()) {
            serviceList.add(mainFornecerSaque);
        }

        serviceList.add(mainJogos);

        // True only when called from refreshServices; the initial list from createDefaultServices
        // never shows these two rows.
        if (hasFullAccess) {
            if (isBilheteUnicoAllowed()) {
                serviceList.add(mainRecargaBilhete);
            }
            // The loan row also needs a registration reporting pending cards; a null registration
            // just leaves it out.
            if (SessionManager.getCadastroUsuario() != null && SessionManager.getCadastroUsuario().hasPendingCards()) {
                serviceList.add(mainEmprestimo);
            }
        }

        serviceList.add(mainTvPrePago);
        serviceList.add(mainShortcutConsultaVeicular);
        serviceList.add(mainOnibus);
        serviceList.add(mainRevendaAntena);
        serviceList.add(mainPassagemAerea);
        serviceList.add(mainRecargaTrocoSolidario);
        serviceList.add(mainRecargaFixo);
        serviceList.add(mainRecargaInternacional);
        // The chip row is always last when present.
        if (simCardEnabled) {
            serviceList.add(mainChipCelular);
        }

        return serviceList;
    }

    /**
     * Creates the adapter before setting it, so setAdapter never receives a stale or null adapter
     * on this path; any exception is logged and leaves the list unset. showSuccessMessage runs at
     * the end, once per setup.
     */
    private void setupList() {
        try {
            createAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Reloading is left to the host activity; it is expected to call hideRefresh
                    // to stop the spinner afterwards.
                    listener.onFragmentVisible("MainTransacoesFragment");
                }
            });

            showSuccessMessage();
        } catch (Exception e) {
            Log.e("MainTransacoesFragment", "initAction: ", e);
        }
    }

    /**
     * Rebuilds the list with full access, so rows gated by hasFullAccess can now appear, and swaps
     * it into the existing adapter when there is one; notifyDataSetChanged then rebinds every row
     * with new click listeners.
     */
    public void refreshServices() {
        try {
            if (adapter == null) {
                adapter = new ServicosAdapter(createServiceList(true));
            } else {
                // Replaces the list reference rather than changing the old list, so the old list,
                // if still held anywhere else, keeps its previous contents.
                adapter.services = createServiceList(true);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("MainTransacoesFragment", "refreshServicosAdapter: ", e);
        }
    }

    /**
     * The views and the list are set up here, after onCreateView has stored view; any failure is
     * logged and the screen stays without a list.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            initViews();
            setupList();
        } catch (Exception e) {
            Log.e("MainTransacoesFragment", "onActivityCreated: ", e);
        }
    }

    /**
     * Handles the known request codes: 1 and 32764 start pendingIntent again after a cancelled
     * result (only 1 notifies the host first), 32767 shows a toast on RESULT_OK, and 32769 always
     * shows the seller-id prompt. Any other code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle extras = null;
        if (requestCode == 1) {
            if (data != null) {
                extras = data.getExtras();
            }
            // All three must hold: a result with no data or no extras, a non-cancel result, or a
            // pendingIntent cleared by onClick means nothing is started.
            if (extras != null && resultCode == Activity.RESULT_CANCELED && this.pendingIntent != null) {
                listener.resumePendingAction();
                startActivity(pendingIntent);
            }
        } else if (requestCode == 32767) {
            if (resultCode == Activity.RESULT_OK) {
                ToastHelper.show(getActivity(), "Mensagem enviada com sucesso");
            }
        } else if (requestCode == 32764) {
            if (data != null) {
                extras = data.getExtras();
            }
            if (extras != null && resultCode == Activity.RESULT_CANCELED && this.pendingIntent != null) {
                startActivity(pendingIntent);
            }
        } else if (requestCode == 32769) {
            // Shown for every result code, including success.
            AlertDialogs.showSellerIdRequired(getActivity());
        }
    }

    /**
     * androidx's onAttach(Context) calls this overload through super, so both casts run when the
     * fragment attaches to an activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (OnMainTransacoesInteractionsListener) activity;
        } catch (ClassCastException e2) {
            // Rethrown with the host named so the crash shows which activity does not implement
            // the interface; attaching fails.
            throw new ClassCastException(activity.toString() + " must implement OnMainTransacoesInteractionsListener");
        }
    }

    /**
     * Clearing pendingIntent stops onActivityResult from starting an old flow again after a later
     * cancelled result.
     */
    @Override
    public void onClick(View v) {
        this.pendingIntent = null;
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container;
     * the root is kept in view for initViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_main_transacoes, container, false);
        return view;
    }

    /**
     * An exception thrown from super.onDestroy is logged rather than passed up.
     */
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
            Log.e("MainTransacoesFragment", "onDestroy: ", e);
        }
    }

    /**
     * Shown when location permission is granted but GPS is off; the positive button opens location
     * settings and the negative one only dismisses. The negative button's colour is set in an
     * OnShowListener because AlertDialog.getButton returns the button only once the dialog is
     * showing.
     */
    public void showLocationDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.GenericDialogStyle);
        builder.setMessage(context.getString(R.string.alerta_localizacao_descricao))
                .setPositiveButton(context.getString(R.string.alerta_localizacao_positive),
                        (d, i) -> openLocationSettings(d, i))
                .setNegativeButton(context.getString(R.string.alerta_localizacao_negative),
                        (d, i) -> d.dismiss());
        Dialog dialog = builder.create();
        ((AlertDialog) dialog).setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryTextview));
            }
        });
        // Must come before show, since window features cannot be requested after the dialog's
        // content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Reached when permission is missing and no rationale is due; the positive button opens this
     * app's settings page, and the negative button reuses the location dialog's dismiss label.
     */
    public void showLocationPermissionDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.GenericDialogStyle);
        builder.setMessage(context.getString(R.string.alerta_permissao_localizacao_descricao)).setPositiveButton(context.getString(R.string.alerta_permissao_localizacao_positive), (d, i) -> openAppSettings(d, i))
                .setNegativeButton(context.getString(R.string.alerta_localizacao_negative), (d, i) -> d.dismiss());
        Dialog dialog = builder.create();
        ((AlertDialog) dialog).setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryTextview));
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Stops the spinner only while the layout is shown; called before initViews, swipeRefresh is
     * null and the resulting exception is logged.
     */
    public void hideRefresh() {
        try {
            if (swipeRefresh.isShown()) {
                swipeRefresh.setRefreshing(false);
            }
        } catch (Exception e) {
            Log.e("MainTransacoesFragment", "hideRefresh: ", e);
        }
    }

    /**
     * Always builds the restricted list and replaces any existing adapter; the caller must still
     * set it on recyclerView, as setupList does, and a failure leaves the old value, possibly
     * null.
     */
    public void createAdapter() {
        try {
            adapter = new ServicosAdapter(createDefaultServices());
        } catch (Exception e) {
            Log.e("MainTransacoesFragment", "setServicosAdapter: ", e);
        }
    }

    /**
     * Same contract as onAttach(Activity): the host must implement
     * OnMainTransacoesInteractionsListener or attaching throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.listener = (OnMainTransacoesInteractionsListener) context;
        } catch (ClassCastException e2) {
            throw new ClassCastException(context.toString() + " must implement OnMainTransacoesInteractionsListener");
        }
    }
}
