/*
 * Keeps a long-lived TLS socket connection to HttpConfing.HOST on port 8001 open while the service
 * runs, and rebroadcasts packets the server pushes to other parts of the same app. onCreate builds
 * the Netty bootstrap with an SSL, decoder, encoder and handler pipeline, schedules a repeating
 * heartbeat alarm and registers one receiver for heartbeats and connectivity changes;
 * onStartCommand then opens the first connection. Every connection, whether the first one, one
 * after the network returns or one after a close, sends a "connect" packet carrying the stored
 * clientId. Four fields shared by the main thread, Netty I/O threads and short-lived connect
 * threads decide when heartbeats are sent and whether a closed channel is reopened.
 */
package com.aldelin.sgcp.android.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.http.HttpConfing;
import com.aldelin.sgcp.util.socket.Packet;
import com.aldelin.sgcp.util.socket.PacketDecoder;
import com.aldelin.sgcp.util.socket.PacketEncoder;
import com.aldelin.sgcp.util.socket.ssl.SecureSslContextFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLEngine;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.ssl.SslHandler;
import org.jboss.netty.handler.timeout.IdleStateAwareChannelHandler;
import org.jboss.netty.handler.timeout.IdleStateEvent;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends Service {
	private ClientBootstrap mBootstrap;
	private Channel mChannel;
	private ChannelFuture mChannelFuture;
	/**
	 * Reconnect attempts since the last successful connection or ordinary message; channelClosed
	 * stops retrying once it passes 1000.
	 */
	private int mConnectCount = 0;
	/**
	 * clientId sent in every connect packet; stays "-1" until onCreate reads the saved value,
	 * which also defaults to "-1".
	 */
	public String userId = "-1";
	/**
	 * Set when a connectivity change finds no connected network; while set, channelConnected
	 * leaves the flags alone and exceptions are not logged, and the next connected event triggers
	 * a reconnect.
	 */
	private boolean mNoInternet = false;
	/**
	 * Gates the delayed reconnect in channelClosed; cleared on network loss or after too many
	 * attempts.
	 */
	private boolean mAllowReconnect = true;
	/**
	 * Gates the periodic "ping" write; cleared on close, error, network loss or an
	 * "elsewhere_login" or "invalid_token" reply.
	 */
	private boolean mAllowHeart = true;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only started and stopped.
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * On reader idle it only logs; it neither closes nor reconnects the channel.
	 */
	public class HeartbeatHandler extends IdleStateAwareChannelHandler {
		@Override
		public void channelIdle(ChannelHandlerContext ctx, IdleStateEvent e)
				throws Exception {
			super.channelIdle(ctx, e);
			switch (e.getState()) {
			case READER_IDLE:
				Debug.Log("读空闲，没有收到服务端的心跳。");
				break;
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mAllowHeart = true;
		mBootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(
				Executors.newCachedThreadPool(),
				Executors.newCachedThreadPool()));
		mBootstrap.setPipelineFactory(new ChannelPipelineFactory() {
			@Override
			public ChannelPipeline getPipeline() {
				ChannelPipeline pipeline = Channels.pipeline();
				// getPipeline runs for each new channel, so every connection gets its own
				// SSLEngine; the SSL handler is first so the packet decoder receives decrypted
				// bytes.
				SSLEngine engine = SecureSslContextFactory.getClientContext()
						.createSSLEngine();
				engine.setUseClientMode(true);
				pipeline.addLast("ssl", new SslHandler(engine));
				pipeline.addLast("decoder", new PacketDecoder());
				pipeline.addLast("encoder", new PacketEncoder());
				pipeline.addLast("handler", new PacketHandler());
				return pipeline;
			}
		});
		AlarmManager am = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent()
				.setAction("com.sgcp.heart").setPackage(getPackageName()),
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Cancelling before scheduling replaces any alarm registered with a matching intent
		// instead of adding a second one.
		am.cancel(pi);
		// Fires at once and then every 150000 ms (150 s), waking the device; each firing reaches
		// broadcastReceiver as a heartbeat.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				1000 * 150, pi);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.sgcp.heart");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app and the system; below
		// API 33 the flag form is not used.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, intentFilter);
		}
		SharedPreferences sp = getSharedPreferences("userId", Context.MODE_PRIVATE);
		userId = sp.getString("userId", "-1");
	}

	/**
	 * Handles both registered actions: heartbeat alarms write "ping" on the current channel, and
	 * connectivity changes either reconnect or switch activity off.
	 */
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.sgcp.heart")) {
				if (mAllowHeart) {
					if (mChannel != null) {
						ChannelBuffer readBuffer = ChannelBuffers
								.dynamicBuffer();
						readBuffer.writeBytes("ping".getBytes());
						// Skipped while mAllowHeart is false or before any channel has been
						// opened.
						mChannel.write(readBuffer);
						Debug.Log("我发出了心跳");
					}
				}
			} else {
				ConnectivityManager mConnectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (mConnectivityManager != null) {
					NetworkInfo[] info = mConnectivityManager
							.getAllNetworkInfo();
					// The first network found CONNECTED ends the handler; only when none is
					// connected, or the manager is null, does control fall through to the offline
					// flags below.
					for (int i = 0; i < info.length; i++) {
						NetworkInfo.State state = info[i].getState();
						if (NetworkInfo.State.CONNECTED == state) {
							// Reconnects only on the change from no network to connected; a
							// connectivity event while already online does nothing.
							if (mNoInternet) {
								mNoInternet = false;
								new Thread(new Runnable() {
									@Override
									public void run() {
										// Runs on its own thread because awaitUninterruptibly
										// blocks until the connect attempt finishes.
										mChannelFuture = mBootstrap
												.connect(new InetSocketAddress(
														HttpConfing.HOST,
														8001));
										mChannel = mChannelFuture
												.awaitUninterruptibly()
												.getChannel();
										JSONObject jsonMessageObject = new JSONObject();
										try {
											jsonMessageObject.put(
													"clientId", userId);
										} catch (JSONException e1) {
											e1.printStackTrace();
										}
										Packet packet = new Packet(
												"connect",
												jsonMessageObject
														.toString());
										packet.setNamespace("product.message:connect");
										mChannel.write(packet);
										Debug.Log("BroadcastReceiver:"
												+ packet.toString());
									}
								}).start();
								mAllowReconnect = true;
							}
							return;
						}
					}
				}
				// With no network, heartbeats and close-triggered reconnects stop, so a dropped
				// channel is not retried every 3 s while offline; recovery waits for the next
				// connected event.
				mAllowHeart = false;
				mAllowReconnect = false;
				mNoInternet = true;
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		startForeground(0, new Notification());
		// Connecting blocks in awaitUninterruptibly, so it runs off the main thread. A start
		// command opens a new channel and replaces mChannel only when none is connected.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mChannel != null && mChannel.isConnected()) {
					return;
				}
				mChannelFuture = mBootstrap.connect(new InetSocketAddress(
						HttpConfing.HOST, 8001));
				mChannel = mChannelFuture.awaitUninterruptibly().getChannel();

				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("clientId", userId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Packet packet = new Packet("connect", jsonObject.toString());
				packet.setNamespace("product.message:connect");
				mChannel.write(packet);
				Debug.Log(packet.toString());
			}
		}).start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopForeground(true);
		AlarmManager am = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
		// Uses the same action and package as onCreate so the cancel matches the scheduled alarm.
		am.cancel(PendingIntent.getBroadcast(this, 0, new Intent()
				.setAction("com.sgcp.heart").setPackage(getPackageName()),
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		try {
			mChannel.disconnect();
			unregisterReceiver(broadcastReceiver);
			mAllowHeart = false;
		} catch (Exception e) {
		}
		// Ends the whole app process, so Netty threads and any pending reconnect threads stop with
		// it.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Last pipeline stage; receives decoded Packet objects and connection lifecycle events on
	 * Netty threads.
	 */
	class PacketHandler extends SimpleChannelHandler {
		@Override
		public void channelConnected(ChannelHandlerContext ctx,
				ChannelStateEvent e) throws Exception {
			super.channelConnected(ctx, e);
			// A connection that completes while mNoInternet is set does not re-enable heartbeats
			// or reconnection.
			if (!mNoInternet) {
				mAllowHeart = true;
				mAllowReconnect = true;
				mConnectCount = 0;
				Debug.Log("netty连接成功");
			}
		}

		@Override
		public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
			if (e.getMessage() instanceof Packet) {
				// These two server replies stop heartbeats and are not forwarded; mAllowReconnect
				// is kept, so a later close still retries.
				if (((Packet) e.getMessage()).getContent().toString()
						.equals("elsewhere_login")) {
					mAllowHeart = false;
				} else if (((Packet) e.getMessage()).getContent().toString()
						.equals("invalid_token")) {
					Debug.Log("你的帐号在别处登录或者长时间未登入，请重新登录。");
					mAllowHeart = false;
				} else {
					// Any other packet counts as a live session and resets the retry count to 0.
					mAllowHeart = true;
					mAllowReconnect = true;
					mConnectCount = 0;
					// 通过广播转发收到的消息
					Intent intent = new Intent();
					intent.setAction("com.sgcp.getMsg");
					intent.setPackage(getPackageName());
					Bundle bundle = new Bundle();
					if (((Packet) e.getMessage()) != null) {
						// Receivers find the Packet under key "packet" inside the Bundle extra
						// "bundle"; the broadcast is limited to this package.
						bundle.putParcelable("packet", ((Packet) e.getMessage()));
						intent.putExtra("bundle", bundle);
						sendBroadcast(intent);
					}
				}
			}
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e)
				throws Exception {
			try {
				mAllowHeart = false;
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.getCause().printStackTrace(pw);
				// The trace is written into a StringWriter so it can go to Debug.Log; it is
				// dropped while mNoInternet is set.
				if (mNoInternet == false) {
					Debug.Log("netty抛出异常\n" + sw.getBuffer().toString());
				}
			} catch (Exception e1) {
			}
		}

		@Override
		public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e)
				throws Exception {
			super.channelClosed(ctx, e);
			mAllowHeart = false;
			// Each reconnected channel that later closes comes back here, forming a retry loop
			// paced by the 3000 ms sleep.
			if (mAllowReconnect) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						Debug.Log("等待时间  == " + 3000);
						try {
							Thread.currentThread().sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mConnectCount++;
						Debug.Log("重连次数 == " + mConnectCount);
						// Example: after 1000 attempts with no successful connection, the next
						// close sets the count to 1001 and ends retrying.
						if (mConnectCount > 1000) {
							mAllowReconnect = false;
						}
						if (mAllowReconnect) {
							ChannelFuture future = mBootstrap
									.connect(new InetSocketAddress(
											HttpConfing.HOST, 8001));
							mChannel = future.awaitUninterruptibly()
									.getChannel();
							JSONObject jsonMessageObject = new JSONObject();
							try {
								jsonMessageObject.put("clientId", userId);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							Packet packet = new Packet("connect",
									jsonMessageObject.toString());
							packet.setNamespace("product.message:connect");
							mChannel.write(packet);
							Debug.Log("channelClosed:" + packet.toString());
						}
					}
				}).start();
			}
		}
	}
}
