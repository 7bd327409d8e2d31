/*
 * Dialog fragment that shows a deposit type's release deadline and disclaimer, both given as HTML,
 * and reports Confirm or Cancel to the host activity. The DepositType goes in through
 * newInstance's arguments and is read back in onCreate. onViewCreated then finds the views, fills
 * them from that deposit type and hooks both buttons to onClick. The host must implement
 * DeadlineFragmentListener, which onAttach checks. View references are dropped in onDestroyView,
 * and the listener and deposit type are dropped in onDestroy.
 */
package com.evroren.celcoin.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.evroren.celcoin.ClassesAuxiliares.AutoResizeTextView;
import com.evroren.celcoin.R;

import app.model2.DepositType;

public class DeadlineFragment extends AppCompatDialogFragment implements View.OnClickListener {
    // Variables
    private DeadlineFragmentListener listener;
    private DepositType depositType;
    private TextView headerView;
    private TextView deadlineText;
    private Button confirmButton;
    private Button cancelButton;

    // Methods
    private void setupListeners() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void bindViews(View view) {
        // The cast throws ClassCastException if the layout's header view is not an
        // AutoResizeTextView.
        headerView = (AutoResizeTextView) view.findViewById(R.id.prazo_deposito_header);
        deadlineText = view.findViewById(R.id.texto_prazo_deposito);
        confirmButton = view.findViewById(R.id.botao_confirmar);
        cancelButton = view.findViewById(R.id.botao_cancelar);
        // fillTexts needs the views found above and the depositType read in onCreate, so the
        // fragment must be created through newInstance.
        fillTexts();
        setupListeners();
    }

    public static DeadlineFragment newInstance(DepositType depositType) {
        DeadlineFragment fragment = new DeadlineFragment();
        Bundle args = new Bundle();
        args.putParcelable("com.evroren.celcoin.ws.FORMA_DEPOSITO_EXTRA", depositType);
        fragment.setArguments(args);
        return fragment;
    }

    private void fillTexts() {
        // Html.fromHtml turns the markup into styled text, so tags in these strings are rendered
        // rather than shown as literal text.
        headerView.setText(Html.fromHtml(depositType.getReleaseDeadline()));
        deadlineText.setText(Html.fromHtml(depositType.getDisclaimer()));

    }

    // Implementations
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checking at attach time makes a host without the interface fail at once, instead of on
        // the first button press.
        if (context instanceof DeadlineFragmentListener) {
            listener = (DeadlineFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View view) {
        // listener is cleared in onDestroy and onDetach, so clicks are handled while the fragment
        // lives.
        if (view == confirmButton) {
            listener.onConfirm();
        } else if (view == cancelButton) {
            listener.onCancel();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            depositType = getArguments().getParcelable("com.evroren.celcoin.ws.FORMA_DEPOSITO_EXTRA");
        }
        // This is set in onCreate because the style must be in place before the dialog is built;
        // STYLE_NO_TITLE removes the dialog's title area.
        setStyle(STYLE_NO_TITLE, R.style.YourAlertDialogTheme);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.deposito_banco_prazo_dialog, container);
    }

    /**
     * Views are destroyed with the view hierarchy while the fragment can outlive it, so the
     * references are cleared here and rebuilt by bindViews in the next onViewCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        headerView = null;
        deadlineText = null;
        confirmButton = null;
        cancelButton = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
        depositType = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);
    }

    // Interfaces
    public interface DeadlineFragmentListener {
        /**
         * Called when the confirm button is tapped; onCancel is called in the same way for the
         * cancel button.
         */
        void onConfirm();

        void onCancel();
    }
}
