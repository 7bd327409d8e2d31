package com.evroren.celcoin.Activity;

import android.os.Bundle;
import android.util.Log;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evroren.celcoin.ClassesAuxiliares.TabFragmentAdapter;
import com.evroren.celcoin.Fragments.ConfirmaPinDialogFragment;
import com.evroren.celcoin.Fragments.PixFavoritesFragment;
import com.evroren.celcoin.Fragments.PixPagamentoChaveFragment;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.inappmessage.actions.PixAction;
import app.model.types.BankAccountField;
import app.model2.PixPayment;
import app.net.callbacks.EventListener;
import app.network.RequestBuilder;
import app.pix.favorite.PixBankAccount;
import app.session.AbstractTransaction;
import app.session.RequestManager;

/**
 * Pix payment by key or by bank account (action CELCOIN_PIX_PAGAMENTO_CHAVE): one tab with the
 * payment form, one with the saved favorites. A favorite picked in the second tab fills the form;
 * the payment the form hands over is sent as a Pix transfer once the PIN is confirmed.
 */
public class PixPagamentoChaveActivity extends BaseToolbarActivity implements EventListener,
        PixFavoritesFragment.OnFavoritoInteractionListener, ConfirmaPinDialogFragment.PinConfirmListener {

    private ViewPager viewPager;
    private PixPagamentoChaveFragment chaveFragment;
    private PixPayment pagamento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pix_pagamento_chave);
        try {
            viewPager = findViewById(R.id.vp_pix_pagamento);
            chaveFragment = new PixPagamentoChaveFragment();
            TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager());
            adapter.addFragment(chaveFragment, getString(R.string.pix_pagamento_tab_chave));
            adapter.addFragment(new PixFavoritesFragment(), getString(R.string.pix_pagamento_tab_favoritos));
            viewPager.setAdapter(adapter);
            ((TabLayout) findViewById(R.id.tabs_pix_pagamento)).setupWithViewPager(viewPager);
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            Log.e("PixPagamentoChave", "onCreate: ", e);
        }
    }

    @Override
    public void onFavoritoSelected(PixBankAccount favoritoPix) {
        viewPager.setCurrentItem(0);
        chaveFragment.preencherFormulario(favoritoPix);
    }

    /**
     * The form hands over a complete payment; the PIN is asked before it is sent.
     */
    @Override
    public void onFieldEvent(PixPayment payment, BankAccountField field) {
        pagamento = payment;
        ConfirmaPinDialogFragment pinDialog = new ConfirmaPinDialogFragment();
        pinDialog.show(getSupportFragmentManager(), "fragment_edit_name");
        pinDialog.transactionValue = payment.getAmount();
        pinDialog.titleText = getString(R.string.pin_confirmacao_titulo_default);
        pinDialog.messageHtml = getString(R.string.pin_confirmacao_msg_default);
        pinDialog.transactionType = ConfirmaPinDialogFragment.PinTransactionType.RETIRADA;
    }

    @Override
    public void onPinEntered(boolean result, String pin) {
        if (result) {
            try {
                pagamento.setToken(new RequestBuilder(AppUtils.cipherKey, AppUtils.cipherIv, pin).build());
                AbstractTransaction transacao = PixAction.create(this, pagamento);
                transacao.setReady(true);
                RequestManager.forTransaction(this, transacao).executeTransaction();
            } catch (Exception e) {
                CrashlyticsLogger.logException(e);
                Log.e("PixPagamentoChave", "onPinEntered: ", e);
            }
        }
    }
}
