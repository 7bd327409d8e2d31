package com.evroren.celcoin.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evroren.celcoin.R;

import app.model2.Subscription;
import app.model2.SubscriptionSubscriber;
import app.network.DocumentValidator;
import app.network.TextMasks;

/**
 * Registers another person as the subscriber of a subscription: name, CPF, birth date, phone
 * (typed or picked from the contacts) and e-mail. The host gets the subscriber through
 * RegisterListener, or through ListRegisterListener together with the chosen holder or dependent
 * type when the type group is shown.
 */
public class SubscriberRegistrationDialog extends DialogFragment {

    public interface RegisterListener {
        void onRegister(SubscriptionSubscriber subscriber);
    }

    public interface ListRegisterListener {
        void onRegisterFromList(SubscriptionSubscriber subscriber, Subscription subscription, boolean signDependent, boolean signHolder);
    }

    public interface ContactsRequestListener {
        void onRequestContacts();
    }

    /**
     * The dialog on screen, which receives the phone picked from the contacts.
     */
    private static SubscriberRegistrationDialog current;

    private Subscription subscription;
    private boolean hideSubscriberType;
    private boolean typeGroupVisible;

    private EditText nameInput, documentInput, birthDateInput, phoneInput, emailInput;
    private RadioGroup typeGroup;
    private RadioButton holderOption;

    public static SubscriberRegistrationDialog newInstance(String title) {
        SubscriberRegistrationDialog dialog = new SubscriberRegistrationDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        dialog.setArguments(args);
        return dialog;
    }

    public static void setPhoneNumber(String phone) {
        if (current != null && current.phoneInput != null) {
            current.phoneInput.setText(phone);
        }
    }

    public void setSubscriberInfo(Subscription subscription) {
        this.subscription = subscription;
    }

    public void setHideSubscriberType(boolean hide) {
        this.hideSubscriberType = hide;
    }

    public void setTypeGroupVisible(boolean visible) {
        this.typeGroupVisible = visible;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.assinatura_cadastro_assinante_dialog, container, false);
        ((TextView) view.findViewById(R.id.assinante_txt_titulo)).setText(getArguments().getString("title"));
        nameInput = (EditText) view.findViewById(R.id.assinante_edt_nome);
        documentInput = (EditText) view.findViewById(R.id.assinante_edt_cpf);
        birthDateInput = (EditText) view.findViewById(R.id.assinante_edt_nascimento);
        phoneInput = (EditText) view.findViewById(R.id.assinante_edt_telefone);
        emailInput = (EditText) view.findViewById(R.id.assinante_edt_email);
        typeGroup = (RadioGroup) view.findViewById(R.id.assinante_rg_tipo);
        holderOption = (RadioButton) view.findViewById(R.id.assinante_rb_titular);

        documentInput.addTextChangedListener(TextMasks.createCpfCnpjWatcher(documentInput));
        birthDateInput.addTextChangedListener(TextMasks.createDateWatcher(birthDateInput));
        phoneInput.addTextChangedListener(TextMasks.createPhoneWatcher(phoneInput));

        // Once the subscription has a holder only a dependent can be added, so the holder option
        // goes away.
        typeGroup.setVisibility(typeGroupVisible ? View.VISIBLE : View.GONE);
        holderOption.setVisibility(hideSubscriberType ? View.GONE : View.VISIBLE);

        ((ImageView) view.findViewById(R.id.assinante_img_contatos)).setOnClickListener(v ->
                ((ContactsRequestListener) getActivity()).onRequestContacts());
        ((Button) view.findViewById(R.id.assinante_btn_cancelar)).setOnClickListener(v -> dismiss());
        ((Button) view.findViewById(R.id.assinante_btn_confirmar)).setOnClickListener(v -> confirm());
        current = this;
        return view;
    }

    @Override
    public void onDestroyView() {
        if (current == this) {
            current = null;
        }
        super.onDestroyView();
    }

    private void confirm() {
        String name = nameInput.getText().toString().trim();
        String document = TextMasks.stripFormatting(documentInput.getText().toString());
        String phone = TextMasks.stripFormatting(phoneInput.getText().toString());

        if (name.isEmpty()) {
            nameInput.setError(getString(R.string.assinante_nome_obrigatorio));
            return;
        }
        if (!DocumentValidator.isValidCpf(document)) {
            documentInput.setError(getString(R.string.cpf_invalido));
            return;
        }
        if (phone.length() < 10) {
            phoneInput.setError(getString(R.string.telefone_invalido));
            return;
        }

        SubscriptionSubscriber subscriber = SubscriptionSubscriber.partial(name, document,
                birthDateInput.getText().toString(), phone, emailInput.getText().toString().trim());

        if (typeGroupVisible && getActivity() instanceof ListRegisterListener) {
            boolean holder = holderOption.getVisibility() == View.VISIBLE && holderOption.isChecked();
            ((ListRegisterListener) getActivity()).onRegisterFromList(subscriber, subscription, !holder, holder);
        } else {
            ((RegisterListener) getActivity()).onRegister(subscriber);
        }
        dismiss();
    }
}
