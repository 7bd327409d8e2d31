package com.evroren.celcoin.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evroren.celcoin.Fragments.ConfirmaPinDialogFragment;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.inappmessage.actions.CardRequestModel;
import app.network.CurrencyFormatter;
import app.session.RequestManager;

/**
 * Confirms the card chosen on the card type screen: its type, name and value. The order is sent
 * as a card request, physical or virtual, once the transaction PIN is confirmed.
 */
public class CartaoPedidoConfirmacaoActivity extends BaseToolbarActivity implements ConfirmaPinDialogFragment.PinConfirmListener {

    private int cardType;
    private double value;
    private String detail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cartao_prepago_pedido_confirmacao);
        cardType = getIntent().getIntExtra("TIPO_CARTAO", AppUtils.CardType.FISICO.getValue());
        value = getIntent().getDoubleExtra("VALOR_CARTAO", 0);
        detail = getIntent().getStringExtra("DETALHE_CONF_PEDIDO");

        ((TextView) findViewById(R.id.cartao_pedido_txt_tipo)).setText(AppUtils.getCardTypeLabel(cardType));
        ((TextView) findViewById(R.id.cartao_pedido_txt_detalhe)).setText(detail);
        ((TextView) findViewById(R.id.cartao_pedido_txt_valor)).setText(CurrencyFormatter.format(value));
        ((Button) findViewById(R.id.cartao_pedido_btn_confirmar)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ConfirmaPinDialogFragment pinDialog = new ConfirmaPinDialogFragment();
        pinDialog.show(getSupportFragmentManager(), "cartao_pedido_confirma_pin");
        pinDialog.titleText = getString(R.string.cartao_pedido_confirmacao_titulo);
        pinDialog.messageHtml = detail;
        pinDialog.transactionValue = value;
        pinDialog.transactionType = ConfirmaPinDialogFragment.PinTransactionType.SERVICO;
    }

    @Override
    public void onPinEntered(boolean confirmed, String pin) {
        if (confirmed) {
            CardRequestModel request = CardRequestModel.create(this, cardType == AppUtils.CardType.VIRTUAL.getValue()
                    ? RequestManager.ProductCode.VIRTUALCARDREQUEST : RequestManager.ProductCode.CARDREQUEST, detail);
            request.setAmount(value);
            RequestManager.forTransaction(this, request).start();
        }
    }

    @Override
    public void onBackPressed() {
        // A caller waiting for the order hears 1 when the user backs out, as the card type screen
        // tells its own caller.
        if (getIntent().getStringExtra("CALLBACK_ACTIVITY") != null) {
            setResult(1);
        }
        super.onBackPressed();
    }
}
