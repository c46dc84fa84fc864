/*
 * Encodes each outgoing Packet as the bytes of its toString text, in the configured charset and
 * the channel's buffer byte order; any other object goes down the pipeline unchanged.
 */
package com.aldelin.sgcp.util.socket;

import java.nio.charset.Charset;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;

public class PacketEncoder extends OneToOneEncoder {

	private final Charset charset;

	/**
	 * With no argument, the platform default charset is used.
	 */
	public PacketEncoder() {
		this(Charset.defaultCharset());
	}

	public PacketEncoder(Charset charset) {
		if (charset == null) {
			throw new NullPointerException("charset");
		}
		this.charset = charset;
	}

	@Override
	protected Object encode(ChannelHandlerContext ctx,
			Channel channel, Object object) throws Exception {

		if (object instanceof Packet) {
			Packet packet = (Packet) object;
			return ChannelBuffers.copiedBuffer(ctx
					.getChannel().getConfig().getBufferFactory()
					.getDefaultOrder(), packet.toString(), charset);
		}
		return object;
	}

}
