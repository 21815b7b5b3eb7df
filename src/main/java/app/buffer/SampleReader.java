/*
 * Extends TagPayloadReader with mutable public sample-parsing state: end-of-stream and key-frame
 * flags, a position and a state counter, a sample buffer that starts empty, and a four-byte size
 * buffer.
 */
package app.buffer;

import androidx.media3.common.util.Util;

import androidx.media3.extractor.TrackOutput;
import app.encoder.TagPayloadReader;

import androidx.media3.common.util.ParsableByteArray;

public final class SampleReader extends TagPayloadReader {
    public boolean endOfStream;
    public boolean keyFrame;
    public int position;
    public int state;
    public final ParsableByteArray sampleBuffer = new ParsableByteArray(Util.EMPTY_BYTE_ARRAY);
    public final ParsableByteArray sizeBuffer = new ParsableByteArray(4);

    public SampleReader(TrackOutput config) {
        super(config);
    }
}
