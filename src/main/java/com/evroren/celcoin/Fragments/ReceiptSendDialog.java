/*
 * Shows a dialog that asks whether a receipt goes to the user's own phone or e-mail or to another
 * one typed in, then reports the choice to a listener. The caller fills the public fields before
 * the dialog is shown, and onCreateView reads them to set the labels, input type and length limit.
 * Confirming, either by button or by the keyboard's done action, runs submitDialog, which checks a
 * typed contact and then calls back and dismisses. Cancel calls back with sendReceipt false and no
 * checks.
 */
package com.evroren.celcoin.Fragments;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.R;
import com.utils.CrashlyticsLogger;
import com.utils.AppUtils;

import app.network.TextMasks;

public class ReceiptSendDialog extends DialogFragment implements TextView.OnEditorActionListener
{

    /**
     * Implemented by the target fragment or, when none is set, by the hosting activity;
     * isNewContact is true when the "other" option was checked.
     */
    public interface ReceiptSendListener {

        void onContactChosen(boolean sendReceipt, String chosenContact, AppUtils.ShareMethod contactType, boolean isNewContact);
    }

    /**
     * Caller-supplied settings; onCreateView reads them, so they must be set before the view is
     * created.
     */
    public String dialogTitle = "";
    public String labelText = "";
    public String presetValue = "";
    public AppUtils.ShareMethod contactType;

    /**
     * Holds the last submitted text; for SMS it holds the unmasked digits.
     */
    private String enteredValue;
    private EditText contactInput;
    private TextView labelView;
    private Button cancelButton;
    private Button confirmButton;
    private RadioGroup optionGroup;
    private RadioButton ownOption;
    private RadioButton otherOption;

    private void submitDialog() {

        try {

            // With the own option checked, an empty field passes, and the callback then gets the
            // field's raw text, possibly empty, with isNewContact false.
            if (TextUtils.isEmpty(contactInput.getText()) && otherOption.isChecked()) {

                contactInput.setError("Preenchimento obrigatório");

            } else {

                enteredValue = contactInput.getText().toString();

                // Only a contact typed into the "other" option is validated
                if (otherOption.isChecked()) {

                    if (contactType == AppUtils.ShareMethod.EMAIL) {

                        if (otherOption.isChecked() && !Patterns.EMAIL_ADDRESS.matcher(enteredValue).matches()) {

                            contactInput.setError("E-mail inválido");
                            return;
                        }
                    } else if (contactType == AppUtils.ShareMethod.SMS) {

                        // Phone input carries mask characters from TextMasks.createPhoneWatcher, so it is
                        // unmasked before counting; fewer than 10 remaining digits is rejected and
                        // the dialog stays open.
                        enteredValue = TextMasks.stripFormatting(enteredValue.toString());

                        // After unmasking, a value shorter than 10 characters fails, for example 9
                        // digits, while 11 digits pass.
                        if (TextUtils.isEmpty(enteredValue) || enteredValue.length() < 10) {

                            contactInput.setError("Telefone inválido");
                            return;
                        }
                    }
                }

                // The target fragment wins over the activity; if the chosen host does not
                // implement the interface, the cast throws and the catch below logs it without
                // dismissing.
                final ReceiptSendListener dialogListener = (ReceiptSendListener) getTargetFragment() == null ? (ReceiptSendListener) getActivity() : (ReceiptSendListener) getTargetFragment();

                if (dialogListener != null) {

                    dialogListener.onContactChosen(true, enteredValue, contactType, otherOption.isChecked());
                }

                // Dismissal happens only after the callback, so a callback that throws leaves the
                // dialog open.
                getDialog().dismiss();
            }
        } catch (Exception e) {
            CrashlyticsLogger.logExceptionWithMessage(e, "EnviaComprovanteDFrag submitDialog: ");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate so the style is in place before the dialog window is built.
        setStyle(STYLE_NORMAL, R.style.PinDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with the container but without attachToRoot set to false; the returned root is
        // used for every lookup below.
        View lRetorno = inflater.inflate(R.layout.fragment_transaction_envia_comprovante, container);

        contactInput = (EditText) lRetorno.findViewById(R.id.txt_your_name);
        labelView = (TextView) lRetorno.findViewById(R.id.lbl_your_name);
        cancelButton = (Button) lRetorno.findViewById(R.id.pin_cancel_button);
        confirmButton = (Button) lRetorno.findViewById(R.id.pin_confirm_button);
        optionGroup = (RadioGroup) lRetorno.findViewById(R.id.envia_comprovante_radio_group);
        otherOption = (RadioButton) lRetorno.findViewById(R.id.radio1);
        ownOption = (RadioButton) lRetorno.findViewById(R.id.radio0);

        getDialog().setTitle(dialogTitle);
        getDialog().setCanceledOnTouchOutside(true);
        labelView.setText(labelText);

        // A non-empty preset is shown on the own option (SMS numbers pass through the phone
        // formatter); otherwise a generic "own phone" or "own e-mail" label is used.
        if (!presetValue.isEmpty() && presetValue.length() > 0) {

            if (contactType == AppUtils.ShareMethod.SMS) {

                ownOption.setText("Este número: " + TextMasks.formatPhone(presetValue));

            } else if (contactType == AppUtils.ShareMethod.EMAIL) {

                ownOption.setText(presetValue);
            }

        } else {

            if (contactType == AppUtils.ShareMethod.SMS) {

                ownOption.setText("Próprio telefone");

            } else if (contactType == AppUtils.ShareMethod.EMAIL) {

                ownOption.setText("Próprio e-mail");
            }
        }

        try {
            // Reaches into the decor view's children by position to make one of them transparent;
            // any exception from a differently shaped hierarchy is swallowed so the dialog still
            // opens.
            ViewGroup parent = (ViewGroup) getDialog().getWindow().getDecorView();
            ViewGroup grandParent = (ViewGroup) parent.getChildAt(0);
            View v = grandParent.getChildAt(1);
            v.setBackgroundColor(getResources().getColor(R.color.float_transparent));

        } catch (Exception e) {
        }

        contactInput.setOnEditorActionListener(this);
        contactInput.setMaxLines(1);

        if (contactType == AppUtils.ShareMethod.SMS) {
            // The watcher inserts mask characters as the user types, so the 15-character limit
            // counts them along with the digits.
            contactInput.addTextChangedListener(TextMasks.createPhoneWatcher(contactInput));
            contactInput.setInputType(InputType.TYPE_CLASS_PHONE);
            contactInput.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(15) });
            otherOption.setText("Outro telefone");
        } else{
            // Any type other than SMS, not only EMAIL, gets the e-mail input type and a
            // 40-character limit.
            contactInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            contactInput.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(40) });
            otherOption.setText("Outro e-mail");
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Cancel resolves the listener the same way submit does, but passes the text
                    // unchecked with sendReceipt false.
                    final ReceiptSendListener dialogListener = (ReceiptSendListener) getTargetFragment() == null ? (ReceiptSendListener) getActivity() : (ReceiptSendListener) getTargetFragment();

                    if (dialogListener != null) {

                        dialogListener.onContactChosen(false, contactInput.getText().toString(), contactType, otherOption.isChecked());
                    }

                    getDialog().dismiss();
                } catch (Exception e) {
                    CrashlyticsLogger.logExceptionWithMessage(e, "EnviaComprovanteDFrag" + "onClick: ");
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDialog();
            }
        });

        optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked child's position in the group decides visibility: index 0 shows the
                // input, focuses it and asks for the soft keyboard, and any other index hides it.
                RadioButton checked = (RadioButton) group.findViewById(checkedId);
                int index = group.indexOfChild(checked);
                if (checked.isChecked() && index == 0) {
                    contactInput.setVisibility(View.VISIBLE);
                    contactInput.requestFocus();
                    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                } else {
                    contactInput.setVisibility(View.GONE);
                }
            }
        });

        return lRetorno;
    }

    // apagando todas as referências na memória
    @Override
    public void onDestroy() {

        try {

            // Clears every field so the destroyed fragment holds no views or strings.
            dialogTitle = null;
            labelText = null;
            presetValue = null;
            contactType = null;
            enteredValue = null;
            contactInput = null;
            labelView = null;
            cancelButton = null;
            confirmButton = null;
            optionGroup = null;
            ownOption = null;
            otherOption = null;
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().recordException(e);
            String error = e.getMessage() != null ? e.getMessage() : "";
            FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações " + error);
        } finally {
            // In finally so the lifecycle call runs even if clearing throws.
            super.onDestroy();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only the done action submits; other editor actions are ignored.
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                submitDialog();
                break;
        }

        // Returning false reports the action as not consumed, so the framework's default handling
        // still runs after submitDialog.
        return false;
    }
}
