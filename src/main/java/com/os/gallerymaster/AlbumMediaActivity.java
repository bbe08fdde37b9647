/*
 * Shows the media files that sit directly inside one album directory in a grid, and lets the user
 * copy or move selected items into the current target album. Items are read from the MediaStore
 * image or video table, chosen by DirectoryFragment.mediaType, then filtered and sorted. In the
 * grid's multi-choice mode, copySelected or moveSelected adds the chosen paths to AlbumActivity's
 * shared lists and stores the pending operation under the "album_c" preference. When this album
 * equals AlbumActivity.selectedDirectory, a done button starts CopyTask or MoveTask, which stream
 * each recorded file into DirectoryFragment.albumPath. scanFile then rescans the album, and
 * refreshAfterScan reloads the grid and returns to GalleryActivity. Most state is held in static
 * fields, so it is shared between instances of this screen.
 */
package com.os.gallerymaster;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.os.gallerymaster.adapter.MediaGridAdapter;
import com.os.gallerymaster.listeners.SelectionListeners;
import com.os.gallerymaster.model.MediaFile;
import com.os.gallerymaster.utils.AppUtils;
import com.os.gallerymaster.utils.SettingsPrefs;
import com.os.gallerymaster.utils.SortModes;
import com.zstudio.igallery.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class AlbumMediaActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener,
        View.OnTouchListener, AbsListView.MultiChoiceModeListener,AdapterView.OnItemClickListener, SelectionListeners.DataChangeListener {


    public static final String logTag = AlbumMediaActivity.class.getSimpleName();
    /**
     * reloadList sets this to false whenever it rebuilds the adapter; onTouch reads it but returns
     * false either way, so touches still reach the grid.
     */
    public static boolean touchLocked;
    /**
     * These three flags are read from intent extras in onCreate; no other code in this class reads
     * them.
     */
    public static boolean imageIntent;
    public static boolean videoIntent;
    public static boolean anyIntent;
    /**
     * Number of checked grid cells in the current action mode: raised or lowered per check change
     * and reset to 0 when the mode ends.
     */
    public static int selectedCount;
    /**
     * Holds the grid's scroll state only across a configuration change; onPause clears it
     * otherwise, so a fresh open starts at the top.
     */
    public static Parcelable savedGridState;
    /**
     * Taken from the "directory" intent extra in onCreate; it is the prefix for the MediaStore
     * query and the base of the direct-child regex.
     */
    public static String albumDirectory;
    /**
     * Starts empty in onCreate; loadAlbumItems skips any path listed here.
     */
    public static List<String> excludedPaths;
    /**
     * Current grid content, replaced by reloadList and refreshAfterScan and compared by its
     * toString output before the adapter is rebuilt.
     */
    public static List<MediaFile> mediaItems;
    public static List<MediaFile> lastLoadedItems;
    public static SettingsPrefs storage;


//Copy
    public static SharedPreferences prefs;
    /**
     * copyingPath holds the last path handled; copyFileName and copyDestPath are overwritten for
     * each file inside copyFiles.
     */
    public static String copyingPath, copyFileName, copyDestPath;
    /**
     * After copySelected, copySourcePaths refers to the same list object as
     * AlbumActivity.selectedPaths; copiedPaths gains one source path per file copied.
     */
    public static List<String> copySourcePaths,copiedPaths;
    static File copyFile;
    static InputStream copyInput;
    static OutputStream copyOutput;
    static int copiedBytesRead;
    byte[] copyBuffer;
    public String copySourcePath;
    /**
     * Incremented for each selected item in copySelected and never reset here, so it counts across
     * repeated selections.
     */
    public int copiedCount = 0;

    GridView gridView;
    SwipeRefreshLayout refreshLayout;
    /**
     * Set by loadAlbumItems from mediaType: 0 selects images and 1 selects videos; any other value
     * keeps the previous URI, which is null on first use.
     */
    public static Uri album_uri = null;
    ImageView doneButton;
    RelativeLayout doneLayout;
    /**
     * Shared by both tasks: it is created and shown in onPreExecute and dismissed in the finish
     * handler before the rescan starts.
     */
    private ProgressDialog progressDialog;

    //Move
    public static String movingPath, moveFileName,moveDestPath;
    /**
     * movePaths refers to the same list as AlbumActivity.selectedDirs once moveSelected has run;
     * pendingMovePaths gains one source path per file moved.
     */
    public static List<String> movePaths, pendingMovePaths;
    static InputStream moveInput;
    static OutputStream moveOutput;
    static int movedBytesRead;
    byte[] moveBuffer;
    File moveFile;
    public String moveSourcePath;
    public int movedCount = 0;

    /**
     * Recursively submits every entry of dir, subfolders included, to the media scanner. Each
     * level sends its own array, so a folder holding one subfolder produces two scan requests. dir
     * must be a listable directory; onRefresh checks isDirectory first.
     */
    private void forceScanDirectories(File dir) {
        File[] files = dir.listFiles();
        String[] paths = new String[files.length];
        int length = dir.listFiles().length;
        for (int i = 0; i < length; i++) {
            paths[i] = files[i].getPath();
            if (files[i].isDirectory())
                forceScanDirectories(files[i]);
        }
        // No completion listener is given and scanning is asynchronous, so the reloadList that
        // onRefresh runs next may not yet see the scan's results.
        MediaScannerConnection.scanFile(getApplicationContext(), paths, null, null);
    }

    /**
     * Rescans an album after a paste. For an album with three files, the scanner receives five
     * paths: the directory, the three files, then the directory again.
     */
    private void scanFile(String path) {
        // albumPasteScanPass must start at 0 here so refreshAfterScan counts this scan's two
        // directory callbacks as first and second.
        SortModes.albumPasteScanPass=0;
        File f = new File(path);
        List<String> fileList = new ArrayList<String>();
        fileList.add(f.getAbsolutePath());
        // Only direct children are queued; files in subfolders are not rescanned here.
        for (File file : f.listFiles()) {
            fileList.add(file.getAbsolutePath());
        }
        // the directory is queued twice so that its second scan callback completes the operation
        fileList.add(f.getAbsolutePath());
        // Completion is reported once per path. refreshAfterScan ignores every path except the
        // album directory and posts its UI work through runOnUiThread.
        MediaScannerConnection.scanFile(getApplicationContext(), fileList.toArray(new String[fileList.size()]), null, new MediaScannerConnection.OnScanCompletedListener() {

            public void onScanCompleted(String path, Uri uri) {
                refreshAfterScan(path);
            }


        });
    }

    private void refreshAfterScan(String path)
    {
        File dir = new File(path);
        // Callbacks for individual files and subfolders are ignored; only the album's own entries
        // queued in scanFile drive the refresh.
        if (dir.isDirectory() && dir.equals(new File(getIntent().getStringExtra("directory"))))
        {
            // The MediaStore query runs on the callback's thread, before the UI work is posted.
            this.mediaItems = loadAlbumItems();
            runOnUiThread(new Runnable()

            {
                public void run()
                {
                    // If the reloaded list is empty, this finishes the activity and deletes the
                    // album folder if it is empty, instead of updating the adapter.
                    refreshAdapter();
                    gridView.requestLayout();
                    // Each scan from scanFile reports the album directory twice. The first
                    // directory callback only refreshes the grid and sets albumPasteScanPass to 1.
                    // The second resets it to 0, shows the result toast and returns to
                    // GalleryActivity.
                    if(SortModes.albumPasteScanPass==0){
                        SortModes.albumPasteScanPass=1;
                    }else{
                        SortModes.albumPasteScanPass=0;
                        // onCopyFinished or onMoveFinished set this flag before starting the scan,
                        // so it selects the message that matches the task that ran.
                        if(AppState.isCopyOperation==true){
                            Toast.makeText(AlbumMediaActivity.this,"Album paste successfully",Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(AlbumMediaActivity.this,"Album moved successfully",Toast.LENGTH_SHORT).show();
                        }
                        Intent intent = new Intent(AlbumMediaActivity.this,GalleryActivity.class);
                        startActivity(intent);
                        finish();
                    }

                }
            });
        }
    }

    /**
     * Loading requires storage permission; without it the screen closes instead of showing an
     * empty grid.
     */
    private void checkStorageAndLoad() {
        if (AppUtils.hasStoragePermission(getApplicationContext()))
            reloadList();
        else
            finish();
    }

    /**
     * Runs on every resume, on swipe refresh and on a media-change callback. mediaItems must be
     * non-null first, which onCreate ensures.
     */
    private void reloadList()
    {
        List<MediaFile> localList = loadAlbumItems();
        // Lists are compared by their toString output. The adapter and listeners are rebuilt only
        // when the loaded items render differently from the current ones, or none is set yet.
        if (!localList.toString().equals(mediaItems.toString()) || gridView.getAdapter() == null)
        {
            mediaItems = localList;
            // When the list is empty, no adapter is set and the activity finishes.
            if (!finishIfEmpty())
            {
                gridView.setAdapter(new MediaGridAdapter(this, mediaItems));
                gridView.setOnItemClickListener(this);
                gridView.setMultiChoiceModeListener(this);
                gridView.setOnTouchListener(this);
                touchLocked = false;
                // The title becomes the album folder's name, as returned by AppUtils.getFileName.
                setTitle(AppUtils.getFileName(albumDirectory));
            }
        }
    }

    /**
     * Removes the album folder only when it exists and holds no entries at all, hidden files
     * included.
     */
    private void deleteEmptyDirectory() {
        File album = new File(albumDirectory);
        if (album.isDirectory() && album.listFiles().length == 0)
            album.delete();
    }

    /**
     * Calling mode.finish ends the action mode, which triggers onDestroyActionMode and resets
     * selectedCount to 0.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        switch (item.getItemId()) {

            case R.id.cab_album_copy:
                copySelected();
                mode.finish();
                return true;
            case R.id.cab_album_move:
                moveSelected();
                mode.finish();
                return true;

            default:
                return false;
        }
    }

    /**
     * getCheckedItemPositions can hold false entries for cells that were unchecked, so valueAt is
     * tested. Each key is a grid position, which is also an index into mediaItems. Paths are
     * appended to AlbumActivity.selectedPaths, and the toast reports the size of that whole list,
     * not just the number of items added by this call.
     */
    public void copySelected() {

        SparseBooleanArray selectedItems = gridView.getCheckedItemPositions();
        int len = selectedItems.size();

        for (int i = 0; i < len; i++) {
            if (selectedItems.valueAt(i)) {
                int key = selectedItems.keyAt(i);
                copyingPath = mediaItems.get(key).getPath();
                AlbumActivity.selectedPaths.add(copyingPath);
                copiedCount++;
            }
        }
        SharedPreferences.Editor edit = prefs.edit();
        // 0 marks a pending copy; onClick reads this key to choose which task to start.
        edit.putInt("album_c", 0);
        // commit writes synchronously, so the value is stored before the done button can be
        // pressed.
        edit.commit();
        copySourcePaths = new ArrayList<>();
        // The new ArrayList created on the previous line is discarded; copySourcePaths becomes the
        // shared selectedPaths list itself.
        copySourcePaths = AlbumActivity.selectedPaths;
        Toast.makeText(getApplicationContext(), "Copied "+AlbumActivity.selectedPaths.size()+" items", Toast.LENGTH_SHORT).show();


    }

    /**
     * Mirrors copySelected, but collects into AlbumActivity.selectedDirs, stores 1 under "album_c"
     * and shows no toast.
     */
    public void moveSelected() {

        SparseBooleanArray selectedItems = gridView.getCheckedItemPositions();
        int len = selectedItems.size();

        for (int i = 0; i < len; i++) {
            if (selectedItems.valueAt(i)) {
                int key = selectedItems.keyAt(i);
                movingPath = mediaItems.get(key).getPath();
                AlbumActivity.selectedDirs.add(movingPath);
                movedCount++;
            }
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("album_c", 1);
        edit.commit();
        movePaths = new ArrayList<>();
        movePaths = AlbumActivity.selectedDirs;
    }

    /**
     * Returns true when it has finished the activity, which callers use to skip adapter work.
     */
    public boolean finishIfEmpty() {
        boolean result = false;
        if (mediaItems.size() <= 0) {
            deleteEmptyDirectory();
            finish();
            result = true;
        }
        return result;
    }

    /**
     * The cast assumes reloadList has already set a MediaGridAdapter on the grid.
     */
    public void refreshAdapter() {
        if (!finishIfEmpty()) {
            ((MediaGridAdapter) gridView.getAdapter()).replaceItems(mediaItems);
        }
    }

    public List<MediaFile> loadAlbumItems() {
        List<MediaFile> mediaList = new ArrayList<>();
        List<String> missingPaths = new ArrayList<>();

        // The loop body runs once with i equal to 0.
        for (int i = 0; i < 1; i++) {
              if(DirectoryFragment.mediaType==0){
                  album_uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                  Log.e(logTag,"album_uri1 is : "+album_uri);
              }
            if(DirectoryFragment.mediaType==1){
             album_uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                Log.e(logTag,"album_uri2 is : "+album_uri);
            }
            // The LIKE prefix also matches subfolders and sibling folders that share the prefix.
            // For example, "/sdcard/Pics%" matches "/sdcard/Pictures/x.jpg", so the regex check
            // below filters the rows again.
            final String selection = "_data like ? ";
            String[] selectionArgs = new String[]{albumDirectory + "%"};
            // The Images column constants are used for both tables; the video table exposes the
            // same "_data" and "datetaken" column names.
            String[] cols = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN};



            Cursor cursor = getContentResolver().query(album_uri, cols, selection, selectionArgs, null);
            // only files directly inside the album directory
            final String matchingRegEx = Pattern.quote(albumDirectory) + "/[^/]*";
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);              // direct path to image file
                do {
                    String file = cursor.getString(dataIndex);
                    if (file.matches(matchingRegEx) && !excludedPaths.contains(file)) {
                        File fileObj = new File(file);
                        // Rows whose file is gone are left out of the grid and collected so they
                        // can be rescanned below.
                        if (fileObj.exists()) {
                            int dateTakenIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                            // The date-taken column, not the file's modification time, supplies
                            // the date passed to MediaFile.
                            long lastModified = cursor.getLong(dateTakenIndex);
                            MediaFile mediaFile = new MediaFile(file, i == 1, lastModified, fileObj.length());
                            mediaList.add(mediaFile);
                        } else {
                            missingPaths.add(fileObj.getAbsolutePath());
                        }




                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        }
        // The stored sort setting is copied into the static MediaFile.sortFlags just before
        // sorting by MediaFile's natural ordering.
        MediaFile.sortFlags = storage.getSortOrder();
        Collections.sort(mediaList);

        // add abandoned paths to MediaScanner queue
        String[] paths = missingPaths.toArray(new String[missingPaths.size()]);
        MediaScannerConnection.scanFile(getApplicationContext(), paths, null, null);
        lastLoadedItems = mediaList;
        return mediaList;
    }
    /**
     * Reloads on every resume, then restores the scroll position only when onPause saved it for a
     * configuration change.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        checkStorageAndLoad();
        if ((savedGridState != null) && (gridView != null)) {
            gridView.onRestoreInstanceState(savedGridState);
        }
    }

    /**
     * Grid state is kept only when the activity is being recreated for a configuration change.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if ((gridView != null) && (isChangingConfigurations())) {
            savedGridState = gridView.onSaveInstanceState();
        } else {
            savedGridState = null;
        }
    }

    /**
     * The recursive scan runs only when the album folder still exists; the grid is then reloaded
     * and the swipe spinner stopped.
     */
    @Override
    public void onRefresh() {
        File file = new File(albumDirectory);

        if (file.isDirectory())
            forceScanDirectories(file);
        reloadList();
        refreshLayout.setRefreshing(false);
    }

    /**
     * Called through SelectionListeners.DataChangeListener; it does a normal reload.
     */
    @Override
    public void onMediaChanged() {
        reloadList();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.cab_album_media, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu did not change on invalidate.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        selectedCount = 0;
    }

    /**
     * The title is updated only while the count is above zero, so unchecking the last item leaves
     * the previous number shown.
     */
    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        if (checked) {
            selectedCount++;
        } else {
            selectedCount--;
        }
        if (selectedCount > 0) {
            mode.setTitle(String.valueOf(selectedCount));
        }
        mode.invalidate();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Returning false never consumes an event, so scrolling and selection are unaffected.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (touchLocked) {
        }
        return false;
    }

    /**
     * The done button needs a pending copy or move list; both are static, so a list recorded
     * earlier in the process still counts. If "album_c" was never stored, the first getInt returns
     * 0 and a copy runs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.album_btnDone:
                if (copySourcePaths == null && movePaths==null) {
                    Toast.makeText(getApplicationContext(), "Please, Copy items for " + DirectoryFragment.albumName, Toast.LENGTH_SHORT).show();


                } else {

                    if (prefs.getInt("album_c", 0) == 0) {
                        // Passing a String[] directly makes it the varargs array, so the cast in
                        // doInBackground succeeds; the path arguments are not read.
                        new CopyTask().execute(new String[0]);

                    } else if (prefs.getInt("album_c", 1) == 1) {

                        new MoveTask().execute(new String[0]);

                    }


                }

                break;
        }
    }

    /**
     * storage, prefs and the lists must be set here, because onResume calls loadAlbumItems and
     * compares mediaItems right after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_media);

        storage = SettingsPrefs.getInstance(getApplicationContext());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("  "+getResources().getString(R.string.app_name));
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        gridView = (GridView) findViewById(R.id.album_media_grid);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.album_media_holder);
        doneButton = (ImageView) findViewById(R.id.album_btnDone);
        doneLayout = (RelativeLayout) findViewById(R.id.rl_done);

        prefs = getSharedPreferences("aSettingPreference",MODE_PRIVATE);


        imageIntent = getIntent().getBooleanExtra("get_image_intent", false);
        videoIntent = getIntent().getBooleanExtra("get_video_intent", false);
        anyIntent = getIntent().getBooleanExtra("get_any_intent", false);
        excludedPaths = new ArrayList<>();
        refreshLayout.setOnRefreshListener(this);
        albumDirectory = getIntent().getStringExtra("directory");
        mediaItems = new ArrayList<>();
        copiedPaths = new ArrayList<>();
        pendingMovePaths = new ArrayList<>();
        doneButton.setOnClickListener(this);


        // The done controls appear only when the album being viewed is the one chosen as the paste
        // target.
        if(DirectoryFragment.albumPath.equals(AlbumActivity.selectedDirectory)){
            doneLayout.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.VISIBLE);
        }else{
            doneLayout.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
        }

    }

    /**
     * Moves by streaming a copy of each file and then deleting the source. The work runs in the
     * background, while the dialog and the rescan run on the UI thread.
     */
    class MoveTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {

            return moveFiles((String[]) params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AlbumMediaActivity.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Paths come from AlbumActivity.selectedDirs, the same list as movePaths. For example,
         * "/sdcard/DCIM/a.jpg" with an albumPath of "/sdcard/Album" is written to
         * "/sdcard/Album/a.jpg". The return value is always null.
         */
        protected String moveFiles(String... paths) {
            try {
                for (int i = 0; i < movePaths.size(); i++) {

                    movingPath = AlbumActivity.selectedDirs.get(i);

                    moveFileName = movingPath.substring(movingPath.lastIndexOf("/") + 1);
                    moveSourcePath = AlbumActivity.selectedDirs.get(i);
                    pendingMovePaths.add(moveSourcePath);
                    moveFile = new File(pendingMovePaths.get(i));
                    moveDestPath = DirectoryFragment.albumPath + "/" + moveFileName;

                // The target check is repeated for each file; when it fails, the file is skipped.
                if(DirectoryFragment.albumPath.equals(AlbumActivity.selectedDirectory)){
                    // A file already in the album stays: opening it for writing would empty it.
                    if (moveSourcePath.equals(moveDestPath)) continue;
                    try {
                        moveInput = new FileInputStream(moveSourcePath);
                        moveOutput = new FileOutputStream(moveDestPath);
                        moveBuffer = new byte[1024];

                        // read returns -1 at end of stream; the loop also stops on a 0-byte read.
                        while ((movedBytesRead = moveInput.read(moveBuffer)) > 0) {
                            moveOutput.write(moveBuffer, 0, movedBytesRead);
                        }
                        moveOutput.flush();
                        moveOutput.close();
                        moveInput.close();
                        File file = new File(moveSourcePath);
                        // The source is deleted only after the whole stream has been written; an
                        // exception jumps to the catch before this line, so the source is kept.
                        file.delete();
                    } catch (Exception e) {
                    }

                }else{
                    Toast.makeText(AlbumMediaActivity.this,"It's not album directory",Toast.LENGTH_SHORT).show();
                }

                }

            } catch (Exception e) {
            }
            return null;
        }

        /**
         * The flag is set before the scan so that refreshAfterScan shows the move message after
         * its second directory callback.
         */
        protected void onMoveFinished(String result) {
            AppState.isCopyOperation=false;
            progressDialog.dismiss();
            scanFile(getIntent().getStringExtra("directory"));
        }

        /**
         * onPostExecute runs on the UI thread once moveFiles returns.
         */
        protected void onPostExecute(Object o) {
            onMoveFinished((String) o);
        }
    }


    /**
     * Same flow as MoveTask, but sources are left in place and the copy flag is set.
     */
    class CopyTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {

            return copyFiles((String[]) params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AlbumMediaActivity.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Each selected path is copied to DirectoryFragment.albumPath under its own file name.
         * Failures on one file are caught, and the loop continues with the next file.
         */
        protected String copyFiles(String... paths) {
            try {
                for (int i = 0; i < copySourcePaths.size(); i++) {

                    copyingPath = AlbumActivity.selectedPaths.get(i);

                    copyFileName = copyingPath.substring(copyingPath.lastIndexOf("/") + 1);
                    copySourcePath = AlbumActivity.selectedPaths.get(i);
                    copiedPaths.add(copySourcePath);
                    copyFile = new File(copiedPaths.get(i));
                    copyDestPath = DirectoryFragment.albumPath + "/" + copyFileName;
                  if(DirectoryFragment.albumPath.equals(AlbumActivity.selectedDirectory)){
                      // A file that is already in the album is skipped, because opening it for
                      // writing would empty it before it is read.
                      if (copySourcePath.equals(copyDestPath)) continue;
                      try {
                          copyInput = new FileInputStream(copySourcePath);
                          copyOutput = new FileOutputStream(copyDestPath);
                          copyBuffer = new byte[1024];

                          while ((copiedBytesRead = copyInput.read(copyBuffer)) > 0) {
                              copyOutput.write(copyBuffer, 0, copiedBytesRead);
                          }
                          copyOutput.flush();
                          copyOutput.close();
                          copyInput.close();
                      } catch (Exception e) {
                      }
                  }else{
                      Toast.makeText(AlbumMediaActivity.this,"It's not album directory",Toast.LENGTH_SHORT).show();
                  }

                }

            } catch (Exception e) {
            }
            return null;
        }

        /**
         * Marks the operation as a copy so that refreshAfterScan shows the paste message, then
         * starts the album rescan.
         */
        protected void onCopyFinished(String result) {
            AppState.isCopyOperation=true;
            progressDialog.dismiss();
            scanFile(getIntent().getStringExtra("directory"));
        }

        protected void onPostExecute(Object o) {
            onCopyFinished((String) o);
        }
    }




}
