package com.os.gallerymaster;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

/**
 * Sample files in the emulated storage, scanned into the media store stand-in, and the steps a
 * user takes around them.
 */
final class Samples {
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    /** The file in the folder, which is absolute or else under the emulated storage. */
    private static File file(String folder, String name) {
        File directory = new File(folder).isAbsolute() ? new File(folder) : new File(storage(), folder);
        directory.mkdirs();
        return new File(directory, name);
    }

    /**
     * A PNG photo of the given size, last modified at the given time (the media store's date).
     */
    static File photo(String folder, String name, int width, int height, long modified) throws IOException {
        File file = file(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(modified);
        return file;
    }

    static File photo(String folder, String name, long modified) throws IOException {
        return photo(folder, name, 40, 30, modified);
    }

    static File video(String folder, String name, long modified) throws IOException {
        File file = file(folder, name);
        try (InputStream in = app().getAssets().open("znewvideo.mp4")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        file.setLastModified(modified);
        return file;
    }

    static void scan(File... files) {
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) paths[i] = files[i].getPath();
        MediaScannerConnection.scanFile(app(), paths, null, null);
        idle();
    }

    static void grantStorage() {
        shadowOf(app()).grantPermissions(STORAGE);
    }

    /**
     * Runs the main thread's messages over twenty frames: frames are drawn only when the clock
     * moves on (MediaStoreApplication), and a pending layout holds messages back until the next.
     */
    static void idle() {
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }
}
