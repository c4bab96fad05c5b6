package util;

/**
 * Checksum used by the RASP framing.
 */
public final class Checksum {
	/**
	 * Fletcher's 16-bit checksum over the first length bytes of data: two running sums modulo
	 * 255, bytes taken unsigned. The second sum is the high byte, e.g. "abcde" gives 0xC8F0.
	 */
	public static short fletchers(byte[] data, short length) {
		int sum1 = 0, sum2 = 0;
		for (int i = 0; i < length; i++) {
			sum1 = (sum1 + (data[i] & 0xFF)) % 255;
			sum2 = (sum2 + sum1) % 255;
		}
		return (short)((sum2 << 8) | sum1);
	}
}
