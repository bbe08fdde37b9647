/*
 * Stand-in for the OS's media scanner, which Robolectric only records: for each path it adds or
 * refreshes the media store row of an existing image or video file (date from its last-modified
 * time, size, mime type from its name), drops the rows of a path that no longer exists, then calls
 * the callback with the path on the main thread, after the scanning call has returned.
 */
package stubs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.Locale;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScannerConnection {

    @Implementation
    public static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                final MediaScannerConnection.OnScanCompletedListener callback) {
        ContentResolver resolver = context.getContentResolver();
        Handler mainThread = new Handler(Looper.getMainLooper());
        for (final String path : paths) {
            final Uri uri = scan(resolver, new File(path));
            if (callback != null) {
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onScanCompleted(path, uri);
                    }
                });
            }
        }
    }

    private static Uri scan(ContentResolver resolver, File file) {
        Uri files = MediaStore.Files.getContentUri("external");
        resolver.delete(files, "_data = ?", new String[]{file.getAbsolutePath()});
        String name = file.getName();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
        if (!file.isFile() || mimeType == null) return null;
        boolean video = mimeType.startsWith("video/");
        if (!video && !mimeType.startsWith("image/")) return null;

        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("datetaken", file.lastModified());
        values.put("_size", file.length());
        values.put("mime_type", mimeType);
        values.put("duration", 0);
        values.put("media_type", video ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        return resolver.insert(files, values);
    }
}
