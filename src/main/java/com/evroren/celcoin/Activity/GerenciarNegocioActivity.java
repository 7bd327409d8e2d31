/*
 * Loads two lists with wallet requests, the business's opt-in services and its service periods,
 * and lets the user change them. Service switches are posted one at a time as they change, while
 * period edits are made in a full-height bottom sheet and sent together after validation. The
 * periodos list is shared by the summary text, the sheet's adapter, the validator and the save
 * request, and one progressDialog field is shared by every load and save. In each request listener
 * here, the list parsing and the refresh after saving happen in onFailure, while onSuccess only
 * shows the response's "Mensagem" text. loadData starts both loads, and the progress dialog closes
 * only after both have reported back.
 */
package com.evroren.celcoin.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.Fragments.TimePickerDialogFragment;
import com.evroren.celcoin.R;
import com.utils.CrashlyticsLogger;

import app.network.ConnectionHelper;
import app.network.DialogHelper;
import app.network.ToastHelper;
import app.session.RequestManager;
import app.model.OptinGetModel;
import app.model.OperationPermissionModel;
import app.model.OptinPostModel;
import app.model.PeriodListModel;
import app.net.callbacks.JsonResultListener;
import i.l.feature.request.ServicePayload;
import app.model2.OptIn;
import app.model2.TimeSlot;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks reach onClick, which this class overrides and registers with setOnClickListener(this) for
 * the periods button and for the sheet's save button.
 */
public class GerenciarNegocioActivity extends BaseToolbarActivity
{
    /**
     * Built again each time the periods sheet opens; the onFailure path of saveHorarios dismisses
     * it before reloading.
     */
    BottomSheetDialog bottomSheetDialog;
    /**
     * Holds only the dialog from the latest showProgress call, because each call replaces the
     * reference, so dismissProgress closes that one.
     */
    private ProgressDialog progressDialog;

    private RelativeLayout btnHorarios;
    /**
     * Rebuilt from the "OptinServico" array on every opt-in load, and the same list object is
     * handed to OptinAdapter.
     */
    private ArrayList<OptIn> optinServicos;
    private OptinAdapter optinAdapter;
    private RecyclerView optinRecycler;
    private TextView txtInfoHorario;
    /**
     * Sheet edits write straight into these TimeSlot objects, so a change made without saving
     * stays in memory until the next period load replaces the list.
     */
    private ArrayList<TimeSlot> periodos;
    private HorarioAdapter horariosAdapter;
    private RecyclerView horariosRecycler;
    /**
     * Found inside the inflated sheet, so it stays null until showHorariosDialog has run once;
     * onClick compares the clicked view against it.
     */
    private Button btnSalvar;
    private RelativeLayout labelHorarioInicio;
    private RelativeLayout labelHorarioFim;

    /**
     * Root of the current sheet layout; bindDialogViews reads from it, so it must be inflated
     * first.
     */
    private View dialogView;
    /**
     * Each flag marks one load as finished, whether it parsed or failed; onDataLoaded needs both
     * before it closes the progress dialog.
     */
    private boolean optinLoaded = false;
    private boolean periodosLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gerenciar_negocio);
        // bindViews must run before initViews, which puts a listener on btnHorarios and starts
        // loads that fill the bound views.
        bindViews();
        initViews();
    }


    private void bindViews() {

        optinRecycler = findViewById(R.id.rv_lista_optin_servico);
        btnHorarios = findViewById(R.id.gerenciar_negocio_btn_horarios);
        txtInfoHorario = findViewById(R.id.txt_info_horario_atendimento);
    }

    private void initViews() {

        getSupportActionBar().setTitle(getString(R.string.gerenciar_negocio_titulo_actionbar));
        btnHorarios.setOnClickListener(this);
        loadData();
    }

    private void loadData() {
        // Both flags are reset before the requests start, so a reload after saving again waits for
        // both answers.
        optinLoaded = false;
        periodosLoaded = false;
        // Either load may report back first, and onDataLoaded works with either order.
        showProgress();
        loadPeriodos();
        loadOptinServicos();
    }

    private void onDataLoaded(){
        // The first load to finish finds the other flag still false and does nothing, and the
        // second one closes the dialog.
        if(optinLoaded && periodosLoaded){
            dismissProgress();
        }
    }
    /**
     * Builds one HTML line per active period, joined by "<br />", e.g. two active periods from
     * 08:00 to 12:00 and 14:00 to 18:00 give "A: 08:00 às 12:00<br />B: 14:00 às 18:00"; with no
     * active period the default description string is shown.
     */
    private void updateHorariosText() {

        if(hasAnyPeriodoAtivo()){
            String text = "";
            int count = 0;
            for(int i=0; i < periodos.size(); i=i+1){

                // Matches only an exact uppercase "S", while hasAnyPeriodoAtivo ignores case.
                if(TextUtils.equals(periodos.get(i).getActive(), "S")){
                    // The separator is added before every line but the first, so there is no
                    // trailing break.
                    text = count>0 ? text.concat("<br />") : text;
                    text = text.concat(periodos.get(i).getDescription());
                    text = text.concat(": ");
                    text = text.concat(periodos.get(i).getStartTime());
                    text = text.concat(" às ");
                    text = text.concat(periodos.get(i).getEndTime());
                    count++;
                }
            }
            txtInfoHorario.setText(Html.fromHtml(text));
        }else
            txtInfoHorario.setText(getString(R.string.gerenciar_negocio_btn_horarios_descricao));
    }

    private void showProgress(){
        progressDialog = ProgressDialog.show(this, "", "Aguarde...");
        // Cancelling is turned off in both ways, so only code can close the dialog.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }
    private void dismissProgress(){
        // Precondition: showProgress must have run first, because progressDialog starts as null.
        progressDialog.dismiss();
    }

    /**
     * Returns true if at least one period has an active flag of "s" or "S", and false for a null
     * or empty list.
     */
    private boolean hasAnyPeriodoAtivo(){
        boolean ativo = false;
        if (periodos != null && periodos.size() > 0) {
            for (int i=0; i<periodos.size(); i=i+1) {
                if(periodos.get(i).getActive().equalsIgnoreCase("S"))
                    ativo = true;
            }
        }
        return ativo;
    }

    private void showHorariosDialog() {
        bottomSheetDialog = new BottomSheetDialog(GerenciarNegocioActivity.this);

        // The window animation is set on the dialog before it is shown.
        bottomSheetDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogView = getLayoutInflater()
                .inflate(R.layout.activity_gerenciar_negocio_horarios, null);
        // The root view is stretched to the height from getScreenHeight(), so the sheet fills the
        // screen.
        final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) (dialogView.findViewById(R.id.root))
                .getLayoutParams();
        layoutParams.height = getScreenHeight();
        (dialogView.findViewById(R.id.root)).setLayoutParams(layoutParams);
        bottomSheetDialog.setContentView(dialogView);
        // The behavior is taken from the container that setContentView placed dialogView in, so
        // this must come after setContentView; expanded, skipping collapsed and not hideable keeps
        // the sheet fully open and stops it being dragged away.
        BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) dialogView.getParent());
        mBehavior.setSkipCollapsed(true);
        mBehavior.setHideable(false);
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        // Order matters: bindDialogViews finds btnSalvar and the recycler, which setupHorariosList
        // then uses.
        bindDialogViews();
        setupHorariosList();

        dialogView.findViewById(R.id.btn_close_dialog).setOnClickListener(this::onCloseDialog);

        bottomSheetDialog.show();
    }
    private void onCloseDialog(View v) {
        bottomSheetDialog.dismiss();
    }

    /**
     * Used both by the periods button and by the "Configurar" choice in the opt-in prompt.
     */
    private void openHorariosDialog(){
        showHorariosDialog();
    }

    private void bindDialogViews(){
        btnSalvar = dialogView.findViewById(R.id.btn_salvar_periodicidade_operacao);
        horariosRecycler = dialogView.findViewById(R.id.rv_lista_periodicidade_operacao);
    }

    /**
     * Returns false if any active period lacks a start or end time, or if its end is not strictly
     * after its start. As a side effect, every inactive period has both times set to null, even
     * when validation fails. At most one dialog is shown, and missing times take priority over bad
     * order.
     */
    private boolean validarHorarios(){
        boolean isValido = true;
        int qtdInicio = 0;
        int qtdFim = 0;
        int qtdAtivosErrados = 0;

        if (periodos != null && periodos.size() > 0) {
            for (int i=0; i<periodos.size(); i=i+1) {

                if(periodos.get(i).getActive().equalsIgnoreCase("S")){

                    int horaInicio = 0;
                    int minutoInicio =0;
                    // Empty text, the text "null" and the "[selecione]" placeholder all count as
                    // missing; any other value is read as "HH:MM", e.g. "08:30" gives hour 8 and
                    // minute 30.
                    if(!TextUtils.isEmpty(periodos.get(i).getStartTime()) && !TextUtils.equals(periodos.get(i).getStartTime(),"null") && !TextUtils.equals(periodos.get(i).getStartTime(), "[selecione]")){
                        horaInicio = Integer.parseInt(periodos.get(i).getStartTime().split("[:]")[0]);
                        minutoInicio = Integer.parseInt(periodos.get(i).getStartTime().split("[:]")[1]);
                    }else{
                        qtdInicio++;
                        isValido = false;
                    }
                    int horaFim = 0;
                    int minutoFim =0;
                    if(!TextUtils.isEmpty(periodos.get(i).getEndTime()) && !TextUtils.equals(periodos.get(i).getEndTime(),"null") && !TextUtils.equals(periodos.get(i).getEndTime(),"[selecione]")){
                        horaFim = Integer.parseInt(periodos.get(i).getEndTime().split("[:]")[0]);
                        minutoFim = Integer.parseInt(periodos.get(i).getEndTime().split("[:]")[1]);
                    }else{
                        qtdFim++;
                        isValido = false;
                    }
                    // For example, 08:30 to 08:30 and 09:00 to 08:59 are both counted here. A
                    // period missing both times keeps 0:00 for each and is counted too, but the
                    // missing-time message is the one shown below.
                    if(horaFim < horaInicio || (horaFim == horaInicio && minutoFim <= minutoInicio)){
                        qtdAtivosErrados++;
                        isValido = false;
                    }
                }else{
                    // Clearing these means the list given to the save request holds null times,
                    // not the placeholder, for inactive periods.
                    periodos.get(i).setStartTime(null);
                    periodos.get(i).setEndTime(null);
                }
            }
        }

        if(qtdInicio > 0 || qtdFim > 0){
            DialogHelper.show(this, null, getString(R.string.gerenciar_negocio_horarios_obrigatorios), "OK", -1);
        }else if(qtdAtivosErrados > 0){
            DialogHelper.show(this, null, getString(R.string.gerenciar_negocio_horario_invalido), "OK", -1);
        }

        return isValido;
    }
    private void setupHorariosList(){
        // With no periods, no adapter is set, but the save button is still wired below.
        if (periodos != null && periodos.size() > 0) {
            horariosAdapter = new HorarioAdapter(periodos);
            if (horariosAdapter != null) {
                horariosRecycler.setLayoutManager(new LinearLayoutManager(this));
                horariosRecycler.setAdapter(horariosAdapter);
                horariosRecycler.setVisibility(View.VISIBLE);
            }
        }
        btnSalvar.setOnClickListener(this);
    }


    /**
     * Fetches the periods with an OperationPermissionModel request. onFailure parses the
     * "periodoAtendimento" array into periodos and refreshes the summary text, and onSuccess only
     * shows "Mensagem"; both paths set periodosLoaded.
     */
    private void loadPeriodos() {
        try {
            RequestManager.forWallet(this, OperationPermissionModel.create(this, new JsonResultListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    String message = null;
                    try {
                        // message stays null if the response has no "Mensagem", and it is then
                        // passed on as null.
                        message = response.getString("Mensagem");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    periodosLoaded = true;
                    // The flag is set before the message dialog appears, so the progress dialog
                    // can close first.
                    onDataLoaded();
                    DialogHelper.show(GerenciarNegocioActivity.this, null, message, "OK", -1);
                    Log.e("GerenciarNegocio", message);
                }

                @Override
                public void onFailure(JSONObject response) {
                    try{
                        if(response!=null){
                            JSONArray responseOptinServicos = response.getJSONArray("periodoAtendimento");
                            if(responseOptinServicos!=null) {
                                // A new list replaces the old one, dropping any unsaved edits held
                                // in the earlier TimeSlot objects.
                                periodos = new ArrayList<>();
                                for (int i=0; i<responseOptinServicos.length(); i++){
                                    int id = responseOptinServicos.getJSONObject(i).getInt("id");
                                    String descricao = responseOptinServicos.getJSONObject(i).getString("descricao");
                                    String inicio = responseOptinServicos.getJSONObject(i).getString("horarioInicio");
                                    String fim = responseOptinServicos.getJSONObject(i).getString("horarioFim");
                                    String ativo = responseOptinServicos.getJSONObject(i).getString("indAtivo");

                                    // Server times are cut to their first five characters, e.g.
                                    // "08:30:00" becomes "08:30", and empty or "null" values
                                    // become the "[selecione]" placeholder. A shorter value throws
                                    // StringIndexOutOfBoundsException, which the catch below
                                    // handles.
                                    inicio = !TextUtils.isEmpty(inicio) && !TextUtils.equals(inicio, "null") ? inicio.substring(0, 5) : "[selecione]";
                                    fim = !TextUtils.isEmpty(fim) && !TextUtils.equals(fim, "null") ? fim.substring(0, 5) : "[selecione]";
                                    TimeSlot diaSemana = TimeSlot.create(id, descricao, inicio, fim, ativo);
                                    periodos.add(diaSemana);
                                }
                                updateHorariosText();
                            }
                        }
                        // periodosLoaded is set whether parsing completes or throws, because
                        // onDataLoaded waits for both flags.
                        periodosLoaded = true;
                        onDataLoaded();
                    }catch (Exception e){
                        // A parse error still sets the flag so the progress dialog can close, and
                        // then the error text is shown and logged.
                        periodosLoaded = true;
                        onDataLoaded();
                        Log.e("GerenciarNegocio", e.getMessage());
                        DialogHelper.show(GerenciarNegocioActivity.this, null, e.getMessage(), "OK", -1);
                        CrashlyticsLogger.logException(e);
                    }
                }
            })).executeWalletRequest();
        } catch (Exception e){
            // This catch covers errors while building or starting the request; they are only
            // logged and reported.
            Log.e("GerenciarNegocio", e.toString());
            CrashlyticsLogger.logException(e);
        }
    }

    /**
     * Sends the whole periodos list with PeriodListModel. onFailure closes the sheet, shows the
     * "updated" toast and reloads both lists; onSuccess only shows "Mensagem" and leaves the sheet
     * open.
     */
    private void saveHorarios(){
        showProgress();
        RequestManager.forWallet(this, PeriodListModel.create(this, periodos, new JsonResultListener() {
            @Override
            public void onSuccess(JSONObject response) {
                dismissProgress();
                String message = null;
                try {
                    message = response.getString("Mensagem");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DialogHelper.show(GerenciarNegocioActivity.this, null, message, "OK", -1);
                Log.e("GerenciarNegocio", message);
            }

            @Override
            public void onFailure(JSONObject response) {
                dismissProgress();
                // The sheet exists here because saving can only start from its save button.
                bottomSheetDialog.dismiss();
                ToastHelper.show(GerenciarNegocioActivity.this, getString(R.string.gerenciar_negocio_horarios_atualizados));
                // loadData opens a new progress dialog after this one has closed and fetches the
                // periods again, which rebuilds periodos and the summary text.
                loadData();
            }
                })).executeWalletRequest();

    }
    /**
     * Follows the same callback layout as loadPeriodos: onFailure turns each "OptinServico" entry
     * into an OptIn with its id, short and long descriptions and active flag, and onSuccess shows
     * "Mensagem".
     */
    private void loadOptinServicos() {
        try {
            RequestManager.forWallet(this, OptinGetModel.create(this, new JsonResultListener() {
                @Override
                public void onSuccess(JSONObject response) {

                    String message = null;
                    try {
                        message = response.getString("Mensagem");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    optinLoaded = true;
                    onDataLoaded();
                    DialogHelper.show(GerenciarNegocioActivity.this, null, message, "OK", -1);
                    Log.e("GerenciarNegocio", message);
                }

                @Override
                public void onFailure(JSONObject response) {
                    try{
                        if(response!=null){
                            JSONArray responseOptinServicos = response.getJSONArray("OptinServico");
                            if(responseOptinServicos!=null) {
                                optinServicos = new ArrayList<>();
                                for (int i=0; i<responseOptinServicos.length(); i++){
                                    final OptIn optinServico = OptIn.create(responseOptinServicos.getJSONObject(i).getInt("optinId"), responseOptinServicos.getJSONObject(i).getString("descricaoCurta")
                                    , responseOptinServicos.getJSONObject(i).getString("descricaoLonga"), responseOptinServicos.getJSONObject(i).getString("ativo"));

                                    optinServicos.add(optinServico);
                                }
                                // An empty array leaves the recycler without a new adapter, with
                                // its visibility unchanged.
                                if (optinServicos.size() > 0) {
                                    optinAdapter = new OptinAdapter(optinServicos);
                                    if (optinAdapter != null) {
                                        optinRecycler.setLayoutManager(new LinearLayoutManager(GerenciarNegocioActivity.this));
                                        optinRecycler.setAdapter(optinAdapter);
                                        optinRecycler.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                        // Set whether parsing completes or throws, like periodosLoaded.
                        optinLoaded = true;
                        onDataLoaded();
                    }catch (Exception e){
                        optinLoaded = true;
                        onDataLoaded();
                        Log.e("GerenciarNegocio", e.getMessage());
                        DialogHelper.show(GerenciarNegocioActivity.this, null, e.getMessage(), "OK", -1);
                        CrashlyticsLogger.logException(e);
                    }
                }
            })).executeWalletRequest();
        } catch (Exception e){
            Log.e("GerenciarNegocio", e.toString());
            CrashlyticsLogger.logException(e);
        }
    }

    @Override
    public void onClick(final View v) {
        // Views are compared by identity; btnSalvar is null until a sheet has been opened.
        if(v == btnHorarios){
            // The sheet opens only when there is a network connection; otherwise the helper's
            // dialog is shown instead.
            if (ConnectionHelper.isNetworkConnected(this)) {
                openHorariosDialog();
            } else {
                ConnectionHelper.showPrincipalDialog(this);
            }
        }else if(v == btnSalvar){
            salvarPeriodicidade();
        }
    }

    private void salvarPeriodicidade(){
        try {
            // Validation may show its own dialog, and nothing is saved when it fails.
            if(validarHorarios()){
                // If every period is off, the user is asked to confirm: "Prosseguir" runs
                // onConfirmSave, and "Cancelar" does nothing.
                if(!hasAnyPeriodoAtivo()){
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.GenericDialogStyle);
                    dialogBuilder.setTitle("Atenção");
                    dialogBuilder.setMessage(getString(R.string.gerenciar_negocio_sem_periodo_sem_servico));
                    dialogBuilder.setPositiveButton("Prosseguir", this::onConfirmSave);
                    dialogBuilder.setNegativeButton("Cancelar", (dialog, i) -> { });
                    Dialog dialog = dialogBuilder.create();
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.show();
                }else{
                    saveHorarios();
                }
            }
        }catch (Exception e){
            dismissProgress();
            Log.e("GerenciarNegocio", e.toString());
            CrashlyticsLogger.logException(e);
        }
    }
    private void onConfirmSave(DialogInterface dialogInterface, int i) {
        saveHorarios();
    }
    /**
     * Posts one service's new active flag as an OptIn with empty descriptions and "S" or "N".
     * onSuccess runs onComplete, which callers use to put the switch back to its state before the
     * tap, and then shows "Mensagem". onFailure shows the services-updated toast and leaves the
     * switch as the user set it. The progress dialog is closed on each path.
     */
    private void saveOptinServico(final int optinId, final boolean ativo, Switch ativch, Runnable onComplete){
        try {
            showProgress();
            OptIn optIn = OptIn.create(optinId, "", "", ativo ? "S" : "N");
            RequestManager.forWallet(this, OptinPostModel.create(this, new ServicePayload(optIn), new JsonResultListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    onComplete.run();
                    String message = null;
                    try {
                        message = response.getString("Mensagem");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DialogHelper.show(GerenciarNegocioActivity.this, null, message, "OK", -1);
                    Log.e("GerenciarNegocio",  message);
                    dismissProgress();
                }

                @Override
                public void onFailure(JSONObject response) {
                    ToastHelper.show(GerenciarNegocioActivity.this, getString(R.string.gerenciar_negocio_servicos_atualizados));
                    dismissProgress();
                }
            })).executeWalletRequest();
        } catch (Exception e){
            Log.e("GerenciarNegocio", e.toString());
            CrashlyticsLogger.logException(e);
            dismissProgress();
        }
    }

    /**
     * Shows one row per OptIn, with its short description rendered as HTML and a switch whose
     * changes are posted right away through saveOptinServico.
     */
    private class OptinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<OptIn> servicos;

        public OptinAdapter(ArrayList<OptIn> servicos) {
            this.servicos = servicos;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            Log.v("onCreateViewHolder", "viewType:" + viewType);
            // Only view type 0 is handled; getItemViewType is not overridden here, so each row
            // gets the default type 0.
            switch (viewType) {
                case 0:
                    View optinServicoView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.optin_servico_item, viewGroup, false);
                    return new OptinAdapter.OptinViewHolder(optinServicoView);
                default:
                    return null;
            }

        }

        @Override
        public int getItemCount() {
            return servicos == null ? 0 : servicos.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int i) {
            Log.v("onBindViewHolder", "position:" + i);
            if (holder instanceof OptinAdapter.OptinViewHolder) {
                ((OptinAdapter.OptinViewHolder)holder).bind(i);
            }
        }

        @Override
        public long getItemId(int position) {
            // Each item id equals its list position.
            return position;
        }

        public class OptinViewHolder extends RecyclerView.ViewHolder{

            TextView descricaoCurta;
            Switch switchAtivo;

            public OptinViewHolder(@NonNull View itemView) {
                super(itemView);
                descricaoCurta = itemView.findViewById(R.id.txt_optin_servico_descricao_curta);
                switchAtivo = itemView.findViewById(R.id.swt_optin_servico_ativo);
                ProgressBar progressImg = itemView.findViewById(R.id.progressImagem);
            }

            public void bind(int i) {

                try {
                    descricaoCurta.setText(Html.fromHtml(servicos.get(i).getShortDescription()));
                    switchAtivo.setOnCheckedChangeListener(null);
                    switchAtivo.setChecked(servicos.get(i).isActive().equalsIgnoreCase("S"));
                    // The old listener is removed before setChecked and the new one attached
                    // after, so binding a recycled row does not send a save request.
                    switchAtivo.setOnCheckedChangeListener((buttonView, isChecked) -> onToggle(i, buttonView, isChecked));
                }catch(Exception e){
                    CrashlyticsLogger.logException(e);
                    Log.e("GerenciarNegocio", e.getMessage());
                }
            }


            /**
             * Turning a service on requires at least one active period; otherwise the switch is
             * forced off and the user is offered the periods sheet. Any other change is posted
             * together with a callback that sets the switch to !optinAtivo, its state before the
             * tap.
             */
            private void onToggle(int position,CompoundButton buttonView, boolean optinAtivo){
                if(optinAtivo){
                    // a service can only be enabled once some period is active
                    if(!hasAnyPeriodoAtivo()){
                        // The listener is still attached, so this call re-enters onToggle with
                        // false and takes the disable branch, which posts the service as inactive.
                        buttonView.setChecked(false);
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(GerenciarNegocioActivity.this, R.style.GenericDialogStyle);
                        dialogBuilder.setTitle("Configurar Horários?");
                        dialogBuilder.setMessage(getString(R.string.gerenciar_negocio_configurar_horario));
                        dialogBuilder.setPositiveButton("Configurar", (dialog, which) -> onConfigurarHorarios(dialog, which));
                        dialogBuilder.setNegativeButton("Cancelar", (dialog, i) -> { });
                        Dialog dialog = dialogBuilder.create();
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                    }else{

                        int optinID = servicos.get(position).getOptinId();
                        // position was captured at bind time, so the id comes from the row as it
                        // was bound.
                        saveOptinServico(optinID, true, switchAtivo, () -> revertSwitch(position, buttonView, !optinAtivo));
                    }
                }else{

                    saveOptinServico(servicos.get(position).getOptinId(), false, switchAtivo, () -> revertSwitch(position, buttonView, !optinAtivo));
                }
            }

            /**
             * Sets the switch without sending a save by removing the listener around setChecked,
             * then attaches a new one for the same position.
             */
            private void revertSwitch(int position, CompoundButton buttonView, boolean checked) {
                buttonView.setOnCheckedChangeListener(null);
                buttonView.setChecked(checked);
                buttonView.setOnCheckedChangeListener((b, c) -> onToggle(position, b, c));
            }

            private void onConfigurarHorarios(DialogInterface dialog, int which) {
                openHorariosDialog();
            }

        }
    }
    /**
     * Holds the rows of the periods sheet, each with a description, start and end times and an
     * active switch. Edits go straight into the TimeSlot objects in periodos and are sent only
     * when the sheet's save button is pressed.
     */
    private class HorarioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        // the adapter works directly on the activity's list of periods
        public HorarioAdapter(ArrayList<TimeSlot> List) {
            periodos = List;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            Log.v("onCreateViewHolder", "viewType:" + viewType);
            switch (viewType) {
                case 0:
                    View horarioView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.periodicidade_operacao_item, viewGroup, false);
                    return new HorarioAdapter.HorarioViewHolder(horarioView);
                default:
                    return null;
            }

        }

        @Override
        public int getItemCount() {
            // Reads the activity's field directly, so a list replaced by a reload is picked up
            // here.
            return periodos == null ? 0 : periodos.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int i) {
            Log.v("onBindViewHolder", "position:" + i);
            if (holder instanceof HorarioAdapter.HorarioViewHolder) {
                ((HorarioAdapter.HorarioViewHolder)holder).bind(i);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class HorarioViewHolder extends RecyclerView.ViewHolder{

            TextView titulo, horarioInicio, horarioFim;
            RelativeLayout labelHorarioInicio, labelHorarioFim;
            Switch switchAtivo;

            public HorarioViewHolder(@NonNull View itemView) {
                super(itemView);
                titulo = itemView.findViewById(R.id.txt_periodicidade_operacao_titulo);
                horarioInicio = itemView.findViewById(R.id.txt_periodicidade_operacao_inicio_horario);
                horarioFim = itemView.findViewById(R.id.txt_periodicidade_operacao_fim_horario);
                switchAtivo = itemView.findViewById(R.id.swt_periodicidade_operacao);
                // Each holder keeps its own labels, so bind sets the click listeners on this row's.
                labelHorarioInicio = itemView.findViewById(R.id.rl_label_horario_inicio);
                labelHorarioFim = itemView.findViewById(R.id.rl_label_horario_fim);
            }

            public void bind(int i) {

                try {
                    titulo.setText(Html.fromHtml(periodos.get(i).getDescription()));
                    horarioInicio.setText(Html.fromHtml(periodos.get(i).getStartTime()));
                    horarioFim.setText(Html.fromHtml(periodos.get(i).getEndTime()));
                    switchAtivo.setOnCheckedChangeListener(null);
                    switchAtivo.setChecked(periodos.get(i).getActive().equalsIgnoreCase("S"));
                    // As in the service list, the old listener is removed before setChecked so
                    // rebinding does not record a change.
                    switchAtivo.setOnCheckedChangeListener( (buttonView, isChecked) -> onToggle(i, buttonView, isChecked));

                    // Tapping either time label opens a time picker for this row's position.
                    labelHorarioInicio.setOnClickListener(v -> openInicioPicker(i, v));
                    labelHorarioFim.setOnClickListener(v -> openFimPicker(i, v));
                }catch(Exception e){
                    CrashlyticsLogger.logException(e);
                    Log.e("GerenciarNegocio", e.getMessage());
                }

            }
            /**
             * Turning a period off only resets the two labels to "[selecione]", and the TimeSlot
             * keeps its times until validarHorarios clears them at save time. The flag is stored
             * as "S" or "N".
             */
            private void onToggle(int position, CompoundButton buttonView, boolean b){
                if(!b){
                    horarioInicio.setText("[selecione]");
                    horarioFim.setText("[selecione]");
                }
                periodos.get(position).setActive(b ? "S": "N");
            }

            private void openInicioPicker(int position, View v) {
                // Picking a time turns the row on first; setChecked fires onToggle, which marks
                // the period active.
                if(!switchAtivo.isChecked()) {
                    switchAtivo.setChecked(true);
                }
                TimePickerDialogFragment timePickerDialog = new TimePickerDialogFragment((view, hourOfDay, minute) -> onInicioSet(position, view, hourOfDay, minute));
                timePickerDialog.show(getSupportFragmentManager(),"time picker");
            }
            private void openFimPicker(int position, View v) {
                if(!switchAtivo.isChecked()) {
                    switchAtivo.setChecked(true);
                }
                TimePickerDialogFragment timePickerDialog = new TimePickerDialogFragment((view, hourOfDay, minute) -> onFimSet(position, view, hourOfDay, minute));
                timePickerDialog.show(getSupportFragmentManager(), "time picker");
            }
            private void onInicioSet(int position, TimePicker view, int hourOfDay, int minute){
                // Hour and minute are zero-padded to two digits, e.g. 7 and 5 give "07:05", the
                // "HH:MM" form that validarHorarios splits on ":".
                String hora = String.format("%02d", hourOfDay);
                String min = String.format("%02d", minute);
                String horario = hora + ":" + min;
                horarioInicio.setText(horario);
                // The model is updated as well as the label, so the value survives rebinding and
                // is the one that gets saved.
                periodos.get(position).setStartTime(horario);
            }
            private void onFimSet(int position, TimePicker view, int hourOfDay, int minute){
                String hora = String.format("%02d", hourOfDay);
                String min = String.format("%02d", minute);
                String horario = hora + ":" + min;
                horarioFim.setText(horario);
                // The end time is stored the same way as the start time, with the label and model
                // set to the same string.
                periodos.get(position).setEndTime(horario);
            }

        }
    }

    /**
     * Closes any progress dialog and drops view and list references. An exception is recorded to
     * Crashlytics, and super.onDestroy runs in the finally block so it is reached either way.
     */
    @Override
    public void onDestroy() {
        try {
            safeDismissProgress();
            btnHorarios = null;
            dialogView = null;
            if(optinServicos!= null) {
                // The list is emptied before its field is nulled, and the same object is the one
                // OptinAdapter holds.
                optinServicos.clear();
            }
            optinServicos = null;
            optinRecycler = null;
            optinAdapter = null;
            txtInfoHorario = null;
            if(periodos!= null) {
                periodos.clear();
            }
            periodos = null;
            horariosRecycler = null;
            horariosAdapter = null;
            labelHorarioInicio = null;
            labelHorarioFim = null;
            btnSalvar= null;
            bottomSheetDialog = null;
        }catch (Exception ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
            String message =ex.getMessage() != null ? ex.getMessage() : "";
            FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações " + message);
        }finally {
            super.onDestroy();
        }
    }

    /**
     * Unlike dismissProgress, this checks for null and isShowing, and it clears the field only
     * after a dismiss; errors are recorded instead of thrown.
     */
    private void safeDismissProgress(){
        try{
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }catch (Exception ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
            FirebaseCrashlytics.getInstance().log("dismissProgressDialog: erro ao limpar progressDialog | onDestroy ");
        }
    }
}
