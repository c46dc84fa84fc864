/*
 * Copies blocks from one stream to another on its own thread, flushing each one, until end of
 * stream or any exception. ProxyHandler uses it for the client-to-server direction.
 */
package com.dravaria.link;

import java.io.InputStream;
import java.io.OutputStream;

final class RelayOutputThread extends Thread
{
	private InputStream input = null;
	private OutputStream output = null;
	/**
	 * 409,600 bytes per thread.
	 */
	private byte[] buff = new byte[512 * 800];

	public RelayOutputThread(InputStream input, OutputStream output)
	{
		this.input = input;
		this.output = output;
	}

	public void run()
	{
		while (true)
		{
			try
			{
				// read a block.
				int ci = input.read(buff);
				if (ci == -1)
					break;
				if (ci > 0)
				{
					// 输出。
					output.write(buff, 0, ci);
					output.flush();
				}
			} catch (Exception ex)
			{
				FileLogger.logInfo("HttpSocketThreadOutput leave");
				FileLogger.logException(ex);
				break;
			}
		}
	}
}
