/*
 * Netty handler that receives idle-state events and passes each one to the parent class; the
 * switch on the idle state has no cases and does nothing else.
 */
package com.aldelin.sgcp.util.socket;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.timeout.IdleStateAwareChannelHandler;
import org.jboss.netty.handler.timeout.IdleStateEvent;

public class HeartbeatHandler extends IdleStateAwareChannelHandler{

	@Override
	public void channelIdle(ChannelHandlerContext ctx, IdleStateEvent e)
			throws Exception {
		
		super.channelIdle(ctx, e);
		switch (e.getState()) {
		default:
			break;
		}
	}
	
	

}
