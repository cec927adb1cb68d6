// Stand-in for the outside szxys request library (com.android.szxys.common): request framing.
package com.android.szxys.common.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RequestTools {
	/** Prefixes data with its length as a little-endian int32. */
	public static byte[] getRequestBytesForJava(byte[] data) {
		return ByteBuffer.allocate(4 + data.length).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(data.length).put(data).array();
	}
}
