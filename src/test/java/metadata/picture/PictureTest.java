/*
 * Builds a FLAC picture block in memory and checks that `Picture.read` parses each field,
 * including raw picture bytes that span many bytes. It also checks that the parsed picture is
 * copied into Media3 `MediaMetadata` as artwork, and that a negative data length is rejected with
 * `IllegalArgumentException`.
 */
package metadata.picture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import androidx.media3.common.MediaMetadata;
import androidx.media3.common.util.ParsableByteArray;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PictureTest {
    private static ParsableByteArray block(String mime, String description, byte[] data, int dataLength) {
        byte[] m = mime.getBytes(StandardCharsets.US_ASCII);
        byte[] d = description.getBytes(StandardCharsets.UTF_8);
        // The 32 bytes are eight big-endian ints: type, MIME length, description length, width,
        // height, depth, colour count and data length.
        ByteBuffer b = ByteBuffer.allocate(32 + m.length + d.length + data.length);
        b.putInt(3).putInt(m.length).put(m).putInt(d.length).put(d);
        // The data length is passed in apart from the data itself, so the last test can write -1
        // while supplying no bytes.
        b.putInt(640).putInt(480).putInt(24).putInt(0).putInt(dataLength).put(data);
        return new ParsableByteArray(b.array());
    }

    @Test
    public void readsAFlacPictureBlock() {
        byte[] data = new byte[20000];
        for (int i = 0; i < data.length; i++) {
            // The bytes follow `i * 7`, so a copy that is shifted or cut short would not match.
            data[i] = (byte) (i * 7);
        }
        // An upper-case MIME type and a non-ASCII description check that the MIME type is
        // lower-cased and the description is read as UTF-8.
        Picture picture = Picture.read(block("IMAGE/JPEG", "Vorderseite \u00fc", data, data.length));

        assertEquals(3, picture.pictureType);
        assertEquals("image/jpeg", picture.mimeType);
        assertEquals("Vorderseite \u00fc", picture.description);
        assertEquals(640, picture.width);
        assertEquals(480, picture.height);
        assertEquals(24, picture.depth);
        assertArrayEquals(data, picture.data);

        // The picture goes into the media metadata as front-cover artwork.
        MediaMetadata.Builder builder = new MediaMetadata.Builder();
        picture.populateMediaMetadata(builder);
        MediaMetadata metadata = builder.build();
        assertArrayEquals(data, metadata.artworkData);
        // An artwork type of 3, the same value as the picture type, is expected, which the comment
        // above reads as the front cover.
        assertEquals(Integer.valueOf(3), metadata.artworkDataType);
    }

    @Test
    public void refusesANegativeDataLength() {
        // The block has a length of -1 and no data, so parsing has to fail rather than read past
        // the end of the block.
        assertThrows(IllegalArgumentException.class, () -> Picture.read(block("image/png", "", new byte[0], -1)));
    }
}
