/*
 * Writes one value of each supported type with the push methods and reads each back with the
 * matching trans method at its byte offset. It then pins the reader's edge rules: a short read at
 * the end of the array, which byte values count as true, and byte truncation on write.
 */
package cn.talvoro.common.wave.compress.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class NumberFormatUtilTest {

	@Test
	public void pushThenTransGivesBackEachType() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		NumberFormatUtil.pushInt(out, -123456789);
		NumberFormatUtil.pushFloat(out, 432.1f);
		NumberFormatUtil.pushDouble(out, -123.02);
		NumberFormatUtil.pushChar(out, '波');
		NumberFormatUtil.pushBoolean(out, true);
		NumberFormatUtil.pushString(out, "一二三四");
		// Layout: the int at 0, the float at 4, the double at 8, the two-byte char at 16 and the
		// boolean at 18, with the string filling the rest from 19.
		byte[] bs = out.toByteArray();

		assertEquals(0xEB, bs[0] & 0xFF); // least significant byte first
		assertEquals(-123456789, NumberFormatUtil.transInt(bs, 0));
		assertEquals(432.1f, NumberFormatUtil.transFloat(bs, 4), 0f);
		assertEquals(-123.02, NumberFormatUtil.transDouble(bs, 8), 0d);
		assertEquals('波', NumberFormatUtil.transChar(bs, 16));
		assertTrue(NumberFormatUtil.transBoolean(bs, 18));
		assertEquals("一二三四", NumberFormatUtil.transString(bs, 19, bs.length - 19));
	}

	@Test
	public void rulesTheReaderReliesOn() throws Exception {
		byte[] bs = { 0x01, 0x00, 0x02, (byte) -1 };
		assertEquals(1, NumberFormatUtil.transShort(bs, 0));
		// A read at an offset equal to the array length returns 0 and does not throw.
		assertEquals(0, NumberFormatUtil.transShort(bs, bs.length));

		// Only byte value 1 reads as true. The values 0, 2 and -1 all read as false.
		assertTrue(NumberFormatUtil.transBoolean(bs, 0));
		assertFalse(NumberFormatUtil.transBoolean(bs, 1));
		assertFalse(NumberFormatUtil.transBoolean(bs, 2));
		assertFalse(NumberFormatUtil.transBoolean(bs, 3));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Only the low 8 bits are written, so 300 - 256 = 44.
		NumberFormatUtil.pushByte(out, 300);
		assertEquals(1, out.size());
		assertEquals(44, out.toByteArray()[0]);
	}
}
