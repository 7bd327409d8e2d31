/*
 * Fills a ViewPager with one page per FeeConfig period, creating a StatementSummaryListFragment or
 * an ExtratoSumarizadoFragment depending on periodType. The setters for periods, period type,
 * current year and initial position must be called before the activity is created:
 * onActivityCreated calls bindViews, which finds the pager in rootView and runs setupPager. After
 * the adapter is set, the host is told either the initial position or to use its default position.
 */
package com.evroren.celcoin.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.Activity.ExtratoSumarizadoActivity.StatementPeriodType;
import com.evroren.celcoin.ClassesAuxiliares.TabFragmentAdapter;
import com.evroren.celcoin.R;

import app.model2.FeeConfig;
import app.network.DateUtils;

import java.util.List;

// Activities que utilizam este fragment devem implementar a inferface StatementPagerListener
public class StatementSummaryFragment extends Fragment
{
    View rootView;
    ViewPager viewPager;
    private TabFragmentAdapter pagerAdapter;
    List<FeeConfig> periods;
    StatementPagerListener listener;
    StatementPeriodType periodType = StatementPeriodType.MENSAL;

    /**
     * A value below 0 makes setupPager call onPagerDefault instead of onPagerPositioned.
     */
    private int initialPosition = 1; // padrão: posiciona na segunda aba
    /**
     * Left at -1, no non-negative year is below it, so the tab titles show only the month
     * abbreviation.
     */
    private int currentYear = -1;

    public interface StatementPagerListener
    {
        void onPagerPositioned(ViewPager pager, int position);
        void onPagerDefault(ViewPager pager);
    }

    public StatementSummaryFragment()
    {

    }

    private void populatePages(ViewPager viewPager, StatementPeriodType type)
    {
        pagerAdapter = new TabFragmentAdapter(this.getChildFragmentManager());

        // setPeriods must come first. A null list throws here, inside setupPager's try block.
        for(FeeConfig period : this.periods)
        {
            Fragment fragment = null;
            switch(type)
            {
                case DIARIO:
                    StatementSummaryListFragment diarioFragment = new StatementSummaryListFragment();
                    // FeeConfig values are reused here: getReceiptPlanId feeds the start date or
                    // month, and getFeeTypeId feeds the end date or year.
                    diarioFragment.setStartDate(period.getReceiptPlanId());
                    diarioFragment.setEndDate(period.getFeeTypeId());
                    fragment = diarioFragment;
                    break;
                case MENSAL:
                    ExtratoSumarizadoFragment mensalFragment = new ExtratoSumarizadoFragment();
                    mensalFragment.setMonth(period.getReceiptPlanId());
                    mensalFragment.setYear(period.getFeeTypeId());
                    fragment = mensalFragment;
                    break;
                default:
                    break;
            }

            // Years below currentYear get the year appended to the title. Month 3 uses
            // abbreviation index 2, and months 0 and 1 both clamp to index 0. With currentYear
            // 2023, year 2022 gives the abbreviation, a space and "2022".
            if(period.getFeeTypeId() < currentYear)
            {
                pagerAdapter.addFragment(fragment, new StringBuilder().append(DateUtils.monthAbbreviation(period.getReceiptPlanId() - 1 < 0 ? 0 : period.getReceiptPlanId() - 1)).append(" ").append(period.getFeeTypeId()).toString());
            }
            else pagerAdapter.addFragment(fragment, DateUtils.monthAbbreviation(period.getReceiptPlanId() - 1 < 0 ? 0 : period.getReceiptPlanId() - 1));
        }
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Configurando views
        bindViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.extrato_sumarizado_fragment, container, false);
        return rootView;
    }

    @Override
    public void onDestroy()
    {
        try
        {
            pagerAdapter = null;
            // Dropping the adapter and host references when the fragment is destroyed;
            // super.onDestroy runs in finally either way.
            listener = null;
        }
        catch(Exception ex)
        {
            FirebaseCrashlytics.getInstance().recordException(ex);
            String ret = ex.getMessage() != null ? ex.getMessage() : "";
            FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações " + ret);
        }
        finally
        {
            super.onDestroy();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof StatementPagerListener)
        {
            listener = (StatementPagerListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    public void setupPager()
    {
        try
        {
            // An exception from building the pages or from a host callback is caught here and
            // logged under the tag "ExtratoSumarizadoF".
            populatePages(viewPager, periodType);

            if(listener != null)
            {
                if(initialPosition > -1) listener.onPagerPositioned(viewPager, initialPosition);
                else listener.onPagerDefault(viewPager);
            }
        }
        catch(Exception ex)
        {
            Log.e("ExtratoSumarizadoF", ex.getMessage());
        }
    }

    public void bindViews()
    {
        // rootView comes from onCreateView, which always runs before onActivityCreated calls this
        // method.
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPagerExtratoSumarizado);
        setupPager();
    }

    public ViewPager getViewPager()
    {
        return viewPager;
    }

    public TabFragmentAdapter getPagerAdapter()
    {
        return pagerAdapter;
    }

    public void setCurrentYear(int currentYear)
    {
        this.currentYear = currentYear;
    }

    public void setInitialPosition(int initialPosition)
    {
        this.initialPosition = initialPosition;
    }

    public void setPeriodType(StatementPeriodType periodType)
    {
        this.periodType = periodType;
    }

    public void setPeriods(List<FeeConfig> periods) {
        this.periods = periods;
    }
}
