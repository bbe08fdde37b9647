package com.os.gallerymaster.listeners;

public class SelectionListeners {

    /**
     * A screen of media that the sort dialog tells when the media order was changed.
     */
    public interface DataChangeListener {
        void onMediaChanged();
    }
}
