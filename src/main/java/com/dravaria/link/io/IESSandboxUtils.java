/*
 * Stores files in a sandbox folder on external storage, and encrypts and decrypts strings with a
 * key set read from a content provider. A file path is mapped by running its directory through
 * NameCodec.encode and placing the result under a fixed iES/file folder, with the file name kept
 * unchanged. Data whose first IESFile.magicLength bytes spell the magic string is copied raw to
 * that mapped path; other data goes through IESFileOutputStream. sandboxEncrypt and sandboxDecrypt
 * share the static keyRecord and keyXml, which ensureSandboxReady loads on first use or when the
 * record reports stale, so the SDK must be initialised first. Encrypted output is the magic, a
 * 4-byte header length, the encrypted key header, a 4-byte remainder field and the AES ciphertext.
 */
package com.dravaria.link.io;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.dravaria.link.FileLogger;
import com.dravaria.link.IESException;
import com.dravaria.link.IESSDK;
import com.dravaria.link.ProxyConfigHelper;
import com.dravaria.link.crypto.CipherUtil;
import com.dravaria.link.crypto.NameCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class IESSandboxUtils {

    /**
     * Encrypted header that buildKeyXml makes from keyRecord. It is rebuilt in the same step that
     * reloads keyRecord, and sandboxEncrypt writes it in front of every ciphertext.
     */
    private static String keyXml;
    /**
     * Key set and current key index from the provider. It stays null until the first
     * ensureSandboxReady call.
     */
    private static KeyRecord keyRecord;

    /**
     * Maps filePath to its sandbox location and returns true only when that file exists and begins
     * with the magic string. Open and read errors give false, and a failed close also forces
     * false. A null or empty path, or one with no separator, throws 9501 from getdirPath before
     * any file is touched.
     */
    public static boolean isSandBoxFile(String filePath) throws IESException {
        String dir = getdirPath(filePath);
        String name = getFileName(filePath);
        String tmpPath = fakeToRealMapping(dir, name);
        File tmpFile = new File(tmpPath);
        if (tmpFile.exists()) {
            // is iES_SandBox_eypt file?
            RandomAccessFile r = null;
            boolean isSandbox = false;
            try {
                r = new RandomAccessFile(tmpFile, "r");
                byte[] magic = new byte[IESFile.magicLength];
                // A single read may return fewer bytes than magic holds; any unread bytes stay
                // zero and take part in the comparison.
                r.read(magic);
                isSandbox = "iES_SandBox_eypt".equals(new String(magic));
            } catch (FileNotFoundException e1) {
            } catch (IOException e) {
            } finally {
                if (r != null) {
                    try {
                        r.close();
                    } catch (IOException e) {
                        isSandbox = false;
                    }
                }
            }
            return isSandbox;
        }
        return false;
    }

    /**
     * Returns the text before the last File.separatorChar, so "/a/b/c.txt" gives "/a/b" and
     * "/c.txt" gives an empty string. A null or empty path, or one with no separator, throws 9501.
     */
    public static String getdirPath(String filePath) throws IESException {
        if (TextUtils.isEmpty(filePath)) {
            throw new IESException(9501);
        }
        int lastSeparator = filePath.lastIndexOf(File.separatorChar);
        if (lastSeparator == -1) {
            throw new IESException(9501);
        } else {
            return filePath.substring(0, lastSeparator);
        }
    }

    /**
     * Returns the text after the last separator, so "/a/b/c.txt" gives "c.txt" and "/a/b/" gives
     * an empty name. It rejects the same inputs as getdirPath.
     */
    public static String getFileName(String filePath) throws IESException {
        if (TextUtils.isEmpty(filePath)) {
            throw new IESException(9501);
        }
        int lastSeparator = filePath.lastIndexOf(File.separatorChar);
        if (lastSeparator == -1) {
            throw new IESException(9501);
        } else {
            return filePath.substring(lastSeparator + 1);
        }
    }

    /**
     * Builds the external storage root, then iES/file and a fixed folder, then the encoded
     * directory, then fileName. All files from one directory share one encoded subfolder, and
     * list() decodes these folder names back. The separator is added only when the root lacks one,
     * which avoids a doubled separator.
     */
    public static String fakeToRealMapping(String dir, String fileName) {
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (!sdPath.endsWith(File.separator)) {
            sdPath = sdPath + File.separator;
        }
        String tmpPath = sdPath + "iES" + File.separator + "file"
                + File.separator + "com.dravaria" + File.separator
                + new String(NameCodec.encode(dir.getBytes()))
                + File.separator + fileName;
        return tmpPath;
    }

    /**
     * Uses the same layout as fakeToRealMapping with an extra tmp segment before the fixed folder,
     * which keeps these paths apart from the mapped ones.
     */
    static String getTmpPath(String dir, String fileName) {
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (!sdPath.endsWith(File.separator)) {
            sdPath = sdPath + File.separator;
        }
        String tmpPath = sdPath + "iES" + File.separator + "file"
                + File.separator + "tmp" + File.separator + "com.dravaria" + File.separator
                + new String(NameCodec.encode(dir.getBytes()))
                + File.separator + fileName;
        return tmpPath;
    }

    /**
     * Reads up to IESFile.magicLength bytes first and loops because read may return fewer than
     * asked. A magic head sends the whole stream raw to the mapped path, with parent folders
     * created. Any other head sends it through IESFileOutputStream for filePath. Errors are
     * logged, not thrown, and the input stream is closed in finally.
     */
    public static void saveAsSandbox(String filePath, InputStream is) {
        try {
            byte[] magic = new byte[IESFile.magicLength];
            int got = 0;
            int n;
            while (got < magic.length && (n = is.read(magic, got, magic.length - got)) != -1) {
                got += n;
            }
            // An empty stream writes nothing. A stream shorter than the head still has its partial
            // bytes written.
            if (got > 0) {
                if ("iES_SandBox_eypt".equals(new String(magic))) {
                    FileOutputStream fos = null;
                    try {
                        String dir = getdirPath(filePath);
                        String name = getFileName(filePath);
                        String tmpPath = fakeToRealMapping(dir, name);
                        new File(tmpPath).getParentFile().mkdirs();
                        fos = new FileOutputStream(tmpPath);
                        // The head bytes were already taken from the stream, so they must be
                        // written before the rest or the copy would lose its start.
                        fos.write(magic, 0, got);
                        fos.flush();
                        byte[] buff = new byte[2048];
                        int read;
                        while ((read = is.read(buff)) != -1) {
                            fos.write(buff, 0, read);
                            fos.flush();
                        }
                    } catch (Exception e) {
                        FileLogger.logException(e);
                    } finally {
                        if (fos != null) {
                            fos.close();
                        }
                    }
                } else {
                    IESFile file = new IESFile(filePath);
                    IESFileOutputStream fos = null;
                    try {
                        fos = new IESFileOutputStream(file);
                        fos.write(magic, 0, got);
                        fos.flush();
                        byte[] buff = new byte[2048];
                        int read;
                        while ((read = is.read(buff)) != -1) {
                            fos.write(buff, 0, read);
                            fos.flush();
                        }
                    } catch (Exception e) {
                        FileLogger.logException(e);
                    } finally {
                        if (fos != null) {
                            fos.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logException(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Arrays of IESFile.magicLength bytes or fewer are ignored without any error. Otherwise the
     * first magicLength bytes pick the same raw or IESFileOutputStream path as the stream variant,
     * and the whole array is written in one call.
     */
    public static void saveAsSandbox(String filePath, byte[] buff) {
        if (buff == null || buff.length <= IESFile.magicLength) {
            return;
        }
        try {
            byte[] magic = new byte[IESFile.magicLength];
            System.arraycopy(buff, 0, magic, 0, IESFile.magicLength);
            if ("iES_SandBox_eypt".equals(new String(magic))) {
                FileOutputStream fos = null;
                try {
                    String dir = getdirPath(filePath);
                    String name = getFileName(filePath);
                    String tmpPath = fakeToRealMapping(dir, name);
                    new File(tmpPath).getParentFile().mkdirs();
                    fos = new FileOutputStream(tmpPath);
                    fos.write(buff);
                    fos.flush();
                } catch (Exception e) {
                    FileLogger.logException(e);
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                }
            } else {
                IESFile file = new IESFile(filePath);
                IESFileOutputStream fos = null;
                try {
                    fos = new IESFileOutputStream(file);
                    fos.write(buff);
                    fos.flush();
                } catch (Exception e) {
                    FileLogger.logException(e);
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logException(e);
        }
    }

    /**
     * Returns the file's bytes in sandbox format. A file that already starts with the magic is
     * returned as is. Otherwise its plain bytes are written through IESFileOutputStream for the
     * same path, and the file at the mapped path is read back. A missing file or any logged error
     * returns null.
     */
    public static byte[] uploadFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        byte[] buff = null;
        RandomAccessFile r = null;
        FileInputStream tmpFis = null;
        FileInputStream fis = null;
        File tmp = null;
        try {
            r = new RandomAccessFile(file, "r");
            byte[] magic = new byte[IESFile.magicLength];
            r.read(magic);
            if ("iES_SandBox_eypt".equals(new String(magic))) {
                fis = new FileInputStream(file);
                // available() is used as the whole file size, and one read is relied on to fill
                // the buffer.
                buff = new byte[fis.available()];
                fis.read(buff);
            } else {
                fis = new FileInputStream(file);
                byte[] buff0 = new byte[fis.available()];
                fis.read(buff0);
                IESFile iSFile = new IESFile(filePath);
                IESFileOutputStream fos = new IESFileOutputStream(iSFile);
                try {
                    fos.write(buff0);
                    fos.flush();
                } finally {
                    fos.close();
                }
                // tmp is set before the read, so the finally block deletes the mapped file even
                // when opening or reading it fails.
                String dir = getdirPath(filePath);
                String name = getFileName(filePath);
                String tmpPath = fakeToRealMapping(dir, name);
                tmp = new File(tmpPath);
                tmpFis = new FileInputStream(tmp);
                buff = new byte[tmpFis.available()];
                tmpFis.read(buff);
            }
        } catch (FileNotFoundException e1) {
            FileLogger.logException(e1);
        } catch (IOException e) {
            FileLogger.logException(e);
        } catch (Exception e) {
            FileLogger.logException(e);
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                    FileLogger.logException(e);
                }
            }
            if (tmpFis != null) {
                try {
                    tmpFis.close();
                } catch (IOException e) {
                    FileLogger.logException(e);
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    FileLogger.logException(e);
                }
            }
            // Deleting here removes the mapped copy once its bytes are in buff, so only the
            // returned array keeps them.
            if (tmp != null) {
                tmp.delete();
            }
        }
        return buff;
    }

    /**
     * Only checks the prefix of the string, and it throws 51 when the SDK is not initialised. A
     * null srcContent throws NullPointerException.
     */
    public static boolean isEncrypted(String srcContent) throws IESException {
        if (!IESSDK.isIesInit()) {
            throw new IESException(51);
        }
        return srcContent.startsWith("iES_SandBox_eypt");
    }

    /**
     * ensureSandboxReady loads the keys and header first. The content is then encrypted with the
     * entry at the record's current index, sized by fitKeyToAlgorithm. Any failure is logged and
     * rethrown as 9502. For example, 20-character content stores 20 % 16 = 4 in the remainder
     * field.
     */
    public static byte[] sandboxEncrypt(String srcContent) throws IESException {
        ensureSandboxReady();
        byte[] encStr = null;
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            // layout: magic | key xml length | key xml | content length % 16 | AES data
            bos.write("iES_SandBox_eypt".getBytes());
            // sandboxDecrypt reads this field to learn how many header bytes follow before the
            // remainder field.
            bos.write(ProxyConfigHelper.intToBytes(keyXml.length()));
            bos.write(keyXml.getBytes());
            bos.write(ProxyConfigHelper.intToBytes((srcContent.length() % 16)));
            KeyEntry entry = keyRecord.getKeys().get(keyRecord.getKeyIndex());
            byte[] bEncStr = encryptAes(srcContent, fitKeyToAlgorithm(entry.key, entry.algorithm).getBytes());
            bos.write(bEncStr);
            encStr = bos.toByteArray();
        } catch (Exception e) {
            FileLogger.logException(e);
            throw new IESException(9502);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                }
            }
        }
        return encStr;
    }

    /**
     * Reads the first provider row. BoxKeyChain is decrypted twice, first with the key from
     * loadParamKey and then with a fixed key, into XML that parseXmlMap turns into index-to-entry
     * pairs. A present CurrentIndex is decrypted with the fixed key. An empty one falls back to
     * the first key in the map's iteration order. No row, or any failure, ends in 9502.
     */
    private static KeyRecord loadKeyRecord() throws IESException {
        KeyRecord record = null;
        Uri uri = Uri.parse("content://com.selvirix.provider.SslvpnProvider/sandboxManager");
        ContentResolver cr = IESSDK.getContext().getContentResolver();
        Cursor c = null;
        try {
            c = cr.query(uri, null, null, null, null);
            if (c.moveToFirst()) {
                String boxKeyChain = c.getString(c.getColumnIndex("BoxKeyChain"));
                String ouName = c.getString(c.getColumnIndex("OUName"));
                String xmlKeys = CipherUtil.decrypt(CipherUtil.decrypt(boxKeyChain.getBytes(), loadParamKey()).getBytes(), "KEY_PLACEHOLDER".getBytes());
                Map<String, KeyEntry> map = parseXmlMap(xmlKeys);
                String currentIndex = c.getString(c.getColumnIndex("CurrentIndex"));
                if (TextUtils.isEmpty(currentIndex)) {
                    // If the map is empty, keyIndexs[0] throws, and the catch reports it as 9502.
                    Set<String> keySet = map.keySet();
                    String[] keyIndexs = new String[keySet.size()];
                    keySet.toArray(keyIndexs);
                    currentIndex = keyIndexs[0];
                } else {
                    currentIndex = CipherUtil.decrypt(currentIndex.getBytes(), "KEY_PLACEHOLDER".getBytes());
                }
                record = new KeyRecord(ouName, currentIndex, map);
            } else {
                FileLogger.logDebug("cursor.moveToFirst() failed.");
                throw new IESException(9502);
            }
        } catch (Exception e) {
            FileLogger.logException(e);
            throw new IESException(9502);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return record;
    }

    /**
     * Accepts only names starting with "AES"; the digits after it give the key size in bits,
     * divided by 8 to get characters. For "AES128", a 20-character key keeps its first 16
     * characters and a 10-character key gets 6 zero characters added. A suffix that is not a
     * number throws 9502.
     */
    static String fitKeyToAlgorithm(String key, String algorithm) throws IESException {
        if (!algorithm.startsWith("AES")) {
            throw new IESException(9502, "not support algorithm : " + algorithm);
        } else {
            try {
                int keyLength = Integer.valueOf(algorithm.substring(3)) / 8;
                char[] ckey = key.toCharArray();
                char[] ckey2 = new char[keyLength];
                for (int i = 0; i < keyLength; i++) {
                    ckey2[i] = 0;
                }
                System.arraycopy(ckey, 0, ckey2, 0, keyLength > ckey.length ? ckey.length : keyLength);
                return new String(ckey2);
            } catch (Exception e) {
                throw new IESException(9502, "not support algorithm : " + algorithm);
            }
        }
    }

    /**
     * Encrypts the platform-default bytes of str with AES/ECB/PKCS5Padding, so the output length
     * is a multiple of 16. Any failure, such as a key length AES rejects, returns null.
     */
    private static byte[] encryptAes(String str, byte[] sKey) {
        byte[] encryptedContent = null;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(sKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] contents = str.getBytes();
            encryptedContent = cipher.doFinal(contents);
        } catch (Exception e) {
        }
        return encryptedContent;
    }

    /**
     * Returns null when the cipher cannot be set up or when doFinal throws, for example when the
     * padding check fails under a wrong key.
     */
    private static String decryptAes(byte[] contents, byte[] sKey) {
        Cipher cipher;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(sKey, "AES");
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        } catch (Throwable t) {
            return null;
        }
        try {
            byte[] decryptedContent = cipher.doFinal(contents);
            if (decryptedContent != null) {
                return new String(decryptedContent);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Reverses sandboxEncrypt. A missing magic throws 9503. Otherwise the header length is read,
     * the header is decrypted with IESFile.headKey, and parseXmlValue takes its KeyIndex, which
     * selects the key entry. An unknown index or a failed decryption throws 9502. The remainder
     * field's value is skipped and never read.
     */
    public static String sandboxDecrypt(byte[] srcContent) throws IESException {
        ensureSandboxReady();
        byte[] magic = new byte[IESFile.magicLength];
        System.arraycopy(srcContent, 0, magic, 0, IESFile.magicLength);
        if (!"iES_SandBox_eypt".equals(new String(magic))) {
            throw new IESException(9503);
        }
        byte[] bIndexLen = new byte[IESFile.lengthFieldSize];
        System.arraycopy(srcContent, IESFile.magicLength, bIndexLen, 0, IESFile.lengthFieldSize);
        int iIndexLen = ProxyConfigHelper.bytesToInt(bIndexLen);
        byte[] bKeyIndex = new byte[iIndexLen];
        System.arraycopy(srcContent, IESFile.magicLength + IESFile.lengthFieldSize, bKeyIndex, 0, iIndexLen);
        String keyIndex = CipherUtil.decrypt(bKeyIndex, IESFile.headKey);
        keyIndex = parseXmlValue(keyIndex);
        KeyEntry entry = keyRecord.getKeys().get(keyIndex);
        if (entry == null) {
            throw new IESException(9502);
        } else {
            String key = entry.key;
            String algorithm = entry.algorithm;
            String decStr = null;
            // the 4 bytes after the key xml hold the content length % 16
            int len = srcContent.length - IESFile.magicLength - IESFile.lengthFieldSize - iIndexLen - 4;
            byte[] bStr = new byte[len];
            System.arraycopy(srcContent, srcContent.length - len, bStr, 0, len);
            decStr = decryptAes(bStr, fitKeyToAlgorithm(key, algorithm).getBytes());
            if (decStr == null) {
                throw new IESException(9502);
            }
            return decStr;
        }
    }

    /**
     * Parses the decrypted key chain with KeyMapHandler. On any parse error it logs and returns
     * null, so callers receive null instead of an exception.
     */
    private static Map<String, KeyEntry> parseXmlMap(String xmlData) throws IESException {
        Map<String, KeyEntry> keysMap = null;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            KeyMapHandler keyMapHandler = new KeyMapHandler();
            InputSource inputSource = new InputSource();
            StringReader stringReader = new StringReader(xmlData);
            inputSource.setCharacterStream(stringReader);
            factory.newSAXParser().parse(inputSource, keyMapHandler);
            keysMap = keyMapHandler.getKeys();
        } catch (Exception e) {
            FileLogger.logException(e);
            keysMap = null;
        }
        return keysMap;
    }

    /**
     * Pulls the key index out of the decrypted header with KeyIndexDecodeHandler. On a parse error
     * it logs and returns null.
     */
    private static String parseXmlValue(String xmlData) {
        String value = null;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            KeyIndexDecodeHandler handler = new KeyIndexDecodeHandler();
            InputSource inputSource = new InputSource();
            StringReader stringReader = new StringReader(xmlData);
            inputSource.setCharacterStream(stringReader);
            factory.newSAXParser().parse(inputSource, handler);
            value = handler.getDecodedKeyIndex();
        } catch (Exception e) {
            FileLogger.logException(e);
            value = null;
        }
        return value;
    }

    /**
     * Reads the VALUE column from the first row of the provider's param_file_key entry and returns
     * the bytes of CipherUtil.decode of it. loadKeyRecord uses these bytes for the first
     * decryption of BoxKeyChain. No row, or any failure, throws 9502.
     */
    private static byte[] loadParamKey() throws IESException {
        byte[] keyData = null;
        Uri uri = Uri.parse("content://com.selvirix.provider.SslvpnProvider/inodeparam");
        uri = Uri.withAppendedPath(uri, "param_file_key");
        ContentResolver cr = IESSDK.getContext().getContentResolver();
        Cursor c = null;
        try {
            c = cr.query(uri, null, null, null, null);
            if (c.moveToFirst()) {
                String value = c.getString(c.getColumnIndex("VALUE"));
                keyData = CipherUtil.decode(value).getBytes();
            } else {
                FileLogger.logDebug("cursor.moveToFirst() failed.");
                throw new IESException(9502);
            }
        } catch (Exception e) {
            FileLogger.logException(e);
            throw new IESException(9502);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return keyData;
    }

    /**
     * Decodes each encoded subfolder name under the sandbox root back into the directory path that
     * fakeToRealMapping encoded. A missing or unreadable root makes File.list return null, and an
     * empty array is returned then.
     */
    public static String[] list() {
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (!sdPath.endsWith(File.separator)) {
            sdPath = sdPath + File.separator;
        }
        sdPath = sdPath + "iES" + File.separator + "file" + File.separator + "com.dravaria";
        File file = new File(sdPath);
        String[] names = file.list();
        String[] realNames = new String[names == null ? 0 : names.length];
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                realNames[i] = new String(NameCodec.decode(names[i].getBytes()));
            }
            return realNames;
        } else {
            return realNames;
        }
    }

    /**
     * Returns the stored file names inside the encoded folder for dirPath, which are the same
     * names given to fakeToRealMapping. It returns null when that folder does not exist.
     */
    public static String[] listFile(String dirPath) {
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        sdPath = sdPath + File.separator + "iES" + File.separator + "file" + File.separator + "com.dravaria";
        File file = new File(sdPath + File.separator + new String(NameCodec.encode(dirPath.getBytes())));
        String[] files = null;
        if (file.exists()) {
            files = file.list();
        }
        return files;
    }

    /**
     * Throws 51 before any key access when the SDK is not initialised. The record is reloaded only
     * when absent or stale, and then the header is rebuilt from it. If loadKeyRecord throws, the
     * previous record stays in place.
     */
    private static void ensureSandboxReady() throws IESException {
        if (!IESSDK.isIesInit()) {
            throw new IESException(51);
        }
        if (keyRecord == null || keyRecord.isStale()) {
            keyRecord = loadKeyRecord();
            keyXml = buildKeyXml(keyRecord);
        }
    }

    /**
     * User name and domain are added when IESSDK provides them, and otherwise their elements stay
     * empty. An empty OU name or key index throws 9505. The key index is encrypted with the fixed
     * key and the whole XML with IESFile.headKey, the key sandboxDecrypt uses to open this header
     * before parseXmlValue reads KeyIndex.
     */
    private static String buildKeyXml(KeyRecord keyRecord) throws IESException {
        StringBuffer sbuf = new StringBuffer();
        sbuf.append("<tag><UserName>");
        try {
            sbuf.append(IESSDK.getUserName());
        } catch (IESException e) {
        }
        sbuf.append("</UserName><DomainName>");
        try {
            sbuf.append(IESSDK.getDomain());
        } catch (IESException e) {
        }
        sbuf.append("</DomainName><OUName>");
        String ouName = keyRecord.getOuName();
        if (TextUtils.isEmpty(ouName)) {
            throw new IESException(9505);
        } else {
            sbuf.append(ouName);
        }
        sbuf.append("</OUName>");
        sbuf.append("<KeyIndex>");
        String keyIndex = keyRecord.getKeyIndex();
        if (TextUtils.isEmpty(keyIndex)) {
            throw new IESException(9505);
        } else {
            sbuf.append(new String(CipherUtil.encrypt(keyIndex, "KEY_PLACEHOLDER".getBytes())));
        }
        sbuf.append("</KeyIndex>");
        sbuf.append("</tag>");
        return new String(CipherUtil.encrypt(sbuf.toString(), IESFile.headKey));
    }

}
