/*
 * Lists the photos or videos of one folder from the media store and reacts to taps by the way the
 * screen was started. onCreate reads the intent extras once; every onResume reloads the list and
 * then puts back the grid's saved scroll state, and onPause saves that state again. The sort menu
 * opens the sort dialog, which stores the media order and calls onMediaChanged here, so the list
 * reloads in the new order. The three static fields outlive any single instance of the screen.
 */
package com.os.gallerymaster;

import android.app.WallpaperManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.os.gallerymaster.adapter.MediaGridAdapter;
import com.os.gallerymaster.listeners.SelectionListeners;
import com.os.gallerymaster.model.MediaFile;
import com.os.gallerymaster.utils.AppUtils;
import com.os.gallerymaster.utils.SettingsPrefs;
import com.zstudio.igallery.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The photos or videos (by the folder grid's tab) directly inside one folder. A tapped file opens
 * the viewer, or answers the other app's pick, get-content or set-wallpaper request.
 */
public class MediaActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, SelectionListeners.DataChangeListener {

    /**
     * The list last shown, set on every reload even when the grid is kept.
     */
    public static List<MediaFile> cachedMedia;
    /**
     * Grid state saved in onPause and restored in onResume; being static, it is one value for
     * every instance of this screen.
     */
    public static Parcelable cachedSelection;
    /**
     * Path of the file last tapped.
     */
    public static String currentMediaPath;
    private boolean resultIntent;
    private boolean setWallpaperIntent;
    private String directory;
    private SettingsPrefs settings;
    private List<MediaFile> media = new ArrayList<>();
    GridView gridView;
    SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_media);
        settings = SettingsPrefs.getInstance(getApplicationContext());
        Intent intent = getIntent();
        directory = intent.getStringExtra("directory");
        // Any of the three get-content flags makes a tap return the file to the caller instead of
        // opening the viewer.
        resultIntent = intent.getBooleanExtra("get_image_intent", false) || intent.getBooleanExtra("get_video_intent", false)
                || intent.getBooleanExtra("get_any_intent", false);
        // Checked before resultIntent in onItemClick, so it wins when both are set.
        setWallpaperIntent = intent.getBooleanExtra("set_wallpaper_intent", false);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(AppUtils.getFileName(directory));
        gridView = (GridView) findViewById(R.id.album_media_grid);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.album_media_holder);
        gridView.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permission taken away while the screen was hidden closes it before any media-store
        // query.
        if (!AppUtils.hasStoragePermission(getApplicationContext())) {
            finish();
            return;
        }
        // The adapter must exist before the saved grid state is applied, so the reload comes
        // first.
        reloadList();
        if (cachedSelection != null) gridView.onRestoreInstanceState(cachedSelection);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cachedSelection = gridView.onSaveInstanceState();
    }

    /**
     * An emptied folder closes the screen; the grid is rebuilt only when the files or their order
     * changed.
     */
    private void reloadList() {
        List<MediaFile> loaded = loadMedia();
        if (loaded.isEmpty()) {
            finish();
            return;
        }
        // Compares the string forms of the old and new lists, built from each MediaFile's
        // toString; when they match, the adapter and its scroll position are kept, and the first
        // load always builds an adapter.
        if (gridView.getAdapter() == null || !loaded.toString().equals(media.toString())) {
            media = loaded;
            gridView.setAdapter(new MediaGridAdapter(this, media));
        }
        // Updated even when the grid was kept.
        cachedMedia = media;
    }

    private List<MediaFile> loadMedia() {
        // mediaType 1 means the Videos tab; any other value queries images.
        boolean videos = DirectoryFragment.mediaType == 1;
        Uri uri = videos ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN};
        List<MediaFile> files = new ArrayList<>();
        // directory "/sdcard/DCIM" gives the pattern "/sdcard/DCIM/%", which matches
        // "/sdcard/DCIM/a.jpg" and also "/sdcard/DCIM/Camera/b.jpg".
        Cursor cursor = getContentResolver().query(uri, projection, MediaStore.MediaColumns.DATA + " like ?",
                new String[]{directory + "/%"}, null);
        if (cursor != null) {
            // The LIKE pattern also matches subfolders: only the folder's own files stay.
            String directChild = Pattern.quote(directory) + "/[^/]*";
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(0));
                // Rows whose file no longer exists on disk are dropped.
                if (file.getPath().matches(directChild) && file.exists()) {
                    files.add(new MediaFile(file.getPath(), videos, cursor.getLong(1), file.length()));
                }
            }
            cursor.close();
        }
        // sortFlags is a static field, set here from the stored media order just before
        // Collections.sort applies MediaFile's compareTo.
        MediaFile.sortFlags = settings.getSortOrder();
        Collections.sort(files);
        return files;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes media, the list the current adapter was built from.
        currentMediaPath = media.get(position).getPath();
        if (setWallpaperIntent) {
            try {
                // If setting the wallpaper throws IOException, a toast shows and the screen stays
                // open.
                WallpaperManager.getInstance(this).setBitmap(BitmapFactory.decodeFile(currentMediaPath));
                setResult(RESULT_OK);
                finish();
            } catch (IOException e) {
                AppUtils.showToast(this, R.string.unknown_error);
            }
        } else if (resultIntent) {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(currentMediaPath))));
            finish();
        } else {
            startActivity(new Intent(this, ViewPagerActivity.class).putExtra("medium", currentMediaPath));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_media, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sort) {
            // The constructor builds and shows the dialog itself; false selects the media order,
            // and OK calls onMediaChanged on this activity.
            new com.os.gallerymaster.dialogs.SelectionListeners(this, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMediaChanged() {
        reloadList();
    }

    @Override
    public void onRefresh() {
        // reloadList may finish the screen when the folder is now empty; the spinner is stopped
        // either way.
        reloadList();
        refreshLayout.setRefreshing(false);
    }
}
