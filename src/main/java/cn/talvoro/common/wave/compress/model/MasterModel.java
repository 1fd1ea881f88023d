/*
 * Pairs a MasterHeaderModel with its wave samples as one serializable value, with value-based
 * equals, hashCode and toString.
 */
package cn.talvoro.common.wave.compress.model;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 总文件结构：文件头及波形数据
 *
 */
public class MasterModel implements Serializable {

	private static final long serialVersionUID = -1700246573601226873L;
	private MasterHeaderModel header;
	private float[] waves; 

	public MasterHeaderModel getHeader() {
		return this.header;
	}

	public float[] getWaves() {
		return this.waves;
	}

	public void setHeader(MasterHeaderModel header) {
		this.header = header;
	}

	public void setWaves(float[] waves) {
		this.waves = waves;
	}

	/**
	 * A null header matches only a null header, and Arrays.equals counts two null waves arrays as
	 * equal.
	 */
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof MasterModel))
			return false;
		MasterModel other = (MasterModel) o;
		if (!other.canEqual(this))
			return false;
		Object this$header = getHeader();
		Object other$header = other.getHeader();
		if (this$header == null ? other$header != null : !this$header
				.equals(other$header))
			return false;
		if (!Arrays.equals(getWaves(), other.getWaves()))
			return false;
		return true;
	}

	protected boolean canEqual(Object other) {
		return other instanceof MasterModel;
	}

	/**
	 * A null header or null waves array contributes 0, which stays consistent with equals.
	 */
	public int hashCode() {
		int PRIME = 59;
		int result = 1;
		Object $header = getHeader();
		result = result * PRIME + ($header == null ? 0 : $header.hashCode());
		result = result * PRIME + Arrays.hashCode(getWaves());
		return result;
	}

	public String toString() {
		return "MasterModel(header=" + getHeader() + ", waves="
				+ Arrays.toString(getWaves()) + ")";
	}
}
