/*
 * Converts int, short and long values to fixed-length byte arrays and back, in big- or
 * little-endian order. Every method taking a ByteOrder treats null as big-endian, and the
 * one-argument overloads pass big-endian. The reverse methods first call legal so the array holds
 * exactly 2, 4 or 8 bytes before it is read.
 */
package com.calvidor.mhub.netdoctor.lib.util;

import java.nio.ByteOrder;

/**
 * Desc：字节转换
 * 
 */
public class NumberConvert {

	public static final Class<Short> SHORT = short.class;
	public static final Class<Integer> INT = int.class;
	public static final Class<Long> LONG = long.class;
	public static final Class<Double> DOUBLE = double.class;
	public static final Class<Float> FLOUT = float.class;

	public static final ByteOrder BIG = ByteOrder.BIG_ENDIAN;
	public static final ByteOrder LITTLE = ByteOrder.LITTLE_ENDIAN;

	private NumberConvert() {
	};

	public static final byte[] convert(int number, ByteOrder order) {
		ByteOrder mOrder = (order == null) ? BIG : order;
		// Big-endian puts the most significant byte first, e.g. 0x01020304 gives {1, 2, 3, 4} and
		// little-endian gives {4, 3, 2, 1}; the top byte needs no mask because the byte cast keeps
		// only the low 8 bits.
		return ((BIG.equals(mOrder)) ? new byte[] { (byte) (number >> 24),
				(byte) ((number >> 16) & 0xFF),
				(byte) ((number >> 8) & 0xFF), (byte) (number & 0xFF) }
				: new byte[] { (byte) (number & 0xFF),
						(byte) ((number >> 8) & 0xFF),
						(byte) ((number >> 16) & 0xFF), (byte) (number >> 24) });
	}

	public static final byte[] convert(int number) {
		return convert(number, BIG);
	}

	public static final byte[] convert(short number, ByteOrder order) {
		ByteOrder mOrder = (order == null) ? BIG : order;
		// Same layout for two bytes, e.g. 0x0102 gives {1, 2} big-endian and {2, 1} little-endian.
		return ((BIG.equals(mOrder)) ? new byte[] { (byte) (number >> 8),
				(byte) (number & 0xFF) } : new byte[] { (byte) (number & 0xFF),
				(byte) (number >> 8) });
	}

	public static final byte[] convert(short number) {
		return convert(number, BIG);
	}

	public static final byte[] convert(long number, ByteOrder order) {
		ByteOrder mOrder = (order == null) ? BIG : order;
		return ((BIG.equals(mOrder)) ? new byte[] { (byte) (number >> 56),
				(byte) ((number >> 48) & 0xff),
				(byte) ((number >> 40) & 0xff),
				(byte) ((number >> 32) & 0xff),
				(byte) ((number >> 24) & 0xff),
				(byte) ((number >> 16) & 0xff),
				(byte) ((number >> 8) & 0xff), (byte) (number & 0xff) }
				: new byte[] { (byte) (number & 0xff),
						(byte) ((number >> 8) & 0xff),
						(byte) ((number >> 16) & 0xff),
						(byte) ((number >> 24) & 0xff),
						(byte) ((number >> 32) & 0xff),
						(byte) ((number >> 40) & 0xff),
						(byte) ((number >> 48) & 0xff),
						(byte) ((number >> 56) & 0xff) });
	}

	/**
	 * Rejects a null array or one whose length differs, so the loops never index past the end or
	 * ignore extra bytes.
	 */
	private static final void legal(byte[] bytes, int length) {
		if ((bytes == null) || (bytes.length != length)) {
			throw new IllegalArgumentException("the length of array should be "
					+ length);
		}
	}

	public static final int reverseInt(byte[] bytes, ByteOrder order) {
		legal(bytes, 4);
		ByteOrder mOrder = (order == null) ? ByteOrder.BIG_ENDIAN : order;
		int rst = 0;
		if (BIG.equals(mOrder)) {
			for (int i = 0; i < 4; i++) {
				// Masking with 0xFF stops sign extension, so byte -1 adds only 0xFF and not all
				// high bits; e.g. {0, 0, 1, 0} gives 256.
				rst = rst | (((bytes[i] & 0xFF) << ((3 - i) * 8)));
			}
		} else {
			for (int i = 0; i < 4; i++) {
				rst = rst | (((bytes[i] & 0xFF) << (i * 8)));
			}
		}
		return rst;
	}

	public static final int reverseInt(byte[] bytes) {
		return reverseInt(bytes, BIG);
	}

	public static final short reverseShort(byte[] bytes, ByteOrder order) {
		legal(bytes, 2);
		ByteOrder mOrder = (order == null) ? ByteOrder.BIG_ENDIAN : order;
		if (BIG.equals(mOrder)) {
			// e.g. {0x01, 0xFF} gives 511, while {0xFF, 0xFF} sums to 0xFFFF and the short cast
			// turns it into -1.
			return (short) (((bytes[0] & 0xFF) << 8) + (bytes[1] & 0xFF));
		} else {
			return (short) ((bytes[0] & 0xFF) + ((bytes[1] & 0xFF) << 8));
		}
	}

	public static final short reverseShort(byte[] bytes) {
		return reverseShort(bytes, BIG);
	}

	public static final long reverseLong(byte[] bytes, ByteOrder order) {
		legal(bytes, 8);
		ByteOrder mOrder = (order == null) ? ByteOrder.BIG_ENDIAN : order;
		long rst = 0;
		if (BIG.equals(mOrder)) {
			for (int i = 0; i < 8; i++) {
				// Casting to long before shifting is required; an int shift by 32 or more would
				// wrap its distance and lose the upper four bytes.
				rst = rst | (((long)(bytes[i] & 0xFF) << ((7 - i) * 8)));
			}
		} else {
			for (int i = 0; i < 8; i++) {
				rst = rst | (((long)(bytes[i] & 0xFF) << (i * 8)));
			}
		}
		return rst;
	}

	public static final long reverseLong(byte[] bytes) {
		return reverseLong(bytes, BIG);
	}

	/**
	 * Each byte prints as a signed decimal plus a space, so {-1, 16} gives "-1 16 " with a
	 * trailing space; null or empty input gives "".
	 */
	public static final String toArrayString(byte[] bytes) {
		if ((bytes != null) && (bytes.length != 0)) {
			int len = bytes.length;
			StringBuilder str = new StringBuilder(len * 2);
			for (int i = 0; i < len; i++) {
				str.append(bytes[i]).append(" ");
			}

			return str.toString();
		} else {
			return "";
		}
	}
}
