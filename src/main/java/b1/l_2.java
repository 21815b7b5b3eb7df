package b1;

// Smallest stand-in for a library class under a short name (media3 SubtitleTranscodingTrackOutput):
// the real class is not public, so only what app/clear/BleDeviceManager uses is declared. It passes
// samples to the wrapped output; i_2 is the "reset the parser" mark endTracks sets.
import androidx.media3.common.DataReader;
import androidx.media3.common.Format;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.TrackOutput;
import androidx.media3.extractor.text.SubtitleParser;

import java.io.IOException;

public final class l_2 implements TrackOutput {
    public final TrackOutput delegate;
    public final SubtitleParser.Factory factory;
    public boolean i_2;

    public l_2(TrackOutput delegate, SubtitleParser.Factory factory) {
        this.delegate = delegate;
        this.factory = factory;
    }

    @Override
    public void format(Format format) {
        delegate.format(format);
    }

    @Override
    public int sampleData(DataReader input, int length, boolean allowEndOfInput, int sampleDataPart) throws IOException {
        return delegate.sampleData(input, length, allowEndOfInput, sampleDataPart);
    }

    @Override
    public void sampleData(ParsableByteArray data, int length, int sampleDataPart) {
        delegate.sampleData(data, length, sampleDataPart);
    }

    @Override
    public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData) {
        delegate.sampleMetadata(timeUs, flags, size, offset, cryptoData);
    }
}
