/*
 * Shows a password prompt as a dialog and returns the typed text to the host activity. The host
 * must implement OnPasswordConfirmedListener, because every reporting path casts getActivity() to
 * it. title and message are read in onCreateView, so they must be assigned before the dialog is
 * shown. Confirming, by button or the keyboard's done action, requires non-empty input and reports
 * true; cancelling reports false with whatever was typed, and every reporting path then dismisses
 * the dialog.
 */
package com.evroren.celcoin.Fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evroren.celcoin.R;

public class PasswordDialogFragment extends DialogFragment implements TextView.OnEditorActionListener {
    public String title = "";
    public String message = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Style 0 is DialogFragment.STYLE_NORMAL, so only the theme changes.
        setStyle(0, R.style.PinDialogStyle);
    }

    private EditText nameInput;
    private TextView nameLabel;
    private Button cancelButton, confirmButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transaction_input_password, container);

        nameInput = view.findViewById(R.id.txt_your_name);
        nameLabel = view.findViewById(R.id.lbl_your_name);
        cancelButton = view.findViewById(R.id.pin_cancel_button);
        confirmButton = view.findViewById(R.id.pin_confirm_button);

        getDialog().setTitle(title);
        getDialog().setCanceledOnTouchOutside(true);

        nameLabel.setText(message);

        try {
            // Makes the second child of the decor view's first child transparent. The casts depend
            // on how the platform builds the dialog window, so any failure is swallowed and the
            // dialog keeps its default look.
            ViewGroup relativeLayout = (ViewGroup) getDialog().getWindow().getDecorView();
            ViewGroup linearLayout = (ViewGroup) relativeLayout.getChildAt(0);

            View tempView = linearLayout.getChildAt(1);

            tempView.setBackgroundColor(getResources().getColor(R.color.float_transparent));
        }catch (Exception e) { }

        // solicita o foco no campo de texto
        nameInput.requestFocus();

        // Exibir o teclado flutuante
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // listener para eventos do botao voltar/enter do teclado
        nameInput.setOnEditorActionListener(this);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel still reports the current text, paired with false, before dismissing.
                PasswordDialogFragment.OnPasswordConfirmedListener activity = (PasswordDialogFragment.OnPasswordConfirmedListener) getActivity();
                activity.onPasswordEntered(false, nameInput.getText().toString());
                getDialog().dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input only shows an error and leaves the dialog open.
                boolean emptyResult = TextUtils.isEmpty(nameInput.getText());

                if(emptyResult)
                    nameInput.setError("Informe sua senha");
                else {
                    PasswordDialogFragment.OnPasswordConfirmedListener activity = (PasswordDialogFragment.OnPasswordConfirmedListener) getActivity();
                    activity.onPasswordEntered(true, nameInput.getText().toString());
                    getDialog().dismiss();

                }
            }
        });

        return view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            // return input text back to activity through the implemented listener
            boolean emptyResult = TextUtils.isEmpty(nameInput.getText());
            if(!emptyResult){
                PasswordDialogFragment.OnPasswordConfirmedListener activity = (PasswordDialogFragment.OnPasswordConfirmedListener) getActivity();
                activity.onPasswordEntered(true, nameInput.getText().toString());
            }
            else {
                nameInput.setError("Informe sua senha");
                // Returning false leaves the done action unconsumed and skips dismiss, so the
                // error stays visible.
                return false;
            }


            // close the dialog
            dismiss();
            // true marks the done action as handled after the dialog has been dismissed.
            return true;
        }
        return false;
    }

    public interface OnPasswordConfirmedListener {
        /**
         * The first argument is true for a confirmed password and false for a cancel.
         */
        void onPasswordEntered(boolean validarAosEstabelecimentos, String senhaUsuario);
    }
}
