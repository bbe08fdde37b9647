/*
 * Fragment pager that creates a VideoFragment for video files and a PhotoFragment for all others.
 * Each fragment gets its MediaFile through its arguments and the host activity directly. Every
 * fragment it creates is recorded by position in a map. Through that map the activity can release
 * one fragment or change the visibility of the current page and its neighbours.
 */
package com.os.gallerymaster.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.os.gallerymaster.ViewPagerActivity;
import com.os.gallerymaster.fragment.MediaFragment;
import com.os.gallerymaster.fragment.PhotoFragment;
import com.os.gallerymaster.fragment.VideoFragment;
import com.os.gallerymaster.model.MediaFile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaPagerAdapter extends FragmentStatePagerAdapter {
    private final ViewPagerActivity activity;
    private final List<MediaFile> items;
    /**
     * Holds the last fragment created for each position; entries are overwritten when getItem runs
     * again for that position and are never removed here.
     */
    private final Map<Integer, MediaFragment> fragments;
    private static String TAG = MediaPagerAdapter.class.getSimpleName();

    public MediaPagerAdapter(ViewPagerActivity activity, FragmentManager fragmentManager, List<MediaFile> items) {
        super(fragmentManager);
        this.activity = activity;
        this.items = items;
        fragments = new HashMap<Integer, MediaFragment>();
    }

    /**
     * Does nothing when no fragment has been created for the position.
     */
    public void releaseFragment(int position) {
        if (fragments.get(position) != null) {
            fragments.get(position).release();
        }
    }

    public void replaceItems(List<MediaFile> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Positions outside the pager, such as -1 when centerPosition is 0, simply miss the map and
     * are skipped.
     */
    public void setNeighborsVisible(boolean visible, int centerPosition) {
        // Applies to the current page and one page on either side
        for (int i = -1; i <= 1; i++) {
            MediaFragment fragment = fragments.get(centerPosition + i);
            if (fragment != null) {
                fragment.setVisible(visible);
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        MediaFragment fragment;
        final MediaFile mediaFile = items.get(position);
        Bundle bundle = new Bundle();
        // The fragment receives the file through its arguments under the key "medium".
        bundle.putSerializable("medium", mediaFile);

        if (mediaFile.isVideo()) {
            fragment = new VideoFragment();
        } else {
            fragment = new PhotoFragment();
        }

        fragments.put(position, fragment);
        fragment.setArguments(bundle);
        // The activity is handed over directly rather than through the Bundle.
        fragment.setActivity(activity);
        return fragment;
    }
}
