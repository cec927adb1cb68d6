/*
 * Assembles the outgoing byte frame for one message behind a MsgHead. The no-argument constructor
 * gives a heartbeat that is only a header with body length 0. The other constructor lays out a
 * 2-byte type length, the type bytes, a 2-byte service-name length, the name bytes, a 4-byte data
 * length and the UTF-8 data, which is the order MsgParser reads back. toByteArray returns the
 * finished frame.
 */
package com.calvidor.mhub.netdoctor.lib.msg;

import com.calvidor.mhub.netdoctor.lib.log.Logcat;
import com.calvidor.mhub.netdoctor.lib.util.NumberConvert;

import java.io.UnsupportedEncodingException;

public class MsgPacket implements Comparable<MsgPacket> {
	//消息类型长度占用字节长度
	private short nTypeLenLen = 2;
	//消息服务名称长度占用字节长度
	private short nServerNameLenLen = 2;
	//数据体长度占用字节长度
	private int nDataLenLen = 4;
	
	private byte[] mPacket = null;
	
	/**
	 * 用于构造心跳包
	 * **/
	public MsgPacket() {
		Logcat.i("MsgPacket", " 构造心跳包");
		//取心跳包头
    	MsgHead mMsgHead = new MsgHead(0);
    	mPacket = new byte[MsgHead.HEADLEN];
    	System.arraycopy(mMsgHead.toByteArray(), 0, mPacket, 0, MsgHead.HEADLEN);
	}
	
	public MsgPacket(String strType, String strServerName, String strData) {
		try {
			// 消息类型长度
			short nTypeLen = (short) strType.getBytes().length;
			byte[] bTypeLen = NumberConvert.convert(nTypeLen, NumberConvert.LITTLE);
			
			// 消息服务名称长度
			short nServerNameLen = (short) strServerName.getBytes("UTF-8").length;
			byte[] bServerNameLen = NumberConvert.convert(nServerNameLen, NumberConvert.LITTLE);
			
			//数据体
			byte[] bData = strData.getBytes("UTF-8");
			int nDataLen = bData.length;
			byte[] bDataLen = NumberConvert.convert(nDataLen, NumberConvert.LITTLE);
			//数据包长度，不包含包头长度
			int nPacketLen = nTypeLenLen + nTypeLen + nServerNameLenLen + nServerNameLen + nDataLenLen + nDataLen;
			
			mPacket = new byte[MsgHead.HEADLEN + nPacketLen];

			//取包
	    	MsgHead mMsgHead = new MsgHead(nPacketLen);
	    	// nPos moves forward by each field's width, so every copy starts where the previous
	    	// field ended.
	    	int nPos = 0; //数组填充位置
	    	//包头
	    	System.arraycopy(mMsgHead.toByteArray(), 0, mPacket, nPos, MsgHead.HEADLEN);
	    	nPos += MsgHead.HEADLEN;
	    	//消息类型长度
	    	System.arraycopy(bTypeLen, 0, mPacket, nPos, nTypeLenLen);
	    	nPos += nTypeLenLen;
	    	//消息类型
	    	System.arraycopy(strType.getBytes(), 0, mPacket, nPos, nTypeLen);
	    	nPos += nTypeLen;
	    	//消息服务名称长度
	    	System.arraycopy(bServerNameLen, 0, mPacket, nPos, nServerNameLenLen);
	    	nPos += nServerNameLenLen;
	    	//消息服务名称
	    	System.arraycopy(strServerName.getBytes("UTF-8"), 0, mPacket, nPos, nServerNameLen);
	    	nPos += nServerNameLen;
	    	//数据体长度
	    	System.arraycopy(bDataLen, 0, mPacket, nPos, nDataLenLen);
	    	nPos += nDataLenLen;
	    	//数据体
	    	System.arraycopy(bData, 0, mPacket, nPos, nDataLen);
	    	nPos += nDataLen;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public byte[] toByteArray() {
		return mPacket;
	}

	@Override
	public int compareTo(MsgPacket another) {
		return 0;
	}
}
