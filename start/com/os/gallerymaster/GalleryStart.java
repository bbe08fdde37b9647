package com.os.gallerymaster;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zstudio.igallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app: GalleryActivity under Robolectric, with the media store stand-in, on the photos
 * and videos of the folder given as -Dgallery.samples (else a few made here), copied into the
 * emulated storage. Storage is granted as the user would, then the title and the folders of each
 * tab are printed with their counts.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryStart {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void start() throws IOException {
        File storage = Environment.getExternalStorageDirectory();
        // An empty or unset property means no sample folder was given, so samples are made here.
        String samples = System.getProperty("gallery.samples", "");
        List<String> paths = samples.isEmpty() ? makeSamples(storage) : copySamples(new File(samples), storage);
        // No callback is passed, because the scan writes its rows synchronously before this call
        // returns.
        MediaScannerConnection.scanFile(RuntimeEnvironment.getApplication(),
                paths.toArray(new String[0]), null, null);

        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // Granting the permission alone does not call back into the activity, so the permission
        // result is delivered by hand, as if the user had just answered the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Idling 100 ms lets the gallery load its folders before the grid is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        System.out.println("Title: " + activity.getSupportActionBar().getTitle().toString().trim());
        printFolders(activity, "Photos");
        // Clicking the videos tab rebuilds the grid for videos, and the same idle lets it fill
        // before printing.
        activity.findViewById(R.id.tab_videos).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        printFolders(activity, "Videos");
    }

    private static void printFolders(GalleryActivity activity, String tab) {
        GridView grid = (GridView) activity.findViewById(R.id.directories_grid);
        ListAdapter adapter = grid.getAdapter();
        // A grid with no adapter is reported as having 0 folders.
        int count = adapter == null ? 0 : adapter.getCount();
        System.out.println(tab + ": " + count + " folders");
        for (int i = 0; i < count; i++) {
            // A null convert view makes the adapter inflate a new item view, whose name and count
            // text are then read.
            View item = adapter.getView(i, null, grid);
            System.out.println("  " + ((TextView) item.findViewById(R.id.dir_name)).getText()
                    + " (" + ((TextView) item.findViewById(R.id.photo_cnt)).getText() + ")");
        }
    }

    private static List<String> copySamples(File source, File storage) throws IOException {
        List<String> paths = new ArrayList<>();
        Path root = source.toPath().toAbsolutePath();
        // The walk stream holds directory handles, so try-with-resources closes it.
        try (Stream<Path> files = Files.walk(root)) {
            // The stream is turned into an Iterable so that the IOException from Files.copy can
            // leave the plain for-each loop.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Each file keeps its path under the source folder's own name. For example,
                // samples/trip/a.jpg under a source folder named samples becomes
                // storage/samples/trip/a.jpg.
                Path target = storage.toPath().resolve(root.getFileName()).resolve(root.relativize(file));
                Files.createDirectories(target.getParent());
                Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                paths.add(target.toString());
            }
        }
        return paths;
    }

    private static List<String> makeSamples(File storage) throws IOException {
        List<String> paths = new ArrayList<>();
        // Each pair holds a folder relative to the storage root and a file name; the scanner takes
        // the mime type from the name's extension.
        String[][] photos = {{"DCIM/Camera", "IMG_1.jpg"}, {"DCIM/Camera", "IMG_2.jpg"}, {"Pictures/Trip", "beach.png"}};
        for (String[] photo : photos) {
            File file = new File(new File(storage, photo[0]), photo[1]);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getPath());
        }
        File video = new File(storage, "Movies/clip.mp4");
        video.getParentFile().mkdirs();
        // The video is copied from the app's assets, because a Bitmap can't produce one.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("znewvideo.mp4")) {
            Files.copy(in, video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        paths.add(video.getPath());
        return paths;
    }
}
