package com.nornera.android.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.nornera.android.common.core.CommonModules;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InLocoInitTest
{
    private Context context;
    private SdkServerStandIn server;

    @Before
    public void setUp() throws Exception
    {
        server = SdkServerStandIn.start();
        context = SdkTestState.reset();
    }

    @Test
    public void withAppIdTheRemoteConfigIsFetched() throws Exception
    {
        InLoco.init(context, new InLocoOptions.Builder().appId("init-app-id").build());
        SdkTestState.awaitSdk(context);

        SdkTestState.await(CommonModules.SDK::isEnabled);
        server.await("/v4/configs", "\"app_id\":\"init-app-id\"");
    }

    @Test
    public void withoutAppIdTheSdkStaysDisabled() throws Exception
    {
        InLoco.init(context);
        SdkTestState.awaitSdk(context);

        assertFalse(CommonModules.SDK.isEnabled());
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InLoco"))
        {
            reported |= item.type == Log.ERROR && item.msg.contains("called without application ID");
        }
        assertTrue(reported);
    }
}
