/*
 * Shows a PIN entry dialog and reports the result to the host activity, which must implement
 * PinListener. title and message are read once, when the view is built. Cancel reports false with
 * whatever text was typed. Confirm and the keyboard's Done action both need a non-empty PIN, then
 * report true and dismiss the dialog.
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

import androidx.fragment.app.DialogFragment;

import com.evroren.celcoin.R;

public class PinDialogFragment extends DialogFragment implements TextView.OnEditorActionListener {

    private EditText pinInput;
    private TextView pinLabel;
    private Button cancelButton;
    private Button confirmButton;

    /**
     * Must be set before the dialog is shown; onCreateView copies them into the dialog title and
     * the label.
     */
    public String title = "";
    public String message = "";

    public interface PinListener { void onPinEntered(boolean ok, String pin); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.PinDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cartao_prepago_confirma_pin, container);

        pinInput = (EditText) view.findViewById(R.id.edt_pin_celcoin);
        pinLabel = (TextView) view.findViewById(R.id.lbl_digitar_pin);
        cancelButton = (Button) view.findViewById(R.id.cartao_pin_cancel_button);
        confirmButton = (Button) view.findViewById(R.id.cartao_pin_confirm_button);

        getDialog().setTitle(title);
        getDialog().setCanceledOnTouchOutside(true);
        pinLabel.setText(message);

        // Makes the second child of the decor view's first child transparent. If the layout
        // differs, the exception is swallowed and the dialog opens without this change.
        try {
            ViewGroup parent = (ViewGroup) getDialog().getWindow().getDecorView();
            ViewGroup content = (ViewGroup) parent.getChildAt(0);
            View contentHeader = content.getChildAt(1);
            contentHeader.setBackgroundColor(getResources().getColor(R.color.float_transparent));
        } catch (Exception ex) {  }

        pinInput.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        pinInput.setOnEditorActionListener(this);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throws ClassCastException if the host activity does not implement PinListener.
                PinListener listener = (PinListener) getActivity();
                listener.onPinEntered(false, pinInput.getText().toString());
                getDialog().dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(pinInput.getText())) {
                    pinInput.setError("Informe sua Pin");
                } else {
                    PinListener listener = (PinListener) getActivity();
                    listener.onPinEntered(true, pinInput.getText().toString());
                    getDialog().dismiss();
                }
            }
        });

        return view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (EditorInfo.IME_ACTION_DONE == actionId) {
            if (TextUtils.isEmpty(pinInput.getText())) {
                pinInput.setError("Informe seu Pin");
            } else {
                PinListener listener = (PinListener) getActivity();
                listener.onPinEntered(true, pinInput.getText().toString());
                this.dismiss();
                return true;
            }
        }

        return false;
    }
}
