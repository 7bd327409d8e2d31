/*
 * Lists the payment options received through the intent extras, hides cash, and fills the
 * transaction's extra payment data when the user picks one: source option, fee config, payment
 * method and a default cost type. Credit options go on to the installment screen under request
 * code 12, and its result fills the plan, total and cost type before the flow continues. Without
 * the FormaPagamentoResult flag the flow moves on to the confirmation screen; with it the activity
 * finishes with result code 10 and hands the transaction back. The inner adapter reads the
 * activity's baseDto and resultRequested directly, so the list and the activity work on one
 * transaction object.
 */
package com.evroren.celcoin.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.R;

import app.model.types.PaymentType;
import app.model2.Installment;
import app.model2.LabelValue;
import app.model2.OfferList;
import app.model2.PaymentFee;
import app.model2.FeeType;
import app.model2.PaymentOption;
import app.model2.TipoLancamento;
import app.payment.Transaction;

import java.util.ArrayList;

public class PagamentoFormaPagamentoActivity extends BaseActivity {

	private ArrayList<LabelValue> detalhesProduto;
	private ArrayList<PaymentOption> regras;
	/**
	 * Transaction passed in under BASE_DTO_EXTRA; every selection step writes into its extra, so
	 * it must be present before any item is clicked.
	 */
	private Transaction baseDto;

	private FormaPagamentoAdapter adapter = null;
	private RecyclerView recyclerView;
	/**
	 * Set from the FormaPagamentoResult extra; it decides between returning with result code 10
	 * and opening the confirmation screen.
	 */
	private boolean resultRequested = false;

	/**
	 * Builds the adapter only when extras exist; with no extras the list stays empty and the data
	 * fields stay null.
	 */
	private void initData() {

		getSupportActionBar().setTitle(getString(R.string.forma_pagamento_toolbar_titulo));

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			adapter = new FormaPagamentoAdapter(null);
			if (recyclerView != null) {
				recyclerView.setLayoutManager(new LinearLayoutManager(this));
				recyclerView.setAdapter(adapter);
			}
			regras = extras
					.getParcelableArrayList("com.evroren.celcoin.ws.LISTA_REGRA_PAGAMENTO_EXTRA");
			// The adapter holds the same list object as regras, so finishOrConfirm sends back
			// exactly the list that was received.
			adapter.items = regras;

			if (extras
					.containsKey("com.evroren.celcoin.ws.LISTA_DETALHES_PRODUTO_PAGAMENTO_EXTRA"))
				detalhesProduto = extras
						.getParcelableArrayList("com.evroren.celcoin.ws.LISTA_DETALHES_PRODUTO_PAGAMENTO_EXTRA");

			if (extras.containsKey("com.evroren.celcoin.model.BASE_DTO_EXTRA"))
				baseDto = extras.getParcelable("com.evroren.celcoin.model.BASE_DTO_EXTRA");

			if (extras.containsKey("FormaPagamentoResult"))
				resultRequested = extras.getBoolean("FormaPagamentoResult");

			recyclerView.setVisibility(View.VISIBLE);
			// Needed because the items were assigned after setAdapter without any other notify
			// call.
			adapter.notifyDataSetChanged();
		}

	}

	// Creates the payment data on the first selection of a payment form
	private void ensurePagamento(){
		// Only the first selection creates the extra, with the full amount as typed value; later
		// selections reuse it, and fields they do not overwrite keep earlier values.
		if (baseDto.getExtra() == null) {
			baseDto.setExtra(app.model2.Transaction.create(baseDto.getAmount(), ""));
			baseDto.getExtra().setTypedValue(baseDto.getAmount());
		}
	}

	/**
	 * Returns with result code 10 rather than RESULT_OK.
	 */
	private void finishWithResult(Intent intent){
		setResult(10, intent);
		finish();
	}

	/**
	 * Packs the option list, product details and transaction into one intent; in result mode it
	 * returns them, otherwise it starts the confirmation action without finishing, so this screen
	 * stays on the back stack.
	 */
	private void finishOrConfirm(){
		Intent intent = new Intent();
		intent.putExtra("com.evroren.celcoin.ws.LISTA_REGRA_PAGAMENTO_EXTRA",
				adapter.items);
		intent.putExtra(
				"com.evroren.celcoin.ws.LISTA_DETALHES_PRODUTO_PAGAMENTO_EXTRA",
				detalhesProduto);
		intent.putExtra("com.evroren.celcoin.model.BASE_DTO_EXTRA", baseDto);
		if (resultRequested){
			finishWithResult(intent);
		} else {
			intent.setAction("CELCOIN_PAGAMENTO_CONFIRMACAO");
			startActivity(intent);
			ActivityHelper.applyTransition(PagamentoFormaPagamentoActivity.this);
		}
	}

	/**
	 * Asks the installment screen for a result under request code 12; its answer arrives through
	 * onActivityResult and handleParcelamentoResult.
	 */
	private void openParcelamento(){
		Bundle bundle = new Bundle();
		bundle.putParcelable("com.evroren.celcoin.model.BASE_DTO_EXTRA", baseDto);
		bundle.putBoolean("PagamentoParcelamentoResult", true);
		startActivityForResult(new Intent(
				"CELCOIN_PAGAMENTO_PARCELAMENTO")
				.putExtras(bundle), 12);
		ActivityHelper.applyTransition(PagamentoFormaPagamentoActivity.this);
	}

	/**
	 * Copies the chosen plan into the extra: with parcelaId 3 and valorParcela 40.0 the plan
	 * becomes Installment(3, 40.0), and the total is read from its own key, not computed here. The
	 * byte cast keeps counts only up to 127 unchanged. A null bundle leaves the transaction
	 * untouched and the screen open.
	 */
	private void handleParcelamentoResult(Bundle bundle){
		if (bundle != null){
			double valorParcela =
					bundle.getDouble("PagamentoParcelamentoValorParcela");
			int parcelaId =
					bundle.getInt("PagamentoParcelamentoParcelaId");
			baseDto.getExtra().setValue(bundle.getDouble("PagamentoParcelamentoTotalValor"));
			baseDto.getExtra().setInstallmentPlan(new Installment((byte) parcelaId, valorParcela));
			baseDto.getExtra().setCostType((PaymentFee) bundle.getParcelable("com.evroren.celcoin.ws.TIPO_CUSTO_EXTRA"));
			// The fee type is derived from the returned cost type so the two stay consistent.
			baseDto.getExtra().setFeeType(FeeType.fromCode(baseDto.getExtra().getCostType().getPaymentTypeId()));
			finishOrConfirm();
		}
	}

	/**
	 * Replaces the fee configuration with the chosen option's fee list; ensurePagamento must run
	 * first because this dereferences the extra.
	 */
	private void applyForma(PaymentOption paymentOption) {
		OfferList config = new OfferList();
		config.setItems(paymentOption.getFees());
		baseDto.getExtra().setFeeConfig(config);
	}

	/**
	 * With one rule it is taken as is; otherwise the client-cost rule is preferred and the first
	 * rule is the fallback. Example: rules whose type ids are 5 and the client-cost code pick the
	 * second; two rules where neither is the client-cost code pick the first. An empty rule list
	 * reaches get(0) and throws.
	 */
	private void selectDefaultTipoCusto(PaymentOption paymentOption) {
		if (paymentOption.getRules().size() == 1){
			baseDto.getExtra().setCostType(paymentOption.getRules().get(0));
			baseDto.getExtra().setFeeType(FeeType.fromCode(paymentOption.getRules().get(0).getPaymentTypeId()));
		} else {
			baseDto.getExtra().setCostType(null);
			for (PaymentFee paymentFee : paymentOption.getRules()) {
				if (paymentFee.getPaymentTypeId() == FeeType.CUSTO_CLIENTE.getCode()){
					baseDto.getExtra().setCostType(paymentFee);
					baseDto.getExtra().setFeeType(FeeType.fromCode(paymentFee.getPaymentTypeId()));
					break;
				}
			}
			// The cost type is cleared above, so this check only sees a client-cost rule set by
			// the loop for this selection.
			if (baseDto.getExtra().getCostType() == null) {
				baseDto.getExtra().setCostType(paymentOption.getRules().get(0));
				baseDto.getExtra().setFeeType(FeeType.fromCode(paymentOption.getRules().get(0).getPaymentTypeId()));
			}
		}
	}

	private void bindViews() {

		recyclerView = (RecyclerView) findViewById(R.id.rv_lista_forma_pagamento);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code is checked; backing out of the installment screen delivers null
		// data, which is ignored and leaves this list open.
		if (requestCode == 12)
			if (data != null){
				handleParcelamentoResult(data.getExtras());
			}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

		ActivityHelper.transitionBack(PagamentoFormaPagamentoActivity.this);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is only logged, so the screen can appear only partly
		// initialized.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.pagamento_forma_pagamento);

			bindViews();
			initData();
		} catch (Exception e) {
			Log.e("FormaPagamentoActivity", "onCreate", e);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Drops references so the destroyed activity no longer holds the transaction, lists or
		// views.
		recyclerView = null;
		adapter = null;
		detalhesProduto = null;
		baseDto = null;
		regras = null;

	}

	private class FormaPagamentoAdapter extends
			RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private ArrayList<PaymentOption> items;

		public FormaPagamentoAdapter(ArrayList<PaymentOption> itens) {
			this.items = itens;
		}

		@Override
		public int getItemCount() {

			// A null list, as before initData assigns one, counts as empty.
			return items == null ? 0 : items.size();

		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {

			Log.v("onBindViewHolder", "position:" + pos);

			if (holder instanceof FormaPagamentoViewHolder) {
				FormaPagamentoViewHolder viewHolder = (FormaPagamentoViewHolder) holder;
				viewHolder.bind(pos);
			}

		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			RecyclerView.ViewHolder viewHolder = null;

			Log.v("onCreateViewHolder", "viewType:" + viewType);

			// Only view type 0 is built; getItemViewType is not overridden, so every row has that
			// type.
			switch (viewType) {

			case 0:
				viewHolder = new FormaPagamentoViewHolder(LayoutInflater.from(
						parent.getContext()).inflate(
						R.layout.pagamento_forma_pagamento_item, parent, false));
				break;

			}

			return viewHolder;

		}

		@Override
		public long getItemId(int position) {
			// Item ids simply mirror positions.
			return position;
		}

		public class FormaPagamentoViewHolder extends RecyclerView.ViewHolder {

			TextView titleView;
			RelativeLayout itemLayout;

			public FormaPagamentoViewHolder(View itemView) {
				super(itemView);
				titleView = (TextView) itemView
						.findViewById(R.id.txt_forma_pagamento_titulo);
				itemLayout = (RelativeLayout) itemView
						.findViewById(R.id.btn_forma_pagamento_item);
			}

			/**
			 * Order matters: the source option is set before the payment method and cost type are
			 * read from it, and ensurePagamento runs before applyForma touches the extra. Credit
			 * options go to the installment screen in both modes; other options return only the
			 * transaction in result mode, or go through finishOrConfirm otherwise.
			 */
			private void onItemClick(int position, View view){
				baseDto.setSource(items.get(position));
				ensurePagamento();
				applyForma(items.get(position));
				baseDto.getExtra().setPaymentMethod(TipoLancamento.porValor(baseDto.getSource().getPaymentFormId()));
				selectDefaultTipoCusto(baseDto.getSource());
				if (resultRequested) {
					if (baseDto.getSource().getPaymentFormId()
							== PaymentType.CREDITO.getValue()) {
						openParcelamento();
					} else {
						Intent intent = new Intent();
						intent.putExtra("com.evroren.celcoin.model.BASE_DTO_EXTRA", baseDto);
						finishWithResult(intent);
					}
				} else {
					if (baseDto.getSource().getPaymentFormId()
							== PaymentType.CREDITO.getValue()) {
						openParcelamento();
					} else {
						finishOrConfirm();
					}
				}
			}

			/**
			 * The click listener is set again on every bind, so a recycled holder acts on the
			 * position it currently shows.
			 */
			public void bind(final int position) {

				try {

					// Cash items are hidden from the list
					if(items.get(position).getPaymentFormId() == PaymentType.DINHEIRO.getValue()){
						// Non-cash items set the layout visible again when bound into a recycled
						// holder.
						itemLayout.setVisibility(View.GONE);
					} else {
						itemLayout.setVisibility(View.VISIBLE);
						itemLayout.setOnClickListener(view -> onItemClick(position , view));

						titleView.setText(items.get(position).getPaymentForm());
					}


				} catch (Exception ex) {
					// Errors such as an out-of-range position are only logged.
					Log.e("FormaPagamentoActivity", ex.getMessage());
				}

			}
		}
	}
}
