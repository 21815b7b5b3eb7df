/*
 * Decoder input buffer that also carries a public, writable timestamp field.
 */
package app.buffer2;

import androidx.media3.decoder.DecoderInputBuffer;

public final class TimedBuffer extends DecoderInputBuffer {
    public long timestamp;

    public TimedBuffer(int i) {
        super(i);
    }
}
