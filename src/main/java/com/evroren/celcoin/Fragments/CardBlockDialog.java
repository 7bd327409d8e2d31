/*
 * Dialog that shows a title, user data and a description taken from its public fields, and lets
 * the user confirm a card block or leave. The fields must be assigned before the view is built,
 * since onCreateView reads them once and turns each "<br>" into a line break. Confirm hands
 * control to the host activity through BlockCardListener.onBlockConfirmed and then dismisses the
 * dialog. Exit only dismisses it.
 */
package com.evroren.celcoin.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evroren.celcoin.R;

public class CardBlockDialog extends DialogFragment implements View.OnClickListener
{
    // UI
    public String dialogTitle = "";
    public String userData = "";
    public String description = "";
    private TextView userDataText, descriptionText;
    private Button confirmButton, exitButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The dialog style comes from R.style.PinDialogStyle and is set in onCreate, before the
        // dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.PinDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.cartao_prepago_bloqueio_fragment, container);

        // Referência aos views
        userDataText = (TextView) rootView.findViewById(R.id.cartao_bloqueio_dados_usuario);
        descriptionText = (TextView) rootView.findViewById(R.id.cartao_bloqueio_desc);
        confirmButton = (Button) rootView.findViewById(R.id.btn_cartao_bloqueio_confirmar);
        exitButton = (Button) rootView.findViewById(R.id.btn_cartao_bloqueio_sair);
        final CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.checkbox_nevershowagain);

        // Customização
        getDialog().setTitle(dialogTitle);
        getDialog().setCanceledOnTouchOutside(true);
        // The converted text is written back into the field, so a second view creation starts from
        // text that already has line breaks.
        userData = userData.replace("<br>", "\n");
        userDataText.setText(userData);
        description = description.replace("<br>", "\n");
        descriptionText.setText(description);

        try
        {
            // Reaches into the window's view tree: the decor view's first child, then that view's
            // second child, which gets a transparent background as the title area. If the tree has
            // a different shape, the cast or the null child throws, the catch absorbs it, and the
            // colour stays as it was.
            ViewGroup contents = (ViewGroup) ((ViewGroup)getDialog().getWindow().getDecorView()).getChildAt(0);
            View titleDiv = contents.getChildAt(1);
            titleDiv.setBackgroundColor(getResources().getColor(R.color.float_transparent));
        }
        catch(Exception ex)
        {

        }

        // Exibindo o botão de sair
        exitButton.setVisibility(View.VISIBLE);
        // Binding listeners
        exitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CardBlockDialog.this.getDialog().dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The host activity must implement BlockCardListener, or this cast throws
                // ClassCastException when confirm is tapped. The callback runs before the dismiss.
                BlockCardListener listener = (BlockCardListener) CardBlockDialog.this.getActivity();
                listener.onBlockConfirmed();
                CardBlockDialog.this.getDialog().dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onClick(View v)
    {

    }


    public interface BlockCardListener
    {
        void onBlockConfirmed();
    }
}
