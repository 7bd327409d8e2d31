package com.evroren.celcoin.Activity;

import android.content.Intent;
import android.os.Bundle;

import com.evroren.celcoin.Fragments.SellerDescriptionFragment;
import com.evroren.celcoin.Fragments.SellerMainFragment;
import com.evroren.celcoin.R;

import app.model2.Transaction;

/**
 * Hosts the seller's amount entry: the amount and description typed there become the card sale
 * that SellerMeioPagamentoActivity charges.
 */
public class SellerMainActivity extends BaseToolbarActivity implements SellerMainFragment.OnFragmentInteractionListener, SellerDescriptionFragment.SellerDescriptionListener {

    private SellerMainFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.seller_main_activity);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            fragment = new SellerMainFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.seller_main_container, fragment).commitNow();
        } else {
            fragment = (SellerMainFragment) getSupportFragmentManager().findFragmentById(R.id.seller_main_container);
        }
    }

    @Override
    public void onContinue(Transaction transaction) {
        startActivity(new Intent(this, SellerMeioPagamentoActivity.class).putExtra("com.ws.VendaCartao", transaction));
    }

    @Override
    public void onDescriptionConfirmed(String descricao) {
        fragment.setDescription(descricao);
    }

    @Override
    public void onDescriptionCancelled() {
    }
}
