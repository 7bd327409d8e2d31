package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.evroren.celcoin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tutorial: its pages stepped with the next button, closed after the last one. */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void theNextButtonStepsThroughThePagesAndCloses() {
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class, new Intent("CELCOIN_TUTORIAL")).setup().get();
        ViewPager pager = activity.findViewById(R.id.help_view_pager);
        Button next = activity.findViewById(R.id.btn_next);
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.layoutDots)).getChildCount());
        assertEquals("Próximo", next.getText().toString());

        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Começar", next.getText().toString());
        assertFalse(activity.isFinishing());

        next.performClick();
        assertTrue(activity.isFinishing());
    }
}
