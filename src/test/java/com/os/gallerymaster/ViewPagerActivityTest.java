package com.os.gallerymaster;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.jhuster.imagecropper.CropImageActivity;
import com.zstudio.igallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static com.os.gallerymaster.Samples.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerActivityTest {
    /**
     * The three files made in samples(); the viewer is reassigned by open() and by the content-uri
     * test.
     */
    private File newest, older, gif;
    private ViewPagerActivity viewer;

    @Before
    public void samples() throws Exception {
        // These statics are set before every test so each one starts on the first tab with no
        // slideshow running.
        DirectoryFragment.mediaType = 0;
        AppState.isSlideshowActive = false;
        // The modified times 5000 > 3000 > 1000 put the pages in the order newest, older,
        // anim.gif; the tests rely on this when setCurrentItem(2) lands on the gif.
        newest = photo("Camera", "newest.png", 60, 40, 5000);
        older = photo("Camera", "older.png", 3000);
        // This is written byte by byte instead of through photo(), which only writes PNG. It must
        // come after the photo() calls, because they create the Camera folder that this stream
        // needs.
        gif = new File(storage(), "Camera/anim.gif");
        try (FileOutputStream out = new FileOutputStream(gif)) {
            out.write(new byte[]{'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'});
        }
        gif.setLastModified(1000);
        // The scan fills the media store before the gallery opens; the gallery reads it when it
        // builds its folders.
        scan(newest, older, gif);
        grantStorage();
    }

    /** The folder grid on the given tab, then the viewer on the file, as the folder screen opens it. */
    private void open(int tab, File file) {
        // The gallery is built first and its tab is clicked before the viewer starts, because the
        // tab decides whether the viewer shows photos or videos.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        gallery.findViewById(tab).performClick();
        viewer = Robolectric.buildActivity(ViewPagerActivity.class,
                new Intent().putExtra("medium", file.getPath())).setup().get();
        idle();
    }

    private ViewPager pager() {
        return (ViewPager) viewer.findViewById(R.id.view_pager);
    }

    private String title() {
        return viewer.getTitle().toString().trim();
    }

    /**
     * Only the page currently on screen has its user-visible hint set. Null means no page is
     * showing, and the callers would then fail on getView().
     */
    private Fragment shownPage() {
        for (Fragment page : viewer.getSupportFragmentManager().getFragments()) {
            if (page.getUserVisibleHint()) return page;
        }
        return null;
    }

    private Menu menu() {
        return ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * This clicks the item through the activity's shadow and then idles, so the dialogs, toasts
     * and intents it triggers can be checked.
     */
    private void menu(int id) {
        shadowOf(viewer).clickMenuItem(id);
        idle();
    }

    @Test
    public void swipesThroughTheFolderAndTapTogglesFullScreen() {
        open(R.id.tab_photos, older);
        assertEquals(3, pager().getAdapter().getCount());
        assertEquals("older.png", title());
        // The viewer opens full screen with the action bar hidden, and a tap on the photo brings
        // it back.
        assertFalse(viewer.getSupportActionBar().isShowing());

        shownPage().getView().findViewById(R.id.media_photo_image).performClick();
        assertTrue(viewer.getSupportActionBar().isShowing());

        pager().setCurrentItem(2);
        idle();
        assertEquals("anim.gif", title());
        // The gif page shows its own view in place of the photo image view.
        assertTrue(shownPage().getView().findViewById(R.id.gif_view).isShown());
        assertFalse(shownPage().getView().findViewById(R.id.media_photo_image).isShown());
    }

    @Test
    public void videoPlaysInItsPageAndStopsWhenLeft() throws Exception {
        scan(video("Movies", "first.mp4", 9000), video("Movies", "second.mp4", 8000));
        open(R.id.tab_videos, new File(storage(), "Movies/first.mp4"));
        Fragment first = shownPage();
        // The page's root view holds the VideoView as its first child.
        ShadowVideoView playing = shadowOf((VideoView) ((android.view.ViewGroup) first.getView()).getChildAt(0));
        assertEquals(ShadowVideoView.START, playing.getCurrentVideoState());
        assertTrue(playing.getVideoPath().endsWith("first.mp4"));

        pager().setCurrentItem(1);
        idle();
        // Swiping to the second video pauses the first one, which had started on its own.
        assertEquals(ShadowVideoView.PAUSE, playing.getCurrentVideoState());
    }

    @Test
    public void deleteHidesThePageAtOnceAndTheFileOnTouch() {
        open(R.id.tab_photos, newest);
        menu(R.id.menu_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        // The page disappears as soon as delete is confirmed, but the file stays on disk until the
        // next tap on the viewer.
        assertEquals(2, pager().getAdapter().getCount());
        assertTrue(newest.exists());

        shownPage().getView().findViewById(R.id.media_photo_image).performClick();
        assertFalse(newest.exists());
    }

    @Test
    public void deletingTheLastFileClosesTheViewer() throws Exception {
        File only = photo("Single", "only.png", 1000);
        scan(only);
        open(R.id.tab_photos, only);
        menu(R.id.menu_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        // When the only file is deleted, it is removed at once and the viewer finishes because no
        // page is left.
        assertFalse(only.exists());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void renameChangesTheFileAndTheTitle() {
        open(R.id.tab_photos, newest);
        menu(R.id.menu_edit);
        EditText name = (EditText) dialog().findViewById(R.id.file_name);
        assertEquals("newest", name.getText().toString());
        assertEquals("png", ((EditText) dialog().findViewById(R.id.extension)).getText().toString());
        // An empty name is refused with a toast, and the dialog stays usable for the next tries.
        name.setText("");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(viewer.getString(R.string.rename_file_empty), ShadowToast.getTextOfLatestToast());

        long olderLength = older.length();
        // The name "older" with the same extension would overwrite older.png. The error toast, the
        // surviving newest.png and the unchanged length of older.png show that nothing was moved.
        name.setText("older");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(viewer.getString(R.string.rename_file_error), ShadowToast.getTextOfLatestToast());
        assertTrue(newest.exists());
        assertEquals(olderLength, older.length());

        name.setText("renamed");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(storage(), "Camera/renamed.png").isFile());
        assertFalse(newest.exists());
        assertEquals("renamed.png", title());
    }

    @Test
    public void aContentUriWithoutAFileIsRefusedNotTheLastFileShown() {
        // The viewer is first opened on newest, so there is a last-shown file it could wrongly
        // fall back to.
        open(R.id.tab_photos, newest);
        viewer = Robolectric.buildActivity(ViewPagerActivity.class,
                new Intent().setData(android.net.Uri.parse("content://absent.files/photo/7"))).setup().get();
        assertEquals(viewer.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void detailsShowNamePathSizeAndResolution() {
        open(R.id.tab_photos, newest);
        menu(R.id.menu_details);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("newest.png", ((TextView) details.findViewById(R.id.title_d)).getText().toString().trim());
        assertEquals(newest.getPath(), ((TextView) details.findViewById(R.id.path_d)).getText().toString().trim());
        // The size text ends in " MB" followed by a newline, whatever the exact number is.
        assertTrue(((TextView) details.findViewById(R.id.size_d)).getText().toString().endsWith(" MB\n"));
        // "60 x 40" comes from the width and height given to photo() in samples().
        assertEquals("60 x 40", ((TextView) details.findViewById(R.id.resolution_d)).getText().toString().trim());
    }

    @Test
    public void shareOpenWithWallpaperUseAsAndEditStartTheirChoosers() {
        open(R.id.tab_photos, newest);
        // The two arrays are parallel: menu item i must start a chooser that wraps an intent with
        // action i.
        int[] items = {R.id.menu_share, R.id.menu_set_openwith, R.id.menu_set_as_wallpaper, R.id.menu_set_use_as, R.id.set_filters};
        String[] actions = {Intent.ACTION_SEND, Intent.ACTION_VIEW, Intent.ACTION_ATTACH_DATA, Intent.ACTION_ATTACH_DATA, Intent.ACTION_EDIT};
        for (int i = 0; i < items.length; i++) {
            menu(items[i]);
            Intent chooser = shadowOf(viewer).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(actions[i], ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        }
    }

    @Test
    public void cropSavesAPngAndGifIsRefused() {
        open(R.id.tab_photos, newest);
        long firstCrop = ShadowSystem.currentTimeMillis();
        menu(R.id.menu_crop);
        ShadowActivity.IntentForResult request = shadowOf(viewer).getNextStartedActivityForResult();
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        File saved = new File(((android.net.Uri) request.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals("I Gallery", saved.getParentFile().getName());
        assertTrue(saved.length() > 0);
        shadowOf(viewer).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("Crop image saved successfully", ShadowToast.getTextOfLatestToast());

        // This moves the clock to exactly one hour after the first crop. For example, with
        // firstCrop 100000 and a current time of 100500, it advances 3599500 ms, so the second
        // crop must name a different output file.
        ShadowSystemClock.advanceBy(Duration.ofMillis(firstCrop + 3600000 - ShadowSystem.currentTimeMillis()));
        menu(R.id.menu_crop);
        Intent again = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertNotEquals(request.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT),
                again.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));

        // Page 2 is anim.gif, for which crop and filters answer with a toast instead of an intent.
        pager().setCurrentItem(2);
        idle();
        menu(R.id.menu_crop);
        assertEquals("Crop isn't supported for this image", ShadowToast.getTextOfLatestToast());
        menu(R.id.set_filters);
        assertEquals("Filter isn't supported for this image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoActionsShowOnThePhotosTabOnly() throws Exception {
        open(R.id.tab_photos, newest);
        assertTrue(menu().findItem(R.id.menu_crop).isVisible());

        scan(video("Movies", "clip.mp4", 9000));
        open(R.id.tab_videos, new File(storage(), "Movies/clip.mp4"));
        Menu menu = menu();
        assertFalse(menu.findItem(R.id.menu_crop).isVisible() || menu.findItem(R.id.set_slide).isVisible());
        assertTrue(menu.findItem(R.id.menu_delete).isVisible());
    }

    @Test
    public void slideshowAdvancesAtTheChosenSpeedUntilStopped() {
        open(R.id.tab_photos, newest);
        menu(R.id.set_slide);
        assertEquals("Slideshow Started", ShadowToast.getTextOfLatestToast());

        viewer.findViewById(R.id.ss_effects).performClick();
        idle();
        android.widget.ListView speeds = dialog().getListView();
        // Choosing list item 2 stores 700 under the "Speed" preference.
        speeds.performItemClick(speeds.getAdapter().getView(2, null, speeds), 2, 2);
        idle();
        assertEquals(700, viewer.getSharedPreferences("Speed", 0).getInt("Speed", 0));

        // This idles up to ten more rounds until the slideshow leaves page 0; it stops early once
        // the page has moved.
        for (int i = 0; i < 10 && pager().getCurrentItem() == 0; i++) idle();
        assertTrue(pager().getCurrentItem() > 0);

        viewer.findViewById(R.id.ss_cancel).performClick();
        assertEquals("Slideshow Stopped", ShadowToast.getTextOfLatestToast());
        // Cancelling stops the slideshow and clears the shared static flag that samples() resets.
        assertFalse(AppState.isSlideshowActive);
    }
}
