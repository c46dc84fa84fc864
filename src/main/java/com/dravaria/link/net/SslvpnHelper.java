/*
 * Reads VPN parameters, a resource map and a URL map from a content provider, querying it afresh
 * on every call rather than caching. rewriteUrl uses those values to send URLs through the proxy
 * address: by the URL map in one mode, or by a /_proxy/scheme/port/host path in the other, as
 * chosen by isV3Disabled. The class also holds a 64-bit block cipher over byte arrays, and lookups
 * such as the EMO server, resource ids and single named parameters used by the socket code.
 */
package com.dravaria.link.net;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dravaria.link.IESSDK;
import com.dravaria.link.FileLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class SslvpnHelper {
    static String rewriteUrl(String url) {
        StringBuffer prefix = new StringBuffer();
        prefix.append("https://");
        prefix.append(getProxyAddress());
        // The lowercased URL is compared with the prefix as built, and a URL that already points
        // at the proxy is returned unchanged.
        if (!url.toLowerCase(Locale.getDefault()).startsWith(prefix.toString())) {
            

            if (!isV3Disabled()) {
                if (url.toLowerCase(Locale.getDefault()).startsWith("http://")) {
                    String src_temp = null;
                    String dest_temp = null;
                    Map urlResourcesMap = loadUrlMap();
                    if (urlResourcesMap != null) {
                        Iterator it = urlResourcesMap.keySet().iterator();
                        while (it.hasNext()) {
                            src_temp = (String)it.next();
                            if (new StringBuilder(String.valueOf(url)).append("/").toString().startsWith(src_temp)) {
                                dest_temp = src_temp;
                                break;
                            }
                        }
                    }
                    if (dest_temp != null) {
                        String path_temp = "";
                        if (url.length() > dest_temp.length()) {
                            path_temp = url.substring(dest_temp.length());
                        }
                        url = new StringBuffer().append("https://").append(getProxyAddress()).append((String)urlResourcesMap.get(dest_temp)).append(path_temp).toString();
                    }
                }

            } else {
                StringBuffer request = new StringBuffer();
                request.append("https://");
                request.append(getProxyAddress());
                request.append("/_proxy/");
                if (url.toLowerCase(Locale.getDefault()).startsWith("http://")) {
                    request.append("http/");

                    request.append(extractPort(url));

                    request.append("/");

                    request.append(extractHost(url));

                    request.append("/");

                    String temp = url.substring(7);

                    int index = temp.indexOf('/');

                    if (index != -1) {
                        request.append(temp.substring(index + 1));
                    }

                } else if (url.toLowerCase(Locale.getDefault()).startsWith("https://")) {
                    request.append("https/");

                    request.append(extractPort(url));

                    request.append("/");

                    request.append(extractHost(url));

                    request.append("/");

                    String temp = url.substring(8);

                    int index = temp.indexOf('/');

                    if (index != -1) {
                        request.append(temp.substring(index + 1));
                    }

                    
                } else {
                    // A URL with any other scheme is returned as it is.
                    return url;
                }

                url = request.toString();
            }

        }
        return url;
    }

    private static String extractHost(String url) {
        if (url.toLowerCase(Locale.getDefault()).startsWith("http://")) {
            url = url.substring(7);
        } else if (url.toLowerCase(Locale.getDefault()).startsWith("https://")) {
            url = url.substring(8);
        }
        int endIndex = url.indexOf("/");
        if (endIndex != -1) {
            url = url.substring(0, endIndex);
        }
        endIndex = url.indexOf(":");
        if (endIndex != -1) {
            url = url.substring(0, endIndex);
        }
        return url;
    }

    private static String extractPort(String url) {
        if (url.toLowerCase(Locale.getDefault()).startsWith("http://")) {
            url = url.substring(7);
        } else if (url.toLowerCase(Locale.getDefault()).startsWith("https://")) {
            url = url.substring(8);
        }
        String ret = "0";

        int endIndex = url.indexOf("/");
        if (endIndex != -1) {
            url = url.substring(0, endIndex);
        }

        int startIndex = url.indexOf(":");
        if (startIndex == -1) {
            return "0";
        }

        ret = url.substring(startIndex + 1);

        return ret;
    }

    /**
     * Splits v into four bytes, lowest byte first.
     */
    private static byte[] intToBytes(int v) { 
        byte[] b = new byte[4]; 
        b[0] = (byte) v; 
        b[1] = (byte) (v >> 8); 
        b[2] = (byte) (v >> 16); 
        b[3] = (byte) (v >>> 24);
        return b; 
    }

    /**
     * Assembles four bytes starting at off, with the byte at off as the lowest, which reverses
     * intToBytes; len is not read.
     */
    private static int readInt(byte[] b, int off, int len) {
        int ret = 0;
        for(int i = off + 4 - 1; i >= off; i--) {
            ret <<= 8;

            ret += (b[i] & 0xFF);
        }
        return ret;
    }

    /**
     * Enciphers or deciphers in place the 8-byte block at off, treated as two ints y and z and
     * mixed with four key words; len is not read.
     */
    private void teaCrypt(byte[] buf, int off, int[] key, int len, boolean encrypt) {
        final int delta = 0x9e3779b9;

        int sum = 0, y, z;
        if(encrypt) {
            sum = 0;

            y = readInt(buf, off, 4);

            z = readInt(buf, off + 4, 4);

            // Starting from 0, sum reaches the end value only after 16 additions of delta, because
            // 16 × 0x9e3779b9 wraps to 0xe3779b90, so each block gets 16 rounds.
            while(sum != 0xe3779b90) {

                // Each half is mixed with shifted copies of the other half, the running sum, and
                // one key word picked by the low two bits of sum or by bits 11 and 12.
                y += (z << 4 ^ z >> 5) + (z ^ sum) + key[(byte) (sum & 3)];
                sum += delta;

                

                z += (y << 4 ^ y >> 5) + (y ^ sum) + key[(byte) (sum >> 11 & 3) ];
            }
        } else {
            // Decryption starts from the final sum and undoes the rounds in reverse order,
            // subtracting from z before y and stepping sum back down to 0.
            sum = 0xe3779b90;

            y = readInt(buf, off, 4);

            z = readInt(buf, off + 4, 4);

            while(sum != 0) {

                z -= (y << 4 ^ y >> 5) + (y ^ sum) + key[(byte) (sum >> 11 & 3)];
                sum -= delta;

                

                y -= (z << 4 ^ z >> 5) + (z ^ sum) + key[(byte) (sum & 3) ];
            }
        }

        // Writes both halves back, little-endian, over the same eight bytes.
        System.arraycopy(intToBytes(y), 0, buf, off, 4);
        System.arraycopy(intToBytes(z), 0, buf, off + 4, 4);
    }

    /**
     * Returns null for null or empty input. Otherwise it copies the input into a buffer padded
     * with zero bytes up to a multiple of 8 (13 bytes become 16) and processes each 8-byte block
     * separately with the same key, which must hold at least four ints.
     */
    public byte[] encrypt(byte[] content, int[] key) {
        byte[] ret = null;

        if (content == null || content.length == 0) {
            return ret;
        }

        int n = content.length;
        if ((content.length % 8) != 0) {
            n += 8 - (content.length % 8);
        }

        ret = new byte[n];
        System.arraycopy(content, 0, ret, 0, content.length);

        n /= 8;
        for(int i = 0; i < n; i++) {
            teaCrypt(ret, i << 3, key, 16, true);
        }
        return ret;
    }

    /**
     * Returns null unless the input is a non-empty multiple of 8 bytes. It works on a copy, and
     * any zero padding added by encrypt stays in the result.
     */
    public byte[] decrypt(byte[] dest, int[] key) {
        byte[] ret = null;

        if (dest == null || dest.length == 0 || (dest.length % 8) != 0) {
            return ret;
        }

        int n = dest.length / 8;
        ret = new byte[dest.length];

        System.arraycopy(dest, 0, ret, 0, dest.length);

        for(int i = 0; i < n; i++) {
            teaCrypt(ret, i << 3, key, 16, false);
        }

        return ret;
    }

    /**
     * Looks up a fixed key in the resource map and returns null when the provider lists no such
     * entry.
     */
    static String getEmoServer() {
        Map map = loadResourceMap();
        return (String)map.get(new StringBuffer().append("EMOserver9058").toString());
    }

    /**
     * Returns the isV7 flag, which is set when the provider's isV3 column is 0; each call queries
     * the provider again.
     */
    static boolean isV3Disabled() {
        return loadVpnParams().isV7;
    }

    /**
     * Returns ip, followed by :port when port is positive. Each call also replaces the
     * https.nonProxyHosts system property with ip minus any colon suffix.
     */
    private static String getProxyAddress() {
        ServerInfo vpnParas = loadVpnParams();
        String ip = vpnParas.ip;

        String noProxyHost = ip;

        int index = ip.indexOf(":");
        if (index != -1)
            noProxyHost = ip.substring(0, index);

        System.clearProperty("https.nonProxyHosts");
        System.setProperty("https.nonProxyHosts", noProxyHost);

        if (vpnParas.port > 0) {
            return new StringBuilder(String.valueOf(vpnParas.ip)).append(':').append(String.valueOf(vpnParas.port)).toString();
        }
        return vpnParas.ip;
    }

    public static String getUid() {
        return loadVpnParams().uid;
    }

    public static String getOnlineCheckUrl() {
        ServerInfo vpnParas = loadVpnParams();
        return vpnParas != null ? vpnParas.checkOnlineUrl : "";
    }

    /**
     * Builds the key iES_<type>:<id> (type web with id 3 gives iES_web:3) and returns the mapped
     * value, or null.
     */
    static String getResourceId(String resourceType, int resourceId) {
        Map map = loadResourceMap();
        StringBuffer appNameBuilder = new StringBuffer();
        appNameBuilder.append("iES_");
        appNameBuilder.append(resourceType);
        appNameBuilder.append(":");
        appNameBuilder.append(resourceId);
        return (String)map.get(appNameBuilder.toString());
    }

    /**
     * Queries the parameters table, and each row overwrites the same fields, so with several rows
     * the last one wins. On any failure, such as a null cursor, the error is logged and the object
     * is returned with whatever fields were set before.
     */
    static ServerInfo loadVpnParams() {
        ContentResolver contentResolver = IESSDK.getContext().getContentResolver();
        Uri uri = Uri.parse("content://com.selvirix.provider.SslvpnProvider/parameters");
        ServerInfo vpnParas = new ServerInfo();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, null, null, null, null);
            int isV3 = cursor.getColumnIndex("isV3");
            int uid = cursor.getColumnIndex("uid");
            int ip = cursor.getColumnIndex("ip");
            int port = cursor.getColumnIndex("port");
            int checkOnlineUrl = cursor.getColumnIndex("checkOnlineUrl");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                vpnParas.isV7 = cursor.getInt(isV3) == 0;
                vpnParas.uid = cursor.getString(uid);
                vpnParas.ip = cursor.getString(ip);
                vpnParas.port = cursor.getInt(port);
                try {
                    // A missing checkOnlineUrl column makes getString fail, and that case falls
                    // back to an empty string instead of abandoning the row.
                    vpnParas.checkOnlineUrl = cursor.getString(checkOnlineUrl);
                } catch (Exception e) {
                    FileLogger.logInfo("vpnParams.mCheckOnlineUrl is null,maybe iNode version is too low");
                    vpnParas.checkOnlineUrl = "";
                }
                FileLogger.logDebug(new StringBuilder("sslvpn param: isV7 = ").append(vpnParas.isV7).append(" uid = ").append(vpnParas.uid).append(" ip = ").append(vpnParas.ip).append(" port = ").append(vpnParas.port).append(" onlineurl = ").append(vpnParas.checkOnlineUrl).toString());
                cursor.moveToNext();
            }
        } catch (Exception e) {
            FileLogger.logException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return vpnParas;
    }

    /**
     * Maps appName to resourceId for each row, and a repeated appName keeps the later row. The map
     * comes back empty or partial if the query fails.
     */
    private static Map loadResourceMap() {
        Map retMap = new HashMap();
        ContentResolver contentResolver = IESSDK.getContext().getContentResolver();
        Uri uri = Uri.parse("content://com.selvirix.provider.SslvpnProvider/resources");
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, null, null, null, null);
            int appName = cursor.getColumnIndex("appName");
            int resourceId = cursor.getColumnIndex("resourceId");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                retMap.put(cursor.getString(appName), cursor.getString(resourceId));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            FileLogger.logException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return retMap;
    }

    /**
     * Maps sourceUrl to dstUrl for each row of the urlmap table, logging each pair; a later
     * duplicate replaces an earlier one.
     */
    private static Map loadUrlMap() {
        Map retMap = new HashMap();
        ContentResolver contentResolver = IESSDK.getContext().getContentResolver();
        Uri uri = Uri.parse("content://com.selvirix.provider.SslvpnProvider/urlmap");
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, null, null, null, null);
            int sourceUrlIndex = cursor.getColumnIndex("sourceUrl");
            int dstUrlIndex = cursor.getColumnIndex("dstUrl");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String sourceUrl = cursor.getString(sourceUrlIndex);
                String dstUrl = cursor.getString(dstUrlIndex);
                FileLogger.logDebug(new StringBuilder("getUrlResources sourceUrl=").append(sourceUrl).append(", dstUrl=").append(dstUrl).toString());
                retMap.put(sourceUrl, dstUrl);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            FileLogger.logException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return retMap;
    }

    /**
     * Queries the inodeparam path with name appended and returns the VALUE column of the first
     * row, or null when there are no rows. On an exception, the exception's message is returned in
     * place of the value.
     */
    public static String getInodeParam(Context context, String name) {
        String result = null;
        Cursor cursor = null;
        Uri uri = Uri.withAppendedPath(Uri.parse("content://com.selvirix.provider.SslvpnProvider/inodeparam"), name);
        ContentResolver cr = context.getContentResolver();

        try {
            cursor = cr.query(uri, null , null, null, null);
            if (cursor.moveToFirst()) {
                int col = cursor.getColumnIndex("VALUE");

                result = cursor.getString(col);
            }
        } catch (Exception e) {
            result = e.getMessage();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }
}
