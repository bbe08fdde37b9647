/*
 * Opens the folder screen exactly as the gallery does: the gallery is built with an optional
 * request intent, the Camera folder is tapped, and the intent the gallery tried to start is used
 * to build MediaActivity. The samples put a.png at 1000 and b.png at 3000 directly in Camera, and
 * c.png in Camera/Sub, which the folder screen does not list. For the pick, get-content and
 * wallpaper requests, answer() hands the folder screen's result back to the gallery, and the tests
 * check what the gallery then returns to its own caller.
 */
package com.os.gallerymaster;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.os.gallerymaster.model.MediaFile;
import com.zstudio.igallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.os.gallerymaster.Samples.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {
    private GalleryActivity gallery;
    private Intent folderIntent;

    @Before
    public void samples() throws Exception {
        DirectoryFragment.mediaType = 0;
        // Static state shared between activities is cleared so no earlier test's selection carries
        // over.
        MediaActivity.cachedSelection = null;
        scan(photo("Camera", "a.png", 1000), photo("Camera", "b.png", 3000), photo("Camera/Sub", "c.png", 2000));
        grantStorage();
    }

    /** Starts the gallery with the given request, taps the Camera folder and opens the screen it starts. */
    private MediaActivity openCamera(Intent request) {
        gallery = Robolectric.buildActivity(GalleryActivity.class, request).setup().get();
        GridView grid = (GridView) gallery.findViewById(R.id.directories_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Grid position i is assumed to match index i in the static directories list, so the
            // tap lands on the folder whose name is Camera.
            if (DirectoryFragment.directories.get(i).getName().equals("Camera")) grid.performItemClick(null, i, 0);
        }
        // Kept in a field because answer() must pass this same intent back with the result.
        folderIntent = shadowOf(gallery).getNextStartedActivity();
        return Robolectric.buildActivity(MediaActivity.class, folderIntent).setup().get();
    }

    private static List<String> names(MediaActivity screen) {
        GridView grid = (GridView) screen.findViewById(R.id.album_media_grid);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(new File(((MediaFile) grid.getAdapter().getItem(i)).getPath()).getName());
        }
        return names;
    }

    private static void tap(MediaActivity screen, int position) {
        ((GridView) screen.findViewById(R.id.album_media_grid)).performItemClick(null, position, 0);
    }

    @Test
    public void folderShowsItsOwnPhotosNewestFirstAndRefreshes() throws Exception {
        MediaActivity screen = openCamera(null);
        assertEquals("Camera", screen.getSupportActionBar().getTitle());
        // b.png at 3000 comes before a.png at 1000; c.png in the Sub folder is not listed.
        assertEquals(List.of("b.png", "a.png"), names(screen));

        scan(photo("Camera", "d.png", 5000));
        // d.png at 5000 was scanned after opening, so it shows only after the refresh, and it goes
        // first.
        screen.onRefresh();
        assertEquals(List.of("d.png", "b.png", "a.png"), names(screen));

        // Deleting every file directly in Camera empties the folder, since c.png lives in Sub, and
        // the refresh then finishes the screen.
        for (String name : new String[]{"a.png", "b.png", "d.png"}) new File(storage(), "Camera/" + name).delete();
        screen.onRefresh();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sortDialogReordersTheMedia() {
        MediaActivity screen = openCamera(null);
        shadowOf(screen).clickMenuItem(R.id.sort);
        idle();
        ((RadioGroup) dialog().findViewById(R.id.sort_by)).check(R.id.sort_by_name);
        ((RadioGroup) dialog().findViewById(R.id.sort_order)).check(R.id.sort_ascending);
        press(DialogInterface.BUTTON_POSITIVE);
        // Name ascending puts a.png before b.png.
        assertEquals(List.of("a.png", "b.png"), names(screen));
    }

    @Test
    public void tappedPhotoOpensTheViewer() {
        MediaActivity screen = openCamera(null);
        // Position 1 is a.png because the list is newest first.
        tap(screen, 1);
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the tapped file's path in the "medium" extra.
        assertEquals(new File(storage(), "Camera/a.png").getPath(), viewer.getStringExtra("medium"));
    }

    /** The folder screen's result, handed back to the gallery as the app does. */
    private ShadowActivity answer(MediaActivity screen) {
        ShadowActivity folder = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, folder.getResultCode());
        // Delivers the result to the gallery as the result of the request it started with
        // folderIntent.
        shadowOf(gallery).receiveResult(folderIntent, folder.getResultCode(), folder.getResultIntent());
        // The gallery finishes once it has passed the result on.
        assertTrue(gallery.isFinishing());
        return shadowOf(gallery);
    }

    @Test
    public void getContentReturnsThePickedFileWithItsType() {
        MediaActivity screen = openCamera(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        // Position 0 is the newest photo, b.png.
        tap(screen, 0);
        Intent result = answer(screen).getResultIntent();
        assertEquals(Uri.fromFile(new File(storage(), "Camera/b.png")), result.getData());
        assertEquals("image/png", result.getType());
    }

    @Test
    public void pickReturnsThePickedFile() {
        MediaActivity screen = openCamera(new Intent(Intent.ACTION_PICK).setType("image/*"));
        tap(screen, 1);
        assertEquals(Uri.fromFile(new File(storage(), "Camera/a.png")), answer(screen).getResultIntent().getData());
    }

    @Test
    public void setWallpaperSetsThePickedPhoto() {
        MediaActivity screen = openCamera(new Intent(Intent.ACTION_SET_WALLPAPER));
        tap(screen, 0);
        // Tapping a photo under a set-wallpaper request sets the system wallpaper before the
        // result is returned.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app())).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(Activity.RESULT_OK, answer(screen).getResultCode());
    }
}
