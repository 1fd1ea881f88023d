/*
 * Unpacks blobs built by MasterWaveCompress back into a header and float samples. It reads the zip
 * header at the start of the input and inflates the rest when the compressed flag is 1. It then
 * parses the master header in the old or new layout and skips a fixed offset plus the packed
 * property block. After checking the sample count against the remaining bytes, it unpacks 10-bit
 * fields from consecutive 16-bit words and maps each back as k * value + b.
 */
package cn.talvoro.common.wave.compress;

import cn.talvoro.common.wave.compress.model.MasterHeaderModel;
import cn.talvoro.common.wave.compress.model.MasterModel;
import cn.talvoro.common.wave.compress.model.ZipHeaderModel;
import cn.talvoro.common.wave.compress.util.NumberFormatUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.apache.commons.io.IOUtils;

/**
 * 解压缩工具
 *
 */
public class MasterWaveDecompress {


	/**
	 * Used in expandData to keep the low bits of a value split across two words.
	 */
	private static char[] bitMask = {0x0001, 0x0003, 0x0007, 0x000F, 0x001F, 0x003F, 0x007F, 0x00FF, 0x01FF, 0x03FF, 0x07FF, 0x0FFF, 0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF};

	/***
	 * 将字节数组变为浮点数数组
	 * @param src  字节数组
	 * @return MasterModel
	 */
	public static MasterModel execute(byte[] src) throws DataFormatException, IOException {
		// Defaults to the new header layout.
		return executeNew(src);
	}

	/***
	 * 将字节数组变为浮点数数组
	 * @param src  字节数组
	 * @return MasterModel
	 */
	public static MasterModel executeOld(byte[] src) throws DataFormatException, IOException {
		ZipHeaderModel zipHeader = new ZipHeaderModel();
		zipHeader.fill(src);
		// Everything after the fixed-size zip header is the payload.
		byte[] compressed = copy(src, ZipHeaderModel.SIZE);
		byte[] mergedBytes = null;
		// Flag 1 means zlib data; any other value takes the payload as stored.
		if(zipHeader.getHasCompress()==1){
		  mergedBytes = zlib(compressed);
		}else{
		  mergedBytes = compressed;
		}
		MasterHeaderModel header = new MasterHeaderModel();
		header.fillOld(mergedBytes);
		// Packed waves start after a fixed 558-byte offset plus the property block, which is empty
		// for data from MasterWaveCompress.
		int from = 558+calcCompactBytes(header.getPropertyNum(),10);
		byte[] dataBytes = copy(mergedBytes, from);
		// Rejects a header sample count that the remaining bytes cannot hold before allocating the
		// result array.
		checkWaveNum(header.getWaveNum(), dataBytes.length);
		float[] waves = expandData(dataBytes,header.getWaveNum(),header.getWaveK(),header.getWaveB());
		MasterModel result = new MasterModel();
		result.setHeader(header);
		result.setWaves(waves);
		return result;
	}

	/***
	 * 将字节数组变为浮点数数组
	 * @param src  字节数组
	 * @return MasterModel
	 */
	public static MasterModel executeNew(byte[] src) throws DataFormatException, IOException {
		ZipHeaderModel zipHeader = new ZipHeaderModel();
		zipHeader.fill(src);
		byte[] compressed= copy(src, ZipHeaderModel.SIZE);
		byte[] mergedBytes=null;
		if(zipHeader.getHasCompress()==1){
			mergedBytes = zlib(compressed);
		}else{
			mergedBytes = compressed;
		}
		MasterHeaderModel header = new MasterHeaderModel();
		header.fillNew(mergedBytes);
		// The new layout puts the waves 4 bytes later than the old one.
		int from = 562+calcCompactBytes(header.getPropertyNum(),10);
        byte[] dataBytes = copy(mergedBytes, from);
        checkWaveNum(header.getWaveNum(), dataBytes.length);
        float[] waves = expandData(dataBytes,header.getWaveNum(),header.getWaveK(),header.getWaveB());
        MasterModel result = new MasterModel();
        result.setHeader(header);
        result.setWaves(waves);

		return result;
	}


	/***
	 * 获取从某一个开始数据
	 * @param src  源数组
	 * @param from 位置
	 * @return 目标数组
	 * @throws IOException
	 */
    private static byte[] copy(byte[] src, int from) throws IOException {
		ByteArrayInputStream input = null;
		ByteArrayOutputStream output = null;

		try {

			input = new ByteArrayInputStream(src);
			// Skipping past the end just stops there, so the result is empty rather than an error.
			input.skip(from);
			output = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}

			return output.toByteArray();
		} finally {
			IOUtils.closeQuietly(input);
			IOUtils.closeQuietly(output);
		}
	}

    /**
     * get
     * 计算波形数据、特征数据数组大小
     *
     * @param iLen
     * @param iBits
     */
    private static int calcCompactBytes(int iLen, int iBits) {
    	
        // Rounds bits up to whole bytes, then to an even count, e.g. 5 fields of 10 bits give 57/8
        // = 7 bytes, then 8; zero fields give 0.
        return ((iLen * iBits + 7) / 8+1)/2*2;
    }

    /**
     * 校验波形数量与数据长度是否匹配（每个波形点10位）
     *
     * @param waveNum 波形数量
     * @param dataLen 数据字节数
     * @throws DataFormatException
     */
    private static void checkWaveNum(int waveNum, int dataLen) throws DataFormatException {
        // Allows 4 bytes of slack, e.g. 10 data bytes permit 112 bits, so 11 samples pass and 12
        // throw; long math avoids int overflow.
        if (waveNum < 0 || (long) waveNum * 10 > ((long) dataLen + 4) * 8) {
            throw new DataFormatException("wave count exceeds data length");
        }
    }
    

	
    /***
     * 解压zlib压缩包
     * @param src 源数据
     * @return 目标数组
     * @throws DataFormatException
     */
	private static byte[] zlib(byte[] src) throws DataFormatException {
		ByteArrayOutputStream o = null;
		Inflater decompresser = new Inflater();
		try {
			decompresser.reset();
			decompresser.setInput(src);
			o = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			while (!decompresser.finished()) {
			int i = decompresser.inflate(buf);
				// A zero-byte inflate that needs more input or a preset dictionary can never
				// finish, so it throws instead of looping forever.
				if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
					throw new DataFormatException("incomplete zlib data");
				}
				o.write(buf, 0, i);
			}
		return o.toByteArray();
		} finally {
			decompresser.end();
			IOUtils.closeQuietly(o);
		}
	}
	
    /**
     * decompress
     * 解压缩和的波形数据二进制数据
     *
     * @param bytes 二进制字节数组
     * @param size 数量
     * @param k K值
     * @param b B值
     * @return 返回波形数组
     */
	private static float[] expandData(byte[] bytes, int size, float k, float b) {
        // 解压时需要用
        float[] results = new float[size];
        // bit_ counts bits already consumed from word, mirroring the packing cycle in
        // MasterWaveCompress.compactData.
        int bit_=0;
        short word = 0;
        int value = 0;
        int wordOffset = 0;
		word = NumberFormatUtil.transShort(bytes, wordOffset);
		wordOffset += 2;
        for(int iOp=0;iOp<size;iOp++){
            if (bit_ <= 6) {
            	if (bit_ > 0) {
					value = (word>>bit_ & 1023);
					bit_ += 10;
            		// After a read at bit_ 6 the word is used up, so the next one is loaded.
            		if (bit_ >= 16) {
            			word = NumberFormatUtil.transShort(bytes, wordOffset);
            			wordOffset += 2;
            			bit_ = 0;
            		}
            	} else {
					value = (word&1023);
					bit_ += 10;
            	}
            } else {				
				// The low 16 - bit_ bits of the value come from the top of the current word, e.g.
				// at bit_ 10, six bits masked by 0x3F.
				value = ((word>>bit_) & (bitMask[(16-bit_-1)]));
        		word = NumberFormatUtil.transShort(bytes, wordOffset);
        		wordOffset += 2;
				bit_ = bit_ - 6;
				// The remaining bit_ high bits come from the new word's bottom, e.g. four bits
				// shifted left by 6.
				value |= ((word & bitMask[(bit_-1)]) << (10 - bit_));
            }
            // Reverses the quantization, e.g. k 0.01, b -2 and value 500 give 3.0.
            results[iOp] = k*value+b;
        }
        return results;
	}
}
