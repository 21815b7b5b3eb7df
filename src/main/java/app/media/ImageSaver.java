/*
 * Loads emoji metadata in the background, reads an identifier string from a device content
 * provider, and downloads an image over HTTP(S) into a Pictures album, reporting the outcome as a
 * JSON string. downloadImage validates the URL, fetches it, works out a MIME type and file name
 * through resolveMimeType, buildFileName and extractExtension, and then hands the stream to
 * saveToMediaStore on API 29+ or to saveToExternalFile on older releases. Every path ends in
 * either a success JSON or a buildErrorJson result. The shared context field must be set by the
 * two-argument constructor before any provider or storage method runs.
 */
package app.media;

import androidx.emoji2.text.EmojiCompat;
import app.emoji.LoaderRunnable;
import app.emoji.NamedThreadFactory;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class ImageSaver implements EmojiCompat.MetadataRepoLoader {
    /**
     * Set to the application context by the two-argument constructor and left null by the
     * no-argument one; queryVivoId, saveToExternalFile and saveToMediaStore all dereference it.
     */
    public Context context;

    @Override
    public void load(EmojiCompat.MetadataRepoLoaderCallback application) {
        // With core size 0 and an unbounded deque, tasks queue up and run one at a time on a
        // single worker that exits after 15 idle seconds; the nonzero keep-alive is required for
        // allowCoreThreadTimeOut(true) not to throw.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 15, TimeUnit.SECONDS, new LinkedBlockingDeque(), new NamedThreadFactory("EmojiCompatInitializer", 0));
        executor.allowCoreThreadTimeOut(true);
        // The loader callback and the executor itself are handed to LoaderRunnable together with
        // this instance and kind 0.
        executor.execute(new LoaderRunnable(this, application, executor, 0));
    }

    /**
     * Types 0 to 5 each select one provider URI; types 1, 2 and 4 append str to the path, while 0,
     * 3 and 5 ignore it.
     */
    public String queryVivoId(final int type, final String str) {
        Cursor cursor = null;
        String idResult = null;
        Uri uri = null;
        switch (type) {
            case 0:
                uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
                break;
            case 1:
                uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/VAID_" + str);
                break;
            case 2:
                uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/AAID_" + str);
                break;
            case 3:
                uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/UDID");
                break;
            case 4:
                uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAIDSTATUS_" + str);
                break;
            case 5:
                uri = Uri.parse("content://com.vivo.abe.exidentifier/guid");
                break;
        }
        // Any type outside 0 to 5 leaves uri null and returns null without querying.
        if (uri == null) {
            return null;
        }
        try {
            cursor = this.context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                // Only the first row is read. A missing "value" column makes getColumnIndex return
                // -1, getString then throws, and the catch below turns that into null.
                if (cursor.moveToNext()) {
                    idResult = cursor.getString(cursor.getColumnIndex("value"));
                }
            } else {
                Log.d("VMS_SDK_DB", "return cursor is null,return");
            }
            if (cursor != null) {
                cursor.close();
            }
            return idResult;
        } catch (Exception e) {
            Log.e("VMS_SDK_DB", "return cursor is error");
            if (cursor != null) {
                cursor.close();
            }
            return null;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * The JSON holds success and message, plus savedUri or errorCode.
     */
    public String downloadImage(String imageUrl, String fileName, String albumName) {
        JSONObject result = new JSONObject();
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        Uri saveUri;
        try {
            if (TextUtils.isEmpty(imageUrl) || !(imageUrl.startsWith("http://") || imageUrl.startsWith("https://"))) {
                String buildErrorJson = buildErrorJson("INVALID_URL", "图片地址无效");
                return buildErrorJson;
            }
            // A null or empty albumName falls back to GallaBex before any sanitising.
            String folderName = TextUtils.isEmpty(albumName) ? "GallaBex" : albumName;
            // Characters not allowed in file names become underscores, e.g. "a/b:c" becomes
            // "a_b_c"; a name blank after trimming falls back to GallaBex.
            folderName = folderName.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
            if (TextUtils.isEmpty(folderName)) {
                folderName = "GallaBex";
            }
            String safeFolderName = folderName;
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("GET");
            connection.setInstanceFollowRedirects(true);
            connection.connect();
            // Only status 200 counts as success; a 204 or 206, for example, is reported as
            // DOWNLOAD_FAILED.
            if (connection.getResponseCode() != 200) {
                String downloadFailResult = buildErrorJson("DOWNLOAD_FAILED", "图片下载失败");
                connection.disconnect();
                return downloadFailResult;
            }
            // The Content-Type header wins when present. Without it, the URL extension decides,
            // and that fallback always yields an image/ type, so INVALID_IMAGE can only come from
            // a non-image header.
            String mimeType = resolveMimeType(connection.getContentType(), imageUrl);
            if (mimeType.startsWith("image/")) {
                String safeFileName = buildFileName(fileName, imageUrl, mimeType);
                inputStream = connection.getInputStream();
                Uri savedFileUri;
                // Storage requirements differ by release: API 29 and later go through MediaStore,
                // while earlier releases write a file directly under the public Pictures
                // directory.
                if (Build.VERSION.SDK_INT >= 29) {
                    savedFileUri = saveToMediaStore(inputStream, safeFileName, mimeType, safeFolderName);
                } else {
                    savedFileUri = saveToExternalFile(inputStream, safeFileName, mimeType, safeFolderName);
                }
                saveUri = savedFileUri;
                // A null Uri means the album directory or MediaStore entry could not be created.
                if (saveUri == null) {
                    String saveFailResult = buildErrorJson("SAVE_FAILED", "保存图片失败");
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Throwable th) {
                        }
                    }
                    connection.disconnect();
                    return saveFailResult;
                }
                // The success JSON carries success true, savedUri and message "saved", with no
                // errorCode.
                result.put("success", true);
                result.put("savedUri", saveUri.toString());
                result.put("message", "saved");
                String resultJson = result.toString();
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Throwable th) {
                    }
                }
                connection.disconnect();
                return resultJson;
            }
            String invalidResult = buildErrorJson("INVALID_IMAGE", "资源不是图片");
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable th2) {
                }
            }
            connection.disconnect();
            return invalidResult;
        } catch (SecurityException e) {
            String errorResult = buildErrorJson("NO_PERMISSION", "没有保存图片所需权限");
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable th3) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            return errorResult;
        } catch (Throwable th4) {
            String errorResult = buildErrorJson("SAVE_FAILED", "保存图片失败");
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable th6) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            return errorResult;
        }
    }

    /**
     * str is the MIME type, passed on to the media scanner. mkdirs failing returns null, and an
     * existing file with the same name is truncated and overwritten.
     */
    public Uri saveToExternalFile(InputStream inputStream, String fileName, String str, String albumName) throws IOException {
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File albumDir = new File(downloadDir, albumName);
        if (!albumDir.exists()) {
            if (!albumDir.mkdirs()) {
                return null;
            }
        }
        File outputFile = new File(albumDir, fileName);

        // try-with-resources closes the stream even if read or write throws; the exception then
        // propagates to downloadImage.
        try (OutputStream fileOutputStream = new FileOutputStream(outputFile)) {
            byte[] buffer = new byte[8192];
            int length;

            while ((length = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, length);
            }

            fileOutputStream.flush();
        }

        // Scanning is asynchronous with no callback, so the method returns without waiting for the
        // file to be indexed.
        MediaScannerConnection.scanFile(
                this.context,
                new String[]{outputFile.getAbsolutePath()},
                new String[]{str},
                null
        );
        return Uri.fromFile(outputFile);
    }

    /**
     * The entry lands under a relative path such as "Pictures/GallaBex", with str as its MIME
     * type.
     */
    public Uri saveToMediaStore(InputStream inputStream, String fileName, String str, String albumName) throws IOException {
        ContentResolver resolver = this.context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("_display_name", fileName);
        values.put("mime_type", str);
        values.put("relative_path", Environment.DIRECTORY_PICTURES + "/" + albumName);
        // is_pending 1 keeps the entry hidden from other apps until it is cleared below or in the
        // catch.
        values.put("is_pending", Integer.valueOf(1));
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        // Becomes true only after every byte has been written and flushed.
        boolean completed = false;
        try {
            OutputStream fileOutputStream = resolver.openOutputStream(uri);
            try {
                if (fileOutputStream != null) {
                    byte[] buffer = new byte[8192];
                    while (true) {
                        int length = inputStream.read(buffer);
                        if (length == -1) {
                            break;
                        }

                        fileOutputStream.write(buffer, 0, length);
                    }

                    fileOutputStream.flush();
                    completed = true;
                } else {
                    // Thrown inside the inner try, so it passes through the inner catch and
                    // reaches the outer one, which deletes the entry.
                    throw new IllegalStateException("Cannot open output stream");
                }
            } catch (Throwable th) {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (Throwable closeError) {
                        th.addSuppressed(closeError);
                    }
                }
                throw th;
            }
            // If this close throws, completed is already true, so the outer catch clears the
            // pending flag and keeps the entry before rethrowing.
            fileOutputStream.close();
        } catch (Throwable th) {
            // Clear the pending flag and drop the entry if nothing was written.
            ContentValues completeValues = new ContentValues();
            completeValues.put("is_pending", Integer.valueOf(0));
            resolver.update(uri, completeValues, null, null);
            if (!completed) {
                resolver.delete(uri, null, null);
            }
            throw th;
        }
        // On success, clearing the pending flag makes the image visible.
        values = new ContentValues();
        values.put("is_pending", Integer.valueOf(0));
        resolver.update(uri, values, null, null);
        return uri;
    }

    /**
     * For example, buildErrorJson("INVALID_URL", msg) produces success false, errorCode
     * "INVALID_URL" and message msg; any put failure is swallowed and whatever was built is
     * returned.
     */
    public static String buildErrorJson(final String error, final String string) {
        JSONObject result = new JSONObject();
        try {
            result.put("success", false);
            result.put("errorCode", error);
            result.put("message", string);
        } catch (Throwable th) {
        }
        return result.toString();
    }

    /**
     * url is the caller's file name as passed by downloadImage, and str is the image URL. For
     * example, "My:Photo.PNG" is sanitised to "My_Photo.PNG", its dot part is stripped to
     * "My_Photo", and its extension becomes "png", giving "My_Photo.png".
     */
    public static String buildFileName(String url, String str, String mimeType) {
        String imageFormat;
        String baseName;
        if (TextUtils.isEmpty(url)) {
            baseName = "";
        } else {
            baseName = url.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
            // Truncating to 60 characters happens before the dot search, so a long name can lose
            // its extension and be cut at an earlier dot instead.
            if (baseName.length() > 60) {
                baseName = baseName.substring(0, 60);
            }
            int dotIndex = baseName.lastIndexOf('.');
            if (dotIndex > 0) {
                baseName = baseName.substring(0, dotIndex);
            }
        }
        // Extension order is: from the given name, then from the URL, then from the MIME type, and
        // finally jpg. For example, name "cat" with URL ".../a.webp?x=1" gives "cat.webp".
        imageFormat = extractExtension(url);
        if (TextUtils.isEmpty(imageFormat)) {
            imageFormat = extractExtension(str);
            if (TextUtils.isEmpty(imageFormat)) {
                if ("image/png".equalsIgnoreCase(mimeType)) {
                    imageFormat = "png";
                } else if ("image/webp".equalsIgnoreCase(mimeType)) {
                    imageFormat = "webp";
                } else if ("image/gif".equalsIgnoreCase(mimeType)) {
                    imageFormat = "gif";
                } else {
                    imageFormat = "jpg";
                }
            }
        }
        if (TextUtils.isEmpty(baseName)) {
            // An empty base name becomes "demonstration_" followed by the local time in
            // yyyyMMdd_HHmmss form.
            baseName = "demonstration_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        }
        // This only matters when the dot was kept, as with ".png", where dotIndex is 0, so the
        // result stays ".png" instead of becoming ".png.png".
        if (baseName.toLowerCase(Locale.US).endsWith("." + imageFormat)) {
            return baseName;
        }
        return baseName + "." + imageFormat;
    }

    /**
     * Parameters are stripped at ';', then trimmed and lowercased, so "image/PNG; charset=x"
     * becomes "image/png". A header that is blank after this falls through to the URL.
     */
    public static String resolveMimeType(final String contentType, final String imageUrl) {
        String mimeType = "";
        if (!TextUtils.isEmpty(contentType)) {
            int separatorIndex = contentType.indexOf(';');
            if (separatorIndex >= 0) {
                mimeType = contentType.substring(0, separatorIndex);
            } else {
                mimeType = contentType;
            }
            mimeType = mimeType.trim().toLowerCase(Locale.US);
            if (!TextUtils.isEmpty(mimeType)) {
                return mimeType;
            }
        }
        mimeType = extractExtension(imageUrl);
        char c;
        // Codes 3 and 4 ("jpg", "jpeg") and the unknown code 65535 all reach the default branch,
        // so an empty or unrecognised extension yields image/jpeg.
        switch (mimeType) {
            case "gif":
                c = 1;
                break;
            case "jpg":
                c = 3;
                break;
            case "jpeg":
                c = 4;
                break;
            case "png":
                c = 0;
                break;
            case "webp":
                c = 2;
                break;
            default:
                c = 65535;
                break;
        }
        switch (c) {
            case 0:
                return "image/png";
            case 1:
                return "image/gif";
            case 2:
                return "image/webp";
            default:
                return "image/jpeg";
        }
    }

    public static String extractExtension(String query) {
        if (!TextUtils.isEmpty(query)) {
            int start = query.indexOf(63);
            if (start >= 0) {
                query = query.substring(0, start);
            }
            start = query.lastIndexOf(46);
            if (start >= 0) {
                // A trailing dot, as in "name.", leaves no extension and returns "".
                if (start != query.length() - 1) {
                    String enxtValue = query.substring(start + 1).toLowerCase(Locale.US);
                    if ("jpg".equals(enxtValue) || "jpeg".equals(enxtValue) || "png".equals(enxtValue)
                            || "gif".equals(enxtValue) || "webp".equals(enxtValue)) {
                        return enxtValue;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Both branches store the application context, so variant has no effect on the result.
     */
    public ImageSaver(Context context, int variant) {
        switch (variant) {
            case 1:
                this.context = context.getApplicationContext();
                return;
            default:
                this.context = context.getApplicationContext();
                return;
        }
    }

    /**
     * Leaves context null; only load works without it, since it only passes this instance along.
     */
    public ImageSaver() {}
}
