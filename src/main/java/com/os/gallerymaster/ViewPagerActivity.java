/*
 * Shows the images or videos of one folder in a full-screen pager, opening at the file the
 * launching intent names, and offers delete, rename, share, crop, edit, set-as, details and a
 * timed slideshow from its menu. onCreate resolves the starting path, and loadMedia queries the
 * media store for the folder's direct children, sorts them and feeds the list to a
 * MediaPagerAdapter; refreshMedia repeats that load after a delete. Deletion has two phases:
 * deleteCurrent hides the file from the list through pendingDeletePath, and deletePendingFile
 * removes it from disk on the next touch, menu action, fullscreen toggle or pause. Much of the
 * state (list, paths, index, fullscreen and delete flags) is static, so it outlives a single
 * instance, and onCreate resets the delete paths and index before loading.
 */
package com.os.gallerymaster;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Time;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jhuster.imagecropper.CropImageActivity;
import com.os.gallerymaster.adapter.MediaPagerAdapter;
import com.os.gallerymaster.fragment.MediaFragment;
import com.os.gallerymaster.model.MediaFile;
import com.os.gallerymaster.utils.AppUtils;
import com.os.gallerymaster.utils.MyViewPager;
import com.os.gallerymaster.utils.SettingsPrefs;
import com.zstudio.igallery.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class ViewPagerActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener,
        View.OnSystemUiVisibilityChangeListener, View.OnTouchListener, MediaFragment.FragmentListener {

    private static final String TAG = ViewPagerActivity.class.getSimpleName();
    /**
     * Content table that loadMedia queries; it is replaced only when DirectoryFragment.mediaType
     * is 0 or 1, and otherwise keeps its prior value.
     */
    Uri mediaUri = null;
    /**
     * Slideshow step length in milliseconds, passed to the animator's setDuration; the speed
     * dialog sets it to 500 + 100 × choice, so choice 2 gives 700.
     */
    int slideshowDelay = 500;
    /**
     * Position of the page being shown, read by currentMedia, the slideshow and the adapter calls;
     * onPageSelected keeps it in step with the pager, and the slideshow also advances it directly.
     */
    public static int currentIndex;
    ImageView undoDeleteButton;
    ImageView slideshowCancelButton, slideshowEffectsButton;
    /**
     * Whether the system bars are hidden; toggleFullscreen flips it and onSystemUiVisibilityChange
     * clears it when the bars reappear.
     */
    private static boolean isFullscreen;
    /**
     * Set while a deleted file is hidden from the list but still on disk; onTouch commits the
     * delete only while this is true.
     */
    private static boolean deletePending;
    /**
     * Path just removed from disk, which loadMedia keeps excluding until the media scan finishes
     * and reloadAfterDelete clears it, because the media store can still list the file until then.
     */
    private static String lastDeletedPath;
    /**
     * Path hidden from the list and waiting to be deleted; an empty string means nothing is
     * pending, and deletePendingFile checks for exactly that.
     */
    private static String pendingDeletePath;
    /**
     * File the viewer opened with; loadMedia uses it to pick the starting page, and its parent
     * becomes folderPath.
     */
    private static String initialPath;
    private static String folderPath;
    /**
     * Current pages in display order; each loadMedia call replaces it as a whole, and renameFile
     * patches one entry in place.
     */
    private static List<MediaFile> mediaList;
    private static ActionBar actionBar;
    MyViewPager viewPager;
    MediaPagerAdapter pagerAdapter;
    /**
     * Last choice made in the speed dialog, 0 to 4, used to preselect the radio item; it is
     * static, so it lasts across dialogs within the process, but it is not read back from
     * preferences.
     */
    static int speedIndex;
    AlertDialog speedDialog;
    /**
     * Built by startSlideshow; its end listener restarts it to advance the pages, and the cancel
     * button detaches that listener before ending it.
     */
    AnimatorSet slideshowAnimator;
    /**
     * Source image for the crop screen, set from the current file just before startCrop runs.
     */
    public Uri cropUri;
    private File editFile = null;
    private Uri editUri;
    /**
     * Output file the crop screen is asked to write; onActivityResult scans it so that it appears
     * in the media store.
     */
    private File cropFile = null;
    private File cropSourceFile = null;
    /**
     * Details of the current file for the properties dialog: updateTitleAndInfo fills the size,
     * name and EXIF date, and readImageSize fills width and height.
     */
    static float fileSizeMb;
    static int orientation;
    static String fileName;
    static String exifDateTime;
    TextView detailView;
    TextView titleView;
    TextView pathView;
    TextView sizeView;
    TextView resolutionView;
    TextView orientationView;
    TextView dateView;
    Dialog propertiesDialog;
    /**
     * Text for each details row, each ending in a newline, built by fillProperties.
     */
    String blankLine;
    String nameLine;
    String pathLine;
    String sizeLine;
    String resolutionLine;
    String orientationLine;
    String dateLine;
    /**
     * Pixel size from the bounds-only decode; BitmapFactory reports -1 when it could not decode
     * the file.
     */
    int width;
    int height;
    /**
     * Text after the last dot of the current path, used to refuse crop and filters for "gif"; a
     * path with no dot yields the whole path.
     */
    static String fileExtension;
    static String currentPath;
    /**
     * Settings singleton fetched in onCreate; loadMedia reads the sort order from it.
     */
    public static SettingsPrefs mediaSettings;

    /**
     * Reads a delay from the private "Speed" preferences file and returns 500 when nothing has
     * been saved.
     */
    private int readSpeed(String key) {

        return getSharedPreferences("Speed", MODE_PRIVATE).getInt(key, 500);
    }

    /**
     * Asks the media scanner to index one path so that a newly written file, such as a crop
     * result, shows up in galleries; the completion callback does nothing.
     */
    private void scanFile(File fileDir) {

        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[] { fileDir.toString() }, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
    }

    /**
     * Stores the delay synchronously with commit(), so it is written before the slideshow reads
     * it; any failure is ignored and the old value stays.
     */
    private void saveSpeed(String key, int value) {
        SharedPreferences mPrefs;
        SharedPreferences.Editor editor;
        try {
            mPrefs = getSharedPreferences("Speed", MODE_PRIVATE);
            editor = mPrefs.edit();
            editor.putInt(key, value);

            editor.commit();
        } catch (Exception e) { }
    }

    /**
     * Appends a line break; by Java string concatenation a null argument becomes "null\n".
     */
    private String withNewline(String text) {
        return text + "\n";
    }

    private void setWidth(int width) {

        this.width = width;
    }

    /**
     * Launches the crop screen on cropUri with request code 0, asking it to write a PNG into an "I
     * Gallery" folder at the root of external storage, which mkdirs creates if it is missing. If
     * building the output file throws, the intent is still sent with whatever cropFile then holds.
     */
    private void startCrop() {

        Intent cropIntent = new Intent(this, CropImageActivity.class);
        try {

            File externalDir = Environment.getExternalStorageDirectory();
            final File myDir = new File(externalDir.getAbsolutePath() + "/I Gallery/");
            myDir.mkdirs();

            // Local time formatted to the second names the output, so crops made in different
            // seconds get different files.
            Time now = new Time(Time.getCurrentTimezone());
            now.setToNow();

            // The name carries the date and time to the second: "Image_20261216_050700.png".
            cropFile = new File(myDir, "Image_" + now.format("%Y%m%d_%H%M%S") + ".png");
        } catch (Exception e) { }
        // The output location travels as MediaStore.EXTRA_OUTPUT, and the image to crop travels as
        // the intent data.
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        cropIntent.setData(cropUri);

        startActivityForResult(cropIntent, 0);
    }

    /**
     * Copies the cached details into the dialog's text views, so showPropertiesDialog must look
     * the views up first, and readImageSize must run before this for the resolution row. The path
     * comes from MediaActivity.currentMediaPath, which updateTitleAndInfo keeps equal to the
     * current page.
     */
    private void fillProperties() {

        blankLine = withNewline("");
        nameLine = withNewline(fileName);
        pathLine = withNewline(MediaActivity.currentMediaPath);
        sizeLine = withNewline(fileSizeMb + " MB");
        resolutionLine = withNewline(formatResolution() + "");
        orientationLine = withNewline(orientation + "");
        dateLine = withNewline(exifDateTime);

        detailView.setText(blankLine);
        titleView.setText(nameLine);
        pathView.setText(pathLine);
        sizeView.setText(sizeLine);
        resolutionView.setText(resolutionLine);
        orientationView.setText(orientationLine);
        dateView.setText(dateLine);
    }

    private int getWidth() {

        return width;
    }

    /**
     * Hands the entry at currentIndex, as clamped by currentMedia, to AppUtils.shareMedia.
     */
    private void shareFile() {

        AppUtils.shareMedia(currentMedia(), this);
    }

    /**
     * Starts deleting the page at currentIndex. With a single item left it deletes from disk
     * straight away; otherwise it records the path and reloads, and loadMedia drops the recorded
     * path so the page disappears while the file stays on disk.
     */
    private void deleteCurrent() {
        pendingDeletePath = currentFile().getAbsolutePath();
        if (mediaList.size() <= 1) {
            deletePendingFile();
        } else {
            // The file is only removed from disk later, by deletePendingFile()
            AppUtils.showToast(this, R.string.file_deleted);

            undoDeleteButton.setVisibility(View.GONE);
            deletePending=true;
            try {
                // The reload excludes pendingDeletePath, so the adapter loses this page; any
                // failure here is swallowed.
                refreshMedia();
            }catch (Exception e){

            }
        }
    }

    /**
     * Commits a pending delete, and does nothing while pendingDeletePath is empty, so the repeated
     * calls from touches, menu choices, fullscreen toggles and pause have no effect until a delete
     * is pending.
     */
    private void deletePendingFile() {
        if (!pendingDeletePath.isEmpty()) {
            deletePending = false;
            // Cleared first so that a failed delete leaves nothing excluded; only a successful
            // delete records the path.
            lastDeletedPath = "";
            File file = new File(pendingDeletePath);
            if (file.delete()) {
                lastDeletedPath = pendingDeletePath;
                // The scan tells the media store the file is gone; once it completes,
                // reloadAfterDelete clears lastDeletedPath and may reload.
                MediaScannerConnection.scanFile(this, new String[]{pendingDeletePath}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {

                                reloadAfterDelete();
                            }
                        });
            }
            // Reset whether or not the delete succeeded, so it is not retried; if the file is
            // still on disk, the next reload lists it again.
            pendingDeletePath = "";
            undoDeleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the viewer when the loaded list is empty, first removing the folder if it has no
     * files, and reports whether it did so. A null list throws inside the try and the exception is
     * swallowed, so the result is then false and the caller carries on.
     */
    private boolean finishIfEmpty() {
        try {
            if (mediaList.size() <= 0) {
                removeEmptyFolder();
                finish();
                return true;
            }
        }catch (Exception e){

        }

        return false;
    }

    /**
     * Opens a dialog to rename the current file, with separate name and extension fields split at
     * the last dot. A name with no dot (dotPos -1) or whose only dot comes first, such as
     * ".nomedia" (dotPos 0), opens no dialog; "photo.jpg" gives "photo" and "jpg".
     */
    private void renameFile() {
        final File oldFile = currentFile();
        final String oldFileName = oldFile.getName();
        final int dotPos = oldFileName.lastIndexOf(".");

        if (dotPos > 0) {
            final String oldName = oldFileName.substring(0, dotPos);
            final String oldExt = oldFileName.substring(dotPos + 1, oldFileName.length());

            View view = getLayoutInflater().inflate(R.layout.rename_file, null);

            final EditText fileName = (EditText) view.findViewById(R.id.file_name);
            fileName.setText(oldName);

            final EditText fileExtension = (EditText) view.findViewById(R.id.extension);
            fileExtension.setText(oldExt);
            ((TextView) view.findViewById(R.id.file_path)).setText(oldFile.getParent() + "/");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.rename_file));
            builder.setView(view);
            // Null listeners here; the real OK handler is attached after show(), so a failed check
            // can leave the dialog open instead of it dismissing by default.
            builder.setPositiveButton(R.string.ok, null);
            builder.setNegativeButton(R.string.cancel, null);
            final AlertDialog dialog = builder.create();
            dialog.show();

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String newName = fileName.getText().toString().trim();
                    String newExt = fileExtension.getText().toString().trim();

                    if (!newName.isEmpty() && !newExt.isEmpty()) {
                        // The target stays in the same folder; only the name and extension change.
                        File newFile = new File(oldFile.getParent(), newName + "." + newExt);
                        // An existing file of the new name is never replaced.
                        if ((newFile.equals(oldFile) || !newFile.exists()) && oldFile.renameTo(newFile)) {
                            // The entry replaced is the pager's current item; the new MediaFile
                            // keeps the video flag, takes the new length and a date of 0, and the
                            // list is not re-sorted until the next load.
                            final int currPos = viewPager.getCurrentItem();
                            MediaFile mf = mediaList.get(currPos);
                            mediaList.set(currPos, new MediaFile(newFile.getAbsolutePath(), mf.isVideo(), 0, newFile.length()));

                            String[] oldMedia = {oldFile.getAbsolutePath(), newFile.getAbsolutePath()};
                            // Scanning both paths lets the media store drop the old entry and add
                            // the new one.
                            MediaScannerConnection.scanFile(getApplicationContext(), oldMedia, null, null);

                            updateTitleAndInfo();
                            dialog.dismiss();
                        } else {
                            // Shown when the target already exists or renameTo returns false; the
                            // dialog stays open for another try.
                            AppUtils.showToast(getApplicationContext(), R.string.rename_file_error);
                        }
                    } else {
                        AppUtils.showToast(getApplicationContext(), R.string.rename_file_empty);
                    }
                }
            });
        }
    }

    /**
     * Deletes folderPath only if it is a directory that lists no files, then scans the path either
     * way so the media store updates its view of the folder; any exception, such as from listFiles
     * returning null, is ignored.
     */
    private void removeEmptyFolder() {

        try {
            File directory = new File(folderPath);
            if (directory.isDirectory()) {
                if (directory.listFiles().length == 0) {
                    directory.delete();
                }
            }

            String[] removedPath = {folderPath};
            MediaScannerConnection.scanFile(getApplicationContext(), removedPath, null, null);
        } catch (Exception e) { }
    }

    /**
     * Builds the sorted page list for folderPath from the media store and sets currentIndex to
     * initialPath's position. Type 0 queries the images table and type 1 the videos table; the SQL
     * LIKE narrows rows to paths that start with the folder, and the regex then keeps only direct
     * children.
     */
    private List<MediaFile> loadMedia() {

        List<MediaFile> mediaFiles = new ArrayList<>();
        if (DirectoryFragment.mediaType == 0) {
            mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        if (DirectoryFragment.mediaType == 1) {
            mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        String[] args = {folderPath + "%"};
        String[] projection = { MediaStore.Files.FileColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.SIZE};
        Cursor cursor = getContentResolver().query(mediaUri, projection,
                MediaStore.Files.FileColumns.DATA + " like ? ", args, null);

        // Only files directly inside the folder, not in its subfolders
        String regex = Pattern.quote(folderPath) + "/[^/]*";
        if (cursor != null && cursor.moveToFirst()) {
            int fileLocation = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            do {
                String filePath = cursor.getString(fileLocation);
                // For folderPath "/sdcard/DCIM", LIKE also returns "/sdcard/DCIM2/c.jpg" and
                // "/sdcard/DCIM/sub/b.jpg"; the regex rejects both, since a slash must follow the
                // folder and no further slash may appear, while "/sdcard/DCIM/a.jpg" passes.
                // Pending and just-deleted paths are skipped so they disappear before the media
                // store forgets them.
                if (filePath.matches(regex) && !filePath.equals(pendingDeletePath) && !filePath.equals(lastDeletedPath)) {
                    long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE));
                    // The video flag comes from mediaType, not from the row; DATE_TAKEN and SIZE
                    // are looked up by the image column names for both tables.
                    mediaFiles.add(new MediaFile(filePath, DirectoryFragment.mediaType == 1, dateTaken, size));
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();

        // The sort setting is stored on MediaFile as a static field right before Collections.sort,
        // which orders the list by MediaFile's own comparison.
        MediaFile.sortFlags = mediaSettings.getSortOrder();

        Collections.sort(mediaFiles);

        // If initialPath is not found, currentIndex keeps its previous value.
        int index = 0;
        for (MediaFile file : mediaFiles) {
            if (file.getPath().equals(initialPath)) {
                currentIndex = index;
                break;
            }

            ++index;
        }
        return mediaFiles;
    }

    private void hideSystemUi() {

        AppUtils.hideSystemUi(actionBar, getWindow());
    }

    private void showSystemUi() {

        AppUtils.showSystemUi(actionBar, getWindow());
    }

    /**
     * Refreshes the title and cached details for the pager's current item rather than
     * currentIndex, and publishes its path through MediaActivity.currentMediaPath, which crop,
     * filters, set-as, open-with and details all read.
     */
    private void updateTitleAndInfo() {

            setTitle("  " + AppUtils.getFileName(mediaList.get(viewPager.getCurrentItem()).getPath()));
            MediaActivity.currentMediaPath = mediaList.get(viewPager.getCurrentItem()).getPath();
            currentPath = mediaList.get(viewPager.getCurrentItem()).getPath();
            String extension[] = currentPath.split("\\.");
            // Splitting on dots and taking the last piece gives the extension: "/a/b/clip.mp4"
            // gives "mp4".
            fileExtension = extension[extension.length - 1];
            File file = new File(currentPath);
            // Whole kilobytes first by integer division, then a float division by 1024: 3,500,000
            // bytes → 3417 KB → about 3.337 MB, and files under 1024 bytes show 0.0.
            fileSizeMb = file.length() / 1024L / 1024.0F;
            fileName = file.getName();
            try {
                // getAttribute returns null when the file has no date tag; on an IOException
                // exifDateTime keeps the previous file's value.
                ExifInterface exif = new ExifInterface(currentPath);
                exifDateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    /**
     * Returns the entry at currentIndex, first pulling the index back to the last entry when the
     * list has shrunk below it, so index 5 on a 5-item list becomes 4. An empty list makes the
     * index -1, and get then throws.
     */
    private MediaFile currentMedia() {
        if (this.currentIndex >= mediaList.size()) {
            this.currentIndex = mediaList.size() - 1;
        }
        return mediaList.get(this.currentIndex);
    }

    private File currentFile() {

        return new File(currentMedia().getPath());
    }

    /**
     * Places the undo button below the status bar and action bar by setting its top margin to
     * their combined height, and in any orientation other than portrait also adds the navigation
     * bar height to its right margin. It changes the button's existing LayoutParams object.
     */
    private void adjustMargins() {

        final Resources resources = getResources();
        final RelativeLayout.LayoutParams undoDeleteParams = (RelativeLayout.LayoutParams) undoDeleteButton.getLayoutParams();
        final int statusBarHeight = AppUtils.getStatusBarHeight(resources);
        final int newTopMargin = statusBarHeight + AppUtils.getActionBarHeight(getApplicationContext(), resources);
        final int rightMargin = undoDeleteParams.rightMargin;
        final int newRightMargin;
        newRightMargin = getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT ? rightMargin + AppUtils.getNavigationBarHeight(resources) : rightMargin;
        undoDeleteParams.setMargins(undoDeleteParams.leftMargin, newTopMargin, newRightMargin, undoDeleteParams.bottomMargin);
    }

    /**
     * Runs when the scanner reports the deleted path: it clears lastDeletedPath and reloads on the
     * UI thread, because the scan callback is not guaranteed to arrive there. The reload happens
     * only when one item or fewer remained, which is the immediate-delete case, since
     * deleteCurrent already reloaded a larger list.
     */
    private void reloadAfterDelete() {

        lastDeletedPath = "";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((mediaList != null) && (mediaList.size() <= 1)) {
                    try {
                        refreshMedia();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Offers five speeds; choice i sets the delay to 500 + 100·i ms and saves it under "Speed", so
     * "1" is the shortest step and "5" the longest. A running slideshow keeps its old duration
     * until startSlideshow builds a new animator.
     */
    public void showSpeedDialog() {
        final CharSequence[] items = {"1", "2", "3", "4", "5"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Slideshow Speed");
        builder.setSingleChoiceItems(items, speedIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                speedIndex = item;
                switch (item) {
                    case 0:
                        slideshowDelay = 500;
                        ViewPagerActivity.this.saveSpeed("Speed", slideshowDelay);
                        break;
                    case 1:
                        slideshowDelay = 600;
                        ViewPagerActivity.this.saveSpeed("Speed", slideshowDelay);
                        break;
                    case 2:
                        slideshowDelay = 700;
                        ViewPagerActivity.this.saveSpeed("Speed", slideshowDelay);
                        break;
                    case 3:
                        slideshowDelay = 800;
                        ViewPagerActivity.this.saveSpeed("Speed", slideshowDelay);
                        break;
                    case 4:
                        slideshowDelay = 900;
                        ViewPagerActivity.this.saveSpeed("Speed", slideshowDelay);
                        break;
                }
                // speedDialog is assigned before show(), so it is already set by the time a choice
                // is clicked.
                speedDialog.dismiss();
            }
        });
        speedDialog = builder.create();
        speedDialog.show();
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Shows a non-cancelable details dialog, full width and centred, which only the prop_cancel
     * icon closes. Its views must be looked up before fillProperties writes to them.
     */
    public void showPropertiesDialog() {
        propertiesDialog = new Dialog(this);
        propertiesDialog.setCancelable(false);
        propertiesDialog.setContentView(R.layout.item_property);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(propertiesDialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        propertiesDialog.getWindow().setAttributes(layoutParams);

        detailView = (TextView) propertiesDialog.findViewById(R.id.detail1);
        titleView = (TextView) propertiesDialog.findViewById(R.id.title_d);
        pathView = (TextView) propertiesDialog.findViewById(R.id.path_d);
        sizeView = (TextView) propertiesDialog.findViewById(R.id.size_d);
        resolutionView = (TextView) propertiesDialog.findViewById(R.id.resolution_d);
        orientationView = (TextView) propertiesDialog.findViewById(R.id.orien_d);
        dateView = (TextView) propertiesDialog.findViewById(R.id.date_d);

        fillProperties();

        final ImageView imageView = (ImageView) propertiesDialog.findViewById(R.id.prop_cancel);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                propertiesDialog.dismiss();
            }
        });
        propertiesDialog.show();
    }

    /**
     * Reads only the dimensions of the current path: inJustDecodeBounds makes decodeFile fill
     * outWidth and outHeight without allocating pixels, and both are -1 when the file cannot be
     * decoded as an image.
     */
    public void readImageSize() {
        final File file = new File(MediaActivity.currentMediaPath);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        setWidth(options.outWidth);
        setHeight(options.outHeight);
    }

    public int getHeight() {

        return height;
    }

    /**
     * Returns text such as "4000 x 3000", or null when either side is -1, in which case
     * fillProperties shows the text "null".
     */
    public String formatResolution() {
        if (width != -1 && height != -1) {
            return String.format("%d x %d", getWidth(), getHeight());
        }
        return null;
    }

    /**
     * Runs only while AppState.isSlideshowActive is set; every animation end restarts the
     * animator, so it loops until the cancel button removes the listener.
     */
    public void startSlideshow() {

        if (AppState.isSlideshowActive) {
            Toast.makeText(getApplicationContext(), "Slideshow Started", Toast.LENGTH_SHORT).show();
            slideshowAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this,
                    R.animator.slideshow1);
            slideshowAnimator.setDuration(slideshowDelay);
            slideshowAnimator.setTarget(viewPager);
            slideshowAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // With currentIndex 0 on a 3-item list, successive ends show pages 0, 1 and 2;
                    // after that currentIndex is 3, and the animation keeps repeating on the last
                    // page.
                    if (currentIndex < mediaList.size()) {
                        viewPager.setCurrentItem(currentIndex);
                        slideshowAnimator.start();
                        currentIndex++;
                    } else {
                        slideshowAnimator.start();
                    }
                }
            });
            slideshowAnimator.start();

        }
    }

    /**
     * Reloads the folder and rebinds the same adapter: detaching it first and reattaching it after
     * replaceItems makes the ViewPager rebuild its pages instead of keeping pages for removed
     * files. When the reload comes back empty the viewer finishes instead, and every error is
     * swallowed.
     */
    public void refreshMedia() {
        try {
            MediaPagerAdapter adapter = (MediaPagerAdapter) viewPager.getAdapter();
            final int currentPosition = viewPager.getCurrentItem();
            mediaList = loadMedia();
            if (!finishIfEmpty()) {
                viewPager.setAdapter(null);
                adapter.replaceItems(mediaList);
                viewPager.setAdapter(adapter);

                final int newCurrentPosition = Math.min(currentPosition, adapter.getCount());
                viewPager.setCurrentItem(newCurrentPosition);
                updateTitleAndInfo();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called by a MediaFragment through FragmentListener; it commits any pending delete, then
     * hides or shows the bars.
     */
    @Override
    public void toggleFullscreen() {

        deletePendingFile();
        isFullscreen = !isFullscreen;
        if (isFullscreen) {
            hideSystemUi();
        } else {
            showSystemUi();
        }
    }

    /**
     * Request code 0 is the crop launched by startCrop, and on success its output file is scanned;
     * other codes and cancelled results do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                scanFile(cropFile);
                Toast.makeText(getApplicationContext(), "Crop image saved successfully", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the shared slideshow flag that startSlideshow checks.
        AppState.isSlideshowActive = false;

    }

    /**
     * Order matters here: the window feature is requested before setContentView, the static delete
     * paths and index are reset before loadMedia compares against them, and folderPath is taken
     * from initialPath before the load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_medium);

        mediaSettings = SettingsPrefs.getInstance(getApplicationContext());
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setIcon(R.drawable.ab_icon);
        viewPager = (MyViewPager) findViewById(R.id.view_pager);
        undoDeleteButton = (ImageView) findViewById(R.id.undo_delete);
        slideshowCancelButton = (ImageView) findViewById(R.id.ss_cancel);
        slideshowEffectsButton = (ImageView) findViewById(R.id.ss_effects);

        // Without storage permission the viewer closes before any media state is touched.
        if (!AppUtils.hasStoragePermission(getApplicationContext())) {
            finish();
            return;
        }
        initialPath = null;
        try {
            // A content URI in the intent is resolved to a file path through its DATA column;
            // otherwise the path comes from the "medium" extra. An empty cursor makes getString
            // throw, and the outer catch then leaves initialPath null.
            final Uri uri = getIntent().getData();
            if (uri != null) {
                Cursor cursor = null;
                try {
                    String[] proj = {MediaStore.Images.Media.DATA};
                    cursor = getContentResolver().query(uri, proj, null, null, null);
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        initialPath = cursor.getString(columnIndex);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                initialPath = getIntent().getStringExtra("medium");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no path there is nothing to show, so the viewer closes with a generic error.
        if ((initialPath == null) || (initialPath.isEmpty())) {
            AppUtils.showToast(getApplicationContext(), R.string.unknown_error);
            finish();
            return;
        }

        // Reset so that the starting page is 0 when initialPath is not found in the list.
        currentIndex = 0;

        isFullscreen = true;
        actionBar = getSupportActionBar();
        // These statics may still hold values from an earlier viewer, and loadMedia compares
        // against them, so they are emptied first.
        pendingDeletePath = "";
        lastDeletedPath = "";
        hideSystemUi();
        // Asks the scanner to index the opened file; the scan is asynchronous, so the load below
        // may run before it finishes.
        MediaScannerConnection.scanFile(this, new String[]{initialPath}, null, null);
        adjustMargins();
        folderPath = new File(initialPath).getParent();
        try {
            mediaList = loadMedia();
        } catch (Exception e) {
        }

        if (!finishIfEmpty()) {
            pagerAdapter = new MediaPagerAdapter(this, getSupportFragmentManager(), mediaList);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentIndex);
            viewPager.addOnPageChangeListener(this);
            viewPager.setOnTouchListener(this);
            // From here on, system bar changes reach onSystemUiVisibilityChange, which tracks
            // fullscreen.
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
            updateTitleAndInfo();

            // The slideshow buttons stay hidden until set_slide shows them.
            slideshowCancelButton.setVisibility(View.GONE);
            slideshowCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getApplicationContext(), "Slideshow Stopped", Toast.LENGTH_SHORT).show();
                    AppState.isSlideshowActive = false;
                    // Listeners are removed first because end() fires onAnimationEnd, and the
                    // listener would otherwise start the animator again.
                    slideshowAnimator.removeAllListeners();
                    slideshowAnimator.end();
                    slideshowAnimator.cancel();
                    slideshowCancelButton.setVisibility(View.INVISIBLE);
                    slideshowEffectsButton.setVisibility(View.INVISIBLE);
                }
            });
            slideshowEffectsButton.setVisibility(View.GONE);
            slideshowEffectsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSpeedDialog();
                }
            });
        }
    }

    /**
     * Called again through supportInvalidateOptionsMenu on each page change, so the image-only
     * actions follow AppState.isImageTab.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        invalidateOptionsMenu();
        getMenuInflater().inflate(R.menu.viewpager_menu, menu);

        // isImageTab shows or hides the same six image actions together.
        if(!AppState.isImageTab){
            menu.findItem(R.id.menu_crop).setVisible(false);
            menu.findItem(R.id.set_filters).setVisible(false);
            menu.findItem(R.id.set_slide).setVisible(false);
            menu.findItem(R.id.menu_set_as_wallpaper).setVisible(false);
            menu.findItem(R.id.menu_set_use_as).setVisible(false);
            menu.findItem(R.id.menu_set_openwith).setVisible(false);

        }else{
            menu.findItem(R.id.menu_crop).setVisible(true);
            menu.findItem(R.id.set_filters).setVisible(true);
            menu.findItem(R.id.set_slide).setVisible(true);
            menu.findItem(R.id.menu_set_as_wallpaper).setVisible(true);
            menu.findItem(R.id.menu_set_use_as).setVisible(true);
            menu.findItem(R.id.menu_set_openwith).setVisible(true);

        }

        return true;
    }

    /**
     * Commits any pending delete before acting, so each action works on the list as it will stay.
     * Each action swallows its own exceptions, and unknown items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean success = true;
        deletePendingFile();
        switch (item.getItemId()) {
            case R.id.menu_delete:
                try {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Are you sure want to delete ?");
                    builder.setPositiveButton(R.string.ok, null);
                    builder.setNegativeButton(R.string.cancel, null);
                    final AlertDialog deleteDialog = builder.create();
                    deleteDialog.show();

                    // Attached after show(), so this handler replaces the builder's null one; it
                    // dismisses only after deleteCurrent returns.
                    deleteDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                deleteCurrent();
                            } catch (Exception e) {
                            }
                            deleteDialog.dismiss();
                        }
                    });

                    deleteDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDialog.dismiss();
                        }
                    });


                } catch (Exception e) {
                }

                break;
            case R.id.menu_share:
                try {
                    shareFile();
                } catch (Exception e) {
                }
                break;
            case R.id.menu_crop:
                try {
                    // An exact, case-sensitive match on the extension set by updateTitleAndInfo;
                    // every other extension goes on to the crop screen.
                    if (fileExtension.equals("gif")) {
                        Toast.makeText(getApplicationContext(), "Crop isn't supported for this image", Toast.LENGTH_SHORT).show();
                    } else {
                        // The crop source comes from MediaActivity.currentMediaPath, which
                        // updateTitleAndInfo keeps pointing at the current page.
                        cropSourceFile = new File(MediaActivity.currentMediaPath);
                        cropUri = Uri.fromFile(cropSourceFile);
                        startCrop();
                    }
                } catch (Exception e) {
                }
                break;

            case R.id.set_filters:
                try {
                    if (fileExtension.equals("gif")) {
                        Toast.makeText(getApplicationContext(), "Filter isn't supported for this image", Toast.LENGTH_SHORT).show();
                    } else {
                        editFile = new File(MediaActivity.currentMediaPath);
                        editUri = Uri.fromFile(editFile);
                        // Filters are left to whatever installed app handles ACTION_EDIT, picked
                        // through a chooser.
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setDataAndType(editUri, "image/*");

                        startActivity(Intent.createChooser(intent, "Edit with"));
                    }
                } catch (Exception e) {
                }
                break;


            case R.id.set_slide:
                try {

                    // The delay comes from preferences and is 500 when unset; that default is then
                    // written back, so the first run stores it.
                    slideshowDelay = readSpeed("Speed");
                    if (slideshowDelay == 500) {
                        saveSpeed("Speed", 500);
                    }
                    AppState.isSlideshowActive = true;
                    slideshowCancelButton.setVisibility(View.VISIBLE);
                    slideshowEffectsButton.setVisibility(View.VISIBLE);
                    startSlideshow();
                } catch (Exception e) {
                }
                break;

            // Wallpaper and use-as send the same ACTION_ATTACH_DATA intent and differ only in the
            // chooser title.
            case R.id.menu_set_as_wallpaper:
                try {
                    editFile = new File(MediaActivity.currentMediaPath);
                    editUri = Uri.fromFile(editFile);

                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(editUri, "image/*");
                    startActivity(Intent.createChooser(intent, "Set as"));
                } catch (Exception e) {
                }
                break;

            case R.id.menu_set_openwith:
                try {
                    editFile = new File(MediaActivity.currentMediaPath);
                    editUri = Uri.fromFile(editFile);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(editUri, "image/*");
                    startActivity(Intent.createChooser(intent, getString(R.string.openwith)));
                } catch (Exception e) {
                }
                break;

            case R.id.menu_edit:
                try {
                    renameFile();
                } catch (Exception e) {
                }
                break;

            case R.id.menu_set_use_as:
                try {
                    editFile = new File(MediaActivity.currentMediaPath);
                    editUri = Uri.fromFile(editFile);
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(editUri, "image/*");
                    startActivity(Intent.createChooser(intent, getString(R.string.useas)));
                } catch (Exception e) {
                }
                break;

            case R.id.menu_details:
                try {
                    // Dimensions are read first because fillProperties, called from the dialog,
                    // formats them.
                    readImageSize();
                    showPropertiesDialog();
                } catch (Exception e) {

                }
                break;

            default:
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }

    /**
     * When a drag begins, the adapter releases the fragment for the page being left, which
     * currentIndex still holds because onPageSelected has not yet fired.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING)
            ((MediaPagerAdapter) viewPager.getAdapter()).releaseFragment(this.currentIndex);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // updateTitleAndInfo reads the pager's current item, so it works before currentIndex is
        // updated; the menu is then rebuilt for the new page.
        try {
            updateTitleAndInfo();
        } catch (Exception e) {
        }
        currentIndex = position;

        supportInvalidateOptionsMenu();
    }

    /**
     * Leaving the screen commits a pending delete, so a hidden file is removed from disk before
     * the viewer goes to the background.
     */
    @Override
    protected void onPause() {

        super.onPause();
        deletePendingFile();
    }

    /**
     * Closes the viewer if storage permission was withdrawn while it was in the background.
     */
    @Override
    protected void onResume() {

        super.onResume();
        if (!AppUtils.hasStoragePermission(getApplicationContext())) {
            finish();
        }
    }

    /**
     * A clear fullscreen bit means the bars are visible, so isFullscreen is cleared; only
     * toggleFullscreen sets it back to true. The adapter then receives the fullscreen state and
     * currentIndex through setNeighborsVisible.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {

        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            isFullscreen = false;
        }
        ((MediaPagerAdapter) viewPager.getAdapter()).setNeighborsVisible(isFullscreen, currentIndex);
    }

    /**
     * Any touch on the pager commits a pending delete; returning false lets the pager still handle
     * the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (deletePending) {
            deletePendingFile();
        }
        return false;
    }
}
