package com.dravaria.link;

import com.dravaria.link.net.IESTcpSocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Locale;

final class ProxyHandler extends Thread
{
	private Socket clientSocket = null;
	/**
	 * 120 seconds, applied to both sockets once relaying starts.
	 */
	private final static int timeout = 1000 * 120;
	/**
	 * First port ProxyServer tries before counting upward.
	 */
	static int port = 8917 ;

	public ProxyHandler(Socket clientSoc)
	{
		this.clientSocket = clientSoc;
		this.start();
	}

	public void run()
	{
		IESTcpSocket serverSocket = null; // 此Socket是指连接网站服务器的Socket
		try
		{
			// A 10-second limit applies only while reading the request line.
			clientSocket.setSoTimeout(10000);
			boolean reading = true;
			String line = "";
			// read the request method and target.
			String method = "";
			int st = 0;
			while (reading)
			{  
				int c = clientSocket.getInputStream().read();
				if (c == -1)
				{  
					break;
				}
				boolean space = Character.isWhitespace((char) c);
				switch (st)
				{
					case 0:
					{
						if (space)
						{  
							continue;
						}
						st = 1;
						
					}
						
					case 1:
					{
						if (space)
						{  
							st = 2;
							continue;
						}
						method = method + (char) c;
						break;
					}
					case 2:
					{
						if (space)
						{  
							continue;
						}
						st = 3;
					}
					
					case 3:
					{
						if (space)
						{  
							st = 4;
							reading = false;
							break;
						}
						line = line + (char) c;
						break;
					}
				}
			}

			boolean isHttp = line.toLowerCase(Locale.getDefault()).contains("http://");
			
			int prot = 443;
			if (isHttp)
				prot = 80;
			String host = "";
			String path = "";
			int chr = line.indexOf("//");
			if (chr != -1)
			{
				line = line.substring(chr + 2);
			}
			chr = line.indexOf('/');
			if (chr != -1)
			{
				path = line.substring(chr);
				line = line.substring(0, chr);
			}
			chr = line.indexOf(":");
			if (chr != -1)
			{
				// A non-numeric port throws, which the outer catch logs before closing the client.
				prot = Integer.parseInt(line.substring(chr + 1));
				line = line.substring(0, chr);
			}

			host = line;

			// One read of up to 2048 bytes is discarded before replying, consuming the headers
			// that follow the request line.
			if (!isHttp && method.equals("CONNECT"))
			{
				// send connection established content.
				byte b[] = new byte[2048];
				clientSocket.getInputStream().read(b);
				clientSocket.getOutputStream().write("HTTP/1.0 200 OK\r\n".getBytes());
				clientSocket.getOutputStream().write("Connection: keep-alive\r\n".getBytes());
				clientSocket.getOutputStream().write("\r\n".getBytes());
				clientSocket.getOutputStream().flush();
			}

			// send to remote server
			serverSocket = new IESTcpSocket(host, prot);
			serverSocket.setSoTimeout(timeout);
			serverSocket.getOutputStream();
			// Writes "METHOD /path " to the server. The unread "HTTP/1.x" and headers still in the
			// client stream are relayed unchanged and complete the request line.
			if (isHttp)
			{
				// modify request.
				OutputStream os = serverSocket.getOutputStream();
				os.write(method.getBytes());
				os.write(' ');
				os.write(path.getBytes());
				os.write(' ');
			}

			// thread copy
			clientSocket.setSoTimeout(timeout);
			final InputStream clientIn = clientSocket.getInputStream();
			final OutputStream serverOut = serverSocket.getOutputStream();
			final InputStream serverIn = serverSocket.getInputStream();
			final OutputStream clientOut = clientSocket.getOutputStream();
			try
			{
				RelayOutputThread out = new RelayOutputThread(clientIn, serverOut);
				out.start();
				RelayInputThread sInput = new RelayInputThread(serverIn, clientOut);
				sInput.start();
				// Waits for both directions; each relay ends on end of stream or on any exception.
				out.join();
				sInput.join();

			} catch (Exception e)
			{
				FileLogger.logInfo("exception occurred on pipe ");
				FileLogger.logException(e);
			}
		} catch (Exception e)
		{  
			FileLogger.logException(e);
		} finally
		{
			// close them.
			try
			{
				clientSocket.close();
			} catch (Exception e)
			{
			}
			try
			{
				// serverSocket is null if the connection failed; the resulting exception is
				// swallowed.
				serverSocket.close();
			} catch (Exception e)
			{
			}
		}
	}

	/**
	 * 启动Http代理服务
	 */
	public static void startServer()
	{
		/* Start the server */
		Thread server = new Thread(new ProxyServer());
		server.start();
	}
}
