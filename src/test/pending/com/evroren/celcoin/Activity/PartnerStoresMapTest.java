package com.evroren.celcoin.Activity;

import static com.evroren.celcoin.Activity.DepositFlows.reaching;
import static org.junit.Assert.assertNotNull;

import androidx.recyclerview.widget.RecyclerView;

import com.evroren.celcoin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The partner stores map (CELCOIN_MAPA_LOJAS_CONVENIADAS, sent by a partner-store deposit). The map
 * is a Google service that does not run here, so the screen stops before its stores request; what
 * runs is the screen with its map and store list.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerStoresMapTest {

    @Test
    public void aPartnerStoreDepositOpensTheStoresMap() {
        LojasActivity stores = Robolectric.buildActivity(LojasActivity.class,
                reaching("CELCOIN_MAPA_LOJAS_CONVENIADAS", LojasActivity.class)
                        .putExtra("valorTransacao", "50,00").putExtra("parceiroPecRecId", "1")).setup().get();
        assertNotNull(stores.getFragmentManager().findFragmentById(R.id.map));
        assertNotNull((RecyclerView) stores.findViewById(R.id.list));
    }
}
