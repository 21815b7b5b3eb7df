package app.buffer;

import app.codec.ProtocolException;

import app.encoder.EncoderConfig;

import app.util.DataReader;

/**
 * Holds a sample read in steps: sizeBuffer has room for four bytes, sampleBuffer starts empty.
 */
public final class SampleReader extends Encoder {
    public boolean endOfStream;
    public boolean keyFrame;
    public int position;
    public int state;
    public final DataReader sampleBuffer = new DataReader(ProtocolException.EMPTY_BYTES);
    public final DataReader sizeBuffer = new DataReader(4);

    public SampleReader(EncoderConfig config) {
        super(config);
    }
}
