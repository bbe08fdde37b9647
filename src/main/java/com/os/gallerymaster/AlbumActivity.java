/*
 * Shows a grid of media folders and opens AlbumMediaActivity for the folder tapped. The grid
 * starts out on DirectoryFragment.directories. On each resume with storage permission, and on
 * pull-to-refresh, it queries the media store for images or videos, chosen by
 * DirectoryFragment.mediaType. It groups the files by parent folder into Directory items and sets
 * a new adapter only when the result differs from the cached list. Files the store lists but which
 * no longer exist are passed to the media scanner.
 */
package com.os.gallerymaster;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.os.gallerymaster.adapter.DirectoryAdapter;
import com.os.gallerymaster.model.Directory;
import com.os.gallerymaster.utils.AppUtils;
import com.os.gallerymaster.utils.SettingsPrefs;
import com.zstudio.igallery.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlbumActivity extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    static Parcelable listState;
    static boolean isPickMode, isImageRequest;
    static SettingsPrefs settings;
    /**
     * These are static, so they outlive one activity instance; onCreate replaces both with empty
     * lists.
     */
    public static List<String> selectedPaths;
    public static List<String> selectedDirs;
    public static String selectedDirectory;
    static DirectoryAdapter gridAdapter;
    /**
     * Holds the last list the grid was given after a query, and each new query is compared against
     * it.
     */
    static List<Directory> cachedAlbums;
    GridView gridView;
    SwipeRefreshLayout refreshLayout;
    List<Directory> albumList;
    DirectoryAdapter adapter;
    File currentFile;
    /**
     * Set in queryAlbums from DirectoryFragment.mediaType: 0 selects images and 1 selects videos.
     */
    Uri mediaUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("  " + getResources().getString(R.string.act_album));
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);


        gridView = (GridView) findViewById(R.id.album_grid);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.album_holder);
        settings = SettingsPrefs.getInstance(getApplicationContext());
        // A later refresh sets a separate adapter over the queried albums, replacing this one on
        // the grid.
        gridAdapter = new DirectoryAdapter(this, DirectoryFragment.directories);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setLongClickable(false);
        refreshLayout.setOnRefreshListener(this);
        // Starting empty means the first non-empty query always differs from the cache and
        // replaces the initial adapter.
        cachedAlbums = new ArrayList<>();
        final Intent intent = getIntent();
        // Pick mode needs ACTION_PICK with the image content URI or an image type; an image
        // request needs GET_CONTENT with an image type.
        isPickMode = isPickRequest(intent);
        isImageRequest = isImageGetContent(intent);
        selectedPaths = new ArrayList<>();
        selectedDirs = new ArrayList<>();
        Toast.makeText(getApplicationContext(), "Please, Choose images for " + DirectoryFragment.albumName, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(AlbumActivity.this, AlbumMediaActivity.class);
        // Position indexes the list the grid shows: DirectoryFragment.directories until a refresh
        // replaces it with the queried albums.
        intent.putExtra("directory", ((Directory) parent.getItemAtPosition(position)).getPath());
        selectedDirectory = ((Directory) parent.getItemAtPosition(position)).getPath();
        startActivity(intent);
    }

    /**
     * If queryAlbums throws, albumList keeps its earlier result. Lists are compared by their
     * string form, so a new adapter is set only when some item's string form or the order changes.
     */
    private void refreshAlbums() {
        try {
            albumList = queryAlbums();
        } catch (Exception ignored) {

        }
        if (!albumList.toString().equals(cachedAlbums.toString())) {
            cachedAlbums = albumList;
            adapter = new DirectoryAdapter(this, cachedAlbums);
            gridView.setAdapter(adapter);
        }
    }


    /**
     * Files are keyed by parent folder in a LinkedHashMap, so folders keep the order they were
     * first seen before the final sort. For example, a/1.jpg, a/2.jpg and b/3.jpg give album a
     * with count 2 and album b with count 1, and each album takes its date taken from its first
     * file in cursor order.
     */
    private List<Directory> queryAlbums() {

        Map<String, Directory> mediaAlbums = new LinkedHashMap<>();
        List<String> nonExistentPaths = new ArrayList<>();

        for (int i = 0; i < 1; i++) {

            if (DirectoryFragment.mediaType == 0) {
                AppState.isImageMode = true;
                mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            if (DirectoryFragment.mediaType == 1) {
                AppState.isImageMode = false;
                mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }
            String[] projection = new String[]{MediaStore.MediaColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN};

            String order = buildSortOrder();
            Cursor cursor = getContentResolver().query(mediaUri, projection, null, null, order);
            // A null or empty cursor yields no albums.
            if (cursor != null && cursor.moveToFirst()) {
                int idxFilePath = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                do {
                    String filePath = cursor.getString(idxFilePath);

                    try {
                        currentFile = new File(filePath);
                    } catch (Exception ignored) {

                    }
                    String folderPath = currentFile.getParent();
                    // Missing files are collected and not counted, so album counts include only
                    // files on disk.
                    if (!currentFile.exists()) {
                        nonExistentPaths.add(currentFile.getAbsolutePath());
                    } else {
                        // A folder's first file adds it; each later one adds one more item, and the
                        // file length passed to extendLastModified.
                        if (mediaAlbums.containsKey(folderPath)) {
                            Directory album = mediaAlbums.get(folderPath);
                            album.setMediaCount(album.getMediaCount() + 1);
                            album.extendLastModified(currentFile.length());
                        } else {
                            long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
                            mediaAlbums.put(folderPath, new Directory(folderPath, filePath, AppUtils.getFileName(folderPath), 1, dateTaken, currentFile.length()));
                        }
                    }
                }
                while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        }
        List<Directory> listAlbums = new ArrayList<>(mediaAlbums.values());
        // sortFlags is a static field on Directory, set from the settings right before the sort.
        Directory.sortFlags = settings.getDirectorySortOrder();
        Collections.sort(listAlbums);
        String[] pathsToRemove = nonExistentPaths.toArray(new String[nonExistentPaths.size()]);

        // Rescanning missing files lets the media store drop their stale entries
        MediaScannerConnection.scanFile(getApplicationContext(), pathsToRemove, null, null);

        return listAlbums;

    }

    /**
     * With neither flag set, the order is ascending by date taken; with both set, it is the DATA
     * column followed by DESC.
     */
    private String buildSortOrder() {
        String order = MediaStore.Images.ImageColumns.DATE_TAKEN;
        int settingsOrder = settings.getDirectorySortOrder();

        // Flag 1: sort by file path instead of date taken
        if ((settingsOrder & SettingsPrefs.SORT_BY_NAME) != 0) {
            order = MediaStore.MediaColumns.DATA;
        }

        // Flag 0x400: descending order
        if ((settingsOrder & SettingsPrefs.SORT_DESCENDING) != 0) {
            order += " DESC";
        }
        return order;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            reloadIfAllowed();
        } catch (Exception ignored) {

        }
        if (listState != null && gridView != null) {
            gridView.onRestoreInstanceState(listState);
        }
    }

    /**
     * Without storage permission the grid keeps its current adapter. With it, refreshAlbums runs
     * twice: an exception from the first is ignored, while one from the second reaches the caller.
     */
    private void reloadIfAllowed() {
        if (AppUtils.hasStoragePermission(getApplicationContext())) {
            try {
                refreshAlbums();
            } catch (Exception ignored) {
            }
            refreshAlbums();
        }
    }

    @Override
    public void onRefresh() {
        refreshAlbums();
        refreshLayout.setRefreshing(false);
    }

    private boolean isGetContentAction(Intent intent) {
        // A non-null type is required here, so the image check that follows can read the type
        // without its own null check.
        return intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_GET_CONTENT) && intent.getType() != null;
    }

    private boolean isImageGetContent(Intent intent) {
        return isGetContentAction(intent) && (intent.getType().startsWith("image/") || intent.getType().equals("vnd.android.cursor.dir/image"));
    }

    private boolean isActionPick(Intent intent) {
        return intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_PICK);
    }

    private boolean hasImageDataUri(Intent intent) {
        Uri requestUri = intent.getData();
        return requestUri != null && requestUri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    private boolean hasImageType(Intent intent) {
        String type = intent.getType();
        return type != null && (type.startsWith("image/") || type.equals("vnd.android.cursor.dir/image"));
    }

    /**
     * A null intent gives false, because isActionPick checks for it before the helpers that
     * dereference the intent are reached.
     */
    private boolean isPickRequest(Intent intent) {
        return isActionPick(intent) && (hasImageDataUri(intent) || hasImageType(intent));
    }
}
