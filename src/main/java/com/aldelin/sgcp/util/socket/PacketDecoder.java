/*
 * Decodes incoming socket frames. The parent StringDecoder turns bytes into a string, heartbeat
 * pings are dropped, and JSON text becomes a Packet with type, content and namespace. Text that is
 * not valid JSON, or any failure while building the packet, is logged and passed on as the plain
 * string.
 */
package com.aldelin.sgcp.util.socket;

import com.aldelin.sgcp.util.Debug;

import java.nio.charset.Charset;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.string.StringDecoder;
import org.json.JSONObject;

public class PacketDecoder extends StringDecoder {
	public PacketDecoder(){
		super();
	}
	
	public PacketDecoder(Charset charset){
		super(charset);
	}
	
	protected Object decode(ChannelHandlerContext ctx, Channel channel, Object obj)
            throws Exception{
		obj = super.decode(ctx, channel, obj);
		Debug.Log("收到的通知："+obj);
		if (obj instanceof String){
			// A heartbeat "ping" message (bare or with type "ping") is dropped; returning null passes nothing
			// further up the pipeline.
			if(((String)obj).trim().equals("ping")){
				return null;
			}
			try {
				JSONObject jsonObject = new JSONObject(((String)obj));
				if("ping".equals(get(jsonObject,"type"))){
					return null;
				}
				Packet packet = new Packet(get(jsonObject,"type").toString(), get(jsonObject,"content"));
				packet.setNamespace((String)get(jsonObject,"namespace"));
				return packet;
			} catch (Exception e) {
				Debug.Log("decode packet error："+e.getMessage());
			}
		}
		return obj;
	}
	
	
	 /**
	  * Returns the value for the key, or an empty string when the key is absent or the lookup
	  * throws; a message without a type therefore becomes a Packet typed "" rather than an error.
	  */
	 public Object get(JSONObject jsonObject, String key){
	        Object obj="";

	        try {
	            obj=jsonObject.get(key);
	        }catch (Exception e){
	        }
	        return obj;
	    }

}
