/*
 * Holds one embedded picture as a media metadata entry and parses it from a byte reader. read
 * consumes the fields in a fixed order: picture type, a length-prefixed ASCII MIME type, a
 * length-prefixed UTF-8 description, width, height, depth, color count, and then a length-prefixed
 * data block, each number being a 4-byte integer from readInt. populateMediaMetadata hands the
 * bytes and the type on as artwork, and equals and hashCode cover all eight fields, comparing the
 * data by content.
 */
package metadata.picture;

import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.MimeTypes;

import androidx.media3.common.util.ParsableByteArray;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class Picture implements Metadata.Entry {

    public final int pictureType;
    public final String mimeType;
    public final String description;
    public final int width;
    public final int height;
    public final int depth;
    public final int colors;
    public final byte[] data;

    public Picture(int pictureType, String mimeType,
            String description, int width, int height, int depth, int colors, byte[] data) {

        this.pictureType = pictureType;
        this.mimeType = mimeType;
        this.description = description;
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.colors = colors;
        this.data = data;
    }

    public static Picture read(ParsableByteArray reader) {

        int pictureType = reader.readInt();
        // The MIME type is normalized before it is stored, so equality compares normalized values.
        String mimeType = MimeTypes.normalizeMimeType(
                reader.readString(reader.readInt(), StandardCharsets.US_ASCII));
        String description = reader.readString(reader.readInt(), StandardCharsets.UTF_8);
        int width = reader.readInt();
        int height = reader.readInt();
        int depth = reader.readInt();
        int colors = reader.readInt();
        int dataLength = reader.readInt();
        // A negative length is rejected before any data is read; a length of zero yields an empty
        // array.
        if(dataLength < 0) {
            throw new IllegalArgumentException("Invalid picture data length: " + dataLength);
        }
        byte[] data = readData(reader, dataLength);

        return new Picture(pictureType,
                mimeType, description, width, height, depth, colors, data);
    }

    private static byte[] readData(ParsableByteArray reader, int length) {
        // Copying goes through a buffer of at most 8192 bytes, so memory grows with the bytes
        // actually copied instead of being allocated for the full declared length up front; for a
        // length of 20000 the loop copies 8192, 8192 and then 3616 bytes.
        int chunkSize = Math.min(length, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while(remaining > 0) {
            int n = Math.min(remaining, chunkSize);
            reader.readBytes(chunk, 0, n);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    @Override
    public final void populateMediaMetadata(MediaMetadata.Builder w) {
        w.maybeSetArtworkData(data, pictureType);
    }

    @Override
    public final boolean equals(Object obj) {

        if(this == obj) {
            return true;
        }

        if(obj == null || getClass() != obj.getClass()) {
            return false;
        }

        Picture other = (Picture) obj;
        return pictureType == other.pictureType
                && mimeType.equals(other.mimeType)
                && description.equals(other.description)
                && width == other.width
                && height == other.height
                && depth == other.depth
                && colors == other.colors
                && Arrays.equals(data, other.data);
    }

    @Override
    public final int hashCode() {
        // Combines the same fields that equals compares, and Arrays.hashCode matches Arrays.equals
        // for the data, so equal pictures get equal hashes.
        int result = 17;
        result = 31 * result + pictureType;
        result = 31 * result + mimeType.hashCode();
        result = 31 * result + description.hashCode();
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + depth;
        result = 31 * result + colors;
        return 31 * result + Arrays.hashCode(data);
    }

    @Override
    public final String toString() {
        return "Picture: mimeType=" + mimeType + ", description=" + description;
    }
}
