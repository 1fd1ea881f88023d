/*
 * Holds the fixed-size header of a wave record and converts it to and from bytes in two layouts
 * that differ only in whether a total sample count follows the first four single-byte fields.
 * transOld and fillOld handle the layout without that count, and transNew, fillNew and fill handle
 * the layout with it. Each trans method writes fields in the order its matching fill method reads
 * them, so bytes must be read back with the fill method of the same layout. The fill methods
 * overwrite this instance in place, and equals, hashCode and toString cover every instance field.
 */
package cn.talvoro.common.wave.compress.model;

import cn.talvoro.common.wave.compress.util.NumberFormatUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

public class MasterHeaderModel implements Serializable{

	private static final long serialVersionUID = 277569415448359918L;
	private int poleNum;// 极的个数-x方向
	private int recordType;// 记录类型
	private int direct;// 方向
	private int period;// 周期数
	/**
	 * fillNew reads this from the buffer, fillOld computes it from sampleSpan, and transOld leaves
	 * it out.
	 */
	private int waveTimeLen;// 波形总采样点数
	/**
	 * The trans methods write sampleSpan.length ints while the fill methods always step over 32
	 * slots, so the two layouts only line up while this array keeps 32 entries.
	 */
	private int[] sampleSpan = new int[32];// 采样间隔
	private int recordFlag;// 波形记录开始标记
	private int keyPhaseCounter;// 测键相脉冲个数
	/**
	 * All 98 entries are read and written whatever keyPhaseCounter holds.
	 */
	private int[] keyPhaseOffset = new int[98];// 键相脉冲偏移
	private int propertyNum;// 特殊性质数
	private int waveNum;// 波形个数
	private float proprtyK;// 特殊性质——k
	private float proprtyB;// 特殊性质——b
	private float propertyMin;// 特殊性质——min
	private float propertyStep;// 特殊性质——step
	private float waveK;// 波形——k
	private float waveB;// 波形——waveb
	
	/**
	 * Writes the old layout: the same as transNew but without waveTimeLen. All 32 sampleSpan slots
	 * are written, even those beyond period.
	 */
	public byte[] transOld(){
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			NumberFormatUtil.pushByte(out, poleNum);
			NumberFormatUtil.pushByte(out, recordType);
			NumberFormatUtil.pushByte(out, direct);
			NumberFormatUtil.pushByte(out, period);
			for(int i=0;i<sampleSpan.length;i++){
				NumberFormatUtil.pushInt(out, sampleSpan[i]);
			}
			NumberFormatUtil.pushByte(out, recordFlag);
			NumberFormatUtil.pushByte(out, keyPhaseCounter);
			for(int i=0;i<keyPhaseOffset.length;i++){
				NumberFormatUtil.pushInt(out, keyPhaseOffset[i]);
			}
			NumberFormatUtil.pushInt(out, propertyNum);
			NumberFormatUtil.pushInt(out, waveNum);
			NumberFormatUtil.pushFloat(out, proprtyK);
			NumberFormatUtil.pushFloat(out, proprtyB);
			NumberFormatUtil.pushFloat(out, propertyMin);
			NumberFormatUtil.pushFloat(out, propertyStep);
			NumberFormatUtil.pushFloat(out, waveK);
			NumberFormatUtil.pushFloat(out, waveB);
			return out.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			// The finally block runs after the return value is computed, so a close failure is
			// only printed and the byte array is still returned.
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes the layout fillNew reads, with waveTimeLen placed between the four single-byte fields
	 * and the 32 sampleSpan ints.
	 */
	public byte[] transNew(){
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			NumberFormatUtil.pushByte(out, poleNum);
			NumberFormatUtil.pushByte(out, recordType);
			NumberFormatUtil.pushByte(out, direct);
			NumberFormatUtil.pushByte(out, period);
			NumberFormatUtil.pushInt(out, waveTimeLen);
			for(int i=0;i<sampleSpan.length;i++){
				NumberFormatUtil.pushInt(out, sampleSpan[i]);
			}
			NumberFormatUtil.pushByte(out, recordFlag);
			NumberFormatUtil.pushByte(out, keyPhaseCounter);
			for(int i=0;i<keyPhaseOffset.length;i++){
				NumberFormatUtil.pushInt(out, keyPhaseOffset[i]);
			}
			NumberFormatUtil.pushInt(out, propertyNum);
			NumberFormatUtil.pushInt(out, waveNum);
			NumberFormatUtil.pushFloat(out, proprtyK);
			NumberFormatUtil.pushFloat(out, proprtyB);
			NumberFormatUtil.pushFloat(out, propertyMin);
			NumberFormatUtil.pushFloat(out, propertyStep);
			NumberFormatUtil.pushFloat(out, waveK);
			NumberFormatUtil.pushFloat(out, waveB);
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
	 * Parses the old layout from offset 0. Its index steps consume 4 + 32*4 + 2 + 98*4 + 2*4 + 6*4
	 * = 558 bytes, so the array must hold at least that many.
	 */
	public void fillOld(byte[] b){
		int index = 0;
		// Each single-byte field is a signed Java byte widened to int, so a stored 200 reads as
		// -56.
		poleNum = b[index++];// 极的个数
		recordType = b[index++];// 记录类型
		direct = b[index++];// 方向
		period = b[index++];// 周期数
		// Only the first period slots are assigned. For example, period 3 fills sampleSpan[0..2],
		// while the other 29 slots keep their previous values but still consume 4 bytes each, so
		// later offsets stay fixed. A period of 0 or below reads none, and one above 32 reads all
		// 32.
		for(int i=0;i<32;i++){
			if(i<period){
				sampleSpan[i] = NumberFormatUtil.transInt(b, index);
			}
			index += 4;
		}
		recordFlag = b[index++];// 波形记录开始标记
		keyPhaseCounter = b[index++];// 测键相脉冲个数
		for(int i=0;i<keyPhaseOffset.length;i++){
			keyPhaseOffset[i] = NumberFormatUtil.transInt(b, index);
			index += 4;
		}
		propertyNum = NumberFormatUtil.transInt(b, index);// 特殊性质数
		index += 4;
		waveNum = NumberFormatUtil.transInt(b, index);// 波形个数
		index += 4;
		proprtyK = NumberFormatUtil.transFloat(b, index);// 特殊性质——k
		index += 4;
		proprtyB = NumberFormatUtil.transFloat(b, index);// 特殊性质——b
		index += 4;
		propertyMin = NumberFormatUtil.transFloat(b, index);// 特殊性质——min
		index += 4;
		propertyStep = NumberFormatUtil.transFloat(b, index);// 特殊性质——step
		index += 4;
		waveK = NumberFormatUtil.transFloat(b, index);// 波形——k
		index += 4;
		waveB = NumberFormatUtil.transFloat(b, index);// 波形——waveb
		index += 4;
		// This layout stores no total, so it is rebuilt as the sum of all 32 slots, including
		// values left over beyond period. For example, spans 100 and 200 with period 2 and zeros
		// elsewhere give 300; int addition wraps on overflow.
		int waveSumLength = 0;
		for(int i=0;i<sampleSpan.length;i++){
			waveSumLength += sampleSpan[i];
		}
		waveTimeLen = waveSumLength;
	}
	
	/**
	 * Parses with the new layout, which includes waveTimeLen.
	 */
	public void fill(byte[] b){
		this.fillNew(b);
	}
	
	/**
	 * Works like fillOld but reads waveTimeLen from offsets 4 to 7, so every later field sits 4
	 * bytes further on. It consumes 562 bytes and keeps waveTimeLen as stored rather than summing
	 * sampleSpan.
	 */
	public void fillNew(byte[] b){
		int index = 0;
		poleNum = b[index++];// 极的个数
		recordType = b[index++];// 记录类型
		direct = b[index++];// 方向
		period = b[index++];// 周期数
		waveTimeLen = NumberFormatUtil.transInt(b, index);// 波形总采样点数
		index += 4;
		for(int i=0;i<32;i++){
			if(i<period){
				sampleSpan[i] = NumberFormatUtil.transInt(b, index);
			}
			index += 4;
		}
		recordFlag = b[index++];// 波形记录开始标记
		keyPhaseCounter = b[index++];// 测键相脉冲个数
		for(int i=0;i<keyPhaseOffset.length;i++){
			keyPhaseOffset[i] = NumberFormatUtil.transInt(b, index);
			index += 4;
		}
		propertyNum = NumberFormatUtil.transInt(b, index);// 特殊性质数
		index += 4;
		waveNum = NumberFormatUtil.transInt(b, index);// 波形个数
		index += 4;
		proprtyK = NumberFormatUtil.transFloat(b, index);// 特殊性质——k
		index += 4;
		proprtyB = NumberFormatUtil.transFloat(b, index);// 特殊性质——b
		index += 4;
		propertyMin = NumberFormatUtil.transFloat(b, index);// 特殊性质——min
		index += 4;
		propertyStep = NumberFormatUtil.transFloat(b, index);// 特殊性质——step
		index += 4;
		waveK = NumberFormatUtil.transFloat(b, index);// 波形——k
		index += 4;
		waveB = NumberFormatUtil.transFloat(b, index);// 波形——waveb
		index += 4;
	}
	
	@Override
	public String toString() {
		// Prints every field, with both arrays in full and line breaks embedded between groups.
		return "MasterWaveModel [poleNum=" + poleNum + ", recordType=" + recordType + ",\n direct="
				+ direct + ", period=" + period + ", waveTimeLen=" + waveTimeLen + ",\n sampleSpan=" + Arrays.toString(sampleSpan)
				+ ",\n recordFlag=" + recordFlag + ", keyPhaseCounter=" + keyPhaseCounter + ",\n keyPhaseOffset="
				+ Arrays.toString(keyPhaseOffset) + ", propertyNum=" + propertyNum + ",\n waveNum=" + waveNum
				+ ", proprtyK=" + proprtyK + ",\n proprtyB=" + proprtyB + ", propertyMin=" + propertyMin
				+ ",\n propertyStep=" + propertyStep + ", waveK=" + waveK + ", waveB=" + waveB + "]";
	}

	public int getPoleNum() {
		return poleNum;
	}

	public int getRecordType() {
		return recordType;
	}

	public int getDirect() {
		return direct;
	}

	public int getPeriod() {
		return period;
	}

	public int getWaveTimeLen() {
		return waveTimeLen;
	}

	/**
	 * Returns the live array, so writes by the caller change this header and its equals and
	 * hashCode results.
	 */
	public int[] getSampleSpan() {
		return sampleSpan;
	}

	public int getRecordFlag() {
		return recordFlag;
	}

	public int getKeyPhaseCounter() {
		return keyPhaseCounter;
	}

	/**
	 * Returns the live array itself, as getSampleSpan does.
	 */
	public int[] getKeyPhaseOffset() {
		return keyPhaseOffset;
	}

	public int getPropertyNum() {
		return propertyNum;
	}

	public int getWaveNum() {
		return waveNum;
	}

	public float getProprtyK() {
		return proprtyK;
	}

	public float getProprtyB() {
		return proprtyB;
	}

	public float getPropertyMin() {
		return propertyMin;
	}

	public float getPropertyStep() {
		return propertyStep;
	}

	public float getWaveK() {
		return waveK;
	}

	public float getWaveB() {
		return waveB;
	}

	public void setPoleNum(int poleNum) {
		this.poleNum = poleNum;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	public void setDirect(int direct) {
		this.direct = direct;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public void setWaveTimeLen(int waveTimeLen) {
		this.waveTimeLen = waveTimeLen;
	}

	/**
	 * Stores the given reference. A length other than 32 changes how many ints the trans methods
	 * write, while the fill methods still step over 32 slots.
	 */
	public void setSampleSpan(int[] sampleSpan) {
		this.sampleSpan = sampleSpan;
	}

	public void setRecordFlag(int recordFlag) {
		this.recordFlag = recordFlag;
	}

	public void setKeyPhaseCounter(int keyPhaseCounter) {
		this.keyPhaseCounter = keyPhaseCounter;
	}

	/**
	 * Stores the given reference; both the trans and fill methods walk its full length.
	 */
	public void setKeyPhaseOffset(int[] keyPhaseOffset) {
		this.keyPhaseOffset = keyPhaseOffset;
	}

	public void setPropertyNum(int propertyNum) {
		this.propertyNum = propertyNum;
	}

	public void setWaveNum(int waveNum) {
		this.waveNum = waveNum;
	}

	public void setProprtyK(float proprtyK) {
		this.proprtyK = proprtyK;
	}

	public void setProprtyB(float proprtyB) {
		this.proprtyB = proprtyB;
	}

	public void setPropertyMin(float propertyMin) {
		this.propertyMin = propertyMin;
	}

	public void setPropertyStep(float propertyStep) {
		this.propertyStep = propertyStep;
	}

	public void setWaveK(float waveK) {
		this.waveK = waveK;
	}

	public void setWaveB(float waveB) {
		this.waveB = waveB;
	}

	/**
	 * Compares every field. The canEqual call keeps equality symmetric when a subclass narrows
	 * canEqual. Arrays are compared element by element, including sampleSpan slots beyond period,
	 * and floats use Float.compare, so NaN equals NaN but 0.0f and -0.0f differ.
	 */
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof MasterHeaderModel)) return false;
		MasterHeaderModel other = (MasterHeaderModel)o;
		if (!other.canEqual(this)) return false;
		if (getPoleNum() != other.getPoleNum()) return false;
		if (getRecordType() != other.getRecordType()) return false;
		if (getDirect() != other.getDirect()) return false;
		if (getPeriod() != other.getPeriod()) return false;
		if (getWaveTimeLen() != other.getWaveTimeLen()) return false;
		if (!Arrays.equals(getSampleSpan(), other.getSampleSpan())) return false;
		if (getRecordFlag() != other.getRecordFlag()) return false;
		if (getKeyPhaseCounter() != other.getKeyPhaseCounter()) return false;
		if (!Arrays.equals(getKeyPhaseOffset(), other.getKeyPhaseOffset())) return false;
		if (getPropertyNum() != other.getPropertyNum()) return false;
		if (getWaveNum() != other.getWaveNum()) return false;
		if (Float.compare(getProprtyK(), other.getProprtyK()) != 0) return false;
		if (Float.compare(getProprtyB(), other.getProprtyB()) != 0) return false;
		if (Float.compare(getPropertyMin(), other.getPropertyMin()) != 0) return false;
		if (Float.compare(getPropertyStep(), other.getPropertyStep()) != 0) return false;
		if (Float.compare(getWaveK(), other.getWaveK()) != 0) return false;
		if (Float.compare(getWaveB(), other.getWaveB()) != 0) return false;return true;
	}

	protected boolean canEqual(Object other) {
		return other instanceof MasterHeaderModel;
	}

	/**
	 * Mixes the same fields as equals with multiplier 59. floatToIntBits treats NaN and signed
	 * zero the way Float.compare does, so equal objects hash alike.
	 */
	public int hashCode() {
		int PRIME = 59;
		int result = 1;
		result = result * PRIME + getPoleNum();
		result = result * PRIME + getRecordType();
		result = result * PRIME + getDirect();
		result = result * PRIME + getPeriod();
		result = result * PRIME + getWaveTimeLen();
		result = result * PRIME + Arrays.hashCode(getSampleSpan());
		result = result * PRIME + getRecordFlag();
		result = result * PRIME + getKeyPhaseCounter();
		result = result * PRIME + Arrays.hashCode(getKeyPhaseOffset());
		result = result * PRIME + getPropertyNum();
		result = result * PRIME + getWaveNum();
		result = result * PRIME + Float.floatToIntBits(getProprtyK());
		result = result * PRIME + Float.floatToIntBits(getProprtyB());
		result = result * PRIME + Float.floatToIntBits(getPropertyMin());
		result = result * PRIME + Float.floatToIntBits(getPropertyStep());
		result = result * PRIME + Float.floatToIntBits(getWaveK());
		result = result * PRIME + Float.floatToIntBits(getWaveB());
		return result;
	}
	
	
}
