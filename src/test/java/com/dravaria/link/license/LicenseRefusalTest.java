package com.dravaria.link.license;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dravaria.link.IESSDK;
import com.dravaria.link.LinkTestState;
import com.dravaria.link.ProxyConfigHelper;
import com.dravaria.stub.LicenseServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A licence request to the refusing stand-in is answered, and nothing is licensed. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class LicenseRefusalTest {

    private final LinkTestState state = LinkTestState.save();

    @After
    public void tearDown() throws Exception {
        state.restore();
    }

    @Test
    public void refusalIsReadAndSdkStaysUnlicensed() throws Exception {
        // No provider registered: the user is offline, so init starts no periodic licence check.
        IESSDK.init(RuntimeEnvironment.getApplication());
        try (LicenseServerStandIn standIn = LicenseServerStandIn.start(0)) {
            // Throws IESException(2) if no reply arrives within 3 s.
            new UdpLicenseRequest("127.0.0.1", (short) 0, false).send("127.0.0.1", standIn.getPort(), 3000);
            assertEquals(1, standIn.getRequestCount());
            long end = System.currentTimeMillis() + 2000; // the stand-in counts after its send returns
            while (standIn.getRefusalCount() < 1 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            assertEquals(1, standIn.getRefusalCount());
        }
        assertEquals("", ProxyConfigHelper.getLicenseInfo());
    }
}
