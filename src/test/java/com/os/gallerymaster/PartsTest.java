/*
 * Exercises components directly rather than through screens: the media grid adapter filled by its
 * loader, the loader's error path, the pager and thumbnail adapters, the Dexter-based permission
 * helper, the denial snackbar, MainActivity's DCIM logging, and the model classes' ordering,
 * parceling and equality. Hosts are GalleryActivity instances built through setup. The listener
 * and the permission callbacks append to the events list, and tests compare that list, in order,
 * against what they expect. Static fields such as the sort flags and Dexter's instance are set
 * explicitly by the tests that rely on them.
 */
package com.os.gallerymaster;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.snackbar.SnackbarOnDeniedPermissionListener;
import com.os.gallerymaster.adapter.GalleryAdapter;
import com.os.gallerymaster.adapter.ImagePagerAdapter;
import com.os.gallerymaster.adapter.ThumbnailAdapter;
import com.os.gallerymaster.loader.MediaLoader;
import com.os.gallerymaster.loader.PermissionRequester;
import com.os.gallerymaster.model.Directory;
import com.os.gallerymaster.model.Media;
import com.os.gallerymaster.model.MediaFile;
import com.os.gallerymaster.utils.SettingsPrefs;
import com.zstudio.igallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.os.gallerymaster.Samples.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The parts that no screen uses yet, used as the README's example does, and MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    /**
     * JUnit creates a new test instance for each test, so every test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();
    private final GalleryAdapter.SelectionListener listener = new GalleryAdapter.SelectionListener() {
        @Override
        public void onItemSelected(Media item) {
            events.add(item.getMediaUri());
        }

        @Override
        public void onCameraClicked() {
            events.add("camera");
        }
    };

    private Activity host() {
        return Robolectric.buildActivity(GalleryActivity.class).setup().get();
    }

    private GalleryAdapter gallery(Activity host) {
        // The adapter starts empty; the tests show one extra camera cell in the count, so three
        // media give 4 and an empty adapter gives 1.
        GalleryAdapter adapter = new GalleryAdapter(host, 3, new ArrayList<Media>());
        adapter.setListener(listener);
        return adapter;
    }

    private static void waitFor(RecyclerView.Adapter<?> adapter, int count) throws InterruptedException {
        // Sleeping gives work off the main thread time, and idle lets its posted results run; the
        // loop returns once the count is reached or after 100 rounds of 20 ms, leaving a shortfall
        // to the assertion that follows.
        for (int i = 0; i < 100 && adapter.getItemCount() < count; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    @Test
    public void mediaLoaderFillsTheGalleryNewestFirstAndSelectionKeepsItsMaximum() throws Exception {
        scan(photo("Camera", "old.png", 1000), photo("Camera", "new.png", 3000));
        // The video is inserted straight into the media store with a 65000 ms duration and video
        // media type; its datetaken of 2000 places it between new.png at 3000 and old.png at 1000.
        ContentValues clip = new ContentValues();
        clip.put("_data", video("Movies", "clip.mp4", 2000).getPath());
        clip.put("datetaken", 2000L);
        clip.put("mime_type", "video/mp4");
        clip.put("duration", 65000L);
        clip.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        app().getContentResolver().insert(MediaStore.Files.getContentUri("external"), clip);

        Activity host = host();
        RecyclerView grid = new RecyclerView(host);
        grid.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        host.setContentView(grid);
        GalleryAdapter adapter = gallery(host);
        grid.setAdapter(adapter);
        new MediaLoader(host, adapter).load(true);
        waitFor(adapter, 4);
        // Without a measure and layout the RecyclerView creates no view holders to look up by
        // position.
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 900, 2000);

        assertEquals(4, adapter.getItemCount());
        // Positions are camera 0, new.png 1, clip.mp4 2, old.png 3; 65000 ms shows as 1:05.
        TextView duration = grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.gallery_video_duration);
        assertEquals("1:05", duration.getText().toString());
        assertEquals(View.VISIBLE, duration.getVisibility());
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gallery_camera_layout).performClick();
        assertEquals(List.of("camera"), events);

        adapter.setSelectionMode(true);
        adapter.setMaxSelection(2);
        // Trace with a maximum of 2: new.png is selected, clip.mp4 is selected, old.png is ignored
        // at the limit, clip.mp4 is deselected, then old.png is selected, leaving new.png and
        // old.png in that order.
        for (int position : new int[]{1, 2, 3, 2, 3}) {
            grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.gallery_item_layout).performClick();
        }
        List<String> selected = new ArrayList<>();
        for (Media media : adapter.getSelectedItems()) selected.add(new File(media.getMediaUri()).getName());
        assertEquals(List.of("new.png", "old.png"), selected);
    }

    @Test
    public void failingLoadReachesOnError() throws Exception {
        Activity host = host();
        // Every content query through this context throws, so the loader's failure must reach its
        // error handling on the main thread.
        ContextWrapper noStorage = new ContextWrapper(host) {
            @Override
            public ContentResolver getContentResolver() {
                throw new SecurityException("no storage permission");
            }
        };
        GalleryAdapter adapter = gallery(host);
        new MediaLoader(noStorage, adapter).load(true);
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(host.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        // Only the camera cell remains after the failed load.
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void pagerAndThumbnailsShowGifPhotoAndVideo() {
        Activity host = host();
        // The sort in the last test shows the final argument drives newest-first order; the video
        // carries a nonzero fourth value while the images carry 0.
        ArrayList<Media> items = new ArrayList<>(List.of(Media.create(1, "file:///a.gif", "image/gif", 0, 3),
                Media.create(2, "file:///b.png", "image/png", 0, 2), Media.create(3, "file:///c.mp4", "video/mp4", 5000, 1)));
        ViewPager pager = new ViewPager(host);
        ImagePagerAdapter pages = new ImagePagerAdapter(host, items);
        // instantiateItem returns the page view itself here, so it can be searched directly.
        View gif = (View) pages.instantiateItem(pager, 0);
        View photo = (View) pages.instantiateItem(pager, 1);
        View video = (View) pages.instantiateItem(pager, 2);
        assertEquals(View.VISIBLE, gif.findViewById(R.id.gif_view).getVisibility());
        assertEquals(View.GONE, gif.findViewById(R.id.media_photo_image).getVisibility());
        assertEquals(View.VISIBLE, photo.findViewById(R.id.media_photo_image).getVisibility());
        assertEquals(View.GONE, photo.findViewById(R.id.iv_IsVideo).getVisibility());
        video.findViewById(R.id.iv_IsVideo).performClick();
        Intent player = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("file:///c.mp4", player.getDataString());
        assertEquals("video/*", player.getType());

        ThumbnailAdapter thumbnails = new ThumbnailAdapter(host, items);
        FrameLayout parent = new FrameLayout(host);
        // The thumbnail adapter shows the video mark only for the video item.
        assertEquals(View.GONE, thumbnails.getView(1, null, parent).findViewById(R.id.iv_IsVideo).getVisibility());
        assertEquals(View.VISIBLE, thumbnails.getView(2, null, parent).findViewById(R.id.iv_IsVideo).getVisibility());
    }

    /** Asks for the camera through Dexter as the README's example does, answering as the user would. */
    private ViewGroup requestCamera(boolean allow) {
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null); // held over from the last test's app
        grantStorage();
        Activity host = host();
        ViewGroup root = (ViewGroup) host.findViewById(android.R.id.content);
        // Both callbacks append to events, so each test sees exactly which one ran.
        PermissionRequester.requestPermissions(root, () -> events.add("granted"), () -> events.add("denied"), Manifest.permission.CAMERA);
        idle();
        // The Dexter request screen is expected to be started on the application.
        Intent request = shadowOf(app()).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), request.getComponent().getClassName());
        // Granting before DexterActivity starts means its permission check already finds the
        // camera allowed.
        if (allow) shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, request).setup().get();
        idle();
        if (!allow) {
            // A denial is delivered by calling the activity's result callback directly.
            dexter.onRequestPermissionsResult(42, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
            idle();
        }
        return root;
    }

    /**
     * Depth-first search that returns the first TextView whose text matches, or null;
     * contentEquals compares any CharSequence, including styled text.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void permissionRequesterCallsOnGrantedWhenAllowed() {
        requestCamera(true);
        assertEquals(List.of("granted"), events);
    }

    @Test
    public void permissionRequesterCallsOnDeniedAndShowsTheSettingsSnackbar() {
        ViewGroup root = requestCamera(false);
        assertEquals(List.of("denied"), events);
        assertNotNull(findText(root, "Settings"));
    }

    @Test
    public void deniedListenerShowsItsSnackbarOnlyOnAnOrdinaryDenial() {
        Activity host = host();
        ViewGroup root = (ViewGroup) host.findViewById(android.R.id.content);
        SnackbarOnDeniedPermissionListener listener = SnackbarOnDeniedPermissionListener.Builder
                .of(root, "Storage is needed").setAction("Settings").build();

        // With the second argument true the listener shows nothing; with false it shows the
        // message and a Settings action that opens the app's details.
        listener.onPermissionDenied(PermissionDeniedResponse.from(Manifest.permission.CAMERA, true));
        idle();
        assertNull(findText(root, "Storage is needed"));

        listener.onPermissionDenied(PermissionDeniedResponse.from(Manifest.permission.CAMERA, false));
        idle();
        assertNotNull(findText(root, "Storage is needed"));
        findText(root, "Settings").performClick();
        Intent settings = shadowOf(host).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.zstudio.igallery", settings.getDataString());
    }

    @Test
    public void mainActivityLogsEachDcimMediaFileWithItsKind() throws Exception {
        String dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
        photo(dcim + "/Camera", "a.png", 1000);
        photo(dcim, "b.gif", 2000);
        video(dcim + "/Camera", "c.mp4", 3000);
        photo(dcim, "notes.qqq", 4000);
        // Clears earlier output so only this activity's log entries are read.
        ShadowLog.clear();
        Robolectric.buildActivity(MainActivity.class).setup();

        List<String> kinds = new ArrayList<>();
        List<String> oldestFirst = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("morgan")) {
            // Entries containing " type :-" carry a file's kind; other entries that start with the
            // DCIM path give the file order.
            if (item.msg.contains(" type :-")) kinds.add(item.msg.replace(dcim + "/", ""));
            else if (item.msg.startsWith(dcim)) oldestFirst.add(item.msg.replace(dcim + "/", ""));
        }
        // Kind entries are sorted before comparing, because only their content is asserted, not
        // their order.
        Collections.sort(kinds);
        assertEquals(List.of("Camera/a.png type :-image", "Camera/c.mp4 type :-video", "b.gif type :-gif"), kinds);
        // File order follows the times 1000, 2000, 3000, and notes.qqq appears in neither list.
        assertEquals(List.of("Camera/a.png", "b.gif", "Camera/c.mp4"), oldestFirst);
    }

    @Test
    public void foldersAndFilesWithEqualSortKeysCompareAsEqual() {
        Directory camera = new Directory("/s/Camera", "/s/Camera/a.png", "Camera", 1, 5000, 300);
        Directory trip = new Directory("/s/Trip", "/s/Trip/b.png", "Trip", 1, 5000, 300);
        MediaFile a = new MediaFile("/s/a.png", false, 5000, 300);
        MediaFile b = new MediaFile("/s/b.png", false, 5000, 300);
        // Covers date order and descending size order; in both, equal keys must compare as 0
        // despite different names.
        for (int flags : new int[]{SettingsPrefs.SORT_BY_DATE, SettingsPrefs.SORT_BY_SIZE | SettingsPrefs.SORT_DESCENDING}) {
            // The sort flags are static, shared by every instance, so both classes are set before
            // comparing.
            Directory.sortFlags = flags;
            MediaFile.sortFlags = flags;
            assertEquals(0, camera.compareTo(trip));
            assertEquals(0, b.compareTo(a));
        }
    }

    @Test
    public void mediaSurvivesAParcelSortsNewestFirstAndComparesByValue() {
        Media older = Media.create(7, "file:///a.mp4", "video/mp4", 5000, 100);
        Media newer = Media.create(8, "file:///b.png", "image/png", 0, 200);
        Parcel parcel = Parcel.obtain();
        older.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // CREATOR is read from the runtime class of the created object, which is what a parcel
        // round trip needs.
        Parcelable.Creator<?> creator = ReflectionHelpers.getStaticField(older.getClass(), "CREATOR");
        Media copy = (Media) creator.createFromParcel(parcel);
        assertEquals(older, copy);
        assertEquals(older.hashCode(), copy.hashCode());
        // A difference only in the last value makes two items unequal.
        assertNotEquals(older, Media.create(7, "file:///a.mp4", "video/mp4", 5000, 101));

        List<Media> sorted = new ArrayList<>(List.of(older, newer));
        Collections.sort(sorted);
        // The item with 200 sorts before the one with 100.
        assertEquals(List.of(newer, older), sorted);
        assertTrue(older.isVideo() && !newer.isVideo());
    }
}
