/*
 * Fills one viewer page for a photo, choosing the view by whether the file is a GIF. The other
 * view is set to GONE, and a tap on whichever view is shown toggles full screen through the base
 * class.
 */
package com.os.gallerymaster.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.os.gallerymaster.model.MediaFile;
import com.zstudio.igallery.R;

/**
 * A photo page: a GIF animates in a plain view, other photos show zoomable.
 */
public class PhotoFragment extends MediaFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewpager_item, container, false);
        ImageView gifView = (ImageView) view.findViewById(R.id.gif_view);
        SubsamplingScaleImageView photoView = (SubsamplingScaleImageView) view.findViewById(R.id.media_photo_image);
        MediaFile medium = getMedium();
        if (medium.isGif()) {
            photoView.setVisibility(View.GONE);
            // The GIF goes into the plain ImageView through Glide with no disk cache.
            Glide.with(this).load(medium.getPath()).asGif().diskCacheStrategy(DiskCacheStrategy.NONE).into(gifView);
            gifView.setOnClickListener(this);
        } else {
            gifView.setVisibility(View.GONE);
            // EXIF orientation turns photos to match the way the camera was held.
            photoView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
            photoView.setImage(ImageSource.uri(medium.getPath()));
            // Zoom is limited to 4x.
            photoView.setMaxScale(4f);
            photoView.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        toggleFullscreen();
    }

    /**
     * A photo page has no controls to show or hide.
     */
    @Override
    public void setVisible(boolean fullscreen) {
    }

    /**
     * Nothing plays on a photo page, so there is nothing to stop.
     */
    @Override
    public void release() {
    }
}
