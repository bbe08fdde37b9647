package com.os.gallerymaster;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.karumi.dexter.Dexter;
import com.os.gallerymaster.dialogs.SelectionListeners;
import com.zstudio.igallery.R;

/**
 * The launcher: shows the folder grid and hands it what reaches the activity, the storage
 * permission's result (asked through the activity) and the sort dialog's change.
 */
public class GalleryActivity extends AppCompatActivity implements SelectionListeners.DataChangeListener {
    private static final String DIRECTORIES_TAG = "directories";
    private DirectoryFragment directoryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dexter.initialize(getApplicationContext());
        if (savedInstanceState == null) {
            directoryFragment = DirectoryFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, directoryFragment, DIRECTORIES_TAG)
                    .commit();
        } else {
            directoryFragment = (DirectoryFragment) getSupportFragmentManager().findFragmentByTag(DIRECTORIES_TAG);
        }
    }

    /**
     * The tab bar highlights its first tab on every new screen, while DirectoryFragment.mediaType
     * keeps the tab last chosen: the highlight follows the folders that the grid loads.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        findViewById(R.id.tab_photos).setSelected(DirectoryFragment.mediaType == 0);
        findViewById(R.id.tab_videos).setSelected(DirectoryFragment.mediaType == 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        directoryFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDataChanged() {
        directoryFragment.onDataChanged();
    }
}
