package com.welvetix.zoopandroidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.welvetix.zoopandroidsdk.commons.ParameterStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starting the SDK: its parameter database and the default rows. */
@RunWith(RobolectricTestRunner.class)
public class ZoopSdkTest {

    @Test
    public void initializeLoadsTheDefaultParametersOnce() throws Exception {
        ZoopSdk.initialized = false;
        try {
            ZoopSdk.checkInitialized();
            fail("checked before initialize");
        } catch (Exception expected) {
        }

        TestSdk.initialize();
        ZoopSdk.checkInitialized();
        ParameterStore store = ParameterStore.getInstance();
        assertEquals(3, store.getIntById(878235));

        // a value changed since is kept when the app starts the SDK again
        store.setString("878235", "5");
        ZoopSdk.initialize(RuntimeEnvironment.getApplication());
        assertEquals(5, store.getIntById(878235));
    }
}
