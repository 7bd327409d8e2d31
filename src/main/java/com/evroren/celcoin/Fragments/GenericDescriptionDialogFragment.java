/*
 * Modal dialog that shows a title and a description, then returns a "never show again" choice and
 * an integer code to the activity that hosts it. Callers set the public titulo, descricao and
 * codigo fields before showing it. onSaveInstanceState and onCreate carry these fields across
 * recreation. Confirming casts the activity to OnGenericDescriptionConfirmListener, so a host that
 * doesn't implement it gets a ClassCastException.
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

public class GenericDescriptionDialogFragment extends DialogFragment {
	private TextView lblNome;
	private CheckBox checkNeverShow;

	private Button btnConfirm;

	public String titulo = "";
	public String descricao = "";
	public Integer codigo = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fields come from the saved bundle; missing strings fall back to "",
		// and a missing code becomes null.
		if (savedInstanceState != null) {
			titulo = savedInstanceState.getString("titulo", "");
			descricao = savedInstanceState.getString("descricao", "");
			codigo = (Integer) savedInstanceState.getSerializable("codigo");
		}
		setStyle(STYLE_NORMAL, R.style.PinDialogStyle);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("titulo", titulo);
		outState.putString("descricao", descricao);
		outState.putSerializable("codigo", codigo);
	}

	// Interface para avisar a activity que chamou o modal sobre a confirmação
	public interface OnGenericDescriptionConfirmListener {
		public void onConfirm(boolean neverShow, Integer codigo);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_transaction_generic_description , container);

		lblNome = (TextView) view.findViewById(R.id.lbl_your_name);

		btnConfirm = (Button) view.findViewById(R.id.generic_confirm_button);
		checkNeverShow = (CheckBox) view.findViewById(R.id.checkbox_nevershowagain);


		getDialog().setTitle(titulo);
		getDialog().setCanceledOnTouchOutside(true);


		// Only the literal "<br>" is turned into a newline; other tags are shown as plain text.
		descricao = descricao.replace("<br>","\n");

		lblNome.setText(descricao);


		// Deixa transparente o fundo do conteúdo da janela do diálogo
		try {
			((ViewGroup) ((ViewGroup) getDialog().getWindow().getDecorView()).getChildAt(0)).getChildAt(1).setBackgroundColor(getResources().getColor(R.color.float_transparent));
		}catch (Exception e){
		}


		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
    		public void onClick(View view) {
				((OnGenericDescriptionConfirmListener)getActivity()).onConfirm(checkNeverShow.isChecked(),codigo);
				getDialog().dismiss();
			}
		});
		return view;
	}
}
