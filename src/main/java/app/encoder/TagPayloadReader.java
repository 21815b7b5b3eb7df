package app.encoder;

import androidx.media3.extractor.TrackOutput;

/**
 * The base of app.buffer.SampleReader: a reader that writes the samples it parses to one track.
 * Media3's own base of this kind (extractor.flv.TagPayloadReader) is not public.
 */
public abstract class TagPayloadReader {
    public final TrackOutput output;

    public TagPayloadReader(TrackOutput output) {
        this.output = output;
    }
}
