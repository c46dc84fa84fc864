/*
 * Appends timestamped, level-tagged lines to per-day text files under an "iNode/log" directory on
 * external storage, and echoes some messages to Android's log on an emulator. The static block
 * fixes the directory and emulator flag once. The public log methods all go through writeLog,
 * which filters on the shared level, rotates or drops an oversized file and then appends.
 * deleteOldLogs prunes files by the date embedded in their names.
 */
package com.dravaria.link;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 写日志的工具类
 */
public final class FileLogger
{
	/**
	 * Threshold shared by all writes: a message is kept only when its level number is at most this
	 * value, so the default 3 keeps Fatal (0) through Info (3) and drops Debug (4) and Detail (5).
	 */
	private static int level = 3;
		
	/**
	 * Set only in the static block; when true, the public log methods also echo to Log.v.
	 */
	private static boolean emulator = false;

	final static String logDir;
	static
	{
		// init log directory.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		// 确保路径以分隔符结尾
		if (!path.endsWith(File.separator))
		{
			path = path + File.separator;
		}
		// The result has no trailing separator, so writeLog inserts one before each file name.
		logDir = path + "iNode" + File.separator + "log";
		// create log directory.
		new File(logDir).mkdirs();

		String product = Build.PRODUCT;
		if ("google_sdk".equals(product) || "sdk".equals(product))
			emulator = true;
	}

	static void setLevel(int l)
	{
		level = l;
	}

	/**
	 * Reads the eight characters after the first "-" as yyyyMMdd, as in "sdk-yyyyMMdd.txt". It
	 * returns null when the name is shorter than 12 characters, lacks ".txt" or "-", or the digits
	 * do not parse. Backup names ending "-old.txt" match too, because only the characters after
	 * the dash are read.
	 */
	private static Date parseDateFromFileName(String log)
	{

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		if (log == null || log.length() < 12 || !log.endsWith(".txt"))
		{
			return null;
		}

		if (log.indexOf("-") == -1)
		{
			return null;
		}

		// Requires at least ten characters after the dash: eight digits plus at least two more.
		// For "sdk-yyyyMMdd.txt" the length is 16 and the dash is at index 3, and 3 + 11 = 14 does
		// not exceed 16.
		if (log.indexOf("-") + 11 > log.length())
		{
			return null;
		}
		String date = log.substring(log.indexOf("-") + 1, log.indexOf("-") + 9);
		if (date.length() != 8)
		{
			return null;
		} else
		{
			try
			{
				return sdf.parse(date);
			} catch (ParseException e)
			{
				return null;
			}
		}
	}

	/**
	 * Deletes dated files whose age in whole days is at least `day` or negative, and leaves
	 * undated files alone. With day = 7, an age of 6 is kept and an age of 7 is deleted.
	 */
	static void deleteOldLogs(int day)
	{
		File dir = new File(logDir);
		Date today = new Date();
		File[] files = dir.listFiles();
		if (files != null)
		{
			for (int i = 0; i < files.length; i++)
			{
				Date date = parseDateFromFileName(files[i].getName());
				if (date != null)
				{
					// The parsed date is midnight, so a file from today has an age of 0. Integer
					// division truncates toward zero, so only a date more than a day ahead gives a
					// negative age.
					long l = (today.getTime() - date.getTime()) / (1000 * 60 * 60 * 24);
					if (0 <= l && l < day)
					{
						continue;
					} else
					{
						files[i].delete();
					}
				}
			}
		}
	}

	/**
	 * logFile is the base name ("sdk" or "error") and level is the message's severity, which is
	 * compared against the shared threshold.
	 */
	private static void writeLog(String logFile, int level, String str)
	{
		if (FileLogger.level < level)
		{
			return;
		}
		String path = logDir;
		File dir = new File(path);
		// Recreates the directory if it was removed after startup; mkdir creates only the last
		// path component.
		if (!dir.exists())
		{
			if (!dir.mkdir())
			{
				System.out.println("Create directory " + path + " failed!");
			}
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String threadId = Long.toString(Thread.currentThread().getId());
		String currTime = sdf.format(new Date());
		String logStr = currTime + " [" + threadId + "] ";

		switch (level)
		{
			case 0:
				logStr += "[Fatal]";
				break;
			case 1:
				logStr += "[Error]";
				break;
			case 2:
				logStr += "[Warn]";
				break;
			case 3:
				logStr += "[Info]";
				break;
			case 4:
				logStr += "[Debug]";
				break;
			case 5:
				logStr += "[Detail]";
				break;
			default:
				break;
		}
		logStr += ":  " + str + "\n";
		sdf = new SimpleDateFormat("yyyyMMdd");
		String day = sdf.format(new Date());
		// For example "sdk" gives ".../iNode/log/sdk-yyyyMMdd.txt", one file per base name per
		// calendar day.
		path = logDir + File.separator + logFile + "-" + day + ".txt";
		File file = new File(path);
		if (file.exists())
		{
			long sz = file.length();
			// Above 2 MiB (2,097,152 bytes) the file is simply deleted. Between 1 MiB and 2 MiB it
			// is copied to "-old.txt", replacing any earlier backup, and then deleted, so the
			// write below starts a fresh file.
			if (sz > 1024 * 1024 * 2)
			{
				file.delete();
			} else if (sz > 1024 * 1024 * 1)
			{
				File dstFile = new File(logDir + File.separator + logFile + "-" + day + "-old.txt");
				if (dstFile.exists())
				{
					dstFile.delete();
				}
				if (file != null && dstFile != null)
				{
					if (dstFile.exists())
					{
						dstFile.delete();
					}

					boolean created = false;
					try
					{
						created = dstFile.createNewFile();
					} catch (IOException e)
					{
					}

					// copy the current log to the backup file
					if (created)
					{
						RandomAccessFile osrc = null;
						RandomAccessFile odst = null;
						try
						{
							// Reads the whole file in one read, which fits in an int because this
							// branch only runs under 2 MiB.
							byte[] bys = new byte[(int) file.length()];
							osrc = new RandomAccessFile(file, "r");
							int rc = osrc.read(bys);
							odst = new RandomAccessFile(dstFile, "rw");
							odst.write(bys, 0, rc);
							osrc.close();
							odst.close();
						} catch (FileNotFoundException i)
						{
						} catch (IOException i)
						{
						} finally
						{
							if (osrc != null)
								try
								{
									osrc.close();
								} catch (IOException e1)
								{
								}
							if (odst != null)
								try
								{
									odst.close();
								} catch (IOException e1)
								{
								}
						}
					}
				}
				// The current file is removed whether or not the backup copy succeeded.
				file.delete();
			}
		}
		if (file.exists() == false)
		{
			try
			{
				if (file.createNewFile() == false)
				{
					System.out.println("create file " + path + " failed!");
					return;
				}
			} catch (IOException e)
			{
				e.printStackTrace();
				return;
			}
		}

		RandomAccessFile randomFile = null;
		try
		{
			randomFile = new RandomAccessFile(file, "rw");
			// Seeking to the end makes the write an append.
			randomFile.seek(file.length());
			randomFile.write(logStr.getBytes());
		} catch (FileNotFoundException e)
		{
		} catch (IOException ex)
		{
			ex.printStackTrace();
		} finally
		{
			if (randomFile != null)
				try
				{
					randomFile.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
		}
	}

	/**
	 * Writes the message at Info (3) and the full stack trace at Debug (4) to the "error" file, so
	 * at the default level only the message is kept.
	 */
	public static void logException(Exception e)
	{
		writeLog("error", 3, e.getMessage());
		if (emulator)
		Log.v("error", e.getMessage()==null?"":e.getMessage());
		StringBuffer buffer = new StringBuffer();
		StringWriter str = new StringWriter();
		PrintWriter writer = new PrintWriter(str);
		e.printStackTrace(writer);
		writer.close();

		buffer.append(str.toString());
		writeLog("error", 4, buffer.toString());
		if (emulator && level >= 4)
		Log.v("error", buffer.toString()==null?"":buffer.toString());
	}

	public static void logDebug(String detailMsg)
	{
		writeLog("sdk", 4, detailMsg);
		if (emulator && level >= 4)
			Log.v("sdk", detailMsg==null?"":detailMsg);
	}

	/**
	 * Echoes on an emulator regardless of level; the file write is still filtered.
	 */
	public static void logInfo(String detailMsg)
	{
		writeLog("sdk", 3, detailMsg);
		if (emulator)
			Log.v("sdk", detailMsg==null?"":detailMsg);
	}
}
