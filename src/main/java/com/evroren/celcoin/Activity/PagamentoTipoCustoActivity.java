/*
 * Lets the user pick one cost type from the list in LISTA_TIPO_CUSTO_EXTRA and returns it under
 * TIPO_CUSTO_EXTRA with result code 11. The id in TIPO_CUSTO_ID_EXTRA, or the client-cost code
 * when that extra is absent, decides which row starts marked and which entry is returned if the
 * user confirms without tapping. Row taps update the activity's selectedTipoCusto and tipoCusto
 * and the adapter's selectedPosition, then redraw every row so only one radio stays checked.
 */
package com.evroren.celcoin.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.R;

import app.model2.PaymentFee;
import app.model2.FeeType;

import java.util.ArrayList;

public class PagamentoTipoCustoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Entry returned on confirm; null when no entry matched the incoming id and none was tapped.
	 */
	private PaymentFee selectedTipoCusto;

	private TipoCustoAdapter adapter = null;
	private RecyclerView recyclerView;
	private Button configurarButton;
	/**
	 * Defaults to client cost, so a missing id extra still preselects that type.
	 */
	private FeeType tipoCusto = FeeType.CUSTO_CLIENTE;


	private void bindViews() {

		recyclerView = (RecyclerView) findViewById(R.id.rv_lista_tipo_custo);
		configurarButton = (Button) findViewById(R.id.btn_tipo_custo_configurar);

	}

	/**
	 * Scans the whole list, so with repeated ids the last match wins; no match gives null.
	 */
	private PaymentFee findTipoCusto(int id){
		PaymentFee retorno = null;

		for (PaymentFee type : adapter.items) {
			if (type.getPaymentTypeId() == id)
				retorno = type;
		}


		return retorno;
	}

	private void setupList() {

		getSupportActionBar().setTitle(getString(R.string.pagamento_tipo_custo_titulo_toolbar));

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			adapter = new TipoCustoAdapter(null);
			if (recyclerView != null) {
				recyclerView.setLayoutManager(new LinearLayoutManager(this));
				recyclerView.setAdapter(adapter);
			}
			adapter.items = extras
					.getParcelableArrayList("com.evroren.celcoin.ws.LISTA_TIPO_CUSTO_EXTRA");
			// getInt falls back to the current default code when the extra is missing.
			tipoCusto = FeeType.fromCode(extras.getInt(
					"com.evroren.celcoin.ws.TIPO_CUSTO_ID_EXTRA",
					tipoCusto.getCode()));
			selectedTipoCusto = findTipoCusto(tipoCusto.getCode());
			recyclerView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
		// The confirm listener is set even when there are no extras.
		configurarButton.setOnClickListener(this);

	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

		ActivityHelper.transitionBack(PagamentoTipoCustoActivity.this);

	}

	@Override
	public void onClick(View v) {
		if (v == configurarButton){
			// Result code 11 with the selected entry, which may be null.
			setResult(11, new Intent()
					.putExtra("com.evroren.celcoin.ws.TIPO_CUSTO_EXTRA", selectedTipoCusto));
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.pagamento_tipo_custo);

			bindViews();
			setupList();
		} catch (Exception e) {
			Log.e("TipoCustoActivity", "onCreate", e);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		selectedTipoCusto = null;
		recyclerView = null;
		adapter = null;
		configurarButton = null;

	}

	private class TipoCustoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private ArrayList<PaymentFee> items;
		/**
		 * Stays -1 until the first tap; after that the tapped position, not the incoming id,
		 * decides the marking.
		 */
		int selectedPosition = -1;
		public TipoCustoAdapter(ArrayList<PaymentFee> itens) {
			this.items = itens;
		}

		@Override
		public int getItemCount() {

			return items == null ? 0 : items.size();

		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {

			Log.v("onBindViewHolder", "position:" + pos);

			if (holder instanceof TipoCustoViewHolder) {
				TipoCustoViewHolder viewHolder = (TipoCustoViewHolder) holder;
				viewHolder.bind(pos);
			}

		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			RecyclerView.ViewHolder viewHolder = null;

			Log.v("onCreateViewHolder", "viewType:" + viewType);

			switch (viewType) {

			case 0:
				viewHolder = new TipoCustoViewHolder(LayoutInflater.from(
						parent.getContext()).inflate(
						R.layout.pagamento_tipo_custo_item, parent, false));
				break;

			}

			return viewHolder;

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class TipoCustoViewHolder extends RecyclerView.ViewHolder {

			RelativeLayout itemLayout;
			RadioButton radio;
			TextView detalhe;
			TextView titulo;
			View.OnClickListener clickListener;

			public TipoCustoViewHolder(View itemView) {
				super(itemView);
				itemLayout = (RelativeLayout) itemView.findViewById(R.id.btn_tipo_custo_item);
				radio = (RadioButton) itemView.findViewById(R.id.rb_tipo_custo_item);
				titulo = (TextView) itemView.findViewById(R.id.txt_tipo_custo_item_titulo);
				detalhe = (TextView) itemView.findViewById(R.id.txt_tipo_custo_item_detalhe);

			}

			public void bind(final int position) {

				try {
					titulo.setText(items.get(position).getPaymentType());
					detalhe.setText(items.get(position).getDisclaimer());
					// A new listener per bind captures this row's position; the row and its radio
					// share it, so tapping either selects the row.
					clickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectedPosition = position;
							selectedTipoCusto = items.get(position);
							tipoCusto = FeeType.fromCode(items.get(position).getPaymentTypeId());
							// A full redraw is needed so the row that was checked before gets
							// unmarked.
							notifyDataSetChanged();
						}
					};
					itemLayout.setOnClickListener(clickListener);
					radio.setOnClickListener(clickListener);
					// Until the user picks an item, the preselected cost type is marked
					if (selectedPosition == position) {
						markSelected();
					} else if(selectedPosition != -1) {
						markUnselected();
					} else {
						// Rows that do not match are shown unmarked.
						if(items.get(position).getPaymentTypeId() == tipoCusto.getCode()){
							markSelected();
						} else {
							markUnselected();
						}
					}
				} catch (Exception ex) {
					Log.e("TipoCustoActivity", ex.getMessage());
				}

			}

			/**
			 * Sets the primary color and a checked radio; markUnselected reverts both, which
			 * matters because holders are recycled.
			 */
			public void markSelected(){
				titulo.setTextColor(getResources().getColor(R.color.color_primary));
				radio.setChecked(true);
			}

			public void markUnselected(){
				titulo
						.setTextColor(getResources()
								.getColor(
										R.color.colorPrimaryTextview));
				radio.setChecked(false);
			}

		}
	}

}
