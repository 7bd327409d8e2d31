package app.model2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Card statement rows: the list dedupes by transaction id and name and adds one footer row. */
@RunWith(RobolectricTestRunner.class)
public class ExtratoItemTest {

    @Test
    public void footerRowIsAddedOnlyOnce() {
        EntityIndex cache = new EntityIndex();
        cache.addItem(new ExtratoItem("10", "01/02/2024", "Compra", "5,00", "Loja", "Purchase", PaymentStatus.Approved));
        for (int i = 0; i < 2; i++) {
            ExtratoItem footer = new ExtratoItem(true);
            if (!cache.items.contains(footer)) cache.addItem(footer);
        }
        assertEquals(2, cache.items.size());
    }

    @Test
    public void rowsMatchOnTransactionIdAndName() {
        ExtratoItem purchase = new ExtratoItem("10", "01/02/2024", "Compra", "5,00", "Loja", "Purchase", PaymentStatus.Approved);
        ExtratoItem samePage = new ExtratoItem("10", "01/02/2024", "Compra", "5,00", "Loja", "Purchase", PaymentStatus.Settled);
        ExtratoItem fee = new ExtratoItem("10", "01/02/2024", "Tarifa", "1,00", "Loja", "Fee", PaymentStatus.Approved);

        List<ExtratoItem> shown = new ArrayList<>();
        shown.add(purchase);
        assertTrue(shown.contains(samePage));
        assertFalse(shown.contains(fee));
        assertFalse(shown.contains(new ExtratoItem(true)));
    }
}
