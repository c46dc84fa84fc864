package com.dravaria.link;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.dravaria.stub.InodeProviderStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** requestInodeLogin is false without the VPN client's provider and true when it reports online. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class InodeLoginTest {

    private final LinkTestState state = LinkTestState.save();

    @After
    public void tearDown() throws Exception {
        state.restore();
    }

    @Test
    public void falseWithoutProviderTrueWhenOnline() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        assertFalse(IESSDK.requestInodeLogin(ctx)); // starts the SDK; no provider counts as offline
        assertTrue(IESSDK.isIesInit());

        // Today's licence check counts as done, so going online starts no UDP check.
        ProxyConfigHelper.saveLicenseLastReqTime(System.currentTimeMillis());
        Robolectric.setupContentProvider(InodeProviderStandIn.class, InodeProviderStandIn.AUTHORITY);
        assertTrue(IESSDK.requestInodeLogin(ctx));
    }
}
