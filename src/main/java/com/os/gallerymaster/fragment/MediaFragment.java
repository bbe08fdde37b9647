package com.os.gallerymaster.fragment;

import android.support.v4.app.Fragment;

import com.os.gallerymaster.model.MediaFile;

/**
 * A page of the viewer. Its file comes in the arguments under "medium"; a tap on the page asks the
 * listener to toggle full screen.
 */
public abstract class MediaFragment extends Fragment {
    protected FragmentListener listener;

    public void setActivity(FragmentListener listener) {
        this.listener = listener;
    }

    protected MediaFile getMedium() {
        return (MediaFile) getArguments().getSerializable("medium");
    }

    protected void toggleFullscreen() {
        if (listener != null) listener.toggleFullscreen();
    }

    /**
     * Called with the viewer's full-screen state when the system bars come and go.
     */
    public abstract void setVisible(boolean fullscreen);

    /**
     * The page is being left: stop what it plays.
     */
    public abstract void release();

    public interface FragmentListener {
        void toggleFullscreen();
    }
}
