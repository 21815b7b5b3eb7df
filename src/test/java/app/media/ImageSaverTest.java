/*
 * Tests ImageSaver's download-and-save path against a local VendorServer serving a temporary
 * folder that holds a fixed byte array as cat.png and a text file beside it. One test goes through
 * the saveImageToGallery WebSocket command and reads the saved bytes back through the content
 * resolver; the others call downloadImage directly, once with SDK_INT forced to 28 and once with
 * three failing inputs.
 */
package app.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Build;

import app.eeg.EegWebSocketManager;
import app.player.PageClient;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.VendorServer;

/** saveImageToGallery: the image comes from the stand-in image host and lands in the gallery. */
@RunWith(RobolectricTestRunner.class)
public class ImageSaverTest {
    /**
     * Written to disk as images/cat.png and compared byte for byte with whatever ends up saved.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 0};
    private VendorServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        File root = Files.createTempDirectory("vendor").toFile();
        new File(root, "images").mkdirs();
        Files.write(new File(root, "images/cat.png").toPath(), PNG);
        Files.write(new File(root, "images/notes.txt").toPath(), "hello".getBytes());
        server = VendorServer.start(root);
        base = server.baseUrl() + "/images/";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pageSavesImageIntoMediaStore() throws Exception {
        // The singleton is reset so this test gets a manager with its own server, and finally
        // stops that server even when an assert fails.
        EegWebSocketManager.instance = null;
        EegWebSocketManager manager = EegWebSocketManager.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(manager.startServer());
        try {
            JSONObject saved = new PageClient(manager.port).call("saveImageToGallery",
                    ",\"url\":\"" + base + "cat.png\",\"fileName\":\"cat\",\"albumName\":\"Lessons\"");
            assertTrue(saved.toString(), saved.getBoolean("success"));
            Uri uri = Uri.parse(saved.getString("savedUri"));
            // A media authority shows the image was stored through MediaStore rather than as a
            // plain file path.
            assertEquals("media", uri.getAuthority());
            try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
                assertArrayEquals(PNG, in.readAllBytes());
            }
        } finally {
            manager.server.stop();
        }
    }

    @Test
    public void beforeSdk29SavesIntoPicturesFolder() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field shared by the whole run, so it is set through reflection and
        // restored in finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            // With an empty file name and the album a/b, the slash becomes an underscore, giving
            // the folder Pictures/a_b, and the generated file name still ends in .png.
            JSONObject saved = new JSONObject(new ImageSaver(RuntimeEnvironment.getApplication(), 0).downloadImage(base + "cat.png", "", "a/b"));
            File file = new File(Uri.parse(saved.getString("savedUri")).getPath());
            assertTrue(file.getPath(), file.getPath().endsWith("Pictures/a_b/" + file.getName()) && file.getName().endsWith(".png"));
            assertArrayEquals(PNG, Files.readAllBytes(file.toPath()));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void badUrlNonImageAndMissingImageAnswerTheirCodes() throws Exception {
        ImageSaver saver = new ImageSaver(RuntimeEnvironment.getApplication(), 0);
        // An ftp URL is rejected as INVALID_URL, a text body as INVALID_IMAGE, and a path the
        // server lacks as DOWNLOAD_FAILED.
        assertEquals("INVALID_URL", new JSONObject(saver.downloadImage("ftp://127.0.0.1/cat.png", "cat", "")).getString("errorCode"));
        assertEquals("INVALID_IMAGE", new JSONObject(saver.downloadImage(base + "notes.txt", "n", "")).getString("errorCode"));
        assertEquals("DOWNLOAD_FAILED", new JSONObject(saver.downloadImage(base + "missing.png", "m", "")).getString("errorCode"));
    }
}
