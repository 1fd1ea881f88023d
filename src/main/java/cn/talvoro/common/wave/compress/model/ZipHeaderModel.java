/*
 * Maps the 12-byte header that precedes compressed data. fill decodes it from fixed offsets, and
 * transAll encodes the same fields in the same order. transThird encodes only the part from the
 * compression flag on. No checksum or length is verified here.
 */
package cn.talvoro.common.wave.compress.model;

import cn.talvoro.common.wave.compress.util.NumberFormatUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ZipHeaderModel {
	/**
	 * Matches the offsets fill uses: a byte at 0, a char at 1 to 2, a byte at 3, and ints at 4 to
	 * 7 and 8 to 11, ending at 12.
	 */
	public static final int SIZE = 12;// 压缩文件头字节数
	private byte ucHeadSum;// 头校验
	/**
	 * Held as a Java char, so this 16-bit value is unsigned, from 0 to 65535.
	 */
	private char ushDataSum;// 数据校验和
	private int hasCompress;// 是否压缩
	private int srcLen;// 文件未压缩时大小
	private int compressLen;// 压缩后大小

	/**
	 * Needs at least 12 bytes from offset 0. hasCompress is the signed byte at offset 3 widened to
	 * int, so a stored 255 becomes -1.
	 */
	public void fill(byte[] b) {
		this.ucHeadSum = b[0];
		this.ushDataSum = NumberFormatUtil.transChar(b, 1);
		this.hasCompress = b[3];
		this.srcLen = NumberFormatUtil.transInt(b, 4);
		this.compressLen = NumberFormatUtil.transInt(b, 8);
	}

	/**
	 * Writes the fields in the order fill reads them. Writer exceptions are rethrown unchecked,
	 * and a close failure is only printed.
	 */
	public byte[] transAll() {
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			NumberFormatUtil.pushByte(out, ucHeadSum);
			NumberFormatUtil.pushChar(out, ushDataSum);
			NumberFormatUtil.pushByte(out, hasCompress);
			NumberFormatUtil.pushInt(out, srcLen);
			NumberFormatUtil.pushInt(out, compressLen);
			return out.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes only hasCompress, srcLen and compressLen, which is the part fill reads from offset 3
	 * on, leaving out both checksum fields.
	 */
	public byte[] transThird() {
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			NumberFormatUtil.pushByte(out, hasCompress);
			NumberFormatUtil.pushInt(out, srcLen);
			NumberFormatUtil.pushInt(out, compressLen);
			return out.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public byte getUcHeadSum() {
		return this.ucHeadSum;
	}

	public char getUshDataSum() {
		return this.ushDataSum;
	}

	public int getHasCompress() {
		return this.hasCompress;
	}

	public int getSrcLen() {
		return this.srcLen;
	}

	public int getCompressLen() {
		return this.compressLen;
	}

	public void setUcHeadSum(byte ucHeadSum) {
		this.ucHeadSum = ucHeadSum;
	}

	public void setUshDataSum(char ushDataSum) {
		this.ushDataSum = ushDataSum;
	}

	public void setHasCompress(int hasCompress) {
		this.hasCompress = hasCompress;
	}

	public void setSrcLen(int srcLen) {
		this.srcLen = srcLen;
	}

	public void setCompressLen(int compressLen) {
		this.compressLen = compressLen;
	}

	/**
	 * Compares all five fields directly, with canEqual keeping equality symmetric for subclasses.
	 */
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof ZipHeaderModel))
			return false;
		ZipHeaderModel other = (ZipHeaderModel) o;
		if (!other.canEqual(this))
			return false;
		if (getUcHeadSum() != other.getUcHeadSum())
			return false;
		if (getUshDataSum() != other.getUshDataSum())
			return false;
		if (getHasCompress() != other.getHasCompress())
			return false;
		if (getSrcLen() != other.getSrcLen())
			return false;
		if (getCompressLen() != other.getCompressLen())
			return false;
		return true;
	}

	protected boolean canEqual(Object other) {
		return other instanceof ZipHeaderModel;
	}

	/**
	 * ucHeadSum adds as a signed byte value and ushDataSum as an unsigned char value.
	 */
	public int hashCode() {
		int PRIME = 59;
		int result = 1;
		result = result * PRIME + getUcHeadSum();
		result = result * PRIME + getUshDataSum();
		result = result * PRIME + getHasCompress();
		result = result * PRIME + getSrcLen();
		result = result * PRIME + getCompressLen();
		return result;
	}

	public String toString() {
		return "ZipHeaderModel(ucHeadSum=" + getUcHeadSum() + ", ushDataSum="
				+ getUshDataSum() + ", hasCompress=" + getHasCompress()
				+ ", srcLen=" + getSrcLen() + ", compressLen="
				+ getCompressLen() + ")";
	}
}
