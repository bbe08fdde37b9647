/*
 * Drives the folder screen under Robolectric: the folder grid and its ordering, storage permission
 * handling, the photos and videos tabs, sorting, new folders and albums, rename, delete and the
 * camera menu action. Each test seeds media and storage access first, then calls start(), which
 * builds the activity through setup and keeps the controller, the activity and the
 * DirectoryFragment in fields. folders() and grid() read what the adapter renders, so assertions
 * check what a user would see. resetAppState runs before every test because static fields
 * otherwise carry one test's tab choice and ad flag into the next.
 */
package com.os.gallerymaster;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.os.gallerymaster.utils.SettingsPrefs;
import com.zstudio.igallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.os.gallerymaster.Samples.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    /**
     * Set by start(); the controller is kept so a test can drive lifecycle steps such as pause and
     * resume on the same activity.
     */
    private ActivityController<GalleryActivity> controller;
    private GalleryActivity activity;
    private DirectoryFragment fragment;

    @Before
    public void resetAppState() {
        // The static tab choice outlives an activity, as the test that reopens the grid after the
        // videos tab shows, so it is reset to the value the photos-tab tests expect.
        DirectoryFragment.mediaType = 0;
        // Restored so every test starts with the same interstitial flag, which the one-ad-request
        // count in the videos-tab test depends on.
        AppState.showInterstitial = true;
    }

    private void start() {
        // setup() takes the activity through create, start and resume, so menus and the grid exist
        // before the fragment is looked up.
        controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        activity = controller.get();
        // The tests expect the folder fragment to sit directly in the content container; a
        // different host id would leave this field null.
        fragment = (DirectoryFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        idle();
    }

    private GridView grid() {
        return (GridView) activity.findViewById(R.id.directories_grid);
    }

    /** Each folder the grid shows, as "name count". */
    private List<String> folders() {
        List<String> shown = new ArrayList<>();
        GridView grid = grid();
        // The adapter is null-checked on every round, so a grid that was never filled yields an
        // empty list instead of throwing, which the refused-storage test relies on.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh item, so the text read never
            // comes from a recycled view.
            View item = grid.getAdapter().getView(i, null, grid);
            shown.add(((TextView) item.findViewById(R.id.dir_name)).getText() + " "
                    + ((TextView) item.findViewById(R.id.photo_cnt)).getText());
        }
        return shown;
    }

    private void menu(int id) {
        // Goes through the activity's options-menu handling, as a tap on that menu item would.
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    @Test
    public void photosTabListsFoldersNewestFirstWithCountAndThumbnail() throws Exception {
        scan(photo("Old", "a.png", 1000), photo("Camera", "b.png", 5000), photo("Camera", "c.png", 4000),
                video("Movies", "m.mp4", 9000));
        grantStorage();
        start();

        // The expected title has exactly two leading spaces.
        assertEquals("  Gallery", activity.getSupportActionBar().getTitle());
        // Camera's newest photo at 5000 outranks Old's at 1000, c.png raises Camera's count to 2,
        // and the Movies video is left out of the photos tab.
        assertEquals(List.of("Camera 2", "Old 1"), folders());
        View item = grid().getAdapter().getView(0, null, grid());
        assertTrue(item.findViewById(R.id.dir_thumbnail) instanceof ImageView);
        // The main_thumb view stays hidden on the photos tab; the videos-tab test expects it
        // visible.
        assertEquals(View.GONE, item.findViewById(R.id.main_thumb).getVisibility());
    }

    @Test
    public void refusedStorageSaysSoAndOpensTheAppSettings() throws Exception {
        scan(photo("Camera", "b.png", 5000));
        // Storage was not granted, so starting only raises a permission request and leaves the
        // grid empty.
        start();
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(folders().isEmpty());

        // Request code 1 with both permissions denied must produce the no-permissions toast and an
        // app-details settings intent.
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertEquals(activity.getString(R.string.no_permissions), ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package in the URI is com.zstudio.igallery, the resource package, not the Java
        // package of these tests.
        assertEquals("package:com.zstudio.igallery", settings.getDataString());
    }

    @Test
    public void grantedStorageLoadsTheFolders() throws Exception {
        scan(photo("Camera", "b.png", 5000));
        start();
        // Access is granted only after start, so the folders appear only once the permission
        // result is delivered.
        grantStorage();
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("Camera 1"), folders());
    }

    @Test
    public void videosTabListsVideoFoldersAndAsksForAnAdOnce() throws Exception {
        scan(photo("Camera", "b.png", 5000), video("Movies", "m.mp4", 9000), video("Clips", "n.mp4", 8000));
        grantStorage();
        start();

        activity.findViewById(R.id.tab_videos).performClick();
        // Video folders are ordered by their newest item, 9000 before 8000, and the photo folder
        // is left out.
        assertEquals(List.of("Movies 1", "Clips 1"), folders());
        assertEquals(View.VISIBLE, grid().getAdapter().getView(0, null, grid()).findViewById(R.id.main_thumb).getVisibility());
        activity.findViewById(R.id.tab_photos).performClick();
        assertEquals(List.of("Camera 1"), folders());

        // Counts the log entries under the interstitial helper's tag; switching to videos and back
        // must leave exactly one.
        long adRequests = ShadowLog.getLogsForTag(AdMobInterstitialHelper.TAG).size();
        assertEquals(1, adRequests);
    }

    @Test
    public void aNewGridAfterTheVideosTabHighlightsVideosAndListsVideoFolders() throws Exception {
        scan(photo("Camera", "b.png", 5000), video("Movies", "m.mp4", 9000));
        grantStorage();
        start();
        activity.findViewById(R.id.tab_videos).performClick();
        // Finishing and calling start() again builds a new activity, which must still show the
        // videos tab selected and list video folders.
        activity.finish();

        start();

        assertTrue(activity.findViewById(R.id.tab_videos).isSelected());
        assertFalse(activity.findViewById(R.id.tab_photos).isSelected());
        assertEquals(List.of("Movies 1"), folders());
    }

    @Test
    public void pullToRefreshShowsANewlyScannedPhoto() throws Exception {
        scan(photo("Camera", "b.png", 5000));
        grantStorage();
        start();
        // The new photo is scanned after loading, so it shows only once onRefresh reloads; at 7000
        // it puts Screenshots ahead of Camera at 5000.
        scan(photo("Screenshots", "s.png", 7000));

        fragment.onRefresh();

        assertEquals(List.of("Screenshots 1", "Camera 1"), folders());
    }

    @Test
    public void sortDialogIsPresetAndReordersTheGrid() throws Exception {
        scan(photo("Beta", "b.png", 5000), photo("Alpha", "a.png", 1000), photo("Alpha", "c.png", 2000));
        grantStorage();
        start();
        // Default order is by date, descending: Beta's photo at 5000 is newer than Alpha's newest
        // at 2000.
        assertEquals(List.of("Beta 1", "Alpha 2"), folders());

        menu(R.id.sort);
        RadioGroup sortBy = (RadioGroup) dialog().findViewById(R.id.sort_by);
        RadioGroup order = (RadioGroup) dialog().findViewById(R.id.sort_order);
        // The dialog opens preset to the current sort choice, date and descending here.
        assertEquals(R.id.sort_by_date, sortBy.getCheckedRadioButtonId());
        assertEquals(R.id.sort_descending, order.getCheckedRadioButtonId());
        sortBy.check(R.id.sort_by_name);
        order.check(R.id.sort_ascending);
        press(DialogInterface.BUTTON_POSITIVE);

        // Ascending adds no descending bit, so the stored value equals SORT_BY_NAME exactly.
        assertEquals(SettingsPrefs.SORT_BY_NAME, SettingsPrefs.getInstance(activity).getDirectorySortOrder());
        assertEquals(List.of("Alpha 2", "Beta 1"), folders());

        menu(R.id.sort);
        ((RadioGroup) dialog().findViewById(R.id.sort_by)).check(R.id.sort_by_size);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Beta 1", "Alpha 2"), folders());
    }

    private void newFolder(int menuId, String name) {
        menu(menuId);
        ((EditText) dialog().findViewById(menuId == R.id.newdir ? R.id.dir_editText : R.id.album_editText)).setText(name);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void newFolderGetsAPlaceholderAndShowsInTheGrid() throws Exception {
        scan(photo("Camera", "b.png", 5000));
        grantStorage();
        start();

        newFolder(R.id.newdir, "Fresh");

        // A new folder gets a placeholder image, which gives it a count of 1 in the grid.
        assertTrue(new File(storage(), "Fresh/znewfolder.png").isFile());
        assertEquals("Folder Created", ShadowToast.getTextOfLatestToast());
        assertTrue(folders().contains("Fresh 1"));

        // A second folder with the same name is refused with this exact toast text.
        newFolder(R.id.newdir, "Fresh");
        assertEquals("Directory is already exist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newFolderOnTheVideosTabGetsThePlaceholderVideo() throws Exception {
        scan(video("Movies", "m.mp4", 9000));
        grantStorage();
        start();
        activity.findViewById(R.id.tab_videos).performClick();

        newFolder(R.id.newdir, "Clips");

        // On the videos tab the placeholder is a video, so the new folder is listed among video
        // folders.
        assertTrue(new File(storage(), "Clips/znewvideo.mp4").isFile());
        assertTrue(folders().contains("Clips 1"));
    }

    @Test
    public void newAlbumOpensTheChooserOnPhotosOnly() throws Exception {
        scan(photo("Camera", "b.png", 5000));
        grantStorage();
        start();

        newFolder(R.id.newalbum, "Trip");

        assertTrue(new File(storage(), "Trip/znewfolder.png").isFile());
        assertTrue(folders().contains("Trip 1"));
        // Creating an album also opens AlbumActivity, unlike a plain new folder.
        assertEquals(AlbumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.tab_videos).performClick();
        menu(R.id.newalbum);
        // On the videos tab the album action is refused with a toast.
        assertEquals("Album is only for Images", ShadowToast.getTextOfLatestToast());
    }

    /** Long-press selection of one folder, then an item of the selection bar. */
    private void selectAndClick(int position, int itemId) {
        // Checking an item on a modal multi-choice grid starts the selection bar; the framework
        // keeps that mode in a private AbsListView field, which is read so the fragment receives
        // the real mode.
        grid().setItemChecked(position, true);
        ActionMode mode = ReflectionHelpers.getField(grid(), "mChoiceActionMode");
        fragment.onActionItemClicked(mode, new RoboMenuItem(itemId));
        idle();
    }

    @Test
    public void selectedFolderIsRenamedOnDiskAndInTheGrid() throws Exception {
        scan(photo("Camera", "b.png", 5000));
        grantStorage();
        start();
        selectAndClick(0, R.id.cab_edit);

        EditText name = (EditText) dialog().findViewById(R.id.directory_name);
        // The rename dialog is prefilled with the folder's current name.
        assertEquals("Camera", name.getText().toString());
        // A name of only whitespace is refused with a toast, and the same field is reused
        // afterwards, so the dialog must remain usable.
        name.setText(" ");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.rename_folder_empty), ShadowToast.getTextOfLatestToast());

        name.setText("Holiday");
        press(DialogInterface.BUTTON_POSITIVE);
        // The rename moves the folder on disk: the photo is found under Holiday and Camera no
        // longer exists.
        assertTrue(new File(storage(), "Holiday/b.png").isFile());
        assertFalse(new File(storage(), "Camera").exists());
        assertEquals(List.of("Holiday 1"), folders());
    }

    @Test
    public void deletedFolderIsHiddenThenRemovedOnTouch() throws Exception {
        scan(photo("Camera", "b.png", 5000), photo("Old", "a.png", 1000));
        grantStorage();
        start();

        selectAndClick(1, R.id.cab_delete);
        // The negative button keeps both folders, and so does cancelling even after a pause and
        // resume.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("Camera 1", "Old 1"), folders());
        selectAndClick(1, R.id.cab_delete);
        dialog().cancel();
        idle();
        controller.pause().resume();
        assertTrue(new File(storage(), "Old").exists());
        assertEquals(List.of("Camera 1", "Old 1"), folders());

        selectAndClick(1, R.id.cab_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        // A confirmed delete hides Old from the grid at once, while the folder is still on disk.
        assertEquals(List.of("Camera 1"), folders());
        assertTrue(new File(storage(), "Old").exists());

        // The folder is removed from disk only on the next touch on the grid; the event is a down
        // at x 1, y 1 with zero times and meta state.
        grid().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(new File(storage(), "Old").exists());
    }

    @Test
    public void cameraStartsTheStillImageCamera() throws Exception {
        grantStorage();
        start();
        menu(R.id.camera);
        // The camera action starts the still-image camera intent.
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(activity).getNextStartedActivity().getAction());

        // With activity checking on, an intent that no installed activity resolves is not started;
        // the second tap must then start nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
        menu(R.id.camera);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
