/*
 * Configures the HTTP proxy that a WebView uses, keeps proxy and license settings in
 * SharedPreferences, finds the device's IPv4 address, and converts numbers to and from big-endian
 * byte arrays. applyProxy picks one reflection-based setter by Android API level. Each setter
 * reaches into framework internals, or the process's receiver table, and returns false after
 * logging when any step fails. The static prefs field is shared by every save/get method and by
 * refreshUserType, so init must run before any of them. refreshUserType reads the online user type
 * from a content provider and, at most once per 24 hours, may start a LicenseThread when the
 * license expiry is near.
 */
package com.dravaria.link;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.apache.http.HttpHost;
import org.apache.http.conn.util.InetAddressUtils;

import com.dravaria.link.license.LicenseThread;

public class ProxyConfigHelper
{

    /**
     * Null until init assigns it; every preference accessor dereferences it, so calling one before
     * init throws NullPointerException.
     */
    private static SharedPreferences prefs;

    /**
     * Returns the chosen setter's result, so true means only that the reflective calls for this
     * API level completed. API 13 and below has no removal path, so removeProxy is ignored there.
     */
    static boolean applyProxy(WebView webView, String proxyHost, int proxyPort, boolean removeProxy)
    {
        boolean proxySuccess = false;

        // Ranges are inclusive: for example SDK_INT 14 or 15 goes to the ICS setter, 16 to 18 to
        // JellyBean, exactly 19 to KitKat, and 20 or above to the Lollipop path.
        if (Build.VERSION.SDK_INT <= 13)
        {
            proxySuccess = setProxyLegacy(webView, proxyHost, proxyPort);
        }
        else if (Build.VERSION.SDK_INT <= 15)
        {
            proxySuccess = setProxyIcs(webView, proxyHost, proxyPort, removeProxy);
        }
        else if (Build.VERSION.SDK_INT <= 18)
        {
            proxySuccess = setProxyJellyBean(webView, proxyHost, proxyPort, removeProxy);
        }
        else if (Build.VERSION.SDK_INT <= 19)
        {
            // The class name is passed in because the KitKat and Lollipop setters load it
            // reflectively to read its mLoadedApk field from the application context.
            proxySuccess =
                setProxyKitKat(webView, proxyHost, proxyPort,
                    "android.app.Application", removeProxy);
        }
        else
        {
            proxySuccess =
                setProxyLollipop(webView, proxyHost, proxyPort,
                    "android.app.Application", removeProxy);
        }
        return proxySuccess;
    }

    /**
     * 初始化需要需要进行的处理，主要设定默认的值，preference读取等操作。
     */
    static void init(Context ct)
    {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        prefs = ct.getSharedPreferences("ies_global_config", 0);
    }

    /**
     * 保存下载的proxy端口号
     */
    static void saveProxyPort(int port)
    {
        // commit writes synchronously, so a later getProxyPort in the same process sees the new
        // value.
        prefs.edit().putInt("HTTP_PROXY_PORT", port).commit();
    }

    /**
     * 判断一个IP是否是有效IP
     * 
     * @param s
     * @return true: 是IP，false: 不是IP
     */
    public static boolean isIpAddress(String s)
    {

        boolean isIpAddress = true;
        // Null or empty input is rejected before matching.
        if (s != null && !"".equals(s))
        {
            // Each octet must be one of 250-255, 200-249, or an optional 0/1 followed by one or
            // two digits, so 0-199 with leading zeros allowed. An octet of 256 matches none of the
            // branches. Pattern.matches requires the whole string to match, and IPv6 text is
            // always rejected.
            String ipv4Pattern = "((?:(?:25[0-5]|2[0-4]\\d|[01]?\\d?\\d)\\.){3}(?:25[0-5]|2[0-4]\\d|[01]?\\d?\\d))";
            isIpAddress = Pattern.matches(ipv4Pattern, s);
        }
        else
        {
            isIpAddress = false;
        }
        return isIpAddress;
    }

    /**
     * 返回下载的proxy端口号
     */
    public static int getProxyPort()
    {
        // Returns 0 when no port has ever been saved.
        return prefs.getInt("HTTP_PROXY_PORT", 0);
    }

    /**
     * 返回用户在线状态
     * 
     * @return int 类型
     */
    static int refreshUserType()
    {
        // Stays 0 when the provider returns no cursor or an empty cursor.
        int rslt = 0;
        Uri uri = Uri.parse("content://com.selvirix.provider.SslvpnProvider/onlineuser");
        Cursor c =
            IESSDK.getContext().getContentResolver().query(uri, null, null, null, null);
        if (null == c)
        {
            // Returning here also skips the license expiry check below.
            return rslt;
        }

        if (true == c.moveToFirst())
        {
            int type_id = c.getColumnIndex("usertype");
            FileLogger.logInfo("warning: query onlinetype cursor is null.");
            // Reads the usertype column from the first row only; further rows are ignored.
            rslt = c.getInt(type_id);
        }
        c.close();

        // 24小时只检查一次，且到期提前1个月，开始检查是否到期
        if (IESSDK.isLicenseCheckEnabled(IESSDK.getContext())
            && new Date().getTime() - prefs.getLong("LICENSE_LAST_REQ_TIME", 0L) > 86400000L)
        {
            try
            {
                Date expireDate = IESSDK.getLicenseExprieDate(IESSDK.getContext());
                // 2592000000 ms is 30 × 86400000, so 30 days. For example, an expiry 10 days ahead
                // gives 864000000, which is below the limit and starts the thread. An expiry
                // already past gives a negative difference and also starts it. A null expiry never
                // starts one. Types 1, 3 and 4 start LicenseThread with 0 and type 2 with 2; any
                // other type starts nothing.
                if (rslt == 1)
                {
                    if (expireDate != null
                        && expireDate.getTime() - new Date().getTime() < 2592000000L)
                    {
                        FileLogger.logDebug("start check license, expireDate is "
                            + expireDate.getTime() + "now is " + new Date().getTime());
                        new LicenseThread((byte) 0).start();
                    }
                }
                else if (rslt == 2)
                {
                    if (expireDate != null
                        && expireDate.getTime() - new Date().getTime() < 2592000000L)
                    {
                        FileLogger.logDebug("start check vpn license, expireDate is "
                            + expireDate.getTime() + "now is " + new Date().getTime());
                        new LicenseThread((byte) 2).start();
                    }
                }
                else if (rslt == 3
                    || rslt == 4)
                {
                    if (expireDate != null
                        && expireDate.getTime() - new Date().getTime() < 2592000000L)
                    {
                        FileLogger.logDebug("start check license, expireDate is "
                            + expireDate.getTime() + "now is " + new Date().getTime());
                        new LicenseThread((byte) 0).start();
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure while reading the expiry date is only logged; the user type is still
                // returned.
                FileLogger.logException(e);
            }
        }

        return rslt;
    }

    /**
     * Gets the android.webkit.Network singleton through its static getInstance(Context). It then
     * reads that object's private mRequestQueue and overwrites the queue's mProxyHost with the new
     * HttpHost. Each stage logs and returns false on its own failure, so the proxy is set only
     * when every stage succeeds.
     */
    private static boolean setProxyLegacy(WebView webview, String host, int port)
    {
        FileLogger.logDebug("Setting proxy with <= 3.2 API.");
        HttpHost httpProxy = new HttpHost(host, port);

        Class webviewClass;
        Object webviewInstance;
        try
        {
            webviewClass = Class.forName("android.webkit.Network");
            if (webviewClass == null)
            {
                FileLogger.logInfo("failed to get class for android.webkit.Network");
                return false;
            }
            Method getInstance =
                webviewClass.getMethod("getInstance", new Class[] { Context.class });
            if (getInstance == null)
            {
                FileLogger.logInfo("failed to get getInstance method");
            }
            // getInstance is static, so the class object passed as receiver is ignored by
            // Method.invoke.
            webviewInstance =
                getInstance.invoke(webviewClass,
                    new Object[] { webview.getContext() });
        }
        catch (Exception e)
        {
            FileLogger.logInfo("error getting network: ");
            FileLogger.logException(e);
            return false;
        }

        if (webviewInstance == null)
        {
            FileLogger.logInfo("error getting network: network is null");
            return false;
        }

        Object requestQueueObject;
        try
        {
            Field requestQueueField = webviewClass.getDeclaredField("mRequestQueue");
            requestQueueObject = getFieldValue(requestQueueField, webviewInstance);
        }
        catch (Exception e)
        {
            FileLogger.logInfo("error getting field value");
            FileLogger.logException(e);
            return false;
        }

        if (requestQueueObject == null)
        {
            FileLogger.logInfo("Request queue is null");
            return false;
        }

        Field proxyField;
        try
        {
            Class requestQueueClass = Class.forName("android.net.http.RequestQueue");
            proxyField = requestQueueClass.getDeclaredField("mProxyHost");
        }
        catch (Exception e)
        {
            FileLogger.logInfo("error getting proxy host field");
            FileLogger.logException(e);
            return false;
        }

        // The original accessibility flag is saved so the finally block can restore it whether or
        // not the set succeeds.
        boolean temp = proxyField.isAccessible();
        try
        {
            proxyField.setAccessible(true);
            proxyField.set(requestQueueObject, httpProxy);
        }
        catch (Exception e)
        {
            FileLogger.logInfo("error setting proxy host");
            FileLogger.logException(e);
            return false;
        }
        finally
        {
            proxyField.setAccessible(temp);
        }

        FileLogger.logDebug("Setting proxy with <= 3.2 API successful!");
        return true;
    }

    static void saveLicenseInfo(String licenseInfo)
    {
        prefs.edit().putString("LICENSE_INFO", licenseInfo).commit();
    }

    /**
     * Returns an empty string, not null, when no license info has been saved.
     */
    public static String getLicenseInfo()
    {

        return prefs.getString("LICENSE_INFO", "");
    }

    /**
     * 解压缩.
     * 
     * @param input
     */
    public static byte[] inflate(byte[] input)
    {
        int BUFFER_SIZE = 1024;
        byte[] outputBytes = null;
        if (null != input)
        {

            byte[] output = new byte[BUFFER_SIZE];
            Inflater inflater = new Inflater();
            inflater.setInput(input);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try
            {
                while (!inflater.finished())
                {
                    // A return of 0 means the inflater needs more input or a preset dictionary.
                    // All input was supplied up front, so breaking here prevents an endless loop.
                    int len = inflater.inflate(output);
                    if (len > 0)
                    {
                        outputStream.write(output, 0, len);
                    }
                    else
                    {
                        break;
                    }
                }
                outputBytes = outputStream.toByteArray();
            }
            catch (DataFormatException e)
            {
                FileLogger.logException(e);
                FileLogger.logInfo(e.getMessage());
                Log.d("ZipUtil", e.getMessage());
            }
            finally
            {
                // end releases the inflater's native memory on both the success and the exception
                // paths.
                inflater.end();
            }

        }
        return outputBytes;
    }

    /**
     * 保存license地址
     * 
     * @param ipaddr
     */
    static void saveLicenseServerAddr(String ipaddr)
    {
        // Several servers can be stored as one comma-separated string, because
        // getLicenseServerAddrs splits on commas.
        prefs.edit().putString("LICENSE_SERVER_ADDR", ipaddr).commit();
    }

    /**
     * 返回licene地址
     */
    public static String[] getLicenseServerAddrs()
    {
        // A missing or empty value yields null rather than an empty array. Otherwise a value
        // "hostA,hostB" becomes {"hostA","hostB"}, with no trimming of spaces.
        String addrs = prefs.getString("LICENSE_SERVER_ADDR", "");
        if(TextUtils.isEmpty(addrs)){
        	return null;
        }
        return addrs.split(",");
    }

    /**
     * Expects epoch milliseconds, because refreshUserType subtracts it from Date.getTime() to
     * enforce the 24-hour window.
     */
    public static void saveLicenseLastReqTime(long time)
    {
        prefs.edit().putLong("LICENSE_LAST_REQ_TIME", time).commit();
    }

    /**
     * getLocalIpAddress 获取融合终端的地址
     *
     * @return String ipv4地址
     */
    public static String getLocalIpAddress() throws IESException {
        String ghipv4 = null;
        // Fails with IESException code 51 before any system service is touched when the SDK has
        // not been initialised.
        if(!IESSDK.isIesInit()){
            throw new IESException(51);
        }

        String gip = null;
		int iip = 0;
		WifiManager wm = (WifiManager) IESSDK.getContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = wm.getConnectionInfo();
		if (wifiinfo != null) {
			// iip stays 0 when there is no connection info, which leads to the interface-scan
			// fallback below.
			iip = wifiinfo.getIpAddress();
		}
		gip = ((iip & 0xff) + "." + ((iip >> 8) & 0xff) + "."
					+ ((iip >> 16) & 0xff) + "." + (iip >>> 24));

        if(TextUtils.isEmpty(gip) || "0.0.0.0".equals(gip))
        {
            ghipv4 = getIpv4Address();
        }
        else
        {
            ghipv4 = gip;
        }

        if(ghipv4 == null){
            ghipv4 = "0.0.0.0";
        }
        if ("google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT))
        {
            ghipv4 = "0.0.0.0";
        }
         return ghipv4;
     }

    /**
     * Follows WebView.mWebViewCore to WebViewCore.mBrowserFrame to BrowserFrame.sJavaBridge. It
     * then calls JWebCoreJavaBridge.updateProxy with a ProxyProperties, or with null when removing
     * the proxy. Any reflective failure in the chain is logged and gives false.
     */
    private static boolean setProxyIcs(WebView webview, String host, int port, boolean removeProxy)
    {

        try
        {
            FileLogger.logDebug("Setting proxy with 4.0 API.");
            Class jwebCoreJavaBridgeClass =
                Class.forName("android.webkit.JWebCoreJavaBridge");
            Class proxyPropertiesClass =
                Class.forName("android.net.ProxyProperties");
            @SuppressWarnings("unchecked")
            Method updateProxyInstance =
                jwebCoreJavaBridgeClass.getDeclaredMethod("updateProxy",
                    proxyPropertiesClass);

            Class webViewClass = Class.forName("android.webkit.WebView");
            Class webViewCoreClass = Class.forName("android.webkit.WebViewCore");
            Class browserFrameClass = Class.forName("android.webkit.BrowserFrame");

            Field webViewCoreField = webViewClass.getDeclaredField("mWebViewCore");
            Object webViewCoreObject = getFieldValue(webViewCoreField, webview);

            Field browserFrameField =
                webViewCoreClass.getDeclaredField("mBrowserFrame");
            Object browserFrame = getFieldValue(browserFrameField, webViewCoreObject);

            Field sJavaBridgeField =
                browserFrameClass.getDeclaredField("sJavaBridge");
            Object sJavaBridge = getFieldValue(sJavaBridgeField, browserFrame);

            Constructor proxyPropertiesConstructor =
                proxyPropertiesClass.getConstructor(String.class, int.class,
                    String.class);

            Object proxyPropertiesInstance = null;
            if (!removeProxy)
            {
                // The third constructor argument is the exclusion list, left null so no hosts
                // bypass the proxy.
                proxyPropertiesInstance =
                    proxyPropertiesConstructor.newInstance(host, port, null);
            }

            updateProxyInstance.invoke(sJavaBridge,
                new Object[] { proxyPropertiesInstance });
            FileLogger.logDebug("Setting proxy with 4.0 API successful!");
            return true;
        }
        catch (Exception e)
        {
            FileLogger.logInfo("failed to set HTTP proxy: " + e);
            FileLogger.logException(e);
        }
        return false;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, skipping blank
     * address text. Returns null if none exists or listing the interfaces throws SocketException.
     */
    private static String getIpv4Address()
    {
        try
        {
            for (Enumeration<NetworkInterface> en =
                NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr =
                    intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                        && InetAddressUtils.isIPv4Address(inetAddress
                            .getHostAddress()))
                    {
                        if (TextUtils.isEmpty(inetAddress.getHostAddress().toString()
                            .trim())
                            )
                        {
                            continue;
                        }

                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        }
        catch (SocketException ex)
        {
            FileLogger.logException(ex);
        }
        return null;
    }

    /**
     * On 4.1 to 4.3 the internals live in WebViewClassic, so the static fromWebView is invoked
     * with a null receiver first. After that it walks the same core, frame and bridge chain as the
     * ICS setter.
     */
    private static boolean setProxyJellyBean(WebView webView, String host, int port, boolean removeProxy)
    {
        FileLogger.logDebug("Setting proxy with 4.1 - 4.3 API.");
        try
        {
            Class webViewClassicClass =
                Class.forName("android.webkit.WebViewClassic");

            Class webViewClass = Class.forName("android.webkit.WebView");
            Method webViewClassicFromWebViewMethod =
                webViewClassicClass.getDeclaredMethod("fromWebView",
                    webViewClass);
            Object webViewClassic =
                webViewClassicFromWebViewMethod.invoke(null, webView);
            Field webViewCoreField =
                webViewClassicClass.getDeclaredField("mWebViewCore");
            Object webViewCoreObject = getFieldValue(webViewCoreField, webViewClassic);

            Class webViewCoreClass = Class.forName("android.webkit.WebViewCore");
            Field browserFrameField =
                webViewCoreClass.getDeclaredField("mBrowserFrame");
            Object browserFrame = getFieldValue(browserFrameField, webViewCoreObject);

            Class browserFrameClass = Class.forName("android.webkit.BrowserFrame");
            Field sJavaBridgeField =
                browserFrameClass.getDeclaredField("sJavaBridge");
            Object sJavaBridge = getFieldValue(sJavaBridgeField, browserFrame);

            Class proxyPropertiesClass =
                Class.forName("android.net.ProxyProperties");
            Constructor proxyPropertiesConstructor =
                proxyPropertiesClass.getConstructor(String.class, int.class,
                    String.class);

            Object proxyPropertiesInstance = null;
            if(!removeProxy)
            {
                // With removeProxy the instance stays null, and passing null to updateProxy clears
                // the proxy.
                proxyPropertiesInstance = proxyPropertiesConstructor.newInstance(host, port, null);
            }
            Class jwebCoreJavaBridgeClass =
                Class.forName("android.webkit.JWebCoreJavaBridge");
            Method updateProxyMethod =
                jwebCoreJavaBridgeClass.getDeclaredMethod("updateProxy",
                    proxyPropertiesClass);
            updateProxyMethod.invoke(sJavaBridge, proxyPropertiesInstance);

        }
        catch (Exception e)
        {
            FileLogger.logInfo("Setting proxy with >= 4.1 API failed with error: "
                + e.getMessage());
            FileLogger.logException(e);
            return false;
        }

        FileLogger.logDebug("Setting proxy with 4.1 - 4.3 API successful!");
        return true;
    }

    /**
     * Writes the value as 8 big-endian bytes; for example, 1L gives seven zero bytes followed by
     * 0x01. buf stays null only if the stream reports an IOException.
     */
    public static byte[] longToBytes(long value)
    {
        byte[] buf = null;
        try
        {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bout);

            out.writeLong(value);
            out.close();
            buf = bout.toByteArray();
        }
        catch (IOException e)
        {

        }

        return buf;
    }

    /**
     * Sets or clears the JVM http/https proxy system properties, which java.net connections in
     * this process read. It then finds every registered receiver whose class name contains
     * "ProxyChangeListener" and calls its onReceive directly with a PROXY_CHANGE intent. Returns
     * true once the scan finishes, whether or not a listener was found. Only the listed reflective
     * exceptions are caught and turned into false.
     */
    private static boolean setProxyKitKat(WebView webView, String host,
            int port, String applicationClassName, boolean removeProxy)
    {
        FileLogger.logDebug("Setting proxy with >= 4.4 API.");
        Context appContext =
            webView.getContext().getApplicationContext();
        if(removeProxy)
        {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        else
        {
            System.setProperty("http.proxyHost", host);
            // Appending "" turns the port into its decimal string, the form these properties take.
            System.setProperty("http.proxyPort", port + "");
            System.setProperty("https.proxyHost", host);
            System.setProperty("https.proxyPort", port + "");
        }

        try
        {
            Class applicationClass = Class.forName(applicationClassName);
            Field mLoadedApkField =
                applicationClass.getField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object mloadedApk = mLoadedApkField.get(appContext);
            Class loadedApkClass = Class.forName("android.app.LoadedApk");
            Field mReceiversField =
                loadedApkClass.getDeclaredField("mReceivers");
            mReceiversField.setAccessible(true);
            // Each value in this map is itself cast to an ArrayMap, and the keys of that inner map
            // are treated as receiver objects.
            ArrayMap receivers =
                (ArrayMap) mReceiversField.get(mloadedApk);
            for (Object receiverMap : receivers.values())
            {
                for (Object rec : ((ArrayMap) receiverMap).keySet())
                {
                    Class clazz = rec.getClass();
                    // Matching on a substring of the class name finds the listener whatever its
                    // package or enclosing class.
                    if (clazz.getName().contains("ProxyChangeListener"))
                    {
                        Method onReceiveMethod =
                            clazz.getDeclaredMethod("onReceive",
                                Context.class, Intent.class);
                        Intent intent =
                            new Intent("android.intent.action.PROXY_CHANGE");

                        Constructor proxyPropertiesConstructor =
                            Class.forName(
                                "android.net.ProxyProperties")
                                .getConstructor(String.class, int.class, String.class);
                        proxyPropertiesConstructor.setAccessible(true);
                        Object proxyPropertiesInstance =
                            proxyPropertiesConstructor.newInstance(host,
                                port, null);
                        // The cast makes the conditional's type Parcelable, so the Parcelable
                        // overload of putExtra is chosen; when removing, the extra is null.
                        intent.putExtra("proxy", (removeProxy ? null : (Parcelable) proxyPropertiesInstance));
                        onReceiveMethod.invoke(rec, appContext, intent);
                    }
                }
            }

            FileLogger.logDebug("Setting proxy with >= 4.4 API successful!");
            return true;
        }
        catch (ClassNotFoundException e)
        {
            FileLogger.logException(e);
        }
        catch (NoSuchFieldException e)
        {
            FileLogger.logException(e);
        }
        catch (IllegalAccessException e)
        {
            FileLogger.logException(e);
        }
        catch (IllegalArgumentException e)
        {
            FileLogger.logException(e);
        }
        catch (NoSuchMethodException e)
        {
            FileLogger.logException(e);
        }
        catch (InvocationTargetException e)
        {
            FileLogger.logException(e);
        }
        catch (InstantiationException e)
        {
            FileLogger.logException(e);
        }

        return false;
    }

    /**
     * Writes 4 big-endian bytes; for example, 256 gives {0,0,1,0}. bytesToInt reads them back.
     */
    public static byte[] intToBytes(int value)
    {
        byte[] buf = null;
        try
        {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bout);

            out.writeInt(value);
            out.close();
            buf = bout.toByteArray();
        }
        catch (IOException e)
        {

        }

        return buf;
    }

    /**
     * Writes 2 big-endian bytes; for example, 515 gives {0x02,0x03}. bytesToShort with pos 0 reads
     * them back.
     */
    public static byte[] shortToBytes(short value)
    {
        byte[] buf = null;
        try
        {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bout);

            out.writeShort(value);
            out.close();
            buf = bout.toByteArray();
        }
        catch (IOException e)
        {

        }

        return buf;
    }

    /**
     * Works like the KitKat setter: it updates the proxy system properties and calls onReceive on
     * each matching receiver. The difference is that the PROXY_CHANGE intent carries no proxy
     * extra. Any exception is caught, logged and turned into false.
     */
    private static boolean setProxyLollipop(WebView webView, String host,
            int port, String applicationClassName, boolean removeProxy)
    {

        FileLogger.logDebug("Setting proxy with == 5.0 API.");
        Context appContext = webView.getContext().getApplicationContext();
        if(removeProxy)
        {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        else
        {
            System.setProperty("http.proxyHost", host);
            System.setProperty("http.proxyPort", port + "");
            System.setProperty("https.proxyHost", host);
            System.setProperty("https.proxyPort", port + "");
        }

        try
        {
            Class applicationClass = Class.forName(applicationClassName);
            Field mLoadedApkField = applicationClass.getField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object mloadedApk = mLoadedApkField.get(appContext);
            Class loadedApkClass = Class.forName("android.app.LoadedApk");
            Field mReceiversField = loadedApkClass.getDeclaredField("mReceivers");
            mReceiversField.setAccessible(true);
            ArrayMap receivers = (ArrayMap) mReceiversField.get(mloadedApk);
            for (Object receiverMap : receivers.values())
            {
                for (Object rec : ((ArrayMap) receiverMap).keySet())
                {
                    Class clazz = rec.getClass();
                    if (clazz.getName().contains("ProxyChangeListener"))
                    {
                        Method onReceiveMethod = clazz.getDeclaredMethod("onReceive", new Class[]{
                                Context.class, Intent.class});

                        onReceiveMethod.invoke(rec, appContext,
                                new Intent("android.intent.action.PROXY_CHANGE"));
                    }
                }
            }

            FileLogger.logDebug("Setting proxy with >= 4.4 API successful!");
            return true;
        }
        catch (Exception e)
        {

            FileLogger.logException(e);
            return false;
        }
    }

    /**
     * Reads the first 4 bytes as a big-endian int; for example, {0,0,1,0} gives 256. Extra bytes
     * are ignored. With fewer than 4 bytes, readInt hits end of stream and the IOException leaves
     * the result at 0.
     */
    public static int bytesToInt(byte[] buf)
    {
        int result = 0;

        try
        {
            DataInputStream oin =
                new DataInputStream(new ByteArrayInputStream(buf));

            int ret = oin.readInt();
            result = ret;
        }
        catch (IOException e)
        {

        }

        return result;
    }

    /**
     * Makes the field accessible just long enough to read it, then restores the previous flag.
     * Access exceptions propagate to the caller.
     */
    private static Object getFieldValue(Field field, Object obj)
        throws IllegalArgumentException,
        IllegalAccessException
    {
        boolean temp;
        temp = field.isAccessible();
        field.setAccessible(true);
        Object result = field.get(obj);
        field.setAccessible(temp);
        return result;
    }

    /**
     * Reads 2 big-endian bytes starting at pos. For example, buf {0x01,0x02,0x03} with pos 1 gives
     * 0x0203 = 515. Returns 0 when fewer than pos+2 bytes exist.
     */
    public static short bytesToShort(byte[] buf, int pos)
    {
        short result = 0;

        if (buf.length == 0 || buf.length < 2 + pos)
        {
            return result;
        }

        byte[] each = new byte[2];
        System.arraycopy(buf, pos, each, 0, 2);

        try
        {
            DataInputStream oin =
                new DataInputStream(new ByteArrayInputStream(each));

            short ret = oin.readShort();
            result = ret;
        }
        catch (IOException e)
        {

        }

        return result;
    }

    // 始终读取前4个字节，pos未使用
    public static int bytesToIntAt(byte[] buf, int pos)
    {
        int result = 0;

        // Returns 0 for arrays shorter than 4 bytes instead of letting the copy fail.
        if (buf.length == 0 || buf.length < 4)
        {
            return result;
        }

        byte[] each = new byte[4];
        System.arraycopy(buf, 0, each, 0, 4);

        try
        {
            DataInputStream oin =
                new DataInputStream(new ByteArrayInputStream(each));

            int ret = oin.readInt();
            result = ret;
        }
        catch (IOException e)
        {

        }

        return result;
    }

    /**
     * Gives two lowercase hex digits per byte, with a newline after every 16th byte, so a 16-byte
     * input ends in a newline. Null input gives "".
     */
    public static String bytesToHex(byte[] b)
    {
        if (b != null)
        {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < b.length; i++)
            {
                // Masking with 0xFF stops sign extension, so byte -1 becomes "ff" rather than
                // "ffffffff".
                String hs = Integer.toHexString(b[i] & 0xFF);
                if (hs.length() == 1)
                {
                    hs = "0" + hs;
                }
                sb.append(hs);
                if ((i + 1) % 16 == 0)
                    sb.append("\n");
            }

            return sb.toString();
        }
        return "";
    }

    // 从偏移64处读取一个char，参数i未使用
    public static char bytesToChar(byte[] buf, int i)
    {
        char result = '\0';
        int pos = 64;
        // Needs at least 66 bytes to read offsets 64 and 65; otherwise returns '\0'.
        if (buf.length == 0 || buf.length < 2 + pos)
        {
            return result;
        }

        byte[] each = new byte[2];
        System.arraycopy(buf, pos, each, 0, 2);

        try
        {
            DataInputStream oin =
                new DataInputStream(new ByteArrayInputStream(each));

            // readChar is big-endian UTF-16, so bytes 0x00 then 0x41 give 'A'.
            char ret = oin.readChar();
            result = ret;
        }
        catch (IOException e)
        {

        }

        return result;
    }

    /**
     * Writes the char as 2 big-endian bytes; for example, 'A' gives {0x00,0x41}.
     */
    public static byte[] charToBytes(char s)
    {
        byte[] buf = null;
        try
        {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bout);

            out.writeChar(s);
            out.close();
            buf = bout.toByteArray();
        }
        catch (IOException e)
        {

        }

        return buf;
    }

    /**
     * Returns true as soon as any non-loopback, non-blank IPv4 address sits on an interface that
     * reports itself as point-to-point. Any exception during the scan is logged and gives false.
     */
    public static boolean hasPointToPointIpv4()
    {
        try
        {
            for (Enumeration<NetworkInterface> en =
                NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface ni = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr =
                    ni.getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                        && InetAddressUtils.isIPv4Address(inetAddress
                            .getHostAddress()))
                    {
                        if (ni.isPointToPoint()
                            && !TextUtils.isEmpty(inetAddress.getHostAddress().toString()
                                .trim()))
                        {
                            return true;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            FileLogger.logException(e);
        }
        return false;
    }
}
