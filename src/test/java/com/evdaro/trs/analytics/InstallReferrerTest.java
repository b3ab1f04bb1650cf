package com.evdaro.trs.analytics;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.RelayServerRule;

import static org.junit.Assert.assertTrue;

/** The Play Store's install-referrer broadcast reaches Adobe Analytics through the manifest's receiver. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    @Test
    public void referrerIsHandedToAdobe() {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(context.getPackageName())
                .putExtra("referrer", "utm_source=store&utm_campaign=spring"));
        RelayServerRule.await(() -> context.getSharedPreferences("APP_MEASUREMENT_CACHE", Context.MODE_PRIVATE)
                .getString("ADMS_Referrer_ContextData_Json_String", "").contains("spring"));
        assertTrue(context.getSharedPreferences("APP_MEASUREMENT_CACHE", Context.MODE_PRIVATE)
                .getString("ADMS_Referrer_ContextData_Json_String", "").contains("a.referrer.campaign.source"));
    }
}
