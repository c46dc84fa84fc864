/*
 * Stand-in for the content provider of the iNode VPN client (authority
 * com.selvirix.provider.SslvpnProvider). iNode is another program; this plain provider serves
 * the tables the bundled iES SDK (com.dravaria.link) reads, so the SDK's code can run:
 *   onlineuser                 usertype, username, domain   (one row; usertype settable)
 *   parameters                 isV3, uid, ip, port, checkOnlineUrl (no SSL VPN gateway)
 *   resources                  appName, resourceId          (empty)
 *   urlmap                     sourceUrl, dstUrl            (empty)
 *   inodeparam/<name>          VALUE                        (param_file_key only)
 *   sandboxManager             BoxKeyChain, OUName, CurrentIndex
 * The sandbox key chain is made once per process from random keys of this stand-in, in the
 * layout the SDK's IESFile reads (see sandbox material below). It is not iNode's data and real
 * iNode sandbox files cannot be read with it. It is read-only.
 */
package com.dravaria.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Base64;

import com.dravaria.link.IESException;
import com.dravaria.link.crypto.CipherUtil;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.List;

public class InodeProviderStandIn extends ContentProvider {

    public static final String AUTHORITY = "com.selvirix.provider.SslvpnProvider";

    public static final String USER_NAME = "standin-user";
    public static final String DOMAIN = "standin-domain";
    public static final String OU_NAME = "standin-ou";

    /*
     * The two literals the SDK's IESFile path uses for the key chain's inner layer
     * (IESFile.getKeyChain/getDecryptedKeyChain) and for the key index
     * (SandboxContentHandler/HeadContentHandler, through CipherUtil.transform). They are copied as
     * they stand in the SDK code, so this stand-in and the SDK share them.
     */
    private static final String SDK_CHAIN_KEY = "<CHILD_SECRET>";
    private static final String SDK_INDEX_KEY = "srv&cu14";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static volatile int userType = 1;
    private static SandboxMaterial sandbox;

    /**
     * Online state reported in onlineuser.usertype: 0 offline, 1/3/4 online without SSL VPN,
     * 2 SSL VPN (no gateway stand-in exists, so 2 only reaches failing TLS connects). Default 1.
     */
    public static void setUserType(int type) {
        userType = type;
    }

    public static int getUserType() {
        return userType;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.isEmpty()) {
            return null;
        }
        String table = path.get(0);
        if ("onlineuser".equals(table)) {
            MatrixCursor c = new MatrixCursor(new String[] { "usertype", "username", "domain" });
            c.addRow(new Object[] { userType, USER_NAME, DOMAIN });
            return c;
        }
        if ("parameters".equals(table)) {
            MatrixCursor c = new MatrixCursor(new String[] { "isV3", "uid", "ip", "port", "checkOnlineUrl" });
            c.addRow(new Object[] { 1, "", "", 0, "" });
            return c;
        }
        if ("resources".equals(table)) {
            return new MatrixCursor(new String[] { "appName", "resourceId" });
        }
        if ("urlmap".equals(table)) {
            return new MatrixCursor(new String[] { "sourceUrl", "dstUrl" });
        }
        if ("inodeparam".equals(table)) {
            MatrixCursor c = new MatrixCursor(new String[] { "VALUE" });
            if (path.size() > 1 && "param_file_key".equals(path.get(1))) {
                c.addRow(new Object[] { sandbox().fileKeyValue });
            }
            return c;
        }
        if ("sandboxManager".equals(table)) {
            SandboxMaterial s = sandbox();
            MatrixCursor c = new MatrixCursor(new String[] { "BoxKeyChain", "OUName", "CurrentIndex" });
            c.addRow(new Object[] { s.boxKeyChain, OU_NAME, s.currentIndex });
            return c;
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private static synchronized SandboxMaterial sandbox() {
        if (sandbox == null) {
            sandbox = new SandboxMaterial();
        }
        return sandbox;
    }

    /*
     * Sandbox material, as IESFile reads it:
     *   param_file_key = Base64(file key text)                  -> CipherUtil.decode
     *   BoxKeyChain    = encrypt(encrypt(chain, SDK_CHAIN_KEY), file key text)
     *   CurrentIndex   = encrypt(index, SDK_INDEX_KEY)            -> CipherUtil.transform
     *   chain          = <keychain><key><index/><value/><algorithm>AES128</algorithm><generate/></key></keychain>
     */
    private static final class SandboxMaterial {
        static final String INDEX = "1";

        final String fileKeyValue;
        final String boxKeyChain;
        final String currentIndex;

        SandboxMaterial() {
            SecureRandom random = new SecureRandom();
            String fileKey = randomHex(random, 16);
            String entryKey = randomHex(random, 8); // 16 characters: an AES128 key as fitKeyToAlgorithm cuts it
            String chain = "<keychain><key><index>" + INDEX + "</index><value>" + entryKey
                    + "</value><algorithm>AES128</algorithm><generate>"
                    + System.currentTimeMillis() + "</generate></key></keychain>";
            try {
                fileKeyValue = Base64.encodeToString(fileKey.getBytes(UTF8), Base64.NO_WRAP);
                String inner = new String(CipherUtil.encrypt(chain, SDK_CHAIN_KEY.getBytes()), UTF8);
                boxKeyChain = new String(CipherUtil.encrypt(inner, fileKey.getBytes()), UTF8);
                currentIndex = new String(CipherUtil.encrypt(INDEX, SDK_INDEX_KEY.getBytes()), UTF8);
            } catch (IESException e) {
                throw new IllegalStateException(e);
            }
        }

        private static String randomHex(SecureRandom random, int bytes) {
            byte[] b = new byte[bytes];
            random.nextBytes(b);
            StringBuilder sb = new StringBuilder();
            for (byte x : b) {
                sb.append(String.format("%02x", x & 0xFF));
            }
            return sb.toString();
        }
    }
}
