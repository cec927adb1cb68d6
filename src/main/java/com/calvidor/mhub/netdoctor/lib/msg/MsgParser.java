/*
 * Decodes one received frame in the layout MsgPacket writes. The constructor keeps its own copy of
 * the bytes. parsePacket then walks them with a cursor, checking the version bytes, the header's
 * body length and each length prefix against the bytes that remain, and fills the type, service
 * name and data strings as it goes. It returns the number of bytes consumed when the buffer holds
 * exactly one whole packet and 0 otherwise. The getters may hold partial values unless
 * isCompletePacket reports true.
 */
package com.calvidor.mhub.netdoctor.lib.msg;

import com.calvidor.mhub.netdoctor.lib.util.NumberConvert;

import java.io.UnsupportedEncodingException;

public class MsgParser {

	private byte[] mMsgData = null;
	private boolean mCompletePacket = false;
	private String mMsgType = null;
	private String mServerName = null;
	private String mData = null;
	
	public MsgParser(byte[] rcvData) {
		// Null or empty input leaves mMsgData null, and parsePacket then treats the frame as too
		// short.
		if (rcvData != null && rcvData.length != 0) {
			mMsgData = new byte[rcvData.length];
			System.arraycopy(rcvData, 0, mMsgData, 0, rcvData.length);
		}
	}
	public byte[] getmMsgData() {
		return mMsgData;
	}

	public String getmMsgType() {
		return mMsgType;
	}

	public String getmServerName() {
		return mServerName;
	}

	public String getmData() {
		return mData;
	}

	public boolean isCompletePacket() {
		return mCompletePacket;
	}

	/**
	 * 
	 * @return 已解析数据长度
	 */
	public int parsePacket() {
		// Cleared first so that a failed parse never reports an earlier success.
		mCompletePacket = false;
		int nCur = 0;
		byte[] intByteArray = new byte[4];
		byte[] shortByteArray = new byte[2];
		
		//解析包头 a. 检查主版本号和子版本号
		if (mMsgData == null || mMsgData.length < MsgHead.HEADLEN) {
			//告诉调用者，帧不完整，需要更多帧
			return 0;
		}
		if (mMsgData[nCur] == MsgHead.mainVersion && mMsgData[nCur+1] == MsgHead.subVersion) {
			nCur += 2;
		}
		else {//这个包不合法，扔掉
			// nCur is still 0 here, so a wrong version also returns 0, the same result as an
			// incomplete frame.
			return nCur;
		}
		//检查包体长度
		System.arraycopy(mMsgData, nCur, intByteArray, 0, 4);
		int nPacketLen = NumberConvert.reverseInt(intByteArray, NumberConvert.LITTLE);
		// The recorded length must match every byte after the header exactly, so a short buffer
		// and one with extra trailing bytes both fail here; a 21-byte buffer needs a recorded
		// length of 15.
		if (nPacketLen != (mMsgData.length - MsgHead.HEADLEN)) {
			//告诉调用者，帧不完整，需要更多帧
			nCur = 0;
		}
		else {
			nCur += 4;
			//解析消息类型
			if (mMsgData.length - nCur < 2) {
				return 0;
			}
			System.arraycopy(mMsgData, nCur, shortByteArray, 0, 2);
			int nMsgTypeLen = NumberConvert.reverseShort(shortByteArray, NumberConvert.LITTLE);
			nCur += 2;
			// Rejects a negative length or one longer than the bytes left before allocating and
			// copying.
			if (nMsgTypeLen < 0 || nMsgTypeLen > mMsgData.length - nCur) {
				return 0;
			}
			byte[] tmp = new byte[nMsgTypeLen];
			System.arraycopy(mMsgData, nCur, tmp, 0, nMsgTypeLen);
			try {
				// mMsgType is set before the later checks, so it can hold a value even when the
				// method returns 0.
				mMsgType = new String(tmp, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			nCur += nMsgTypeLen;

			//解析服务名称
			if (mMsgData.length - nCur < 2) {
				return 0;
			}
			System.arraycopy(mMsgData, nCur, shortByteArray, 0, 2);
			int nServerNameLen = NumberConvert.reverseShort(shortByteArray, NumberConvert.LITTLE);
			nCur += 2;
			if (nServerNameLen < 0 || nServerNameLen > mMsgData.length - nCur) {
				return 0;
			}
			tmp = new byte[nServerNameLen];
			System.arraycopy(mMsgData, nCur, tmp, 0, nServerNameLen);
			try {
				mServerName = new String(tmp, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			nCur += nServerNameLen;

			//解析数据
			if (mMsgData.length - nCur < 4) {
				return 0;
			}
			System.arraycopy(mMsgData, nCur, intByteArray, 0, 4);
			int nDataLen = NumberConvert.reverseInt(intByteArray, NumberConvert.LITTLE);
			nCur += 4;
			// The data length must use up the rest of the buffer exactly, which together with the
			// header check requires one whole packet.
			if (nDataLen != (mMsgData.length - nCur)) {
				//告诉调用者，帧不完整，需要更多帧
				return 0;
			}
			else {
				tmp = new byte[nDataLen];
				System.arraycopy(mMsgData, nCur, tmp, 0, nDataLen);
				try {
					mData = new String(tmp, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				nCur += nDataLen;
			}
			//解析完一帧
			mCompletePacket = true;
		}
		// On success nCur equals mMsgData.length, for example 21 for the frame with type "ab",
		// name "svc" and data "hi".
		return nCur;
	}
}
