/*
 * Copies blocks from one stream to another on its own thread, flushing after each block, until end
 * of stream or any exception. ProxyHandler uses it for the server-to-client direction.
 */
package com.dravaria.link;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class RelayInputThread extends Thread
{
	private InputStream input = null;
	private OutputStream output = null;
	/**
	 * 409,600 bytes per thread.
	 */
	private byte[] buff = new byte[512 * 800];

	public RelayInputThread(InputStream input, OutputStream output) throws IOException
	{
		this.input = input;
		this.output = output;
	}

	public void run()
	{
		while (true)
		{
			// read a block.
			try
			{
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
				FileLogger.logInfo("HttpSocketThreadInput leave");
				FileLogger.logException(ex);
				break;
			}
		}
	}
}
