/*
 * Shows the installment choices for a credit payment in a SellerInstallmentsFragment and returns
 * the chosen plan with result code 12. The transaction arrives under BASE_DTO_EXTRA and must
 * already carry an extra with a cost type and a source with rules. The fragment reports each
 * choice through onInstallmentChosen, which stores it in fields and in the transaction. The
 * cost-type button opens a picker under request code 11, whose answer updates the labels and
 * refreshes the fragment, and the finish button sends the stored values back.
 */
package com.evroren.celcoin.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.Fragments.SellerInstallmentsFragment;
import com.evroren.celcoin.R;
import com.evroren.celcoin.Views.CustomAmountView;

import app.model2.Installment;
import app.model2.PaymentFee;
import app.model2.FeeType;
import app.payment.Transaction;

import java.math.BigDecimal;

public class PagamentoParcelamentoActivity extends BaseActivity implements View.OnClickListener, SellerInstallmentsFragment.OnInstallmentChosenListener {

	/**
	 * Installment count, installment value and total last reported by the fragment; returnResult
	 * sends them, so a choice must have been made before finishing.
	 */
	private int parcelaId;
	private BigDecimal valorParcela;
	private double totalValor;

	private RelativeLayout trocaTipoCustoButton;
	private CustomAmountView amountView;
	private Button finalizarButton;
	private TextView tipoCustoTitle;
	private TextView tipoCustoDetail;
	private RelativeLayout rlTrocaTipoCusto;
	/**
	 * Installment count the fragment starts from: 1 unless the transaction already has a plan, so
	 * a plan of 4 reopens at 4.
	 */
	private int parcelas = 1;

	private Transaction dto;

	private void setupToolbar() {
		getSupportActionBar().setTitle(getString(R.string.pagamento_parcelamento_toolbar_titulo));
	}

	/**
	 * replace rather than add, so the root container holds one fragment that currentFragment can
	 * find.
	 */
	private void showInstallments(Transaction baseDto) {
		FragmentTransaction transaction;
		SellerInstallmentsFragment fragment = SellerInstallmentsFragment.newInstance(baseDto, parcelas);

		transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(
				R.anim.enter_from_right, R.anim.exit_to_left);
		transaction.replace(R.id.rootFragment, fragment);
		transaction.commit();
	}

	/**
	 * Pushes the new cost type's maximum installment count into the fragment so its list is
	 * rebuilt; does nothing if the container holds another kind of fragment.
	 */
	private void refreshInstallments() {
		if (currentFragment() instanceof SellerInstallmentsFragment){
			SellerInstallmentsFragment fragment = (SellerInstallmentsFragment) currentFragment();
			fragment.setCard(dto.getExtra());
			fragment.setTotal(dto.getAmount());
			fragment.updateInstallments(dto.getAmount(), dto.getExtra().getCostType().getMaxInstallment());
		}
	}

	private void bindViews() {
		finalizarButton = (Button) findViewById(R.id.btn_finalizar_pagamento);
		tipoCustoTitle = (TextView) findViewById(R.id.txt_tipo_custo);
		tipoCustoDetail = (TextView) findViewById(R.id.txt_tipo_custo_detalhe);
		trocaTipoCustoButton = (RelativeLayout) findViewById(R.id.btn_troca_tipo_custo);
		amountView = (CustomAmountView) findViewById(R.id.customAmountView);
		rlTrocaTipoCusto = (RelativeLayout) findViewById(R.id.rl_troca_tipo_custo);
	}

	/**
	 * Shows the title and disclaimer of the first rule whose type id matches; with no match the
	 * labels keep their previous text.
	 */
	private void updateTipoCusto(int tipoCustoId){
		for (PaymentFee tipoCusto : dto.getSource().getRules()) {
			if (tipoCusto.getPaymentTypeId() == tipoCustoId) {
				tipoCustoTitle.setText(tipoCusto.getPaymentType());
				tipoCustoDetail.setText(tipoCusto.getDisclaimer());
				break;
			}
		}
	}

	/**
	 * Sends the installment, total and current cost type back under the keys the payment-form
	 * screen reads.
	 */
	private void returnResult(){
		Intent intent = new Intent();

		intent.putExtra("PagamentoParcelamentoValorParcela",
				valorParcela.doubleValue());
		intent.putExtra("PagamentoParcelamentoParcelaId",
				parcelaId);
		intent.putExtra("PagamentoParcelamentoTotalValor",
				totalValor);
		intent.putExtra("com.evroren.celcoin.ws.TIPO_CUSTO_EXTRA", dto.getExtra().getCostType());
		setResult(12, intent);
		finish();
	}

	private Fragment currentFragment(){
		return getSupportFragmentManager().findFragmentById(R.id.rootFragment);
	}

	private void hideTrocaButton(){
		trocaTipoCustoButton.setVisibility(View.GONE);
	}

	private void initData() {

		setupToolbar();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			dto = extras.getParcelable("com.evroren.celcoin.model.BASE_DTO_EXTRA");
			if (extras.containsKey("PagamentoParcelamentoResult")) {
				extras.getBoolean("PagamentoParcelamentoResult");
			}
			if (dto.getExtra().getInstallmentPlan() != null)
				parcelas = (int) dto.getExtra().getInstallmentPlan().getInstallmentCount();
			finalizarButton.setOnClickListener(this);
			updateTipoCusto(dto.getExtra().getCostType().getPaymentTypeId());
			updateTrocaVisibility(dto.getSource().getPaymentFormId());
			// With a single rule there is nothing to switch to, so the button is hidden.
			if (dto.getSource().getRules().size() > 1){
				trocaTipoCustoButton.setOnClickListener(this);
			} else {
				hideTrocaButton();
				trocaTipoCustoButton.setOnClickListener(this);
			}
			amountView.setAmount(dto.getAmount());
			showInstallments(dto);
		}

	}

	@Override
	public void onInstallmentChosen(int totalInstallments, BigDecimal valueChosen, double valorTotal) {
		parcelaId = totalInstallments;
		valorParcela = valueChosen;
		totalValor = valorTotal;
		dto.getExtra().setInstallmentPlan(new Installment((byte) parcelaId, valorParcela.doubleValue()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Backing out of the picker gives a null intent and changes nothing; a returned cost type
		// updates the fee type, the labels and the installment list, in that order.
		if (requestCode == 11) {
			if (intent != null)
				if (intent.getExtras() != null)
					if (intent.getExtras().containsKey("com.evroren.celcoin.ws.TIPO_CUSTO_EXTRA")) {
						dto.getExtra().setCostType((PaymentFee) intent.getExtras().getParcelable("com.evroren.celcoin.ws.TIPO_CUSTO_EXTRA"));
						if (dto.getExtra().getCostType() != null)
							dto.getExtra().setFeeType(FeeType.fromCode(dto.getExtra().getCostType().getPaymentTypeId()));
						updateTipoCusto(dto.getExtra().getCostType().getPaymentTypeId());
						refreshInstallments();
					}

		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

		ActivityHelper.transitionBack(PagamentoParcelamentoActivity.this);

	}

	@Override
	public void onClick(View v) {

		// The current cost type id lets the picker preselect it.
		if (v == trocaTipoCustoButton) {
			startActivityForResult(new Intent(
					"CELCOIN_PAGAMENTO_TIPO_CUSTO")
					.putExtra("com.evroren.celcoin.ws.TIPO_CUSTO_ID_EXTRA",
							dto.getExtra().getCostType().getPaymentTypeId())
					.putExtra("com.evroren.celcoin.ws.LISTA_TIPO_CUSTO_EXTRA",
							dto.getSource().getRules()), 11);
			ActivityHelper.applyTransition(PagamentoParcelamentoActivity.this);
		} else if (v == finalizarButton) {
			returnResult();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.pagamento_parcelamento);

			bindViews();
			initData();
		} catch (Exception e) {
			Log.e("PagamentoParcelamento", "onCreate", e);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		dto = null;
		finalizarButton = null;
		tipoCustoTitle = null;
		tipoCustoDetail = null;
		trocaTipoCustoButton = null;
		amountView = null;

	}
	public void updateTrocaVisibility(int tipoPagamentoId){
		// Depends only on the rule count, the same condition initData uses for the button itself.
		if (dto.getSource().getRules().size() > 1){
			rlTrocaTipoCusto.setVisibility(View.VISIBLE);
		} else {
			rlTrocaTipoCusto.setVisibility(View.GONE);
		}
	}
}
