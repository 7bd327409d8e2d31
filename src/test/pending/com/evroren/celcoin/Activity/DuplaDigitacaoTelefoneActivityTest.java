package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evroren.celcoin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The phone typed a second time must match the first. */
@RunWith(RobolectricTestRunner.class)
public class DuplaDigitacaoTelefoneActivityTest {

    @Test
    public void onlyTheSameNumberIsAccepted() {
        DuplaDigitacaoTelefoneActivity activity = Robolectric.buildActivity(DuplaDigitacaoTelefoneActivity.class,
                new Intent().putExtra("com.evroren.celcoin.EXTRA_TELEFONE_DIGITACAO", "11987654321")).setup().get();
        EditText phone = activity.findViewById(R.id.recarga_txt_numero_telefone);

        phone.setText("11987654320");
        activity.findViewById(R.id.btn_avancar).performClick();
        assertEquals("Telefone divergente", ShadowToast.getTextOfLatestToast());

        phone.setText("11987654321");
        activity.findViewById(R.id.btn_avancar).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
