/*
 * Converts primitives and strings to and from little-endian byte arrays for a binary wave-data
 * format. Each push method appends one value's bytes to a caller-owned ByteArrayOutputStream. The
 * matching trans method decodes the value at a caller-chosen offset. No framing is written, so a
 * reader must track offsets and string byte lengths itself, as main does in a round trip.
 */
package cn.talvoro.common.wave.compress.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class NumberFormatUtil {

	private NumberFormatUtil() {

	}

	/**
	 * Reads a little-endian short. The two bytes are swapped because ByteBuffer reads big-endian
	 * by default, so bytes {0x34, 0x12} give 0x1234. A start at or past the array end yields 0
	 * instead of reading; any other start needs two bytes from there.
	 */
	public static short transShort(byte[] bytes, int from) {
		byte[] bs = new byte[2];
		if (from >= bytes.length) {
			bs[0] = 0;
			bs[1] = 0;
		} else {
			bs[0] = bytes[from + 1];
			bs[1] = bytes[from + 0];
		}
		ByteBuffer bb = ByteBuffer.wrap(bs);
		ShortBuffer sb = bb.asShortBuffer();
		return sb.get();
	}

	/**
	 * Reverses four little-endian bytes before the big-endian IntBuffer read, so {65, 0, 0, 0} at
	 * from decodes to 65.
	 */
	public static int transInt(byte[] bytes, int from) {
		byte[] bs = new byte[4];
		bs[0] = bytes[from + 3];
		bs[1] = bytes[from + 2];
		bs[2] = bytes[from + 1];
		bs[3] = bytes[from + 0];
		ByteBuffer bb = ByteBuffer.wrap(bs);
		IntBuffer ib = bb.asIntBuffer();
		return ib.get();
	}

	/**
	 * Length is a byte count, not a character count, and decoding uses the platform default
	 * charset, so it must match the one pushString used.
	 */
	public static String transString(byte[] bytes, int from, int length) {
		String str = new String(bytes, from, length);
		return str;
	}

	/**
	 * Only the byte value 1 reads as true; 0 and every other value read as false.
	 */
	public static Boolean transBoolean(byte[] bytes, int from) {
		byte[] bs = new byte[1];
		bs[0] = bytes[from];
		return bs[0] == (byte) 1;
	}

	/**
	 * Reads eight bytes from from to from+7 in reverse order, undoing getReverseBytesFromDouble.
	 */
	public static double transDouble(byte[] bytes, int from) {
		byte[] bs = new byte[8];
		bs[0] = bytes[from + 7];
		bs[1] = bytes[from + 6];
		bs[2] = bytes[from + 5];
		bs[3] = bytes[from + 4];
		bs[4] = bytes[from + 3];
		bs[5] = bytes[from + 2];
		bs[6] = bytes[from + 1];
		bs[7] = bytes[from + 0];
		ByteBuffer bb = ByteBuffer.wrap(bs);
		DoubleBuffer db = bb.asDoubleBuffer();
		return db.get();
	}

	/**
	 * Uses the same byte reversal as transInt but reads the IEEE 754 float bits.
	 */
	public static float transFloat(byte[] bytes, int from) {
		byte[] bs = new byte[4];
		bs[0] = bytes[from + 3];
		bs[1] = bytes[from + 2];
		bs[2] = bytes[from + 1];
		bs[3] = bytes[from + 0];
		ByteBuffer bb = ByteBuffer.wrap(bs);
		FloatBuffer fb = bb.asFloatBuffer();
		return fb.get();
	}

	/**
	 * Reads a two-byte little-endian UTF-16 unit, matching the layout written by pushChar.
	 */
	public static char transChar(byte[] bytes, int from) {
		byte[] bs = new byte[2];
		bs[0] = bytes[from + 1];
		bs[1] = bytes[from + 0];
		ByteBuffer bb = ByteBuffer.wrap(bs);
		CharBuffer cb = bb.asCharBuffer();
		return cb.get();
	}

	/**
	 * Only the low eight bits of value are kept, so 256 is written as 0.
	 */
	public static void pushByte(ByteArrayOutputStream output, int value) throws IOException {
		output.write(new byte[] { (byte) value });
	}

	/**
	 * DataOutputStream writes big-endian, so 65 gives {0, 0, 0, 65}, which is then reversed to
	 * {65, 0, 0, 0}.
	 */
	private static byte[] getReverseBytesFromInt(int value) throws IOException {
		ByteArrayOutputStream boutput = null;
		DataOutputStream doutput = null;
		try {
			boutput = new ByteArrayOutputStream();
			doutput = new DataOutputStream(boutput);
			doutput.writeInt(value);
			byte[] buf = boutput.toByteArray();
			byte[] bs = new byte[4];
			bs[0] = buf[3];
			bs[1] = buf[2];
			bs[2] = buf[1];
			bs[3] = buf[0];
			return bs;
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				doutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static byte[] getReverseBytesFromFloat(float value) throws IOException {
		ByteArrayOutputStream boutput = null;
		DataOutputStream doutput = null;
		try {
			boutput = new ByteArrayOutputStream();
			doutput = new DataOutputStream(boutput);
			doutput.writeFloat(value);
			byte[] buf = boutput.toByteArray();
			byte[] bs = new byte[4];
			bs[0] = buf[3];
			bs[1] = buf[2];
			bs[2] = buf[1];
			bs[3] = buf[0];
			return bs;
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				doutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static byte[] getReverseBytesFromDouble(double value) throws IOException {
		ByteArrayOutputStream boutput = null;
		DataOutputStream doutput = null;
		try {
			boutput = new ByteArrayOutputStream();
			doutput = new DataOutputStream(boutput);
			doutput.writeDouble(value);
			byte[] buf = boutput.toByteArray();
			byte[] bs = new byte[8];
			bs[0] = buf[7];
			bs[1] = buf[6];
			bs[2] = buf[5];
			bs[3] = buf[4];
			bs[4] = buf[3];
			bs[5] = buf[2];
			bs[6] = buf[1];
			bs[7] = buf[0];
			return bs;
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				doutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The char is widened to an int and written big-endian. Only the two low bytes are kept,
	 * reversed, so 'A' becomes {65, 0} and the always-zero high bytes are dropped.
	 */
	private static byte[] getReverseBytesFromChar(char value) throws IOException {
		ByteArrayOutputStream boutput = null;
		DataOutputStream doutput = null;
		int ivalue = value;
		try {
			boutput = new ByteArrayOutputStream();
			doutput = new DataOutputStream(boutput);
			doutput.writeInt(ivalue);
			byte[] buf = boutput.toByteArray();
			byte[] bs = new byte[2];
			bs[0] = buf[3];
			bs[1] = buf[2];
			return bs;
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				doutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the default-charset bytes with no length prefix or terminator, so the reader must
	 * know the byte count.
	 */
	public static void pushString(ByteArrayOutputStream output, String str) throws IOException {
		byte[] bs = str.getBytes();
		output.write(bs);
	}

	/**
	 * True is written as 1 and false as 0, which transBoolean reads back.
	 */
	public static void pushBoolean(ByteArrayOutputStream output, boolean value) throws IOException {
		byte[] bs = new byte[1];
		bs[0] = (byte) (value ? 1 : 0);
		output.write(bs);
	}

	public static void pushInt(ByteArrayOutputStream output, int value) throws IOException {
		output.write(getReverseBytesFromInt(value));
	}

	public static void pushFloat(ByteArrayOutputStream output, float value) throws IOException {
		output.write(getReverseBytesFromFloat(value));
	}

	public static void pushDouble(ByteArrayOutputStream output, double value) throws IOException {
		output.write(getReverseBytesFromDouble(value));
	}

	public static void pushChar(ByteArrayOutputStream output, char value) throws IOException {
		output.write(getReverseBytesFromChar(value));
	}

	/**
	 * Round trip of boolean, int, float, string and double. The offsets are 0, 1, 5, 9 and 9 plus
	 * the string's byte length.
	 */
	public static void main(String[] args) {
		boolean bvalue = false;
		int value = 65;
		float fvalue = 432.1f;
		String svalue = "一二三四";
		double dvalue = 123.02;
		ByteArrayOutputStream output = null;
		try {
			output = new ByteArrayOutputStream();
			pushBoolean(output, bvalue);
			pushInt(output, value);
			pushFloat(output, fvalue);
			pushString(output, svalue);
			pushDouble(output, dvalue);
			byte[] bs = output.toByteArray();
			int index = 0;
			boolean mybvalue = transBoolean(bs, index);
			index = index + 1;
			int myvalue = NumberFormatUtil.transInt(bs, index);
			index = index + 4;
			float myfvalue = NumberFormatUtil.transFloat(bs, index);
			index = index + 4;
			// The string length comes from the encoded byte length, not svalue.length(), because
			// the characters may take more than one byte each.
			String mysvalue = NumberFormatUtil.transString(bs, index, svalue.getBytes().length);
			index = index + mysvalue.getBytes().length;
			double mydvalue = NumberFormatUtil.transDouble(bs, index);
			index = index + 8;

			System.out.println(mybvalue);
			System.out.println(myvalue);
			System.out.println(myfvalue);
			System.out.println(mysvalue);
			System.out.println(mydvalue);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
