package cn.mitenix.kartor.util;

/**
 * 字节数组与基本类型互转。
 * All values are big-endian (network byte order, the most significant byte first), both in the
 * 12-byte CMS packet head built by Message and in the binary bodies (track points, track
 * queries). The CMS server must use the same order.
 */
public final class ByteUtil {

	private ByteUtil() {
	}

	/**
	 * Reads the 4 bytes at offset as a big-endian int.
	 */
	public static int getInt(byte[] b, int offset) {
		return ((b[offset] & 0xff) << 24)
				| ((b[offset + 1] & 0xff) << 16)
				| ((b[offset + 2] & 0xff) << 8)
				| (b[offset + 3] & 0xff);
	}

	/**
	 * Reads the 2 bytes at offset as a big-endian short.
	 */
	public static short getShort(byte[] b, int offset) {
		return (short) (((b[offset] & 0xff) << 8) | (b[offset + 1] & 0xff));
	}

	/**
	 * Reads the 8 bytes at offset as a big-endian long.
	 */
	private static long getLong(byte[] b, int offset) {
		long value = 0;
		for (int i = 0; i < 8; i++) {
			value = (value << 8) | (b[offset + i] & 0xff);
		}
		return value;
	}

	/**
	 * Reads the 8 bytes at offset as a big-endian IEEE 754 double.
	 */
	public static double getDouble(byte[] b, int offset) {
		return Double.longBitsToDouble(getLong(b, offset));
	}

	/**
	 * Writes value into buf[offset..offset+3], big-endian.
	 */
	public static void putInt(byte[] buf, int value, int offset) {
		buf[offset] = (byte) (value >>> 24);
		buf[offset + 1] = (byte) (value >>> 16);
		buf[offset + 2] = (byte) (value >>> 8);
		buf[offset + 3] = (byte) value;
	}

	/**
	 * Writes value into buf[offset..offset+1], big-endian.
	 */
	public static void putShort(byte[] buf, short value, int offset) {
		buf[offset] = (byte) (value >>> 8);
		buf[offset + 1] = (byte) value;
	}
}
