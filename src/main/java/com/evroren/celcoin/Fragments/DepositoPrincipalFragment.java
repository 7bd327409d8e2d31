/*
 * Lists the deposit methods returned by the wallet service and routes the user to the matching
 * screen when one is picked. onActivityCreated sets up the views and loggers, starts the request
 * in carregarMeios, and logs an analytics event carrying the displayed balance. The response fills
 * MeioDepositoAdapter, whose view holders handle taps. A tap may first show an unavailability
 * alert built from JSON in the method's message. A boleto deposit needs a complete address;
 * without one, a dialog offers the address form. Navigation goes through the host's
 * OnDepositoPrincipalListener.openIntent, unless abrirDeposito is asked for a result.
 */
package com.evroren.celcoin.Fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.Activity.ConfiguracaoInfoPessoaisEndereco01Activity;
import com.evroren.celcoin.ClassesAuxiliares.AlertDialogHelper;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.network.CurrencyFormatter;
import app.model2.DepositMethodList;
import app.model2.PaymentMethod;
import app.net.callbacks.JsonResultListener;
import app.session.RequestManager;
import app.session.SessionManager;
import app.model.SimpleRequestModel;

import java.util.ArrayList;

import org.json.JSONObject;

public class DepositoPrincipalFragment extends Fragment {
	private FirebaseAnalytics analytics;
	private AppEventsLogger logger;
	private SharedPreferences prefs;
	private ProgressBar progressBar;
	private OnDepositoPrincipalListener listener;
	private String boletos;
	private RecyclerView rvMeios;
	private Bundle params = new Bundle();
	private MeioDepositoAdapter adapter = null;
	private LinearLayout llPendencia;


    /**
     * The positive button passes the intent to abrirDeposito. The negative button only dismisses,
     * leaving the user on the list.
     */
    protected void mostrarDialogEndereco(final Intent intent, final boolean forResult) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.cadastrar_endereco));
        builder.setMessage(getString(R.string.cadastro_endereco_motivo_deposito));
        builder.setPositiveButton(getString(R.string.cadastrar), (dialog, which) -> {
            abrirDeposito(forResult, intent, dialog, which);
        });
        builder.setNegativeButton(getString(R.string.mais_tarde), (dialog, which) -> {
            dialog.dismiss();
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void onPendenciaClick(View v) {
        if (listener != null) {
            // Opens the pending-deposits screen by its action name and forwards the current
            // boletos value as an extra.
            Intent i = new Intent("CELCOIN_DEPOSITO_PENDENTES").putExtra("Boletos", boletos);
            listener.openIntent(i);
        }
    }

    @SuppressLint("NewApi")
    private void carregarMeios() {
        try {
            // The pending-deposits row is wired on every load, before the request starts.
            llPendencia.setOnClickListener((v) -> {onPendenciaClick(v);});

            // Starts with a null list, so getItemCount reports 0 and nothing is drawn until the
            // response arrives.
            adapter = new MeioDepositoAdapter(null);
            if (rvMeios != null) {
                rvMeios.setLayoutManager(new LinearLayoutManager(getContext()));
                rvMeios.setAdapter(adapter);
            }

            // The method list is read in onFailure from the "ListaMeioDepositos" array, while
            // onSuccess only hides the progress bar; executeWalletRequestWithBar also receives the
            // bar.
            RequestManager.forWallet(DepositoPrincipalFragment.this.getActivity(),
					SimpleRequestModel.create(getActivity(), new JsonResultListener() {
                        @Override
                        public void onSuccess(JSONObject responseAsJson) {
                            if (progressBar != null) progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(JSONObject responseAsJson) {
                            try {
                                // Replaces the adapter's list wholesale, then shows the
                                // RecyclerView and refreshes it. A missing array, or a null
                                // rvMeios, lands in the catch and is only logged.
                                DepositMethodList meios = new DepositMethodList(responseAsJson.getJSONArray("ListaMeioDepositos"));
                                adapter.meios = meios.getMethods();
                                rvMeios.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                Log.e("DepositoPrincipal", e.getMessage());
                                if (progressBar != null) progressBar.setVisibility(View.GONE);
                            }

                            // Runs after both the success and the error path of the parse, so the
                            // bar is hidden either way.
                            if (progressBar != null) progressBar.setVisibility(View.GONE);
                        }
                    })).executeWalletRequestWithBar(progressBar);
        } catch(Exception e){
            // Failures while setting up the request are reported to Crashlytics and logged; the
            // list stays empty.
            CrashlyticsLogger.logException(e);
            Log.e("DepositoPrincipal", e.getMessage());
        }
    }

    /**
     * Also creates the Firebase and app-events loggers, so it must run before onActivityCreated
     * logs its event.
     */
    private void findViews() {
        progressBar = getActivity().findViewById(R.id.progressBar);
        TextView txtPendencia = (TextView) getActivity().findViewById(R.id.deposito_txt_pendencia);
        llPendencia = (LinearLayout) getActivity().findViewById(R.id.deposito_ll_pendencia);


        analytics = FirebaseAnalytics.getInstance(getActivity());
        logger = AppEventsLogger.newLogger(getActivity());
        rvMeios = (RecyclerView) getActivity().findViewById(R.id.rv_lista_meio_deposito);
    }

    private void abrirDeposito(boolean forResult, Intent i, DialogInterface dialog, int which) {
        // With forResult, the activity starts from this fragment using request code 0x8000;
        // otherwise the host opens it through the listener.
        if (forResult) startActivityForResult(i, 0x8000);
        else listener.openIntent(i);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            prefs = getActivity().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);

            findViews();
            carregarMeios();

            params.clear();
            // The stored balance is reduced by toPlainNumber, then every "." is dropped and ","
            // becomes "."; for example, "1.234,56" becomes "1234.56". A missing preference starts
            // as "".
            params.putString("Saldo", CurrencyFormatter.toPlainNumber(prefs.getString("CfgSaldoDisplay", "")).replace(".", "").replace(",", "."));
            analytics.logEvent("ACESSOU_MENU_DEPOSITO", params);
            logger.logEvent("ACESSOU_MENU_DEPOSITO", params);


        } catch(Exception e){
        }

        // Keeps the soft keyboard hidden while this screen is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(!(context instanceof OnDepositoPrincipalListener)){
            throw new RuntimeException("A activity deve implementar a interface DepositoPrincipalFragment.onDepositoPrincipalFragmentInteractions");
        }

        // Called on every attach; a host without the interface is rejected above with a
        // RuntimeException.
        listener = ((OnDepositoPrincipalListener)context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.deposito_principal_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops references to views and loggers when the view goes away. rvMeios and the adapter
        // are kept, and the response callbacks check progressBar for null.
        llPendencia = null;

        analytics = null;
        logger = null;
        params = null;
        prefs = null;
        progressBar = null;
    }

    @Override
    public void onDetach() {
        // Cleared before super so nothing is sent to a detached host through this field; it stays
        // null until the next attach.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public interface OnDepositoPrincipalListener {
        public void openIntent(Intent intent);
    }

    /**
     * Only view type 0 is used, since getItemViewType keeps its default of 0; onCreateViewHolder
     * returns null for any other type.
     */
    private class MeioDepositoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<PaymentMethod> meios;

        public MeioDepositoAdapter (ArrayList<PaymentMethod> meios){
            this.meios = meios;
        }

        @Override
        public int getItemCount() {
            return meios == null ? 0 : meios.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Log.v("onBindViewHolder", "position:" + position);
            if (holder instanceof MeioDepositoViewHolder) {
                ((MeioDepositoViewHolder) holder).bindMeio(position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.v("onCreateViewHolder", "viewType:" + viewType);
            if (viewType == 0) {
                return new MeioDepositoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.meio_deposito_item, parent, false));

            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the stable id, so ids change whenever the list is replaced.
            return position;
        }

        public class MeioDepositoViewHolder extends RecyclerView.ViewHolder {
            TextView titulo;
            TextView subtitulo;
            ImageView imagem;
            RelativeLayout container;

            ProgressBar progress;

            public MeioDepositoViewHolder(View v) {
                super(v);
                container = (RelativeLayout) v.findViewById(R.id.btn_meio_deposito_item);
                imagem = (ImageView) v.findViewById(R.id.img_meio_deposito);
                titulo = (TextView) v.findViewById(R.id.txt_meio_deposito_titulo);
                subtitulo = v.findViewById(R.id.txt_meio_deposito_subtitulo);
                progress = (ProgressBar)v.findViewById(R.id.progressImagem);

                container.setOnClickListener(view -> {
					onItemClick(view);
				});
            }

            private void onAlertConfirm(PaymentMethod method, Dialog dialog, View view) {
				onMeioSelected(method);
				dialog.dismiss();
			}


            private void onItemClick(View item) {
                // The message is parsed as JSON only when it contains both key names. If parsing
                // succeeds, the alert is shown and the method is not selected yet. If parsing
                // fails, the error is logged and the method is selected as usual.
                PaymentMethod method = meios.get(getAdapterPosition());
                if (method.getUnavailabilityMessage() != null && method.getUnavailabilityMessage().indexOf("descricaoIndisponibilidadeContaCelcoin") != -1 &&
                        method.getUnavailabilityMessage().indexOf("mensagemIndisponibilidadeContaCelcoin") != -1) {
                    try{
                        JSONObject meio = new JSONObject(meios.get(getAdapterPosition()).getUnavailabilityMessage());
                        showAlerta(meio.getString("descricaoIndisponibilidadeContaCelcoin"), meio.getString("mensagemIndisponibilidadeContaCelcoin"));
                        return;
                    }catch(Exception e){
                        Log.e("ERIndisp", e.getMessage());
                    }
                }
                onMeioSelected(method);
            }

            protected void showAlerta(String title, String description) {
				// The method is read from the holder's position when the alert is shown;
				// confirming selects it and closes the dialog.
				PaymentMethod method = meios.get(getAdapterPosition());
				View v = AppUtils.inflateView(getActivity(), R.layout.alerta_menu_dialog);
				Dialog dialog = AlertDialogHelper.showAlertWithIcon(getActivity(), v, description, title, R.drawable.error_outline_24px_rounded);
				v.findViewById(R.id.btn_positive).setOnClickListener((view) -> onAlertConfirm(method, dialog, view));
			}

			public void onMeioSelected(PaymentMethod meio) {
				// The branch tests the id of the item at the current adapter position, while the
				// generic path forwards the meio argument. Boleto with no profile, no address, or
				// missing required address fields opens the address dialog and stops. Boleto with
				// a complete address falls through to the value-input screen. CAIXATEM goes to its
				// own value screen with the method as an extra.
				Intent i;
				if (meios.get(getAdapterPosition()).getId() == PaymentMethod.BankCode.BOLETO.getCode()) {
					i = new Intent();

					if (SessionManager.getCadastroUsuario() == null || SessionManager.getCadastroUsuario().getAddress() == null || !SessionManager.getCadastroUsuario().getAddress().isCamposObrigatoriosPreenchidos()) {
						i.setClass(getActivity().getApplicationContext(), ConfiguracaoInfoPessoaisEndereco01Activity.class);
						mostrarDialogEndereco(i, false);
						return;
					}
				}
				else if (meios.get(getAdapterPosition()).getId() == PaymentMethod.BankCode.CAIXATEM.getCode()) {
					i = new Intent("CELCOIN_AUXILIO_EMERGENCIAL_VALOR");
					i.putExtra("com.evroren.celcoin.ws.MEIO_DEPOSITO_EXTRA", meios.get(getAdapterPosition()));

					listener.openIntent(i);
					return;
				}
				i = new Intent("CELCOIN_DEPOSITO_INPUT_VALOR");
				i.putExtra("com.evroren.celcoin.ws.MEIO_DEPOSITO_EXTRA", meio);
				listener.openIntent(i);
			}

            public void bindMeio(int position) {
                try {
                    titulo.setText(meios.get(position).getName());
                    subtitulo.setText(meios.get(position).getDescription());
                    // The image URL is the site URL resource followed by the method's image path.
                    // Any failure here is reported to Crashlytics, and the row may be left partly
                    // filled.
                    AppUtils.loadImage(getContext(), getString(R.string.url_site_prod) + meios.get(position).getAppImagePath(), imagem, progress);
                } catch (Exception e) {
                    CrashlyticsLogger.logException(e);
                    Log.e("DepositoPrincipal", e.getMessage());
                }
            }
        }
    }
}
