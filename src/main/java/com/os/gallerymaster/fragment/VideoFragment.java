/*
 * Builds a video page in code, with a VideoView centred in a FrameLayout and a MediaController
 * anchored to it. Playback starts when the page is user-visible, either when the view is created
 * or later through setUserVisibleHint. It pauses when the page stops being visible and in onPause.
 * A finished touch toggles full screen, and setVisible hides the controls in full screen and shows
 * them otherwise.
 */
package com.os.gallerymaster.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * A video page: the video plays in the page while it is the one shown, with the player's controls
 * out of full screen.
 */
public class VideoFragment extends MediaFragment implements View.OnTouchListener {
    private VideoView videoView;
    private MediaController controller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getContext());
        videoView = new VideoView(getContext());
        layout.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        controller = new MediaController(getContext());
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoPath(getMedium().getPath());
        videoView.setOnTouchListener(this);
        // The pager may report the page as visible before its view exists; this start covers that
        // order.
        if (getUserVisibleHint()) videoView.start();
        return layout;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can come before onCreateView; onCreateView then reads it itself.
        if (videoView == null) return;
        if (isVisibleToUser) videoView.start();
        else release();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) toggleFullscreen();
        // Returning true consumes every touch, so the VideoView's own touch handling does not run.
        return true;
    }

    @Override
    public void setVisible(boolean fullscreen) {
        // setVisible can arrive before the view exists.
        if (controller == null) return;
        if (fullscreen) controller.hide();
        else controller.show();
    }

    @Override
    public void release() {
        if (videoView != null) videoView.pause();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses when the host pauses, even if the page is still the one shown.
        release();
    }
}
