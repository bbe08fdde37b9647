/*
 * Shows the device's media folders in a grid, one cell per parent directory of the images or
 * videos listed by the media store, with a bottom bar switching between the two kinds. When the
 * host activity was started by a pick, get-content or set-wallpaper intent, a tapped folder opens
 * MediaActivity for a result, which is passed back to the caller before the host finishes. A
 * contextual action mode deletes or renames selected folders, and option dialogs create folders or
 * albums seeded with starter files and then media-scanned. Most state is static and shared across
 * these paths: the shown list, the intent mode flags, the selection count and the queue of folders
 * awaiting deletion. Deletion is two-stage: a confirmed delete only hides folders, and the files
 * go later in onPause or on the next grid touch.
 */
package com.os.gallerymaster;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.os.gallerymaster.adapter.DirectoryAdapter;
import com.os.gallerymaster.dialogs.SelectionListeners;
import com.os.gallerymaster.model.Directory;
import com.os.gallerymaster.utils.AppUtils;
import com.os.gallerymaster.utils.SettingsPrefs;
import com.os.gallerymaster.utils.SortModes;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;
import com.zstudio.igallery.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own listener for swipe refresh, grid touches, multi-choice selection, item
 * clicks and sort-dialog data changes. The swipe listener is attached in initViews; the grid
 * listeners are attached in refreshList each time it installs a new adapter.
 */
public class DirectoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener, AbsListView.MultiChoiceModeListener, AdapterView.OnItemClickListener, SelectionListeners.DataChangeListener {

    /**
     * The intent mode flags are recomputed in initViews from the host activity's intent, and
     * onItemClick and onActivityResult read them to decide which extras to send and which result
     * to return.
     */
    private static boolean pickImageMode;
    private static boolean pickVideoMode;
    private static boolean getImageMode;
    private static boolean getVideoMode;
    private static boolean getAnyMode;
    private static boolean setWallpaperMode;
    private static boolean customIntentMode;
    /**
     * Counts checked grid cells. onItemCheckedStateChanged moves it up and down, and
     * onDestroyActionMode and the tab handlers reset it to 0; whenever it is above 0, code calls
     * actionMode.finish(), so actionMode must have been set by onCreateActionMode by then.
     */
    private static int selectedCount;
    /**
     * The list the grid shows. Grid positions index straight into it in onItemClick, confirmDelete
     * and renameSelected, so it must stay in the same order as the adapter's data.
     */
    public static List<Directory> directories;
    public static List<Directory> allDirectories;
    public static String selectedDirectoryPath;
    public static String selectedDirectoryName;
    /**
     * Assigned in initViews; queryDirectories and buildSortOrder read it, so any load must come
     * after initViews.
     */
    public static SettingsPrefs settings;
    private static Snackbar snackbar;
    /**
     * Folder paths queued by confirmDelete. queryDirectories creates no cell for a queued folder,
     * so it drops out of the grid before its files are removed; the queue is emptied by a cancel
     * or by deletePendingFolders.
     */
    private static List<String> pendingDeletePaths;
    private static ActionMode actionMode;
    /**
     * Grid scroll state saved in onPause and restored at the end of onResume, after the reload.
     */
    private static Parcelable scrollState;
    /**
     * Set by requestRefresh after a confirmed delete; the next grid touch then runs
     * deletePendingFolders, which clears it again.
     */
    private static boolean refreshNeeded;
    /**
     * 0 selects the images store and 1 the videos store in queryDirectories; the create dialogs
     * also branch on it to decide which starter files to write.
     */
    public static int mediaType = 0;
    /**
     * Replaced by refreshList only when a fresh query differs from the shown list; notifyAdapter
     * reaches it through the grid instead.
     */
    static DirectoryAdapter directoryAdapter;
    /**
     * Holds the latest query result so refreshList can compare it with the shown list before
     * swapping adapters.
     */
    static List<Directory> loadedDirectories;
    GridView gridView;
    SwipeRefreshLayout swipeLayout;
    Intent mediaIntent;
    Toolbar toolbar;
    File coverFile;
    File externalDir;
    File storageDir;
    /**
     * albumName and albumPath are set in the album dialog's OK handler and read afterwards by
     * scanAlbumFolder; folderName and folderPath play the same role for showNewFolderDialog and
     * scanNewFolder.
     */
    static String albumName;
    static String albumPath;
    static String folderName;
    static String folderPath;
    /**
     * Chosen anew in each queryDirectories call from mediaType.
     */
    Uri mediaUri = null;
    int pendingDeleteCount = 0;

    static DirectoryFragment newInstance() {
        return new DirectoryFragment();
    }

    /**
     * Runs from onCreateView each time the view is built. It replaces directories and
     * pendingDeletePaths with new empty lists, so a queue left over from an earlier view is
     * discarded here.
     */
    private void initViews(View view) {


        // Loaded first because every later directory query reads the sort order from it.
        settings = SettingsPrefs.getInstance(getActivity());

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("  " + getResources().getString(R.string.app_name));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setIcon(R.drawable.ab_icon);

        // Each tab handler sets mediaType and reloads; the two branches differ only in the value
        // written to mediaType.
        BottomBar bottomBar = (BottomBar) view.findViewById(R.id.bottomBar);
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                if (tabId == R.id.tab_photos) {

                    // AppState.showInterstitial is cleared before the helper is called, so an ad
                    // is requested at most once until other code sets the flag again.
                    if (AppState.showInterstitial) {
                        AppState.showInterstitial = false;
                        AdMobInterstitialHelper.loadInterstitialAd(getActivity().getApplicationContext());
                    }


                    // An open selection holds positions into the list about to be replaced, so it
                    // is ended and the hidden toolbar brought back before reloading.
                    if (selectedCount > 0) {
                        actionMode.finish();
                        toolbar.setVisibility(View.VISIBLE);
                        selectedCount = 0;
                    }

                    // Clears MediaActivity's static cached media and selection when the media kind
                    // changes.
                    MediaActivity.cachedMedia = null;
                    MediaActivity.cachedSelection = null;

                    // Value 0 makes the next queryDirectories read MediaStore.Images and set
                    // AppState.isImageTab to true.
                    mediaType = 0;

                    // Either reloads the grid or requests storage permission; exceptions from the
                    // reload are dropped so a tab switch never propagates one.
                    try {
                        checkPermissionsAndLoad();
                    } catch (Exception e) {
                    }

                } else if (tabId == R.id.tab_videos) {

                    if (AppState.showInterstitial) {
                        AppState.showInterstitial = false;
                        AdMobInterstitialHelper.loadInterstitialAd(getActivity().getApplicationContext());
                    }

                    if (selectedCount > 0) {
                        actionMode.finish();
                        toolbar.setVisibility(View.VISIBLE);
                        selectedCount = 0;
                    }

                    MediaActivity.cachedMedia = null;
                    MediaActivity.cachedSelection = null;

                    // Value 1 makes the next queryDirectories read MediaStore.Video and set
                    // AppState.isImageTab to false.
                    mediaType = 1;

                    try {
                        checkPermissionsAndLoad();
                    } catch (Exception e) {
                    }

                }
            }
        });


        gridView = (GridView) view.findViewById(R.id.directories_grid);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.directories_holder);
        // The host's launch intent fixes the mode. For example, ACTION_GET_CONTENT with type
        // image/jpeg sets only getImageMode, which makes customIntentMode true and hides the main
        // options menu.
        Intent intent = getActivity().getIntent();
        pickImageMode = isPickImageIntent(intent);
        pickVideoMode = isPickVideoIntent(intent);
        getImageMode = isGetImageIntent(intent);
        getVideoMode = isGetVideoIntent(intent);
        getAnyMode = isGetAnyIntent(intent);
        setWallpaperMode = isSetWallpaperIntent(intent);
        customIntentMode = (pickImageMode || pickVideoMode || getImageMode || getVideoMode || getAnyMode || setWallpaperMode);
        pendingDeletePaths = new ArrayList<>();
        swipeLayout.setOnRefreshListener(this);
        // Fresh empty lists make the first refreshList compare a query against "[]", so any
        // non-empty result installs an adapter; an empty result matches "[]" and no adapter is
        // set.
        directories = new ArrayList<>();
        allDirectories = new ArrayList<>();
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here; the create
     * dialogs close both in their finally blocks.
     */
    private void copyStream(InputStream input, OutputStream output) throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Scan callback for the album flow. scanAlbumFolder puts the folder path both first and last
     * in the scan list and resets SortModes.newAlbumScanPass to 0, so the directory branch runs
     * twice per scan and AlbumActivity opens only on the second callback. File paths are ignored;
     * only a directory path triggers a reload. Scanner callbacks arrive off the UI thread, so
     * adapter work is posted with runOnUiThread.
     */
    private void onFolderScanned(String path) {
        File file = new File(path);
        if (file.isDirectory()) {

            // The query runs on the scanner callback's thread; only the adapter update and
            // relayout are posted to the UI thread.
            directories = queryDirectories();

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyAdapter();
                    gridView.requestLayout();
                }
            });


            // Only every second scan callback opens the album screen
            if (SortModes.newAlbumScanPass == 0) {
                SortModes.newAlbumScanPass = 1;

            } else {
                SortModes.newAlbumScanPass = 0;


                // Reached only on the second directory callback of a scan that scanAlbumFolder
                // started.
                Intent intent = new Intent(getActivity(), AlbumActivity.class);
                startActivity(intent);

            }
        }
    }

    /**
     * True for ACTION_PICK when either the data URI is the images collection or the MIME type is
     * an image type, such as image/png or vnd.android.cursor.dir/image.
     */
    private boolean isPickImageIntent(Intent intent) {
        return isPickAction(intent) && (isImageUriIntent(intent) || isImageTypeIntent(intent));
    }

    /**
     * Re-queries so folders just queued in pendingDeletePaths vanish from the grid, then arms
     * refreshNeeded so the next touch deletes them on disk.
     */
    private void requestRefresh(int deleteCount) {
        directories = queryDirectories();

        refreshNeeded = true;
        notifyAdapter();
    }

    /**
     * Same two-pass scheme as onFolderScanned, keyed on SortModes.newFolderScanPass, which
     * scanNewFolder resets to 0. The "Folder Created" toast shows once, on the second directory
     * callback. Exceptions, such as getActivity() returning null after the fragment is detached,
     * are swallowed.
     */
    private void onNewFolderScanned(String path) {
        try {

            File file = new File(path);
            if (file.isDirectory()) {

                directories = queryDirectories();

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyAdapter();
                        gridView.requestLayout();

                        // Here the pass flag is toggled inside the posted runnable, on the UI
                        // thread, rather than on the scanner callback's thread.
                        if (SortModes.newFolderScanPass == 0) {
                            SortModes.newFolderScanPass = 1;

                        } else {
                            SortModes.newFolderScanPass = 0;
                            Toast.makeText(getActivity(), "Folder Created", Toast.LENGTH_SHORT).show();

                        }


                    }
                });
            }
        } catch (Exception e) {
        }
    }

    private boolean isPickVideoIntent(Intent intent) {
        return isPickAction(intent) && (isVideoUriIntent(intent) || isVideoTypeIntent(intent));
    }

    /**
     * Opens a dialog that shows the parent path as fixed text and the folder's current name as
     * editable text.
     */
    private void showRenameDialog(String path) {
        final File folder = new File(path);
        final View view = getActivity().getLayoutInflater().inflate(R.layout.rename_directory, null);
        final EditText nameInput = (EditText) view.findViewById(R.id.directory_name);
        nameInput.setText(folder.getName());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.rename_folder));
        builder.setView(view);
        ((TextView) view.findViewById(R.id.directory_path)).setText(folder.getParent() + "/");
        // Null builder listeners plus a listener attached after show keep the dialog open on OK,
        // so an empty name or a failed rename leaves it on screen for another try.
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar.setVisibility(View.VISIBLE);
                // Surrounding spaces are trimmed, so an input of only spaces counts as empty and
                // shows the empty-name toast.
                final String newName = nameInput.getText().toString().trim();
                if (newName.isEmpty()) {
                    AppUtils.showToast(getActivity(), R.string.rename_folder_empty);
                } else {
                    // The old folder path is scanned along with the new children and the new
                    // folder, so the media scanner revisits the old location as well as the new
                    // one.
                    List<String> paths = new ArrayList<>();
                    paths.add(folder.getAbsolutePath());
                    File folderRenamed = new File(folder.getParent(), newName);
                    // File.renameTo reports failure by returning false rather than by throwing,
                    // which selects the error toast below.
                    boolean renamed = folder.renameTo(folderRenamed);

                    if (renamed) {
                        dialog.dismiss();
                        // Rename is offered only while exactly one cell is checked, so an action
                        // mode is open here and finishing it clears the selection.
                        actionMode.finish();

                        File[] children = folderRenamed.listFiles();
                        for (File child : children) paths.add(child.getAbsolutePath());
                        paths.add(folderRenamed.getAbsolutePath());

                        String[] pathsArray = paths.toArray(new String[paths.size()]);
                        MediaScannerConnection.scanFile(getActivity(), pathsArray, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(final String path, Uri uri) {


                                try {
                                    // Of all the scanned paths, only the renamed folder itself is
                                    // still a directory, because the old path no longer exists, so
                                    // the reload and success toast happen once.
                                    onFolderRenamed(path);
                                } catch (Exception e) {
                                }

                            }
                        });
                    } else {
                        AppUtils.showToast(getActivity(), R.string.rename_folder_error);
                    }
                }
            }
        });
    }

    /**
     * Null-safe match on the action string of Intent.ACTION_PICK.
     */
    private boolean isPickAction(Intent intent) {
        return (intent != null) && (intent.getAction() != null) && intent.getAction().equals("android.intent.action.PICK");
    }

    private void onFolderRenamed(String path) {
        File file = new File(path);
        if (file.isDirectory()) {

            directories = queryDirectories();

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyAdapter();
                    gridView.requestLayout();
                    AppUtils.showToast(getActivity(), R.string.rename_folder_ok);
                }
            });
        }
    }

    /**
     * Also requires a non-null MIME type, which lets the three get-content checks call getType()
     * methods without their own null check.
     */
    private boolean isGetContentAction(Intent intent) {
        return (intent != null) && (intent.getAction() != null) && (intent.getAction().equals("android.intent.action.GET_CONTENT")) && (intent.getType() != null);
    }

    private boolean isGetImageIntent(Intent intent) {
        return isGetContentAction(intent) && (intent.getType().startsWith("image/") || intent.getType().equals("vnd.android.cursor.dir/image"));
    }

    private boolean isGetVideoIntent(Intent intent) {
        return isGetContentAction(intent) && (intent.getType().startsWith("video/") || intent.getType().equals("vnd.android.cursor.dir/video"));
    }

    private boolean isGetAnyIntent(Intent intent) {
        return isGetContentAction(intent) && (intent.getType().equals("*/*"));
    }

    /**
     * If albumPath is not a directory, listFiles returns null and the loop throws; the catch
     * swallows it and no scan starts.
     */
    private void scanAlbumFolder() {
        try {

            SortModes.newAlbumScanPass = 0;
            File file = new File(albumPath);
            final List<String> paths = new ArrayList<>();
            // The folder is listed first and last, with its children in between, so the scanner
            // reports the folder twice; that is what drives the two-pass counter in
            // onFolderScanned.
            paths.add(file.getAbsolutePath());
            File[] children = file.listFiles();
            for (File child : children) paths.add(child.getAbsolutePath());
            paths.add(file.getAbsolutePath());
            String[] pathsArray = paths.toArray(new String[paths.size()]);
            MediaScannerConnection.scanFile(getActivity(), pathsArray, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(final String path, Uri uri) {

                    onFolderScanned(path);

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Null-safe match on the action string of Intent.ACTION_SET_WALLPAPER.
     */
    private boolean isSetWallpaperIntent(Intent intent) {
        return (intent != null) && (intent.getAction() != null) && intent.getAction().equals("android.intent.action.SET_WALLPAPER");
    }

    /**
     * Same path layout as scanAlbumFolder, built from folderPath, with callbacks going to
     * onNewFolderScanned.
     */
    private void scanNewFolder() {
        try {

            SortModes.newFolderScanPass = 0;
            File file = new File(folderPath);
            final List<String> paths = new ArrayList<>();
            paths.add(file.getAbsolutePath());
            File[] children = file.listFiles();
            for (File child : children) paths.add(child.getAbsolutePath());
            paths.add(file.getAbsolutePath());

            String[] pathsArray = paths.toArray(new String[paths.size()]);
            MediaScannerConnection.scanFile(getActivity(), pathsArray, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(final String path, Uri uri) {

                    onNewFolderScanned(path);

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Uri.equals compares the full URI text, so only the images collection URI itself matches, not
     * the URI of a single image inside it.
     */
    private boolean isImageUriIntent(Intent intent) {
        Uri uri = intent.getData();
        return (uri != null) && uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * The request code 1 used here is the one onRequestPermissionsResult checks for.
     */
    private void checkPermissionsAndLoad() {
        if (AppUtils.hasStoragePermission(getActivity())) {

            try {
                refreshList();
            } catch (Exception e) {
            }

        } else
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    private boolean isVideoUriIntent(Intent intent) {
        Uri uri = intent.getData();
        return (uri != null) && uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * If the query throws, loadedDirectories keeps its earlier value; on a first call that is
     * null, so the comparison below throws to the caller's catch.
     */
    private void refreshList() {
        try {
            loadedDirectories = queryDirectories();
        } catch (Exception e) {
        }

        // Lists are compared by their toString text, which depends on Directory.toString. A
        // changed folder count, or the same folders in a new order after a sort, gives different
        // text and a new adapter; identical text keeps the current adapter and its scroll
        // position.
        if (!loadedDirectories.toString().equals(directories.toString())) {
            directories = loadedDirectories;
            // Every new adapter gets the grid listeners attached again, here rather than in
            // initViews.
            directoryAdapter = new DirectoryAdapter(getActivity(), directories);
            gridView.setAdapter(directoryAdapter);
            gridView.setOnItemClickListener(this);
            gridView.setMultiChoiceModeListener(this);
            gridView.setOnTouchListener(this);
        }

    }

    private boolean isImageTypeIntent(Intent intent) {
        String type = intent.getType();
        return (type != null) && (type.startsWith("image/") || type.equals("vnd.android.cursor.dir/image"));
    }

    /**
     * Groups media-store rows by parent folder in a LinkedHashMap keyed by folder path, so each
     * folder appears once and keeps the position where it was first seen. The outer loop body runs
     * exactly once.
     */
    private List<Directory> queryDirectories() {
        Map<String, Directory> directories = new LinkedHashMap<>();
        List<String> invalidPaths = new ArrayList<>();
        for (int i = 0; i < 1; i++) {

            if (mediaType == 0) {
                AppState.isImageTab = true;
                mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            }
            if (mediaType == 1) {
                AppState.isImageTab = false;
                mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            }

            // The DATA column holds each file's path; datetaken is requested so the first row of
            // each folder can record its date.
            String[] requestedColumns = {MediaStore.MediaColumns.DATA, "datetaken"};
            String sortOrder = buildSortOrder();
            // Needs the fragment attached, since getActivity() supplies the content resolver.
            Cursor cursor = getActivity().getContentResolver().query(mediaUri, requestedColumns, null, null, sortOrder);
            if ((cursor != null) && cursor.moveToFirst()) {
                int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                do {
                    String imagePath = cursor.getString(dataColumn);

                    Log.e("alex", imagePath);

                    // The parent path is the grouping key; for example, /sdcard/DCIM/Camera/a.jpg
                    // and /sdcard/DCIM/Camera/b.jpg both count toward /sdcard/DCIM/Camera.
                    File imageFile = new File(imagePath);
                    String directoryPath = imageFile.getParent();
                    // Rows whose file no longer exists are not counted; their paths are collected
                    // for a rescan at the end.
                    if (imageFile.exists()) {
                        long dateTaken = cursor.getLong(cursor.getColumnIndex("datetaken"));
                        if (directories.containsKey(directoryPath)) {
                            // Directory already added - increment its media count and add this file's length
                            Directory directory = directories.get(directoryPath);
                            directory.setMediaCount(directory.getMediaCount() + 1);
                            directory.extendLastModified(imageFile.length());

                        } else if (!pendingDeletePaths.contains(directoryPath)) {
                            try {
                                String dirName = AppUtils.getFileName(directoryPath);


                                // The first row seen for a folder supplies its file path, its date
                                // taken and its length, with a count of 1; because rows arrive in
                                // buildSortOrder's order, which row that is depends on the sort
                                // setting.
                                directories.put(directoryPath, new Directory(directoryPath, imagePath, dirName, 1, dateTaken, imageFile.length()));


                            } catch (Exception e) {
                            }
                        }
                    } else {

                        invalidPaths.add(imageFile.getAbsolutePath());
                    }
                }
                while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        }
        // Directory.sortFlags is set from the same setting just before Collections.sort, which
        // orders by Directory's natural ordering.
        List<Directory> sortedDirectories = new ArrayList<>(directories.values());
        Directory.sortFlags = settings.getDirectorySortOrder();
        Collections.sort(sortedDirectories);
        String[] array = invalidPaths.toArray(new String[invalidPaths.size()]);
        // Missing files are passed to the media scanner, without a callback, so it can update
        // their store entries.
        MediaScannerConnection.scanFile(getActivity(), array, null, null);

        return sortedDirectories;
    }

    private boolean isVideoTypeIntent(Intent intent) {
        String type = intent.getType();
        return (type != null) && (type.startsWith("video/") || type.equals("vnd.android.cursor.dir/video"));
    }

    /**
     * Builds the ORDER BY clause from the sort flags. With both SORT_BY_NAME and SORT_DESCENDING
     * set, it returns the DATA column name followed by " DESC"; with neither set, it returns plain
     * "datetaken".
     */
    private String buildSortOrder() {
        int sortOrder = settings.getDirectorySortOrder();
        String columnName = ((sortOrder & SettingsPrefs.SORT_BY_NAME) == 0) ? "datetaken" : MediaStore.MediaColumns.DATA;
        if ((sortOrder & SettingsPrefs.SORT_DESCENDING) != 0) columnName = columnName + " DESC";
        return columnName;
    }

    private void showSortDialog() {

        // Only constructs the dialog object; no reference is kept. Reloads after a sort choice
        // reach this fragment through onDataChanged.
        SelectionListeners dialog = new SelectionListeners(getActivity(), true);
    }

    /**
     * Checked positions are read before the dialog opens because onActionItemClicked finishes the
     * action mode right after this call, and that clears the grid's checked state. Paths go into
     * pendingDeletePaths at once. OK only hides them through requestRefresh; the files are removed
     * later by deletePendingFolders. Cancel, back or a tap outside empties the queue.
     */
    private void confirmDelete() {
        // The checked array can hold entries whose value is false for cells that were unchecked,
        // so each value is tested before its key is used as a position.
        SparseBooleanArray checked = gridView.getCheckedItemPositions();
        int size = checked.size();
        for (int i = 0; i < size; i++) {
            if (checked.valueAt(i)) {
                int position = checked.keyAt(i);
                String path = directories.get(position).getPath();
                pendingDeletePaths.add(path);
                pendingDeleteCount++;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Are you sure want to delete ?");
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.cancel, null);
        // Covers back and outside taps; the Cancel button has its own listener below because the
        // one given to the builder is null.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingDeletePaths.clear();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
        // OK deletes nothing on disk; requestRefresh only re-queries without the queued folders
        // and arms refreshNeeded.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar.setVisibility(View.VISIBLE);
                AppUtils.showToast(getActivity(), R.string.deleting);
                requestRefresh(pendingDeleteCount);
                dialog.dismiss();
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingDeletePaths.clear();
                dialog.dismiss();
            }
        });
    }

    /**
     * Runs from onPause, and from onTouch once refreshNeeded is set. Each queued folder's direct
     * children are deleted and then the folder itself, and every attempted path is recorded for
     * the scan whether or not its delete succeeded.
     */
    private void deletePendingFolders() {
        if ((pendingDeletePaths == null) || pendingDeletePaths.isEmpty()) return;
        if (snackbar != null) snackbar.dismiss();
        // Cleared first so further touches do not start another deletion pass.
        refreshNeeded = false;

        List<String> deletedPaths = new ArrayList<>();
        for (String path : pendingDeletePaths) {
            File folder = new File(path);

            if (folder.exists())
                try {
                    File[] files = folder.listFiles();
                    for (File child : files) {
                        deletedPaths.add(child.getAbsolutePath());
                        child.delete();
                    }
                    deletedPaths.add(folder.getAbsolutePath());
                    folder.delete();



                } catch (Exception e) {
                }
        }
        String[] pathsArray = deletedPaths.toArray(new String[deletedPaths.size()]);
        // Scanning the deleted paths lets the media scanner update the store entries for files
        // that are now gone.
        MediaScannerConnection.scanFile(getContext(), pathsArray, null, null);
        pendingDeletePaths.clear();
    }

    /**
     * Gives the current directories list to the grid's adapter. Before refreshList has set any
     * adapter, the grid returns null and the call throws, which the catch ignores.
     */
    private void notifyAdapter() {
        try {
            DirectoryAdapter adapter = (DirectoryAdapter) gridView.getAdapter();
            adapter.replaceDirectories(directories);
        } catch (Exception e) {
        }
    }

    /**
     * Opens the rename dialog for the first checked cell only; onPrepareActionMode shows the edit
     * item only when exactly one is checked.
     */
    private void renameSelected() {
        try {
            SparseBooleanArray checked = gridView.getCheckedItemPositions();
            int size = checked.size();
            for (int i = 0; i < size; i++) {
                if (checked.valueAt(i)) {
                    int position = checked.keyAt(i);
                    showRenameDialog(directories.get(position).getPath());
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside taps; because its OK listener is passed to
     * the builder, OK always closes it, even when the folder already exists.
     */
    public void showNewAlbumDialog() {
        try {

            LayoutInflater li = LayoutInflater.from(getActivity());
            View promptsView = li.inflate(R.layout.album_directory, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

            alertDialogBuilder.setView(promptsView);

            final EditText editText = (EditText) promptsView
                    .findViewById(R.id.album_editText);
            // The prompt shows the storage root as a fixed prefix in front of the name field.
            externalDir = Environment.getExternalStorageDirectory();
            TextView textView = (TextView) promptsView.findViewById(R.id.album_path);
            textView.setText(externalDir + "/");


            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    externalDir = Environment.getExternalStorageDirectory();

                                    // The raw input is not trimmed. An empty name resolves to the
                                    // storage root itself, which exists, so the already-exists
                                    // toast appears and nothing is created.
                                    albumName = editText.getText().toString();
                                    // albumPath names the same folder as dir below, as a string;
                                    // scanAlbumFolder reads it after this handler returns.
                                    albumPath = externalDir + "/" + albumName;

                                    File dir = new File(Environment.getExternalStorageDirectory(), albumName);

                                    if (!dir.exists()) {

                                        // mkdirs also creates missing parents, so a name such as
                                        // a/b makes two nested folders.
                                        dir.mkdirs();


                                        // For images, a bundled drawable is saved into the new
                                        // folder as a PNG, so the folder has one image for the
                                        // media store to list; the quality argument has no effect
                                        // on PNG output.
                                        if (mediaType == 0) {

                                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.znewfolder);
                                            File file = new File(albumPath, "znewfolder.png");
                                            coverFile = file;
                                            try {
                                                OutputStream stream = null;
                                                stream = new FileOutputStream(file);
                                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                                stream.flush();
                                                stream.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        // For videos, every entry at the root of the app's assets
                                        // is copied into the new folder; an IOException on one
                                        // entry skips it and the loop goes on.
                                        if (mediaType == 1) {

                                            AssetManager assetManager = getActivity().getAssets();
                                            String[] fileList = null;
                                            try {
                                                fileList = assetManager.list("");
                                            } catch (IOException e) {
                                            }
                                            // Copy all files
                                            if (fileList != null)
                                                for (String filename : fileList) {
                                                    InputStream in = null;
                                                    OutputStream out = null;
                                                    try {
                                                        in = assetManager.open(filename);
                                                        out = new FileOutputStream(albumPath + "/" + filename);

                                                        copyStream(in, out);


                                                    } catch (IOException e) {
                                                    } finally {

                                                        // Each stream is closed in its own try, so a failure
                                                        // closing the input still lets the output close.
                                                        if (in != null) {
                                                            try {
                                                                in.close();
                                                            } catch (IOException e) {
                                                            }
                                                        }
                                                        if (out != null) {
                                                            try {
                                                                out.close();
                                                            } catch (IOException e) {
                                                            }
                                                        }
                                                    }
                                                }

                                        }

                                        Toast.makeText(getActivity(), "Album Directory Created", Toast.LENGTH_SHORT).show();

                                        // The scan's second directory callback reloads the grid
                                        // and opens AlbumActivity.
                                        scanAlbumFolder();


                                    } else {
                                        // An existing folder is left untouched and not scanned.
                                        Toast.makeText(getActivity(), "Directory is already exist", Toast.LENGTH_SHORT).show();
                                    }

                                }


                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        } catch (Exception e) {
        }


    }

    //__________________Method for Creating Folder ~~~~~~~~~~~~~~~~~~~~~~~~~//

    public void showNewFolderDialog() {

        // Same flow as showNewAlbumDialog, but it writes to folderPath, ends with scanNewFolder
        // and is allowed for both media kinds; the album option is offered only on the images tab.
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.new_directory, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setView(promptsView);

        final EditText editText = (EditText) promptsView
                .findViewById(R.id.dir_editText);

        storageDir = Environment.getExternalStorageDirectory();
        TextView textView = (TextView) promptsView.findViewById(R.id.dir_path);
        textView.setText(storageDir + "/");

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                storageDir = Environment.getExternalStorageDirectory();

                                folderName = editText.getText().toString();
                                folderPath = storageDir + "/" + folderName;

                                File folder = new File(Environment.getExternalStorageDirectory(), folderName);

                                // As in the album dialog, an empty name resolves to the storage
                                // root and falls through to the already-exists toast.
                                if (!folder.exists()) {

                                    folder.mkdirs();

                                    if (mediaType == 0) {

                                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.znewfolder);
                                        File file = new File(folderPath, "znewfolder.png");

                                        try {
                                            OutputStream stream = null;
                                            stream = new FileOutputStream(file);
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                            stream.flush();
                                            stream.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    if (mediaType == 1) {

                                        AssetManager assetManager = getActivity().getAssets();
                                        String[] fileList = null;
                                        try {
                                            fileList = assetManager.list("");
                                        } catch (IOException e) {
                                        }
                                        // Copy all files
                                        if (fileList != null)
                                            for (String filename : fileList) {
                                                InputStream in = null;
                                                OutputStream out = null;
                                                try {
                                                    in = assetManager.open(filename);
                                                    out = new FileOutputStream(folderPath + "/" + filename);

                                                    copyStream(in, out);


                                                } catch (IOException e) {
                                                } finally {

                                                    if (in != null) {
                                                        try {
                                                            in.close();
                                                        } catch (IOException e) {
                                                        }
                                                    }
                                                    if (out != null) {
                                                        try {
                                                            out.close();
                                                        } catch (IOException e) {
                                                        }
                                                    }
                                                }
                                            }

                                    }


                                    try {

                                        // The scan's second directory callback shows the
                                        // folder-created toast.
                                        scanNewFolder();
                                    } catch (Exception e) {
                                    }

                                } else {
                                    Toast.makeText(getActivity(), "Directory is already exist", Toast.LENGTH_SHORT).show();
                                }

                            }


                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();


    }


    /**
     * Called through SelectionListeners.DataChangeListener. A new sort order changes the list's
     * text, so refreshList installs a fresh adapter in the new order.
     */
    @Override
    public void onDataChanged() {
        try {
            refreshList();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean result = true;
        // Delete finishes the action mode right after confirmDelete returns, while the edit item
        // leaves it open; showRenameDialog finishes it only after a successful rename.
        switch (item.getItemId()) {
            case R.id.cab_delete:
                try {
                    confirmDelete();
                } catch (Exception e) {
                }
                mode.finish();
                break;
            case R.id.cab_edit:

                try {
                    renameSelected();
                } catch (Exception e) {
                }
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1, the app settings screen opened after a denied permission, needs nothing
        // here because onResume reloads anyway.
        if (resultCode == Activity.RESULT_OK) {
            // 2: media picked from a directory, 3: wallpaper set
            if ((requestCode == 2) && (data != null)) {
                Intent intent = new Intent();
                String filePath = data.getData().getPath();
                Uri fileUri = Uri.fromFile(new File(filePath));
                // Get-content callers receive the data with its MIME type and read and write
                // grants; pick callers receive only the data with a read grant.
                if (getImageMode || getVideoMode || getAnyMode) {
                    intent.setDataAndTypeAndNormalize(fileUri, AppUtils.getMimeType(filePath));
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else if (pickImageMode || pickVideoMode) {
                    intent.setData(fileUri);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // The result goes to the app that launched the host activity, and the host then
                // finishes, ending the pick flow.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else if (requestCode == 3) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.directories_cab, menu);
        // Stored statically so the tab handlers, showRenameDialog and onCreateView can finish the
        // selection later.
        actionMode = mode;
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        try {

            // Pick, get-content and wallpaper launches get no main menu, which keeps create, sort
            // and camera actions out of those flows.
            if (!customIntentMode) {
                getActivity().invalidateOptionsMenu();
                inflater.inflate(R.menu.menu_main, menu);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_main, container, false);
        initViews(view);
        // selectedCount survives view rebuilds because it is static, so a selection left from an
        // earlier view is ended here.
        if (selectedCount > 0) actionMode.finish();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Records in the settings that the first run is over, once this fragment is destroyed.
        SettingsPrefs.getInstance(getActivity()).setFirstRun(false);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Brings back the toolbar that onItemCheckedStateChanged hid while cells were selected,
        // and restarts the count.
        toolbar.setVisibility(View.VISIBLE);
        selectedCount = 0;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // The toolbar is hidden while selecting. invalidate makes onPrepareActionMode run again;
        // for example, a count of 1 shows the edit item, and a second check hides it.
        toolbar.setVisibility(View.GONE);
        if (checked) selectedCount++;
        else selectedCount--;
        if (selectedCount > 0) mode.setTitle(String.valueOf(selectedCount));
        mode.invalidate();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {

            // If the position lookup throws, mediaIntent keeps its earlier value, which is null
            // before any successful tap.
            mediaIntent = new Intent(getActivity(), MediaActivity.class);
            mediaIntent.putExtra("directory", directories.get(position).getPath());
            selectedDirectoryPath = directories.get(position).getPath();
            selectedDirectoryName = directories.get(position).getName();
        } catch (Exception e) {
        }
        if (setWallpaperMode) {
            mediaIntent.putExtra("set_wallpaper_intent", true);
            // Request code 3 returns through onActivityResult, which finishes the host once a
            // wallpaper has been set.
            startActivityForResult(mediaIntent, 3);
        } else {
            // Pick and get-content modes for the same media kind merge into one extra; request
            // code 2 routes the chosen file back through onActivityResult.
            mediaIntent.putExtra("get_image_intent", pickImageMode || getImageMode);
            mediaIntent.putExtra("get_video_intent", pickVideoMode || getVideoMode);
            mediaIntent.putExtra("get_any_intent", getAnyMode);
            startActivityForResult(mediaIntent, 2);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.newdir:
                try {
                    showNewFolderDialog();
                } catch (Exception e) {
                }


                break;

            case R.id.newalbum:

                // Creating albums is allowed only on the images tab; on the videos tab a toast is
                // shown instead.
                if (mediaType == 0) {
                    try {
                        showNewAlbumDialog();
                    } catch (Exception e) {
                    }

                } else {
                    Toast.makeText(getActivity(), "Album is only for Images", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.sort:
                try {
                    showSortDialog();
                } catch (Exception e) {
                }
                break;

            case R.id.camera:

                // Opens a still-image camera app; if none can handle the intent, the exception is
                // swallowed and nothing happens.
                Intent intent = new Intent(
                        MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);

                try {
                    startActivity(intent);
                } catch (Exception e) {

                }

                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Leaving the screen completes any confirmed deletion before the grid's scroll state
            // is saved.
            deletePendingFolders();
        } catch (Exception e) {
        }
        if (gridView != null) scrollState = gridView.onSaveInstanceState();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Rename works on a single folder, so the edit item is visible only when exactly one cell
        // is checked.
        if (selectedCount == 1) menu.findItem(R.id.cab_edit).setVisible(true);
        else menu.findItem(R.id.cab_edit).setVisible(false);
        return true;
    }

    @Override
    public void onRefresh() {
        try {
            refreshList();
        } catch (Exception e) {
        }
        // refreshList runs synchronously, so the spinner can be stopped as soon as it returns.
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request in checkPermissionsAndLoad; only the first result, the read
        // permission, is checked.
        if (requestCode == 1) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                try {
                    refreshList();
                } catch (Exception e) {
                }
            } else {
                AppUtils.showToast(getActivity(), R.string.no_permissions);
                // When the permission is denied, the app's system settings page is opened so the
                // user can grant it there; onResume retries the load on return.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reloads on every resume, which also picks up a permission granted in settings.
            checkPermissionsAndLoad();
        } catch (Exception e) {
        }
        // Restoring comes after the reload so the saved scroll state applies to whatever adapter
        // refreshList left in place.
        if ((scrollState != null) && (gridView != null)) gridView.onRestoreInstanceState(scrollState);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the grid still handles the touch as a scroll or click; the first touch
        // after a confirmed delete triggers the deletion on disk.
        if (refreshNeeded) deletePendingFolders();
        return false;
    }

}
