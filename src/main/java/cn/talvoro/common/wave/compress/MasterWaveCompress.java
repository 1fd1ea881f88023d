/*
 * Turns a float waveform into a compact byte blob, with a companion helper that fills a header's
 * period, key-phase and sample-span fields. executeOld and executeNew share one pipeline: record
 * the sample count, derive a linear scale from the wave's minimum and range, and fix the property
 * fields to an empty set. They then serialize the header and quantize every sample to 10 bits
 * packed into 16-bit little-endian words. The header bytes and packed data are concatenated, then
 * deflated unless under 20 bytes, and prefixed with a zip header carrying lengths and checksums.
 */
package cn.talvoro.common.wave.compress;

import cn.talvoro.common.wave.compress.model.MasterHeaderModel;
import cn.talvoro.common.wave.compress.model.MasterModel;
import cn.talvoro.common.wave.compress.model.ZipHeaderModel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.zip.Deflater;

import org.apache.commons.io.IOUtils;

/**
 * 压缩工具
 *
 */
public class MasterWaveCompress {


    /**
     * Entry i has the low i+1 bits set, so bitMask[bit_-1] keeps exactly the bit_ bits already
     * written into the current word.
     */
    private static char[] bitMask = {0x0001, 0x0003, 0x0007, 0x000F, 0x001F, 0x003F, 0x007F, 0x00FF, 0x01FF, 0x03FF, 0x07FF, 0x0FFF, 0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF};

    /**
     * 计算关键键相
     *
     * @param header      头部
     * @param period      周期
     * @param keyPhases   关键键相
     * @param waveTimeLen 波形长度
     */
    public static void perpare4KeyPhases(MasterHeaderModel header, int period, int[] keyPhases, int waveTimeLen) {

        // Only header fields are set here; keyPhases must hold at most 98 entries, or the copy
        // into keyPhaseOffset throws ArrayIndexOutOfBoundsException.
        header.setPeriod(period);
        header.setKeyPhaseCounter(keyPhases.length);

        int iOp;

        int[] keyPhaseOffset = new int[98];
        for (iOp = 0; iOp < keyPhaseOffset.length; iOp++) {
            keyPhaseOffset[iOp] = 0;
        }
        for (iOp = 0; iOp < keyPhases.length; iOp++) {
            keyPhaseOffset[iOp] = keyPhases[iOp];
        }
        header.setKeyPhaseOffset(keyPhaseOffset);

        int[] sampleSpan = new int[32];
        for (iOp = 0; iOp < sampleSpan.length; iOp++) {
            sampleSpan[iOp] = 0;
        }
        // Spans are differences between consecutive key phases, e.g. {100, 250, 420} gives {150,
        // 170, 0, ...}; one or zero phases leave all spans zero.
        if (keyPhases.length > 0) {
            if (keyPhases.length <= sampleSpan.length) {
                for (iOp = 0; iOp < keyPhases.length - 1; iOp++) {
                    sampleSpan[iOp] = keyPhases[iOp + 1] - keyPhases[iOp];
                }
            } else {
                // With more than 32 phases only the first 33 are used, filling all 32 span slots.
                for (iOp = 0; iOp < sampleSpan.length; iOp++) {
                    sampleSpan[iOp] = keyPhases[iOp + 1] - keyPhases[iOp];
                }
            }
        }
        header.setSampleSpan(sampleSpan);
        header.setWaveTimeLen(waveTimeLen);
    }

    /**
     * Differs from executeNew only in serializing the header with transOld, the layout
     * MasterWaveDecompress.executeOld reads back.
     */
    public static byte[] executeOld(MasterModel master) throws IOException {
        MasterHeaderModel header = master.getHeader();
        float[] waves = master.getWaves();
        // 初始化波形
        initWaves(header, waves);
        // 计算特征值
        calcProperty();
        // 计算波形特征
        calcWave(header, waves);
        //初始化特征值
        initProperty(header);
        // 压缩信息
        byte[] headBytes = header.transOld();
        // 波形数据重新排列
        byte[] dataBytes = compactData(header, waves);
        // 合并
        byte[] mergedBytes = merge(headBytes, dataBytes, dataBytes);
        // 压缩信息+数据
        byte[] compressed = compressBinary(mergedBytes);

        return compressed;
    }

    /**
     * Uses transNew for the header, matching MasterWaveDecompress.executeNew, which
     * MasterWaveDecompress.execute calls.
     */
    public static byte[] executeNew(MasterModel master) throws IOException {
        MasterHeaderModel header = master.getHeader();
        float[] waves = master.getWaves();
        // 初始化波形
        initWaves(header, waves);
        // 计算特征值
        calcProperty();
        // 计算波形特征
        calcWave(header, waves);
        //初始化特征值
        initProperty(header);
        // 压缩信息
        byte[] headBytes = header.transNew();
        // 波形数据重新排列
        byte[] dataBytes = compactData(header, waves);
        // 合并
        byte[] mergedBytes = merge(headBytes, dataBytes, dataBytes);
        // 压缩信息+数据
        byte[] compressed = compressBinary(mergedBytes);

        return compressed;
    }

    /**
     * compress
     * 传递采集数据
     *
     * @param header
     * @param waves
     */
    private static void initWaves(MasterHeaderModel header, float[] waves) {
        // 初始化波形
        header.setWaveNum(waves.length);
    }

    /**
     * compress
     * 计算特征值
     */
    private static void calcProperty() {
        // 不用特征值处理
    }

    /**
     * compress
     * 计算波形特征
     */
    private static void calcWave(MasterHeaderModel header, float[] waves) {
        // For an empty array these extremes survive, so max - min overflows to negative infinity,
        // fK falls to the 0.001 floor and fB is Float.MAX_VALUE.
        float max = -Float.MAX_VALUE;
        float min = Float.MAX_VALUE;
        // 找出最大最小值
        for (int i = 0; i < waves.length; i++) {
            if (waves[i] > max)
                max = waves[i];
            if (waves[i] < min)
                min = waves[i];
        }
        // 换算关系，波形理论值=原始值*fK+fB
        float fB = min;
        // Maps the range onto 0..1023, e.g. min -2 and max 8.23 give fK 0.01, so 8.23 quantizes to
        // 1023 in compactData.
        float fK = (max - min) / 1023; // 波形数据标准用10位

        // Flat or nearly flat waves would give a zero or tiny step and a divide by zero when
        // quantizing; the floor keeps the step at least 0.001.
        if (fK <= 0.001)
            fK = 0.001f;
        // 记录
        header.setWaveB(fB);
        header.setWaveK(fK);
    }

    /**
     * compress
     * 传递利用现有信息
     */
    private static void initProperty(MasterHeaderModel header) {
        // A property count of zero makes calcCompactBytes(0, 10) in the decompressor return 0, so
        // packed waves follow the header directly.
        header.setPropertyNum(0);
        header.setProprtyK(1);
        header.setProprtyB(0);
        header.setPropertyMin(0);
        header.setPropertyStep(1);
    }

    /**
     * get
     * 准备head数据头和
     */
    private static void prepareZipHeaderUcSum(ZipHeaderModel zipHeader) {
        // The sum is a byte, so it wraps modulo 256 while adding the signed bytes of transThird().
        byte[] base = zipHeader.transThird();
        zipHeader.setUcHeadSum((byte) 0);

        for (int i = 0; i < base.length; i++) {
            zipHeader.setUcHeadSum((byte) (zipHeader.getUcHeadSum() + base[i]));
        }
    }

    /**
     * get
     * 准备Zip数据校验和
     */
    private static void prepareZipHeaderUshDataSum(ZipHeaderModel zipHeader, byte[] dst) {
        int compressLen = zipHeader.getCompressLen();

        // If dst is shorter than the recorded compressed length the data sum is left unchanged.
        if (dst.length < compressLen) {
            return;
        }

        zipHeader.setUshDataSum((char) 0);

        int sum = 0;
        for (int i = 0; i < compressLen; i++) {
            // Bytes are added as unsigned values, e.g. 0x10 and 0xF0 (-16 signed) add to 16 + 240
            // = 256.
            if (dst[i] >= 0) {
                sum += dst[i];
            } else {
                sum += (256 + dst[i]);
            }
        }
        sum = sum % 65536;

        zipHeader.setUshDataSum((char) sum);
    }

    /**
     * compress
     * 压缩所有
     *
     * @param src 数据数组
     * @return 包含了整个头部信息的数据数组
     * @throws IOException
     */
    private static byte[] compressBinary(byte[] src) throws IOException {
        // 准备zip头部
        ZipHeaderModel zipHeader = new ZipHeaderModel();
        // 进行压缩
        int size = src.length;
        // 小于20字节时不压缩，直接存储
        if (size < 20) {
            // Inputs under 20 bytes are stored as-is with hasCompress 0, which tells the
            // decompressor to skip inflating.
            zipHeader.setHasCompress(0);
            zipHeader.setSrcLen(size);
            zipHeader.setCompressLen(size);
            byte[] head = zipHeader.transAll();
            prepareZipHeaderUcSum(zipHeader);
            return merge(head, src, null);
        }
        byte[] dst = compressBytes(src);
        zipHeader.setHasCompress(1);
        zipHeader.setSrcLen(src.length);
        zipHeader.setCompressLen(dst.length);

        // Both sums are set before transAll so the serialized header carries them.
        prepareZipHeaderUcSum(zipHeader);
        prepareZipHeaderUshDataSum(zipHeader, dst);

        byte[] head = zipHeader.transAll();

        byte[] result = merge(head, dst, null);

        return result;
    }

    /**
     * get
     * 压缩波形模拟量
     *
     * @return 输出连续波形数据
     */
    private static byte[] compactData(MasterHeaderModel header, float[] waves) throws IOException {
        float fK = header.getWaveK();
        float fB = header.getWaveB();
        int size = waves.length;

        short bit_;
        short word = 0;
        short value = 0;
        short temp = 0;
        short currentValue = 0;
        int wordOffset = 0;
        // Two bytes per sample is more than the 10 bits each needs, so spilling into the next word
        // never runs past the buffer.
        byte[] bytes = new byte[size * 2];

        ByteArrayOutputStream output = null;

        try {

            output = new ByteArrayOutputStream();
            // bit_ counts bits already filled in the 16-bit word at wordOffset; it cycles 0, 10,
            // 4, 14, 8, 2, 12, 6, packing 8 samples into 5 words.
            bit_ = 0;
            wordOffset = 0;
            for (int iOp = 0; iOp < size; iOp++) {
                // Samples are at least fB so values start at 0; the clamp stops rounding from
                // exceeding the 10-bit field.
                value = (short) Math.round((waves[iOp] - fB) / fK);
                if (value > 1023) {
                    value = 1023;
                }

                if (bit_ <= 6) {
                    if (bit_ > 0) {
                        currentValue = getShort(bytes, wordOffset);
                        // Shifts the new value above the bit_ bits kept from the word, which the
                        // next line stores low byte first.
                        word = (short) ((value << bit_) | (currentValue & bitMask[bit_ - 1]));
                        byte[] tempBytes = setShort(word);
                        bytes[wordOffset] = tempBytes[1];
                        bytes[wordOffset + 1] = tempBytes[0];
                        bit_ += 10;

                        // Only bit_ 6 reaches 16 here, meaning the word is exactly full, so the
                        // next sample starts a fresh word.
                        if (bit_ >= 16) {
                            wordOffset += 2;
                            bit_ = 0;
                        }
                    } else {
                        word = value;
                        byte[] tempBytes = setShort(word);
                        bytes[wordOffset] = tempBytes[1];
                        bytes[wordOffset + 1] = tempBytes[0];
                        bit_ += 10;
                    }
                } else {
                    // Only the low 16 - bit_ bits of the value fit; the short cast drops the rest
                    // from this word.
                    temp = (short) (value << bit_);
                    currentValue = getShort(bytes, wordOffset);
                    word = (short) (temp | currentValue & bitMask[bit_ - 1]);

                    byte[] tempBytes = setShort(word);
                    bytes[wordOffset] = tempBytes[1];
                    bytes[wordOffset + 1] = tempBytes[0];

                    wordOffset = wordOffset + 2;
                    // bit_ - 6 is how many high bits of the value overflowed, e.g. bit_ 10 leaves
                    // 4, written as value >> 6 into the next word's low bits.
                    bit_ = (short) (bit_ - 6);
                    // 10 - bit_取高位数据
                    word = (short) (value >> (10 - bit_));
                    byte[] tempBytes2 = setShort(word);
                    bytes[wordOffset] = tempBytes2[1];
                    bytes[wordOffset + 1] = tempBytes2[0];
                }
            }
            // A partly filled word is kept, e.g. 3 samples end with wordOffset 2 and bit_ 14,
            // giving 4 bytes; 8 samples end word-aligned at 10 bytes.
            output.write(bytes, 0, bit_ > 0 ? wordOffset + 2 : wordOffset);

            return output.toByteArray();
        } finally {
            IOUtils.closeQuietly(output);
        }
    }


    // 压缩
    private static byte[] compressBytes(byte[] input) {
        // A default Deflater writes zlib-wrapped output, which the decompressor's default Inflater
        // expects.
        Deflater compresser = new Deflater();
        compresser.reset();
        compresser.setInput(input);
        compresser.finish();

        ByteArrayOutputStream o = null;
        try {
            o = new ByteArrayOutputStream(input.length);
            byte[] buf = new byte[1024];
            while (!compresser.finished()) {
                int got = compresser.deflate(buf);
                o.write(buf, 0, got);
            }
            return o.toByteArray();
        } finally {
            // end() frees the deflater's native memory even if writing fails.
            compresser.end();
            IOUtils.closeQuietly(o);
        }
    }

    /**
     * get
     * 合并三个数据数组
     *
     * @param bs1 数组1
     * @param bs2 数组2
     * @param bs3 数组3
     * @return 返回合并后数组
     * @throws IOException
     */
    private static byte[] merge(byte[] bs1, byte[] bs2, byte[] bs3) throws IOException {
        // Appends the non-null arrays in argument order; null ones are skipped.
        ByteArrayOutputStream output = null;

        try {

            output = new ByteArrayOutputStream();
            if (bs1 != null)
                output.write(bs1);
            if (bs2 != null)
                output.write(bs2);
            if (bs3 != null)
                output.write(bs3);
            return output.toByteArray();
        } finally {
            IOUtils.closeQuietly(output);
        }
    }

    /**
     * get
     * 按照小端模式取两个字节
     *
     * @param data
     * @param from
     * @return short
     */
    private static short getShort(byte[] data, int from) {
        byte[] pair = new byte[2];
        // An offset past the array yields 0 instead of throwing.
        if (from >= data.length) {
            pair[0] = 0;
            pair[1] = 0;
        } else {
            // Swapping the bytes lets the big-endian ByteBuffer read a little-endian short.
            pair[0] = data[from + 1];
            pair[1] = data[from + 0];
        }
        ByteBuffer buffer = ByteBuffer.wrap(pair);
        ShortBuffer shorts = buffer.asShortBuffer();
        return shorts.get();
    }

    /**
     * get
     * 按照大端模型存字节
     *
     * @return byte[]
     * @throws IOException
     */
    private static byte[] setShort(short value) throws IOException {
        ByteArrayOutputStream bytesOut = null;
        DataOutputStream dataOut = null;

        try {

            bytesOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(bytesOut);
            // writeShort emits the high byte first, so callers store index 1 before index 0.
            dataOut.writeShort(value);
            return bytesOut.toByteArray();

        } finally {
            IOUtils.closeQuietly(dataOut);
            IOUtils.closeQuietly(bytesOut);
        }
    }

}
