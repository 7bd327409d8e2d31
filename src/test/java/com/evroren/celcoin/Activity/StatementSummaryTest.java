package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;

import androidx.viewpager.widget.ViewPager;

import com.evroren.celcoin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The statement summary pages through the last month and this one, opened on this one. */
@RunWith(RobolectricTestRunner.class)
public class StatementSummaryTest {

    @Test
    public void theSummaryOpensOnThisMonth() {
        ExtratoSumarizadoActivity summary = Robolectric.buildActivity(ExtratoSumarizadoActivity.class,
                MainActivityTest.fromHomeMenu(R.id.main_menu_extrato)).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = summary.findViewById(R.id.viewPagerExtratoSumarizado);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }
}
