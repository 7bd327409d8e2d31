package app.network;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Money as the screens show it: the formatter for stored values and the mask while typing. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTextTest {

    @Test
    public void valuesAreShownInReais() {
        assertEquals("1.234,50", CurrencyFormatter.format(1234.5));
        assertEquals("0,78", CurrencyFormatter.format(0.78));
        // the balance is stored as a plain number
        assertEquals("74,50", CurrencyFormatter.formatCurrency("74.5"));
        // analytics want the dot back, as the transactions do
        assertEquals("3.50", CurrencyFormatter.format(3.50).replace(",", "."));
    }

    @Test
    public void typedDigitsFillTheCentsFirst() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(TextMasks.moneyMask(field));
        for (char digit : "12345".toCharArray()) {
            field.append(String.valueOf(digit));
        }
        assertEquals("123,45", field.getText().toString());
    }
}
