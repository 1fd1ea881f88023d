/*
 * Checks that waves packed by MasterWaveCompress come back from MasterWaveDecompress close to
 * their input, in both the new and the old layout. Every model gets its header from
 * perpare4KeyPhases, whose span rules the first test pins down. The output of executeNew is a
 * ZipHeaderModel block followed by data that java.util.zip.Inflater reads. stored puts an already
 * inflated body behind a header marked uncompressed, to show that the reader takes that form too.
 * The last test feeds cut and inconsistent input and expects a DataFormatException for each.
 */
package cn.talvoro.common.wave.compress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.junit.Test;

import cn.talvoro.common.wave.compress.model.MasterHeaderModel;
import cn.talvoro.common.wave.compress.model.MasterModel;
import cn.talvoro.common.wave.compress.model.ZipHeaderModel;

public class MasterWaveCompressTest {

    // 13 samples: not a multiple of 8, so the last 16-bit word is only partly filled
    private static float[] wave() {
        float[] waves = new float[13];
        for (int i = 0; i < waves.length; i++) {
            waves[i] = (float) (3 * Math.sin(i) + 1);
        }
        return waves;
    }

    private static MasterModel model(float[] waves) {
        MasterHeaderModel header = new MasterHeaderModel();
        // Period 2, key phases 0, 100 and 300, and a waveTimeLen of 999, which gives spans of 100,
        // 200 and 0.
        MasterWaveCompress.perpare4KeyPhases(header, 2, new int[]{0, 100, 300}, 999);
        MasterModel master = new MasterModel();
        master.setHeader(header);
        master.setWaves(waves);
        return master;
    }

    private static void assertWithinHalfK(float[] expected, MasterModel actual) {
        float k = actual.getHeader().getWaveK();
        assertEquals(expected.length, actual.getWaves().length);
        for (int i = 0; i < expected.length; i++) {
            // Each sample may be off by half of the header's waveK, the largest error from
            // rounding to the nearest step, plus 1e-5 for float rounding.
            assertEquals("sample " + i, expected[i], actual.getWaves()[i], k / 2 + 1e-5f);
        }
    }

    private static byte[] stored(byte[] body) {
        ZipHeaderModel zipHeader = new ZipHeaderModel();
        zipHeader.setHasCompress(0);
        zipHeader.setSrcLen(body.length);
        zipHeader.setCompressLen(body.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes ZipHeaderModel.SIZE bytes of header with the body right after it. With
        // hasCompress 0 and both lengths equal, the reader takes the body as it is.
        out.write(zipHeader.transAll(), 0, ZipHeaderModel.SIZE);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    @Test
    public void perpare4KeyPhasesFillsSpansFromNeighbouringKeyPhases() {
        MasterHeaderModel header = new MasterHeaderModel();
        MasterWaveCompress.perpare4KeyPhases(header, 3, new int[]{5, 105, 305, 306}, 306);
        assertEquals(3, header.getPeriod());
        assertEquals(4, header.getKeyPhaseCounter());
        assertEquals(306, header.getWaveTimeLen());
        assertArrayEquals(new int[]{5, 105, 305, 306}, Arrays.copyOf(header.getKeyPhaseOffset(), 4));
        // The offset array is longer than the counter, and slots past it stay 0.
        assertEquals(0, header.getKeyPhaseOffset()[4]);
        // Spans are the gaps between neighbouring offsets, 105 - 5 = 100, 305 - 105 = 200 and 306
        // - 305 = 1, and the last key phase gets 0.
        assertArrayEquals(new int[]{100, 200, 1, 0}, Arrays.copyOf(header.getSampleSpan(), 4));

        // more than 32 key phases: only the first 32 spans are kept
        int[] keyPhases = new int[40];
        for (int i = 0; i < keyPhases.length; i++) {
            keyPhases[i] = i * i;
        }
        MasterWaveCompress.perpare4KeyPhases(header, 32, keyPhases, 1521);
        // With key phases i*i the span array is capped at 32: span[0] = 1 - 0 = 1 and span[31] =
        // 1024 - 961 = 63. The offsets still hold all 40 values, up to 39*39 = 1521.
        assertEquals(32, header.getSampleSpan().length);
        assertEquals(1, header.getSampleSpan()[0]);
        assertEquals(63, header.getSampleSpan()[31]);
        assertEquals(39 * 39, header.getKeyPhaseOffset()[39]);
    }

    @Test
    public void newLayoutRoundTrip() throws Exception {
        float[] waves = wave();
        MasterModel master = model(waves);
        MasterModel back = MasterWaveDecompress.execute(MasterWaveCompress.executeNew(master));
        // The new layout returns the header unchanged, including the waveTimeLen of 999, which the
        // spans alone would not give.
        assertEquals(master.getHeader(), back.getHeader());
        assertEquals(999, back.getHeader().getWaveTimeLen());
        assertWithinHalfK(waves, back);
    }

    @Test
    public void oldLayoutRoundTripRebuildsWaveTimeLenFromSpans() throws Exception {
        float[] waves = wave();
        MasterModel back = MasterWaveDecompress.executeOld(MasterWaveCompress.executeOld(model(waves)));
        // Here waveTimeLen comes back as the sum of the spans, 100 + 200 + 0 = 300, not 999.
        // waveNum is the count of the 13 samples.
        assertEquals(300, back.getHeader().getWaveTimeLen());
        assertEquals(13, back.getHeader().getWaveNum());
        assertWithinHalfK(waves, back);
    }

    @Test
    public void dataStoredWithoutCompressionIsReadBack() throws Exception {
        float[] waves = wave();
        byte[] packed = MasterWaveCompress.executeNew(model(waves));
        ZipHeaderModel zipHeader = new ZipHeaderModel();
        zipHeader.fill(packed);
        Inflater inflater = new Inflater();
        // The body starts right after the ZipHeaderModel and must inflate to exactly srcLen bytes.
        inflater.setInput(packed, ZipHeaderModel.SIZE, packed.length - ZipHeaderModel.SIZE);
        byte[] body = new byte[zipHeader.getSrcLen()];
        assertEquals(body.length, inflater.inflate(body));
        inflater.end();

        // The same body, wrapped with hasCompress 0, must decode to the same samples.
        assertWithinHalfK(waves, MasterWaveDecompress.execute(stored(body)));
    }

    @Test
    public void brokenInputGivesDataFormatException() throws Exception {
        byte[] packed = MasterWaveCompress.executeNew(model(wave()));
        // Keeps the whole header but only half of the compressed body.
        byte[] truncated = Arrays.copyOf(packed, ZipHeaderModel.SIZE + (packed.length - ZipHeaderModel.SIZE) / 2);

        MasterHeaderModel header = model(new float[0]).getHeader();
        // The header claims 100 samples, but the stored body holds only the header and no sample
        // data.
        header.setWaveNum(100);
        byte[] tooManyWaves = stored(header.transNew());

        // Each input must raise DataFormatException. Returning a model fails the test, and any
        // other exception also fails it.
        for (byte[] src : Arrays.asList(truncated, tooManyWaves)) {
            try {
                MasterWaveDecompress.execute(src);
                fail("DataFormatException expected");
            } catch (DataFormatException expected) {
                // expected
            }
        }
    }
}
