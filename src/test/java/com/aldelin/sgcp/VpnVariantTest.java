/*
 * Runs the home in the VPN variant, where it asks the iNode client before it fetches unread
 * counts. openHome logs in first, then switches the static version type to cdma, clears msgNum and
 * allows background data, so every home built afterwards takes the VPN path. restore after each
 * test undoes the static settings and the link state, since they live on across tests.
 */
package com.aldelin.sgcp;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.aldelin.sgcp.android.activity.GuidanceByTabActivity;
import com.aldelin.sgcp.util.CommonVariable;
import com.dravaria.link.IESSDK;
import com.dravaria.link.LinkTestState;
import com.dravaria.stub.InodeProviderStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VPN ("cdma") variant: the home asks the iNode client before it fetches the unread counts. */
@RunWith(RobolectricTestRunner.class)
public class VpnVariantTest extends AppTestSupport {

    /**
     * Taken when the test object is built, before any test changes the link state.
     */
    private final LinkTestState state = LinkTestState.save();

    @After
    public void restore() throws Exception {
        // The static fields outlive a test, so they go back to cmcc and null for the tests that
        // follow.
        CommonVariable.versionType = "cmcc";
        CommonVariable.msgNum = null;
        state.restore();
    }

    private void openHome() throws Exception {
        loginWithPassword(startLogin(), "admin", "admin123");
        // Set only after the login, so the login itself still runs in the cmcc variant.
        CommonVariable.versionType = "cdma";
        CommonVariable.msgNum = null;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
        Robolectric.buildActivity(GuidanceByTabActivity.class,
                new Intent(app, GuidanceByTabActivity.class).putExtra("isFromLoginKey", true)).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutInodeTheUserIsAskedToLogIn() throws Exception {
        openHome();
        assertTrue(IESSDK.isIesInit());
        assertEquals("请登录iNode系统!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlineInodeLetsTheHomeFetchItsCounts() throws Exception {
        Robolectric.setupContentProvider(InodeProviderStandIn.class, InodeProviderStandIn.AUTHORITY);
        openHome();
        assertEquals(1, IESSDK.getOnlineType());
        assertNotEquals("请登录iNode系统!", ShadowToast.getTextOfLatestToast());
        // The counts arrive later, so the test waits until msgNum is set.
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CommonVariable.msgNum != null;
            }
        }));
    }
}
