package com.evroren.celcoin.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.evroren.celcoin.Fragments.StatementSummaryFragment;
import com.evroren.celcoin.Fragments.StatementSummaryListFragment;
import com.evroren.celcoin.R;

import app.model2.FeeConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Hosts the statement summary: one page per month, the last month and this one, opened on this
 * month. A day tapped in a daily page opens the statement of that day.
 */
public class ExtratoSumarizadoActivity extends BaseToolbarActivity implements StatementSummaryFragment.StatementPagerListener, StatementSummaryListFragment.OnStatementItemListener {

    public enum StatementPeriodType {
        DIARIO,
        MENSAL
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.extrato_sumarizado_activity);
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Calendar month = Calendar.getInstance();
            int currentYear = month.get(Calendar.YEAR);
            month.add(Calendar.MONTH, -1);
            List<FeeConfig> periods = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                periods.add(new FeeConfig(month.get(Calendar.MONTH) + 1, month.get(Calendar.YEAR)));
                month.add(Calendar.MONTH, 1);
            }

            StatementSummaryFragment fragment = new StatementSummaryFragment();
            fragment.setPeriods(periods);
            fragment.setCurrentYear(currentYear);
            getSupportFragmentManager().beginTransaction().replace(R.id.extrato_sumarizado_container, fragment).commit();
        }
    }

    @Override
    public void onPagerPositioned(ViewPager pager, int position) {
        pager.setCurrentItem(position);
    }

    @Override
    public void onPagerDefault(ViewPager pager) {
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
    }

    @Override
    public void onStatementItemClick(String data) {
        startActivity(new Intent(this, ExtratoActivity.class).putExtra("Data", data).putExtra("showFiltro", true));
    }
}
