/*
 * A dialog that lets the user enter or edit a sale description, prefilled with the text passed to
 * newInstance. onCreate reads that text and sets the dialog theme. onCreateView inflates the
 * layout, fills the field and wires both buttons to onClick. Confirm hands the current text to the
 * host's SellerDescriptionListener and cancel only notifies it, and either one then closes the
 * dialog, provided a listener is attached.
 */
package com.evroren.celcoin.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.R;

public class SellerDescriptionFragment extends AppCompatDialogFragment implements View.OnClickListener {

    /**
     * Argument key shared by newInstance and onCreate.
     */
    private static final String PARAM_DESCRICAO = "PARAM_DESCRICAO";
    // components
    private EditText edtDescricaoVenda;
    private Button btnConfirmar;
    private Button btnCancelar;
    // instance attributes
    private String descricao;
    private SellerDescriptionListener listener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param descricao Initial sale description shown in the dialog.
     * @return A new instance of fragment SellerDescriptionFragment.
     */
    public static SellerDescriptionFragment newInstance(String descricao) {
        // The initial text goes into the arguments, so it survives when the framework recreates
        // the dialog.
        SellerDescriptionFragment fragment = new SellerDescriptionFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_DESCRICAO, descricao);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Notifies the host and dismisses only while a listener is attached; without one, the tap has
     * no effect.
     */
    private void handleCancel() {
        if (listener != null) {
            listener.onDescriptionCancelled();
            dismiss();
        }
    }

    private void handleConfirm() {
        if (listener != null) {
            // Passes the text exactly as typed, which may be empty.
            listener.onDescriptionConfirmed(edtDescricaoVenda.getText().toString());
            dismiss();
        }
    }

    private void setupListeners() {
        btnConfirmar.setOnClickListener(this);
        btnCancelar.setOnClickListener(this);
    }

    private void bindViews(View v) {
        getDialog().setTitle("Adicionar descrição");
        edtDescricaoVenda = (EditText) v.findViewById(R.id.edt_descricao_venda);
        btnConfirmar = (Button) v.findViewById(R.id.botao_confirmar);
        btnCancelar = (Button) v.findViewById(R.id.botao_cancelar);

        // Only non-empty text is written into the field, so a null or empty description leaves the
        // field as the layout defines it.
        if (descricao != null && !TextUtils.isEmpty(descricao)) {
            edtDescricaoVenda.setText(descricao);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement SellerDescriptionListener, otherwise attaching fails at
        // once.
        if (context instanceof SellerDescriptionListener) {
            listener = (SellerDescriptionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnConfirmar) {
            handleConfirm();
        } else if (v == btnCancelar) {
            handleCancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            descricao = getArguments().getString(PARAM_DESCRICAO);
        }

        // The style is set in onCreate, before the dialog is built, so the theme applies to it.
        setStyle(AppCompatDialogFragment.STYLE_NORMAL, R.style.YourAlertDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.seller_descricao_venda_fragment, container, false);

        bindViews(v);
        setupListeners();

        return v;
    }

    @Override
    public void onDestroy() {
        // Clears the references. Any exception is recorded to Crashlytics with a log line, and the
        // finally block makes sure super.onDestroy runs in every case.
        try {
            descricao = null;
            edtDescricaoVenda = null;
            btnConfirmar = null;
            btnCancelar = null;
            listener = null;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);

            String message = ex.getMessage() != null ? ex.getMessage() : "";
            FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações " + message);
        } finally {
            super.onDestroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no button tap can reach a detached activity.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface SellerDescriptionListener {
        /**
         * Receives the description text as typed when the user confirms.
         */
        void onDescriptionConfirmed(String descricao);
        void onDescriptionCancelled();
    }
}
