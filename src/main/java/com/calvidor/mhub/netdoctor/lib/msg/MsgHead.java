/*
 * Builds the fixed 6-byte header that opens each message: the main and sub version bytes, then the
 * 4-byte body length in NumberConvert's LITTLE order, the layout MsgParser checks.
 */
package com.calvidor.mhub.netdoctor.lib.msg;

import com.calvidor.mhub.netdoctor.lib.util.NumberConvert;

public class MsgHead {
	public static final byte HEADLEN = 6;//头部长度
	//主版本号
	public static final byte mainVersion = 0x02;
	//子版本号
	public static final byte subVersion = 0x00; 

	private byte[] mhead = new byte[HEADLEN];
	
	public MsgHead(int nDataLen) {
		//本数据包版本
		//		主版本号
		mhead[0] = mainVersion;
		//		子版本号
		mhead[1] = subVersion;
		// 包体长度
		byte[] bLen = NumberConvert.convert(nDataLen, NumberConvert.LITTLE);
		System.arraycopy(bLen, 0, mhead, 2, 4);
	}
	
	public byte[] toByteArray() {
		return mhead;
	}
}
