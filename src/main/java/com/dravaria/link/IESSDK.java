package com.dravaria.link;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Date;

/**
 * Entry point of the iES SDK.
 * <p>
 * {@link #init(Context, String)} keeps the application Context, opens the "ies_global_config"
 * preferences, saves the licence server list, starts the local HTTP proxy on 127.0.0.1 and reads
 * the iNode online state, which also starts the licence check when it is due.
 * {@link #requestInodeLogin(Context)} initialises the SDK on first use, so an app that only calls
 * it gets the same start.
 * <p>
 * The iNode client is another app; its state is read from its content provider
 * (authority {@value #PROVIDER_AUTHORITY}). Without that provider the user counts as offline.
 */
public final class IESSDK {

    /** Authority of the iNode client's content provider. */
    public static final String PROVIDER_AUTHORITY = "com.selvirix.provider.SslvpnProvider";

    /** Licence server list used when the app gives none (comma-separated hosts, UDP port 9059). */
    public static final String DEFAULT_LICENSE_SERVERS = "127.0.0.1";

    private static final String SDK_VERSION = "1.0";

    private static volatile Context context;
    private static volatile boolean iesInit;

    private IESSDK() {
    }

    /** Same as {@link #init(Context, String)} with {@link #DEFAULT_LICENSE_SERVERS}. */
    public static void init(Context ctx) {
        init(ctx, DEFAULT_LICENSE_SERVERS);
    }

    /**
     * Starts the SDK. A second call only replaces the licence server list.
     *
     * @param ctx any Context of the app; its application Context is kept
     * @param licenseServers comma-separated licence server hosts; empty or null means the default
     */
    public static void init(Context ctx, String licenseServers) {
        if (ctx == null) {
            throw new IllegalArgumentException("context is null");
        }
        String servers = TextUtils.isEmpty(licenseServers) ? DEFAULT_LICENSE_SERVERS : licenseServers;
        synchronized (IESSDK.class) {
            if (iesInit) {
                ProxyConfigHelper.saveLicenseServerAddr(servers);
                return;
            }
            Context app = ctx.getApplicationContext();
            context = app != null ? app : ctx;
            ProxyConfigHelper.init(context);
            ProxyConfigHelper.saveLicenseServerAddr(servers);
            FileLogger.deleteOldLogs(3);
            iesInit = true;
        }
        ProxyHandler.startServer();
        // Reads the online state; ProxyConfigHelper.refreshUserType starts the licence thread
        // when a check is due.
        getOnlineType();
    }

    /** The application Context kept by init, or null before init. */
    public static Context getContext() {
        return context;
    }

    public static boolean isIesInit() {
        return iesInit;
    }

    /**
     * iNode online state: 0 offline (also when the SDK is not initialised or iNode is not
     * installed), 2 online through SSL VPN, 1/3/4 online without SSL VPN.
     */
    public static int getOnlineType() {
        if (!iesInit) {
            return 0;
        }
        try {
            return ProxyConfigHelper.refreshUserType();
        } catch (RuntimeException e) {
            FileLogger.logException(e);
            return 0;
        }
    }

    /** {@link #requestInodeLogin(Context)} with the Context kept by init. */
    public static boolean requestInodeLogin() throws IESException {
        Context ctx = context;
        if (ctx == null) {
            throw new IESException(51);
        }
        return requestInodeLogin(ctx);
    }

    /**
     * Initialises the SDK if needed and checks whether the user is logged in to iNode. When not,
     * it opens the iNode client (the app that serves the provider) so the user can log in.
     *
     * @return true when iNode reports the user online, false otherwise
     * @throws IESException 51 when ctx is null
     */
    public static boolean requestInodeLogin(Context ctx) throws IESException {
        if (ctx == null) {
            throw new IESException(51);
        }
        if (!iesInit) {
            init(ctx);
        }
        if (getOnlineType() != 0) {
            return true;
        }
        openInodeClient(ctx);
        return false;
    }

    private static void openInodeClient(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            ProviderInfo provider = pm.resolveContentProvider(PROVIDER_AUTHORITY, 0);
            if (provider == null) {
                FileLogger.logInfo("iNode client is not installed.");
                return;
            }
            if (provider.packageName.equals(ctx.getPackageName())) {
                // The provider is served by this app itself: there is no client screen to open.
                return;
            }
            Intent launch = pm.getLaunchIntentForPackage(provider.packageName);
            if (launch == null) {
                FileLogger.logInfo("iNode client has no launch activity.");
                return;
            }
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(launch);
        } catch (RuntimeException e) {
            FileLogger.logException(e);
        }
    }

    /** The periodic licence check cannot be switched off. */
    public static boolean isLicenseCheckEnabled(Context ctx) {
        return true;
    }

    /**
     * Expiry of the stored licence. The licence text is opaque to this SDK, so no expiry is read
     * from it: the licence counts as already expired, which keeps the daily check running.
     */
    public static Date getLicenseExprieDate(Context ctx) {
        return new Date(0L);
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * Stores a licence returned by the licence server. A null or empty licence is refused.
     *
     * @param ctx unused; may be null
     * @return true when the licence was stored
     */
    public static boolean registLicense(Context ctx, String license) {
        if (!iesInit || license == null || license.trim().length() == 0) {
            FileLogger.logInfo("licence not registered.");
            return false;
        }
        ProxyConfigHelper.saveLicenseInfo(license.trim());
        return true;
    }

    /** iNode account name, from the provider's onlineuser row (column "username"). */
    public static String getUserName() throws IESException {
        return readOnlineUser("username");
    }

    /** iNode account domain, from the provider's onlineuser row (column "domain"). */
    public static String getDomain() throws IESException {
        return readOnlineUser("domain");
    }

    private static String readOnlineUser(String column) throws IESException {
        if (!iesInit) {
            throw new IESException(51);
        }
        Cursor c = null;
        try {
            c = context.getContentResolver().query(
                    Uri.parse("content://" + PROVIDER_AUTHORITY + "/onlineuser"),
                    null, null, null, null);
            if (c == null || !c.moveToFirst()) {
                throw new IESException(9);
            }
            int index = c.getColumnIndex(column);
            if (index < 0) {
                throw new IESException(9);
            }
            String value = c.getString(index);
            return value == null ? "" : value;
        } catch (RuntimeException e) {
            FileLogger.logException(e);
            throw new IESException(9);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
