package app.tagged;

import static org.junit.Assert.assertEquals;

import androidx.media3.extractor.DefaultExtractorInput;
import androidx.media3.extractor.ExtractorInput;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class TaggedValueTest {

    @Test
    public void clearErrorCarriesCodeAndDescription() {
        TaggedValue timeout = new TaggedValue(-1001, 3);
        assertEquals(3, timeout.tag);
        assertEquals(-1001, timeout.count);
        assertEquals("ClearError{code=-1001, message='Response timeout'}", timeout.toString());
        assertEquals("Device not connected", new TaggedValue(-160, 3).value);
        assertEquals("Bluetooth LE scan is not supported", new TaggedValue(-65, 3).value);
        // A message given by the caller wins; a null or empty one falls back to the description.
        assertEquals("boom", new TaggedValue(-64, "boom").value);
        assertEquals("Bluetooth LE scan failed internally", new TaggedValue(-64, "").value);
        assertEquals("Bluetooth or location permission denied", new TaggedValue(-128, (String) null).value);
        assertEquals("Unknown error: -7", new TaggedValue(-7, 3).value);
    }

    @Test
    public void readVarintUsesTheLengthMarker() throws Exception {
        // 0x41 0x02: marker 0x40 means one more byte, payload 0x01 0x02 = 258. 0x81: one byte, 1.
        // 0x0F: marker 0x08, four more bytes, a value past 32 bits. 0x00 has no marker and gives
        // Long.MIN_VALUE without counting.
        byte f = (byte) 0xFF;
        ByteArrayInputStream bytes = new ByteArrayInputStream(new byte[] {0x41, 0x02, (byte) 0x81, 0x0F, f, f, f, f, 0x00});
        ExtractorInput input = new DefaultExtractorInput((buffer, offset, length) -> {
            int read = bytes.read(buffer, offset, length);
            return read < 0 ? androidx.media3.common.C.RESULT_END_OF_INPUT : read;
        }, 0, 9);
        TaggedValue reader = new TaggedValue((byte) 0, 0);
        assertEquals(258L, reader.readVarint(input));
        assertEquals(1L, reader.readVarint(input));
        assertEquals(0x7FFFFFFFFL, reader.readVarint(input));
        assertEquals(Long.MIN_VALUE, reader.readVarint(input));
        assertEquals(8, reader.count);
    }
}
