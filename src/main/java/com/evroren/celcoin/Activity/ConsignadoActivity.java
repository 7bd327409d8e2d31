package com.evroren.celcoin.Activity;

import android.os.Bundle;

import com.google.android.material.tabs.TabLayout;
import com.evroren.celcoin.Fragments.ConsignadoBonusFragment;
import com.evroren.celcoin.Fragments.ConsignadoDateFilterDialog;
import com.evroren.celcoin.Fragments.ConsignadoIndicacoesFragment;
import com.evroren.celcoin.R;

import app.model2.DateRange;

/**
 * The payroll loan partner's menu: the bonuses earned and the referrals made, one tab each, both
 * for the last seven days until a period is picked in the date filter, whose result goes to the
 * tab that opened it.
 */
public class ConsignadoActivity extends BaseToolbarActivity implements ConsignadoDateFilterDialog.FilterDialogListener,
        TabLayout.OnTabSelectedListener {

    private ConsignadoBonusFragment bonus;
    private ConsignadoIndicacoesFragment referrals;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consignado_menu);
        getSupportActionBar().setTitle(getString(R.string.consignado_titulo));
        TabLayout tabs = (TabLayout) findViewById(R.id.consignado_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.consignado_aba_bonus));
        tabs.addTab(tabs.newTab().setText(R.string.consignado_aba_indicacoes));
        tabs.addOnTabSelectedListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The tabs' fragments find their views in this screen, which they join once it has started.
        showTab(0);
    }

    private void showTab(int position) {
        if (position == 0) {
            bonus = new ConsignadoBonusFragment();
            referrals = null;
            getSupportFragmentManager().beginTransaction().replace(R.id.consignado_fl_fragment, bonus).commitNow();
            bonus.searchLastWeek(false);
        } else {
            referrals = new ConsignadoIndicacoesFragment();
            bonus = null;
            getSupportFragmentManager().beginTransaction().replace(R.id.consignado_fl_fragment, referrals).commitNow();
            referrals.fetchIndicacoes(false);
        }
    }

    @Override
    public void onFilterSelected(DateRange range) {
        if (bonus != null) {
            bonus.onFilterSelected(range);
        } else {
            referrals.onFilterSelected(range);
        }
    }

    @Override
    public void onFilterConfirmed(DateRange filter, String tag) {
        if ("BONUS".equals(tag) && bonus != null) {
            bonus.onFilterConfirmed(filter, tag);
        } else if ("INDICACOES".equals(tag) && referrals != null) {
            referrals.onFilterConfirmed(filter, tag);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        showTab(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
