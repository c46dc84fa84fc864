/*
 * Static helpers for reading text, writing bytes, copying files and serializing objects through
 * java.io streams. Byte copies move data through an 8192-byte array, and the methods that open
 * streams close them in a finally block through closeIO, which closes each non-null argument and
 * ignores close failures. I/O errors are printed and swallowed, so callers get null, a partly
 * written file or nothing at all instead of an exception. The exception is isFile: its
 * IllegalArgumentException escapes when a source path is missing or is not a plain file.
 */
package com.aldelin.lib.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * <p>
 * IO流工具类
 * </p>
 */
public class IOUtil {
	/**
	 * Chunk size for stream-to-stream and file copies; inputStreamToByteArray uses its own
	 * 1024-byte buffer.
	 */
	private static final int LENGTH_BYTE = 8192;

	/**
	 * 读取文件命令
	 */
	public static String read(String filePath) {
		return read(new File(filePath));
	}

	/**
	 * 读取文件命令
	 */
	public static String read(File file) {
		// Runs outside the try, so a missing path or a directory raises IllegalArgumentException
		// to the caller instead of returning null.
		isFile(file);// 是文件操作时,之后判断
		String result = null;
		try {
			// The FileInputStream opened here is closed by read(InputStream).
			result = read(new FileInputStream(file));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 读取流
	 */
	public static String read(InputStream is) {
		String result = null; 
		if (is == null) {
			closeIO(is, null);
			return result;
		}
		BufferedReader reader = null;
		try {
			// InputStreamReader decodes with the platform default charset.
			reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder stringBuffer = new StringBuilder();
			String line;
			// readLine strips line terminators and nothing adds them back, so "a\nb" comes back as
			// "ab".
			while ((line = reader.readLine()) != null) {
				stringBuffer.append(line);
			}
			is.close();
			reader.close();
			result = stringBuffer.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeIO(is, reader);
		}
		return result;
	}

	/**
	 * 写到文件
	 */
	public static void write(InputStream is, File file) {
		FileOutputStream fileOut = null;
		try {
			fileOut = new FileOutputStream(file);
			// The two-stream write closes both is and fileOut, so the caller's input stream is
			// closed after this returns.
			write(is, fileOut);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			closeIO(fileOut);
		}
	}

	/**
	 * 写到文件
	 */
	public static void write(String content, File file) {
		write(content, file, false);
	}

	/**
	 * 写到文件
	 * 
	 * @param isAppend 是否是追加
	 */
	public static void write(String content, File file, boolean isAppend) {
		OutputStream os = null;
		try {
			os = new FileOutputStream(file, isAppend);
			// getBytes encodes with the platform default charset; isAppend false truncates an
			// existing file first.
			os.write(content.getBytes());
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeIO(os);
		}
	}

	/**
	 * 从流写入流
	 */
	public static void write(InputStream is, OutputStream os) {
		try {
			byte bytes[] = new byte[LENGTH_BYTE];
			int readLength = 0;
			// Only readLength bytes are written on each pass, because the last chunk is usually
			// shorter than the buffer.
			while ((readLength = is.read(bytes, 0, bytes.length)) != -1) {
				os.write(bytes, 0, readLength);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed here, including ones the caller opened and passed in.
			closeIO(is, os);
		}
	}

	/**
	 * 拷贝文件-从源文件到目标文件
	 */
	public static void copy(File srcFile, File destFile) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			// This is inside the try, but IllegalArgumentException is not an IOException, so it
			// still propagates, and destFile is never created in that case.
			isFile(srcFile);// 是文件操作时,之后判断
			fis = new FileInputStream(srcFile);
			fos = new FileOutputStream(destFile);
			int readLength = 0;
			byte bytes[] = new byte[LENGTH_BYTE];// 缓冲区防内存溢出
			while ((readLength = fis.read(bytes, 0, bytes.length)) != -1) {
				fos.write(bytes, 0, readLength);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeIO(fis, fos);
		}
	}

	/**
	 * 拷贝文件-从源文件到目标文件-带缓存
	 */
	public static void copyBuffer(File srcFile, File destFile) {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			isFile(srcFile);// 是文件操作时,之后判断

			bis = new BufferedInputStream(new FileInputStream(srcFile));
			bos = new BufferedOutputStream(new FileOutputStream(destFile));

			int readLength = 0;
			byte bytes[] = new byte[LENGTH_BYTE];// 缓冲区防内存溢出
			while ((readLength = bis.read(bytes, 0, bytes.length)) != -1) {
				bos.write(bytes, 0, readLength);
				// Flushing after every chunk pushes each block to the file instead of letting
				// BufferedOutputStream batch them.
				bos.flush();
			}
			bis.close();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeIO(bis, bos);
		}
	}

	/**
	 * 拷贝对象
	 */
	public static Object copyObject(Object object, File destFile) {
		// Overwrites destFile and reads it back, so the result is a deserialized copy, or null if
		// the read-back fails; the object must be Serializable.
		writeObject(object, destFile);
		return readObject(destFile);
	}

	/**
	 * 写对象
	 */
	public static void writeObject(Object object, File destFile) {
		ObjectOutputStream oos = null;
		try {// ObjectOutputStream流层次
			oos = new ObjectOutputStream(new FileOutputStream(destFile));
			oos.writeObject(object);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeIO(oos);
		}
	}

	/**
	 * 读取对象
	 */
	public static Object readObject(File destFile) {
		ObjectInputStream in = null;
		try {// ObjectInputStream流层次
			in = new ObjectInputStream(new FileInputStream(destFile));
			// The finally block still runs after this return, so the stream is closed before the
			// caller gets the object.
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			closeIO(in);
		}
		return null;
	}

	/**
	 * clone深复制
	 */
	public static Object clone(Object obj) {
		ByteArrayOutputStream baoStream = null;
		ByteArrayInputStream baiStream = null;
		try {
			baoStream = new ByteArrayOutputStream();
			// Round-trips through an in-memory byte array to make a deep copy; a non-Serializable
			// graph throws NotSerializableException, which is an IOException, so the method
			// returns null.
			ObjectOutputStream oos = new ObjectOutputStream(baoStream);
			oos.writeObject(obj);

			baiStream = new ByteArrayInputStream(baoStream.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(baiStream);
			return ois.readObject();
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			closeIO(baoStream, baiStream);
		}
		return null;
	}

	/**
	 * 输入流转化成字节数组
	 */
	public static byte[] inputStreamToByteArray(InputStream is) {
		ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
		byte buffer[] = new byte[1024];
		try {
			int len = 0;
			// read returns -1 at end of stream and returns 0 only for a zero-length buffer, so >
			// -1 behaves like != -1 here.
			while ((len = is.read(buffer)) > -1) {
				baoStream.write(buffer, 0, len);
			}
			baoStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On an IOException the bytes read so far are returned; the input stream is left open for
		// the caller to close.
		return baoStream.toByteArray();
	}

	/**
	 * 是否是文件
	 */
	private static void isFile(String filePath) {
		isFile(new File(filePath));
	}

	/**
	 * 是否是文件
	 */
	private static void isFile(File dir) {
		// exists is checked first so that a missing path gets its own message before the
		// not-a-file check.
		if (!dir.exists()) {
			throw new IllegalArgumentException("文件" + dir + "不存在");
		}
		if (!dir.isFile()) {
			throw new IllegalArgumentException(dir + "不是一个文件");
		}
	}

	/**
	 * 关闭IO
	 */
	public static void closeIO(Closeable... io) {
		// Guards a null varargs array, as in closeIO((Closeable[]) null), as well as an empty
		// call.
		if (io == null || io.length==0) {
			return;
		}

		for (Closeable closeable : io) {
			if (closeable != null) {
				try {
					// Each close is attempted on its own, so one stream failing to close does not
					// stop the rest.
					closeable.close();
				} catch (IOException e) {
					// 关闭失败时忽略
				}
			}
		}
	}
}
