/*
 * A dialog fragment shows a deposit receipt image decoded from Base64, together with three
 * description lines, and reports the user's choice to its host activity. The host sets the receipt
 * and the description through the setters before the dialog is shown, because onViewCreated reads
 * both when it binds and fills the views. The host must implement DepositConfirmationListener;
 * onAttach stores it in a static field. onClick forwards a confirm or change-photo choice to that
 * field and dismisses the dialog.
 */
package com.evroren.celcoin.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evroren.celcoin.R;

public class DepositConfirmationDialog extends DialogFragment implements View.OnClickListener {

    private Button confirmButton;
    private Button changePhotoButton;
    private TextView description1;
    private TextView description2;
    private TextView description3;
    private ImageView receiptImage;
    private ImageView closeButton;
    private String receiptBase64;
    private String descriptionData;

    /**
     * Static, so it is shared across every instance; the host attached most recently replaces any
     * earlier one.
     */
    private static DepositConfirmationListener listener;

    @SuppressLint("NewApi")
    private void populateViews() {

        try {
            // The click listeners are set before any parsing. If the description or image fails
            // later in the try block, the buttons still work.
            confirmButton.setOnClickListener(this);
            changePhotoButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);

            // Expects three parts separated by ';', such as "a;b;c". With fewer parts, or a null
            // description, the exception is swallowed, and the remaining texts and the image are
            // left unset.
            String[] descriptions = descriptionData.split(";");
            description1.setText(descriptions[0]);
            description2.setText(descriptions[1]);
            description3.setText(descriptions[2]);

            if (receiptBase64 != null) {
                // A malformed Base64 string throws and is swallowed. Bytes that are not an image
                // make decodeByteArray return null, which leaves the image view empty.
                byte[] decodedString = Base64.decode(receiptBase64, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                receiptImage.setImageBitmap(decodedByte);
            }

        } catch (Exception e) {

        }
    }

    private void bindViews(View view) {
        confirmButton = (Button) view.findViewById(R.id.conf_deposito_btn_confirmar);
        changePhotoButton = (Button) view.findViewById(R.id.conf_deposito_btn_alterar_foto);
        description1 = (TextView) view.findViewById(R.id.conf_deposito_txt_descricao01);
        description2 = (TextView) view.findViewById(R.id.conf_deposito_txt_descricao02);
        description3 = (TextView) view.findViewById(R.id.conf_deposito_txt_descricao03);
        receiptImage = (ImageView) view.findViewById(R.id.conf_deposito_img_comprovante);
        closeButton = (ImageView) view.findViewById(R.id.img_close_confirmacao_deposito);
    }

    public static DepositConfirmationDialog newInstance(String title) {
        DepositConfirmationDialog frag = new DepositConfirmationDialog();
        Bundle args = new Bundle();
        // Stores the title in the arguments bundle, which the fragment keeps when it is recreated.
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the listener fails at attach time with a
            // ClassCastException rather than later on a click.
            listener = (DepositConfirmationListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onAceitar");
        }
    }

    @Override
    public void onClick(View view) {
        if (view == confirmButton) {
            // Confirm dismisses the dialog before it notifies the host, while change photo
            // notifies the host first. Close only dismisses.
            getDialog().dismiss();
            listener.onConfirm();
        } else if (view == changePhotoButton) {
            listener.onChangePhoto();
            getDialog().dismiss();
        } else if (view == closeButton) {
            getDialog().dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar. This must happen here, before the fragment's view becomes the
        // dialog content, because window features have to be requested before content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape and corners show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes the container as the parent, so the inflated layout is attached to it when a
        // container is supplied.
        return inflater.inflate(R.layout.fragment_transaction_confirmacao_deposito, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Views are bound first because populateViews dereferences every bound field.
        populateViews();
    }

    public interface DepositConfirmationListener {
        void onConfirm();
        void onChangePhoto();
    }

    /**
     * Must be called before the view is created; a null value skips the image.
     */
    public void setReceiptBase64(String image64) {
        receiptBase64 = image64;
    }

    /**
     * Must be called before the view is created, with a description in the form
     * "first;second;third".
     */
    public void setDescription(String description) {
        this.descriptionData = description;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This overload throws a RuntimeException instead, for a host that is not a
        // DepositConfirmationListener.
        if (context instanceof DepositConfirmationListener) {
            listener = (DepositConfirmationListener) context;
        } else {
            throw new RuntimeException("A activity deve implementar a interface ConfirmacaoDepositoDialogFragment.onConfirmacaoDepositoIteractions");
        }
    }
}
