package com.dravaria.link;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

final class ProxyServer implements Runnable
{

	@Override
	public void run()
	{
		ServerSocket serverSocket = null;
		try
		{
			// 开始端口号
			int port = ProxyHandler.port;
			InetAddress loopback = InetAddress.getByName("127.0.0.1");
			while (true)
			{
				try
				{
					// Backlog of 50, bound only to the loopback address. Any IOException other
					// than BindException leaves both loops through the outer catch.
					serverSocket = new ServerSocket(port, 50, loopback);
					ProxyConfigHelper.saveProxyPort(port);
					System.setProperty("proxySet", "true");
					System.setProperty("http.proxyHost", "127.0.0.1");
					System.setProperty("http.proxyPort", "" + ProxyConfigHelper.getProxyPort());
					System.setProperty("https.proxyHost", "127.0.0.1");
					System.setProperty("https.proxyPort", "" + ProxyConfigHelper.getProxyPort());

					break;
				} catch (BindException ex)
				{
					// 端口已经被使用，尝试下一个端口
					port++;
				}
			}

			while (true)
			{
				Socket socket = null;
				try
				{
					socket = serverSocket.accept();
					/* 每个http请求分发到一个分开的控制线程里去 */
					new ProxyHandler(socket);
					FileLogger.logInfo("socket accept");
				} catch (Exception e)
				{
					// A failed hand-off closes the accepted socket and the loop keeps accepting.
					if (socket != null)
					{
						try
						{
							socket.close();
						} catch (Exception ex)
						{
						}
					}
				}
			}
		} catch (IOException e)
		{
			FileLogger.logException(e);
		} finally
		{
			if (serverSocket != null)
			{
				try
				{
					serverSocket.close();
				} catch (IOException e)
				{
				}
			}
		}
	}

}
