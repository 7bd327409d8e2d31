package com.evroren.celcoin.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evroren.celcoin.Fragments.CardActivationFragment;
import com.evroren.celcoin.Fragments.CartaoExtratoListFragment;
import com.evroren.celcoin.Fragments.CartaoMainHeaderFragment;
import com.evroren.celcoin.R;

import app.model2.Card;
import app.network.CurrencyFormatter;
import app.session.SessionManager;

import java.util.HashMap;

/**
 * The prepaid card's home, for the first of the session's cards: its header (brand, number,
 * holder, status and balance), and below it the card's statement when it is active, or the
 * activation prompt, which opens the activation screen, when it is not.
 */
public class CartaoMainActivity extends BaseToolbarActivity implements CartaoMainHeaderFragment.CartaoInteractions,
        CardActivationFragment.CardActivationListener {

    private Card card;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cartao_prepago_main);
        card = SessionManager.getInstance().getCards().get(0);

        CartaoMainHeaderFragment header = new CartaoMainHeaderFragment();
        header.setCard(card);
        header.setCardIndex(0);
        getSupportFragmentManager().beginTransaction().replace(R.id.cartao_main_fl_header, header).commit();
    }

    @Override
    public void onCardDetails(int pos, String cardBrand, String issuerNumber, String issuerName, String cardHolderName, int cardStatusCode, String cardStatus) {
        getSupportActionBar().setTitle(cardBrand + " " + issuerNumber);
        ((TextView) findViewById(R.id.cartao_main_txt_status)).setText(cardStatus);
    }

    @Override
    public void onCardStatusLoaded(int pos, int cardId, int statusCode, String statusLabel, HashMap<String, String> flags, String cardBrand, String issuerNumber, String issuerName) {
        ((TextView) findViewById(R.id.cartao_main_txt_status)).setText(statusLabel);
        if (statusCode == Card.CardStatus.Ativo.getCode()) {
            CartaoExtratoListFragment statement = new CartaoExtratoListFragment();
            statement.setFilter(cardId, CartaoExtratoListFragment.Periodo.QUINZE_DIAS, null, null);
            getSupportFragmentManager().beginTransaction().replace(R.id.cartao_main_fl_conteudo, statement).commit();
        } else {
            CardActivationFragment activation = new CardActivationFragment();
            activation.setPosition(pos);
            getSupportFragmentManager().beginTransaction().replace(R.id.cartao_main_fl_conteudo, activation).commit();
        }
    }

    @Override
    public void onBalanceLoaded(int pos, double amount, HashMap<String, String> flags) {
        ((TextView) findViewById(R.id.cartao_main_txt_saldo)).setText(CurrencyFormatter.format(amount));
    }

    @Override
    public void onCardActivated(int position) {
        startActivity(new Intent("CELCOIN_CARTAO_ATIVACAO")
                .putExtra("CARTAO_ID", card.getId())
                .putExtra("NUMERO_CARTAO", card.getMaskedNumber()));
    }
}
