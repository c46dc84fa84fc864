/*
 * Presents a File-like view of a sandbox file that is stored encrypted on disk and decrypted into
 * a temporary plaintext file while in use. The on-disk layout is a 16-byte magic string, a 4-byte
 * length of the encrypted header tag, the encrypted XML tag, a 4-byte field holding the plaintext
 * length modulo 16, and then the AES/ECB/PKCS5 body. prepareCipherFile validates the header, hands
 * the decrypted tag and the provider key chain to SAX handlers that receive this instance, and
 * then decrypts the body into the temp file with a key built from ouName and indexSalt.
 * restoreFromCipher rebuilds the header and encrypts the temp file back using sandboxKey and
 * sandboxIv. Path-only methods work on the logical path string, while attribute methods act on the
 * real encrypted file.
 */
package com.dravaria.link.io;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dravaria.link.FileLogger;
import com.dravaria.link.IESException;
import com.dravaria.link.IESSDK;
import com.dravaria.link.ProxyConfigHelper;
import com.dravaria.link.crypto.CipherUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * IESFile类,用于替代Java File. Sandbox文件以加密形式存储，使用时解密到临时文件。
 */
public final class IESFile implements Serializable {

	// 16位字节,sandbox header的magic number
	static int magicLength = 16;
	// 4位字节，sandbox header的内容长度值
	static int lengthFieldSize = 4;
	// 4位字节，临时文件长度对16取余的值
	private static int checksumSize = 4;
	// sandbox文件header的长度值.
	private long headerLength = 0;
	// 存储加密的tag标签的key
	static final byte[] headKey = "<HEAD_KEY>".getBytes();

	/**
	 * These start empty, and the only code in this class that assigns most of them is the XML
	 * handlers given this instance. sandboxKey and sandboxIv form the key for re-encryption,
	 * ouName and indexSalt form the key for decryption, and getDomain stores the current index in
	 * domain.
	 */
	String userName = "";
	String sandboxKey = "";
	String keyIndex = "";
	String sandboxIv = "";
	String domain = "";
	String ouName = "";
	String indexSalt = "";

	// Sandbox包装文件
	private File sandboxFile;
	// 解密后的临时文件
	private File cipherFile;
	/**
	 * 当前文件的路径
	 */
	private String path = "";

	// 临时文件的长度
	private int cipherLength = 0;

	/**
	 * 构造函数.
	 */
	public IESFile(String folderPath, String filename) throws IESException {
		// Empty arguments are rejected with 9501 before the SDK is checked, so that error code
		// wins when both conditions hold.
		if (TextUtils.isEmpty(folderPath) || TextUtils.isEmpty(filename)) {
			throw new IESException(9501);
		}
		if (!IESSDK.isIesInit()) {
			throw new IESException(51);
		}
		// The encrypted file lives at the mapped real location, while the plaintext copy uses a
		// separate temp path. Neither file is created here.
		sandboxFile = new File(IESSandboxUtils.fakeToRealMapping(folderPath,
				filename));

		cipherFile = new File(IESSandboxUtils.getTmpPath(folderPath, filename));

		// The logical path, for example "docs" and "a.txt" giving "docs/a.txt" where the separator
		// is '/', is what equals, hashCode and the path methods use.
		path = folderPath + File.separator + filename;
	}

	/**
	 * 构造函数.通过全路径名创建
	 */
	public IESFile(String pathname) throws IESException {
		// The full path is split into folder and name, and the main constructor runs, so the same
		// empty and initialisation checks apply.
		this(IESSandboxUtils.getdirPath(pathname), IESSandboxUtils
				.getFileName(pathname));
	}

	/**
	 * 将临时文件加密写回Sandbox文件
	 */
	final void restoreFromCipher() {
		CipherInputStream cipherStream = null;
		boolean restored = false;

		// Nothing happens unless a temp file exists. prepareCipherFile is what creates one.
		if (null != cipherFile && cipherFile.exists()) {
			if (sandboxFile.exists()) {
				// The old encrypted file is removed and recreated, so the new header starts at
				// offset 0 and no stale body remains after it.
				sandboxFile.delete();
				FileLogger.logDebug("deleted successfully");
			}
			sandboxFile.getParentFile().mkdirs();
			try {
				sandboxFile.createNewFile();
				// The key chain must be parsed before fitKeyToAlgorithm reads sandboxKey and
				// sandboxIv, because the head handler receives this instance and parsing is where
				// those fields can be set.
				parseHeadXml(getKeyChain());

				writeHeader();
				// writeHeader logs write errors instead of throwing them, so this length check is
				// what stops a body being appended after a missing or partial header.
				if (sandboxFile.length() != headerLength) {
					throw new IOException("header write failed");
				}
				// 准备 key
				String key = IESSandboxUtils.fitKeyToAlgorithm(sandboxKey,
						sandboxIv);

				if (cipherFile.exists() && cipherFile.isFile()) {
					// 创建cipher stream,进行AES的ECB模式的PKCS5加密
					BufferedInputStream bufInputStream = null;
					// 输出文件
					BufferedOutputStream bufOutputStream = null;

					byte[] keyBytes = key.getBytes();
					try {
						bufInputStream = new BufferedInputStream(
								new FileInputStream(cipherFile));
						// The output is opened in append mode so the encrypted body follows the
						// header that was just written.
						bufOutputStream = new BufferedOutputStream(
								new FileOutputStream(sandboxFile, true));

						SecretKeySpec k = new SecretKeySpec(keyBytes, "AES");
						Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
						c.init(Cipher.ENCRYPT_MODE, k);
						// Wrapping the input means each read returns ciphertext. The padded final
						// block arrives when the plaintext reaches end of stream.
						cipherStream = new CipherInputStream(bufInputStream, c);

						byte[] bufread = new byte[1024];
						int bytesRead;
						while ((bytesRead = cipherStream.read(bufread)) != -1) {
							bufOutputStream.write(bufread, 0, bytesRead);
							bufOutputStream.flush();
						}
						// The flag is set only after the whole body has been copied. If any step
						// fails, the finally block leaves the plaintext temp file in place.
						restored = true;

					} catch (IOException e) {
						FileLogger.logException(e);
					} catch (NoSuchAlgorithmException e) {
						FileLogger.logException(e);
					} catch (NoSuchPaddingException e) {
						FileLogger.logException(e);
					} catch (InvalidKeyException e) {
						FileLogger.logException(e);
					} finally {
						try {
							if (null != bufOutputStream)
								bufOutputStream.close();
						} catch (IOException e) {
							FileLogger.logException(e);
						}

						try {
							if (null != cipherStream)
								cipherStream.close();
						} catch (IOException e) {
							FileLogger.logException(e);
						}

						try {
							if (null != bufInputStream)
								bufInputStream.close();
						} catch (IOException e) {
							FileLogger.logException(e);
						}
					}

				}
			} catch (IOException e) {
				FileLogger.logException(e);
			} catch (Exception e) {
				FileLogger.logException(e);
			} finally {
				if (restored) {
					cipherFile.delete();
				}
			}
		}
	}

	/**
	 * 删除临时文件
	 */
	final void deleteCipherFile() {
		if (cipherFile != null && cipherFile.exists()) {
			cipherFile.delete();
		}
	}

	/**
	 * Decrypts the body that follows the header into the temp file. headerLength must already hold
	 * the value parsed by prepareCipherFile, because it sets both the emptiness test and the skip
	 * offset.
	 */
	private void writeToCipher(byte[] aesKey) {

		BufferedInputStream reader = null;
		BufferedOutputStream writer = null;
		CipherOutputStream enWriterCipher = null;

		if (sandboxFile.exists() && sandboxFile.isFile()) {
			try {
				// 文件头之后还有内容时，才进行解密
				if (headerLength != sandboxFile.length()) {

					reader = new BufferedInputStream(new FileInputStream(
							sandboxFile));
					writer = new BufferedOutputStream(new FileOutputStream(
							cipherFile));

					SecretKeySpec k = new SecretKeySpec(aesKey, "AES");
					Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
					c.init(Cipher.DECRYPT_MODE, k);
					// The stream decrypts as bytes are written to it. Closing it in the finally
					// block completes the final block and removes the padding.
					enWriterCipher = new CipherOutputStream(writer, c);

					byte[] bufread = new byte[1024];
					int bytesRead = 0;
					// Skipping the header means the decryptor sees only the ciphertext body.
					reader.skip(headerLength);

					while ((bytesRead = reader.read(bufread)) != -1) {
						enWriterCipher.write(bufread, 0, bytesRead);
						enWriterCipher.flush();
					}

				}
			} catch (IOException e) {
				FileLogger.logException(e);
			} catch (NoSuchAlgorithmException e) {
				FileLogger.logException(e);
			} catch (NoSuchPaddingException e) {
				FileLogger.logException(e);
			} catch (InvalidKeyException e) {
				FileLogger.logException(e);
			} finally {
				try {
					// The cipher stream is closed before the writer so its last decrypted bytes
					// pass through a writer that is still open.
					if (enWriterCipher != null)
						enWriterCipher.close();
				} catch (IOException e) {
					FileLogger.logException(e);
				}
				try {
					if (writer != null)
						writer.close();
				} catch (IOException e) {
					FileLogger.logException(e);
				}
				try {
					if (reader != null)
						reader.close();
				} catch (IOException e) {
					FileLogger.logException(e);
				}
			}
		}
	}

	/**
	 * @see java.io.File#getPath()
	 */
	public final String getPath() {
		return path;
	}

	/**
	 * @see java.io.File#toString()
	 */
	@Override
	public final String toString() {
		return this.getPath();
	}

	/**
	 * @see java.io.File#toURI()
	 */
	public final URI toURI() {
		// The absolute path is converted to forward slashes. The URI form is then chosen by the
		// leading characters: a relative path gets a "/" prefix, a "//" path goes into the path of
		// a URI with an empty host, and any other path is used as is.
		String name = this.getAbsolutePath();
		if (File.separatorChar != '/') {
			name = name.replace(File.separatorChar, '/');
		}
		if (!name.startsWith("/")) {
			try {
				// 相对路径， 追加/
				return new URI("file", null, "/" + name, null, null);
			} catch (URISyntaxException e) {
			}
		} else if (name.startsWith("//")) {
			try {
				return new URI("file", "", name, null);
			} catch (URISyntaxException e) {
			}
		} else {
			try {
				return new URI("file", null, name, null, null);
			} catch (URISyntaxException e) {
			}
		}

		// This is reached only when the chosen URI constructor throws URISyntaxException.
		return null;
	}

	/**
	 * @see java.io.File#canExecute()
	 */
	public final boolean canExecute() {
		// From here on, permission, deletion and existence queries act on the encrypted sandbox
		// file and not on the temporary plaintext.
		return sandboxFile.canExecute();
	}

	/**
	 * @see java.io.File#canRead()
	 */
	public final boolean canRead() {
		return sandboxFile.canRead();
	}

	/**
	 * @see java.io.File#canWrite()
	 */
	public final boolean canWrite() {
		return sandboxFile.canWrite();
	}

	/**
	 * @see java.io.File#delete()
	 */
	public final boolean delete() {
		return sandboxFile.delete();
	}

	/**
	 * @see java.io.File#deleteOnExit()
	 */
	public final void deleteOnExit() {
		sandboxFile.deleteOnExit();
	}

	/**
	 * @see java.io.File#exists()
	 */
	public final boolean exists() {
		return sandboxFile.exists();
	}

	/**
	 * @see java.io.File#getName()
	 */
	public final String getName() {
		// The name comes from the mapped real file, not from the logical path.
		return sandboxFile.getName();
	}

	/**
	 * 获取解密后的文件长度,单位字节
	 * 
	 * @return 解密后的字节数
	 */
	public final long length() throws IESException {
		// Returns the plaintext size from the header fields without decrypting. A missing file
		// reports File.length() as 0, so headerSize stays 0 and the method returns 0.
		long headerSize = 0;
		long allLen = sandboxFile.length();
		long encryptLength = 0;

		if (sandboxFile != null && sandboxFile.exists()) {
			// Fewer bytes than the magic plus the length field cannot form a header.
			if (sandboxFile.length() < magicLength + lengthFieldSize) {
				// 如果当前文件的长度小于magicLength + lengthFieldSize，那么文件格式必定错误
				throw new IESException(9503);
			}
			RandomAccessFile sandboxReader = null;
			try {
				// Sandbox文件打开读取
				sandboxReader = new RandomAccessFile(sandboxFile, "r");
				// 读取Header信息,magic number字节数组
				byte[] magic = new byte[magicLength];
				sandboxReader.read(magic);
				if (!"iES_SandBox_eypt".equals(new String(magic))) {
					throw new IESException(9503);
				}
				// 读取Header信息,header标识长度字节数组
				byte[] encHeaderSize = new byte[lengthFieldSize];
				sandboxReader.read(encHeaderSize);
				int lengthLen = ProxyConfigHelper.bytesToInt(encHeaderSize);

				headerSize = (long) magicLength + lengthFieldSize
						+ lengthLen + checksumSize;
				// A negative tag length, or a file shorter than the header it declares, is
				// reported as 9504.
				if (lengthLen < 0 || sandboxFile.length() < headerSize) {
					throw new IESException(9504);
				}

				// 读取Header信息,加密的tag字节数组
				byte[] encHeaderIv = new byte[lengthLen];
				// The tag bytes are read only to move the position to the checksum field.
				sandboxReader.read(encHeaderIv);

				byte[] checksum = new byte[checksumSize];
				sandboxReader.read(checksum);
				encryptLength = ProxyConfigHelper.bytesToInt(checksum);

			} catch (FileNotFoundException e) {
				FileLogger.logException(e);
			} catch (IOException e) {
				FileLogger.logException(e);
			} finally {
				if (sandboxReader != null) {
					try {
						sandboxReader.close();
					} catch (IOException e) {
						FileLogger.logException(e);
					}
				}
			}
		}

		// A file that is all header holds empty content.
		if (allLen == headerSize) {
			return 0;
		}
		// PKCS5 pads to a full 16-byte block, so the body size is 16*(L/16+1). For 37 plaintext
		// bytes the stored remainder is 5 and the body is 48, giving 5+48-16=37.
		return encryptLength + allLen - headerSize - 16L;
	}

	/**
	 * 创建新Sandbox文件
	 * 
	 * @return 文件是否创建成功
	 */
	public final boolean createNewFile() throws IOException, IESException {
		// The header is written only when this call newly creates the file. If the file already
		// exists, false is returned and its contents are untouched.
		boolean result = false;
		sandboxFile.getParentFile().mkdirs();
		if (sandboxFile.createNewFile()) {
			/* 创建文件头 */
			writeHeader();
			// Success means exactly the header bytes were written, because writeHeader does not
			// report write errors.
			result = sandboxFile.length() == headerLength;
		}
		return result;
	}

	/**
	 * 向sandbox文件头写入用户等信息
	 */
	private void writeHeader() throws IESException {
		// Builds the XML tag and writes the whole header, replacing any file contents. The user
		// and domain lookups ignore IESException and leave those elements empty. An empty OU name
		// or index throws 9505 before anything is written.
		StringBuffer document = new StringBuffer();
		document.append("<tag><UserName>");
		try {
			document.append(IESSDK.getUserName());
		} catch (IESException e) {
		}
		document.append("</UserName><DomainName>");
		try {
			document.append(IESSDK.getDomain());
		} catch (IESException e) {
		}
		document.append("</DomainName><OUName>");
		// getOuName and getCurrentIndex query the provider on every call, so each of these checks
		// reads the provider again.
		if ("".equals(getOuName())) {
			throw new IESException(9505);
		}
		document.append(getOuName());
		document.append("</OUName><KeyIndex>");
		if ("".equals(getCurrentIndex())) {
			throw new IESException(9505);
		}
		document.append(getCurrentIndex());
		Log.d("indexOfKeyen", keyIndex);
		document.append("</KeyIndex></tag>");
		FileLogger.logDebug("tag created successfully");

		// 加密Header
		byte[] head = CipherUtil.encrypt(document.toString(), headKey);
		// Header size is 16+4+tag+4. For example, a 48-byte encrypted tag gives 72.
		headerLength = magicLength + lengthFieldSize + head.length
				+ checksumSize;
		byte[] outputBuffer = new byte[(int) headerLength];
		System.arraycopy("iES_SandBox_eypt".getBytes(), 0,
				outputBuffer, 0, magicLength);
		System.arraycopy(ProxyConfigHelper.intToBytes(head.length), 0,
				outputBuffer, magicLength, lengthFieldSize);
		System.arraycopy(head, 0, outputBuffer, magicLength + lengthFieldSize,
				head.length);
		// An empty temp file keeps the previous cipherLength, which starts at 0, so the stored
		// remainder is then 0.
		if (cipherFile.length() != 0) {
			cipherLength = (int) cipherFile.length();
		}
		// Only the remainder modulo 16 is stored, placed right after the tag. length() adds it
		// back to the padded body size.
		System.arraycopy(
				ProxyConfigHelper.intToBytes(cipherLength % 16),
				0,
				outputBuffer,
				head.length + (magicLength + lengthFieldSize),
				checksumSize);
		FileLogger.logDebug("head created successfully");
		FileOutputStream sOut = null;

		try {
			// A non-append stream truncates the file, so the header always begins at offset 0.
			sOut = new FileOutputStream(sandboxFile);
			sOut.write(outputBuffer);
			sOut.flush();
		} catch (Exception e) {
			FileLogger.logException(e);
		} finally {
			if (sOut != null) {
				try {
					sOut.close();
				} catch (IOException e) {
					FileLogger.logException(e);
				}
			}
		}
	}

	/**
	 * @see java.io.File#compareTo(File)
	 */
	public final int compareTo(IESFile file) {
		// Ordering, equality and hashing all use the logical path string, so two instances with
		// the same path are equal whatever the state of their files.
		return this.getPath().compareTo(file.getPath());
	}

	/**
	 * @see java.io.File#equals(Object)
	 */
	@Override
	public final boolean equals(Object obj) {
		if (!(obj instanceof IESFile)) {
			return false;
		}
		return this.getPath().equals(((IESFile) obj).getPath());
	}

	@Override
	public final int hashCode() {
		return this.getPath().hashCode();
	}

	/**
	 * @see java.io.File#getAbsolutePath()
	 */
	public final String getAbsolutePath() {
		// Only a leading separator counts as absolute. Otherwise user.dir is prefixed, adding a
		// separator only if it is missing. For example, "/data" and "docs/a.txt" give
		// "/data/docs/a.txt".
		if (this.isAbsolute()) {
			return this.path;
		}

		String userdir = System.getProperty("user.dir");
		if (this.path.isEmpty()) {
			return userdir;
		}

		if (userdir.endsWith(File.separator)) {
			return userdir + this.path;
		} else {
			return userdir + File.separator + this.path;
		}
	}

	/**
	 * @see java.io.File#getAbsoluteFile()
	 */
	public final File getAbsoluteFile() {
		return new File(this.getAbsolutePath());
	}

	/**
	 * @see java.io.File#getParent()
	 */
	public final String getParent() {
		// Works on the logical path string only. Traces: "/a/b" gives "/a", "/a" gives "/", "a/"
		// and "a" give null, and on Windows "c:x" gives "c:".
		int length = this.path.length();
		// 计算根路径的长度
		int firstInPath = 0;
		if (File.separatorChar == '\\' && length > 2
				&& this.path.charAt(1) == ':') {
			// 路径以盘符开头（如c:）
			firstInPath = 2;
		}
		// 第一次查找下标
		int index = this.path.lastIndexOf(File.separatorChar);
		// A drive prefix with no separator treats position 2 as the split point, so the prefix
		// itself becomes the parent.
		if (index == -1 && firstInPath > 0) {
			index = 2;
		}
		if (index == -1 || this.path.charAt(length - 1) == File.separatorChar) {
			// 没有查找到或是父路径结尾为/
			return null;
		}

		// When the last separator is also the first one and sits at the root position, it is kept
		// so the root parent is "/" rather than empty.
		if (this.path.indexOf(File.separatorChar) == index
				&& this.path.charAt(firstInPath) == File.separatorChar) {
			// 查找到的分隔符即是根路径的分隔符
			return this.path.substring(0, index + 1);
		}
		return this.path.substring(0, index);
	}

	/**
	 * @see java.io.File#getParentFile()
	 */
	public final File getParentFile() {
		return new File(this.getParent());
	}

	/**
	 * @see java.io.File#isAbsolute()
	 */
	public final boolean isAbsolute() {
		return (this.path.length() > 0 && this.path.charAt(0) == File.separatorChar);
	}

	/**
	 * @see java.io.File#isHidden()
	 */
	public final boolean isHidden() {
		// An empty path is never hidden. Otherwise the check uses the real file's name.
		if (this.path.isEmpty()) {
			return false;
		}
		return this.getName().startsWith(".");
	}

	/**
	 * @see java.io.File#lastModified()
	 */
	public final long lastModified() {
		return sandboxFile.lastModified();
	}

	/**
	 * @see java.io.File#setLastModified(long)
	 */
	public final boolean setLastModified(long time) {
		return sandboxFile.setLastModified(time);
	}

	/**
	 * @see java.io.File#setExecutable(boolean)
	 */

	public final boolean setExecutable(boolean executable) {
		return sandboxFile.setExecutable(executable);
	}

	/**
	 * @see java.io.File#setReadable(boolean)
	 */
	public final boolean setReadable(boolean readable) {
		return sandboxFile.setReadable(readable);
	}

	/**
	 * @see java.io.File#setWritable(boolean)
	 */
	public final boolean setWritable(boolean writable) {
		return sandboxFile.setWritable(writable);
	}

	/**
	 * @return Sandbox文件校验并解密后的临时文件
	 */
	final File prepareCipherFile() throws IESException {
		// Makes sure the encrypted file exists and has a valid header, parses its tag and the key
		// chain, and then recreates the temp file and decrypts the body into it. restoreFromCipher
		// needs the temp file that this creates.
		if (sandboxFile != null && !sandboxFile.exists()) {
			try {
				createNewFile();
			} catch (IOException e) {
				FileLogger.logException(e);
			}
		}
		if (sandboxFile != null && sandboxFile.exists()) {
			if (sandboxFile.length() < magicLength + lengthFieldSize) {
				// 如果当前文件的长度小于magicLength + lengthFieldSize，那么文件格式必定错误
				throw new IESException(9503);
			}
			RandomAccessFile sandboxReader = null;
			try {
				// Sandbox文件打开读取
				sandboxReader = new RandomAccessFile(sandboxFile, "r");
				// 读取Header信息,magic number字节数组
				byte[] magic = new byte[magicLength];
				sandboxReader.read(magic);
				if (!"iES_SandBox_eypt".equals(new String(magic))) {
					throw new IESException(9503);
				}
				// 读取Header信息,header标识长度字节数组
				byte[] encHeaderSize = new byte[lengthFieldSize];
				sandboxReader.read(encHeaderSize);
				int lengthLen = ProxyConfigHelper.bytesToInt(encHeaderSize);

				// This sets the headerLength field, which writeToCipher relies on for its skip
				// offset and its header-only test.
				headerLength = magicLength + lengthFieldSize + lengthLen
						+ checksumSize;
				if (lengthLen < 0 || sandboxFile.length() < headerLength) {
					throw new IESException(9504);
				}

				// 读取Header信息,加密的tag字节数组
				byte[] encHeaderIv = new byte[lengthLen];
				sandboxReader.read(encHeaderIv);
				// The tag is decrypted with headKey and passed to the tag handler together with
				// this instance.
				parseTagXml(CipherUtil.decrypt(encHeaderIv, headKey));

				// The key chain from the provider goes to the sandbox handler, which also receives
				// this instance.
				String keychain = getDecryptedKeyChain();
				parseSandboxXml(keychain);

				FileLogger.logDebug("head checked successfully");
			} catch (FileNotFoundException e) {
				FileLogger.logException(e);
			} catch (IOException e) {
				FileLogger.logException(e);
			} finally {
				if (sandboxReader != null) {
					try {
						sandboxReader.close();
					} catch (IOException e) {
						FileLogger.logException(e);
					}
				}
			}
		}
		// Deleting and recreating the temp file means that a header-only file still yields an
		// existing, empty plaintext file.
		if (cipherFile.exists()) {
			cipherFile.delete();
		}
		cipherFile.getParentFile().mkdirs();
		if (sandboxFile != null && sandboxFile.exists()) {
			try {
				cipherFile.createNewFile();
			} catch (IOException e) {
			}
			// An empty OU name broadcasts the cannot-find-index action and fails with 9505. By
			// then an empty temp file has already been created.
			if ("".equals(ouName)) {
				Intent intent = new Intent();
				intent.setAction("com.dravaria.link.action.CANT_FIND_INDEX");
				IESSDK.getContext().sendBroadcast(intent);
				throw new IESException(9505);
			}
			// 准备key
			String key = IESSandboxUtils.fitKeyToAlgorithm(ouName, indexSalt);
			writeToCipher(key.getBytes());
		}
		return cipherFile;
	}

	// 通过Provider获取密钥
	private static byte[] getProviderKey() throws IESException {
		// Reads the VALUE column from the first row of the provider's file-key entry and decodes
		// it into key bytes. Any failure, including an empty result, is logged and rethrown as
		// 9502.
		Uri key_uri = Uri.withAppendedPath(
				Uri.parse("content://com.selvirix.provider.SslvpnProvider/inodeparam"),
				"param_file_key");
		ContentResolver resolver = IESSDK.getContext().getContentResolver();

		Cursor cursor = null;
		try {
			cursor = resolver.query(key_uri, null, null, null, null);
			if (cursor.moveToFirst() == false) {
				FileLogger.logDebug("cursor.moveToFirst() failed.");
				throw new IESException(9502);
			}
			String data = cursor.getString(cursor.getColumnIndex("VALUE"));
			data = CipherUtil.decode(data);
			return data.getBytes();
		} catch (Exception e) {
			FileLogger.logException(e);
			throw new IESException(9502);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// 从Provider中获取解密后的密钥串
	private String getKeyChain() throws IESException {
		// The BoxKeyChain value is decrypted twice: first with the provider key, then with a fixed
		// secret. The result feeds parseHeadXml during restore.
		Uri sandboxkey_uri = Uri
				.parse("content://com.selvirix.provider.SslvpnProvider/sandboxManager");
		ContentResolver resolver = IESSDK.getContext().getContentResolver();

		Cursor cursor = null;
		try {
			cursor = resolver.query(sandboxkey_uri, null, null, null, null);
			if (cursor.moveToFirst() == false) {
				FileLogger.logDebug("cursor.moveToFirst() failed.");
				throw new IESException(9502);
			}

			String keychain = cursor.getString(cursor
					.getColumnIndex("BoxKeyChain"));
			String data = CipherUtil.decrypt(keychain.getBytes(),
					getProviderKey());
			return CipherUtil.decrypt(data.getBytes(),
					"<CHILD_SECRET>".getBytes());
		} catch (Exception e) {
			FileLogger.logException(e);
			throw new IESException(9502);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// 从Provider中获取OUName
	private static String getOuName() throws IESException {
		// Returns the OUName column from the first row of the sandbox manager. Any failure becomes
		// 9502.
		Uri sandboxkey_uri = Uri
				.parse("content://com.selvirix.provider.SslvpnProvider/sandboxManager");
		ContentResolver resolver = IESSDK.getContext().getContentResolver();

		Cursor cursor = null;
		try {
			cursor = resolver.query(sandboxkey_uri, null, null, null, null);
			if (cursor.moveToFirst() == false) {
				FileLogger.logDebug("cursor.moveToFirst() failed.");
				throw new IESException(9502);
			}
			return cursor.getString(cursor.getColumnIndex("OUName"));
		} catch (Exception e) {
			FileLogger.logException(e);
			throw new IESException(9502);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// 从Provider中获取CurrentIndex
	static String getCurrentIndex() throws IESException {
		// Returns the CurrentIndex column from the first row of the sandbox manager. writeHeader
		// writes this value into KeyIndex.
		Uri sandboxkey_uri = Uri
				.parse("content://com.selvirix.provider.SslvpnProvider/sandboxManager");
		ContentResolver resolver = IESSDK.getContext().getContentResolver();

		Cursor cursor = null;
		try {
			cursor = resolver.query(sandboxkey_uri, null, null, null, null);
			if (cursor.moveToFirst() == false) {
				FileLogger.logDebug("cursor.moveToFirst() failed.");
				throw new IESException(9502);
			}
			return cursor.getString(cursor.getColumnIndex("CurrentIndex"));
		} catch (Exception e) {
			FileLogger.logException(e);
			throw new IESException(9502);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// 写回时使用的KeyIndex：即writeHeader写入头部的当前索引，记入file.domain
	static String getDomain(IESFile file) throws IESException {
		file.domain = getCurrentIndex();
		return file.domain;
	}

	/**
	 * Parse errors of any kind are logged and swallowed, so fields that the handler has not set
	 * keep their earlier values.
	 */
	private void parseTagXml(String keyTag) {
		try {
			SAXParserFactory parserFac = SAXParserFactory.newInstance();
			TagContentHandler keyTagContentHandler = new TagContentHandler(this);
			SAXParser parser = parserFac.newSAXParser();

			InputSource input = new InputSource();
			input.setCharacterStream(new StringReader(keyTag));
			parser.parse(input, keyTagContentHandler);
		} catch (Exception ex) {
			FileLogger.logException(ex);
		}
	}

	/**
	 * Follows the same pattern as parseTagXml but with the head handler, which restoreFromCipher
	 * uses before it builds the encryption key.
	 */
	private void parseHeadXml(String keyTag) {
		try {
			SAXParserFactory parserFac = SAXParserFactory.newInstance();
			HeadContentHandler keyTagContentHandler = new HeadContentHandler(this);
			SAXParser parser = parserFac.newSAXParser();

			InputSource input = new InputSource();
			input.setCharacterStream(new StringReader(keyTag));
			parser.parse(input, keyTagContentHandler);
		} catch (Exception ex) {
			FileLogger.logException(ex);
		}
	}

	/**
	 * Follows the same pattern with the sandbox handler, which is applied to the key chain during
	 * prepareCipherFile.
	 */
	private void parseSandboxXml(String keyTag) {
		try {
			SAXParserFactory parserFac = SAXParserFactory.newInstance();
			SandboxContentHandler keyTagContentHandler = new SandboxContentHandler(this);
			SAXParser parser = parserFac.newSAXParser();

			InputSource input = new InputSource();
			input.setCharacterStream(new StringReader(keyTag));
			parser.parse(input, keyTagContentHandler);
		} catch (Exception ex) {
			FileLogger.logException(ex);
		}
	}

	/**
	 * Performs the same two-stage decryption as getKeyChain. A decryption IESException is logged
	 * and falls through to the 9502 below, as does an empty cursor.
	 */
	private String getDecryptedKeyChain() throws IESException {
		Uri sandboxkey_uri = Uri
				.parse("content://com.selvirix.provider.SslvpnProvider/sandboxManager");
		ContentResolver resolver = IESSDK.getContext().getContentResolver();

		Cursor cursor = null;
		try {
			cursor = resolver.query(sandboxkey_uri, null, null, null, null);
			if (cursor.moveToFirst()) {
				String keychain = cursor.getString(cursor
						.getColumnIndex("BoxKeyChain"));
				try {
					String key = CipherUtil.decrypt(keychain.getBytes(),
							getProviderKey());
					return CipherUtil.decrypt(key.getBytes(),
							"<CHILD_SECRET>".getBytes());
				} catch (IESException e) {
					FileLogger.logDebug("decryptDataWithKey failed.");
				}
			}
			FileLogger.logDebug("cursor.moveToFirst() failed.");
			throw new IESException(9502);
		} catch (Exception e) {
			FileLogger.logException(e);
			throw new IESException(9502);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
