/*
 * Robolectric tests of album creation and of filling an album. Each test starts from the same
 * setup: static fields are reset, three photos are put in Camera and scanned, and storage is
 * granted. Then an album named Trip is made through the gallery's menu and dialog, and the folder
 * chooser opens. The helpers open a folder screen from the chooser, select two photos and run copy
 * or move, then press Done in Trip. Each test then checks toasts, files on disk and which screens
 * finish or start.
 */
package com.os.gallerymaster;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.os.gallerymaster.model.Directory;
import com.zstudio.igallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static com.os.gallerymaster.Samples.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * New album "Trip": choose a folder, select two of its photos, copy or move them, then Done in Trip.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    private File one, two, three;
    private AlbumActivity chooser;

    @Before
    public void createAlbum() throws Exception {
        // Static fields survive between tests in the same JVM, so each test starts on the Photos
        // tab with no pending copy or move.
        DirectoryFragment.mediaType = 0;
        AlbumMediaActivity.copySourcePaths = null;
        AlbumMediaActivity.movePaths = null;
        // AsyncTasks run inline on the calling thread, so their work is done before the next
        // assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        one = photo("Camera", "one.png", 3000);
        two = photo("Camera", "two.png", 2000);
        three = photo("Camera", "three.png", 1000);
        scan(one, two, three);
        grantStorage();

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        shadowOf(gallery).clickMenuItem(R.id.newalbum);
        idle();
        ((EditText) dialog().findViewById(R.id.album_editText)).setText("Trip");
        press(DialogInterface.BUTTON_POSITIVE);
        // The chooser is built from the intent the gallery started.
        chooser = Robolectric.buildActivity(AlbumActivity.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
        assertEquals("Please, Choose images for Trip", ShadowToast.getTextOfLatestToast());
    }

    /** Taps a folder in the chooser and opens the screen that the tap starts. */
    private AlbumMediaActivity open(String folderName) {
        GridView grid = (GridView) chooser.findViewById(R.id.album_grid);
        // Every entry whose name matches is tapped; the screen built next comes from the next
        // started intent.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Directory directory = (Directory) grid.getAdapter().getItem(i);
            if (directory.getName().equals(folderName)) grid.performItemClick(null, i, 0);
        }
        Intent intent = shadowOf(chooser).getNextStartedActivity();
        AlbumMediaActivity screen = Robolectric.buildActivity(AlbumMediaActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    /** Selects the first two photos of the folder screen, then copy or move from the selection bar. */
    private void selectTwo(AlbumMediaActivity source, int itemId) {
        GridView grid = (GridView) source.findViewById(R.id.album_media_grid);
        // Camera holds exactly the three photos from setup.
        assertEquals(3, grid.getAdapter().getCount());
        grid.setItemChecked(0, true);
        grid.setItemChecked(1, true);
        // The selection bar's ActionMode lives in a private GridView field, so the test reads it
        // by reflection and calls onActionItemClicked directly.
        ActionMode mode = ReflectionHelpers.getField(grid, "mChoiceActionMode");
        source.onActionItemClicked(mode, new RoboMenuItem(itemId));
        idle();
    }

    private AlbumMediaActivity done() {
        AlbumMediaActivity trip = open("Trip");
        // Done shows in the album's own screen.
        assertEquals(View.VISIBLE, trip.findViewById(R.id.album_btnDone).getVisibility());
        trip.findViewById(R.id.album_btnDone).performClick();
        idle();
        return trip;
    }

    @Test
    public void copiedPhotosLandInTheAlbum() {
        // Done before anything was copied only asks for items to copy.
        open("Trip").findViewById(R.id.album_btnDone).performClick();
        assertEquals("Please, Copy items for Trip", ShadowToast.getTextOfLatestToast());
        AlbumMediaActivity source = open("Camera");
        // A folder that is not the album does not show Done.
        assertEquals(View.GONE, source.findViewById(R.id.album_btnDone).getVisibility());

        selectTwo(source, R.id.cab_album_copy);
        assertEquals("Copied 2 items", ShadowToast.getTextOfLatestToast());
        AlbumMediaActivity trip = done();

        assertEquals("Album paste successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(storage(), "Trip/one.png").isFile() && new File(storage(), "Trip/two.png").isFile());
        // Copying leaves the originals in place.
        assertTrue(one.isFile() && two.isFile());
        assertTrue(trip.isFinishing());
        Intent back = shadowOf(trip).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), back.getComponent().getClassName());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, back).setup().get();
        GridView grid = (GridView) gallery.findViewById(R.id.directories_grid);
        Directory album = (Directory) grid.getAdapter().getItem(0);
        assertEquals("Trip", album.getName());
        // Three items: the two copies plus the placeholder znewfolder.png that the album starts
        // with.
        assertEquals(3, album.getMediaCount());
    }

    @Test
    public void chooserRefreshListsANewFolderAndOpensIt() throws Exception {
        // A folder made after the chooser opened shows up after a refresh.
        scan(photo("Beach", "sea.png", 9000));
        chooser.onRefresh();
        AlbumMediaActivity beach = open("Beach");
        assertEquals("Beach", beach.getTitle().toString());
        assertEquals(1, ((GridView) beach.findViewById(R.id.album_media_grid)).getAdapter().getCount());
    }

    @Test
    public void movingTheAlbumsOwnPhotoKeepsIt() {
        // The album starts with a placeholder file; moving it within its own album must leave its
        // length unchanged.
        File placeholder = new File(storage(), "Trip/znewfolder.png");
        long length = placeholder.length();
        AlbumMediaActivity trip = open("Trip");
        GridView grid = (GridView) trip.findViewById(R.id.album_media_grid);
        grid.setItemChecked(0, true);
        trip.onActionItemClicked(ReflectionHelpers.getField(grid, "mChoiceActionMode"), new RoboMenuItem(R.id.cab_album_move));
        trip.findViewById(R.id.album_btnDone).performClick();
        idle();

        assertEquals("Album moved successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(length, placeholder.length());
    }

    @Test
    public void anEmptiedAlbumClosesWhenOpened() {
        // With its placeholder deleted, the album is empty, so its screen closes as soon as it
        // opens.
        assertTrue(new File(storage(), "Trip/znewfolder.png").delete());
        assertTrue(open("Trip").isFinishing());
    }

    @Test
    public void movedPhotosLeaveTheirFolder() {
        selectTwo(open("Camera"), R.id.cab_album_move);
        done();

        assertEquals("Album moved successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(storage(), "Trip/one.png").isFile() && new File(storage(), "Trip/two.png").isFile());
        // Moving removes the two selected photos from Camera, and the unselected one stays.
        assertFalse(one.exists() || two.exists());
        assertTrue(three.exists());
    }
}
