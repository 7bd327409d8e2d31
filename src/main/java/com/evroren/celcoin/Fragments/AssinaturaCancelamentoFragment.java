/*
 * Shows the details of a subscription and lets the user request its cancellation, passing the
 * amount to the host through OnAssinaturaCancelamentoListener. Before onActivityCreated the host
 * supplies either the Subscription alone (setAssinatura) or the Subscription together with a
 * SubscriptionSubscriber (setAssinaturaCancelamento). onActivityCreated finds the views and fills
 * them in preencherDados. When a subscriber record is present, its value, status, dates and name
 * are used; otherwise the subscription's fields and the session user's name are used. Status 3
 * turns the cancel button into a label with no action and hides the activate button.
 */
package com.evroren.celcoin.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evroren.celcoin.R;

import app.network.CurrencyFormatter;
import app.network.DateUtils;
import app.model2.Subscription;
import app.model2.SubscriptionSubscriber;
import app.session.SessionManager;

import java.text.ParseException;

public class AssinaturaCancelamentoFragment extends Fragment {
    private TextView txtDesc;
    private TextView periodicidade;
    private TextView valorCancelamento;
    private TextView dataCobranca;
    private TextView tipoAssinante;
    private Button btnCancelar;
    private OnAssinaturaCancelamentoListener listener;
    private View rootView;
    private Subscription assinatura = null;
    private SubscriptionSubscriber assinaturaCancelamento = null;
    private String valorFormatado;
    private Button btnAtivar;
    private TextView descricaoCobranca;


    /**
     * A ParseException thrown here is caught and logged by onActivityCreated; views set before it
     * keep their text, so the screen can end up partly filled.
     */
    private void preencherDados() throws ParseException {
        // The listener is attached first so that the status-3 branches below can remove it. The
        // amount sent is the subscriber's value when a subscriber record is present, otherwise the
        // subscription's.
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    if (assinaturaCancelamento != null)
                        listener.onCancelarAssinatura(assinaturaCancelamento.getValue());
                    else
                        listener.onCancelarAssinatura(assinatura.getSubscriptionValue());
                }
            }

        });

        txtDesc.setText(assinatura.getTitle());
        // Title and periodicity always come from the subscription, even when a subscriber record
        // is present.
        periodicidade.setText(assinatura.getPeriodicity());

        // With a subscriber record, the titular and dependent branches differ only in the prefix
        // of the subscriber-type label.
        if (assinaturaCancelamento != null) {
            if (assinaturaCancelamento.isTitular() == true) {

                valorFormatado = CurrencyFormatter.format(assinaturaCancelamento.getValue());
                valorCancelamento.setText(valorFormatado);

                // Status 1 shows the next charge date. Status 3 shows the cancellation date and
                // disables cancelling. Any other status leaves the description and date views as
                // the layout has them.
                if (assinaturaCancelamento.getStatusId() == 1) {
                    descricaoCobranca.setText(getString(R.string.assinatura_cancelamento_desc_proxima_cobranca));
                    dataCobranca.setText(DateUtils.normalizeDate(assinaturaCancelamento.getNextChargeDate()));
                } else if (assinaturaCancelamento.getStatusId() == 3) {
                    descricaoCobranca.setText(getString(R.string.assinatura_cancelamento_desc_data_cancelamento));
                    dataCobranca.setText(DateUtils.normalizeDate(assinaturaCancelamento.getCancellationDate()));
                    btnAtivar.setVisibility(View.GONE);
                    btnCancelar.setBackgroundColor(getResources().getColor(R.color.color_primary));
                    btnCancelar.setText(getString(R.string.assinatura_cancelamento_desc_cancel_agendado));
                    btnCancelar.setClickable(false);
                    // Removes the listener attached at the top, so a tap no longer sends a
                    // cancellation.
                    btnCancelar.setOnClickListener(null);
                }
                tipoAssinante.setText("Titular: " + assinaturaCancelamento.getName());
            } else {
                valorFormatado = CurrencyFormatter.format(assinaturaCancelamento.getValue());
                valorCancelamento.setText(valorFormatado);
                if (assinaturaCancelamento.getStatusId() == 1) {
                    descricaoCobranca.setText(getString(R.string.assinatura_cancelamento_desc_proxima_cobranca));
                    dataCobranca.setText(DateUtils.normalizeDate(assinaturaCancelamento.getNextChargeDate()));
                } else if (assinaturaCancelamento.getStatusId() == 3) {
                    descricaoCobranca.setText(getString(R.string.assinatura_cancelamento_desc_data_cancelamento));
                    dataCobranca.setText(DateUtils.normalizeDate(assinaturaCancelamento.getCancellationDate()));
                    btnAtivar.setVisibility(View.GONE);
                    btnCancelar.setBackgroundColor(getResources().getColor(R.color.color_primary));
                    btnCancelar.setText(getString(R.string.assinatura_cancelamento_desc_cancel_agendado));
                    btnCancelar.setClickable(false);
                    btnCancelar.setOnClickListener(null);
                }
                tipoAssinante.setText("Dependente: " + assinaturaCancelamento.getName());
            }
        } else {


            // With no subscriber record, the value, status and dates are read from the
            // subscription itself.
            valorFormatado = CurrencyFormatter.format(assinatura.getSubscriptionValue());
            valorCancelamento.setText(valorFormatado);
            if (assinatura.getStatusId() == 1) {
                descricaoCobranca.setText(getString(R.string.assinatura_cancelamento_desc_proxima_cobranca));
                dataCobranca.setText(DateUtils.normalizeDate(assinatura.getNextBillingDate()));
            } else if (assinatura.getStatusId() == 3) {
                descricaoCobranca.setText(getString(R.string.assinatura_cancelamento_desc_data_cancelamento));
                dataCobranca.setText(DateUtils.normalizeDate(assinatura.getCancellationDate()));
                btnAtivar.setVisibility(View.GONE);
                btnCancelar.setBackgroundColor(getResources().getColor(R.color.color_primary));
                btnCancelar.setText(getString(R.string.assinatura_cancelamento_desc_cancel_agendado));
                btnCancelar.setClickable(false);
                btnCancelar.setOnClickListener(null);
            }
            // The holder's name comes from the logged-in user's profile in the session.
            tipoAssinante.setText("Titular: " + SessionManager.getCadastroUsuario().getName());
        }



    }

    /**
     * Searches the activity's view hierarchy, so it depends on the fragment's layout being
     * attached, as it is in onActivityCreated.
     */
    private void findViews(){
        txtDesc = (TextView) getActivity().findViewById(R.id.assinatura_cancelamento_desc01);
        periodicidade = (TextView) getActivity().findViewById(R.id.assinatura_cancelamento_periodicidade);
        valorCancelamento = (TextView) getActivity().findViewById(R.id.assinatura_cancelamento_valor);
        dataCobranca = (TextView) getActivity().findViewById(R.id.assinatura_cancelamento_data_cobranca);
        tipoAssinante = (TextView) getActivity().findViewById(R.id.assinatura_cancelamento_txt_tipo_assinante);
        btnCancelar = (Button) getActivity().findViewById(R.id.assinatura_btn_Cancelar);
        btnAtivar = (Button) getActivity().findViewById(R.id.assinatura_cancelamento_desc_ativado);
        descricaoCobranca = (TextView) getActivity().findViewById(R.id.assinatura_cancelamento_desc_data_cobranca);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        try {
            preencherDados();
        } catch (ParseException e) {
            // The error is logged under this tag and swallowed, so the fragment stays on screen
            // with whatever was filled.
            Log.e("AssinaturaCancelamento", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            // A host that doesn't implement the listener fails here with a ClassCastException that
            // names the activity.
            listener = (OnAssinaturaCancelamentoListener) activity;
        } catch(ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement onGetAssinaturaCancelamento");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.assinatura_cancelamento_fragment, container, false);
        return rootView;
    }

    public interface OnAssinaturaCancelamentoListener {
        public void onCancelarAssinatura(double valorCancelamento);
    }

    public void setAssinatura(Subscription assinatura){
        this.assinatura = assinatura;
    }

    /**
     * Passing null as the subscriber gives the same display as setAssinatura alone.
     */
    public void setAssinaturaCancelamento(Subscription assinatura, SubscriptionSubscriber assinaturaCancelamento){
        this.assinatura = assinatura;
        this.assinaturaCancelamento = assinaturaCancelamento;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Rejects a host that doesn't implement the listener before the cast is made.
        if(!(context instanceof OnAssinaturaCancelamentoListener)){
            throw new RuntimeException("A activity deve implementar a interface AssinaturaCancelamentoFragment.onGetAssinaturaCancelamento");
        }

        listener = (OnAssinaturaCancelamentoListener)context;
    }
}
