package com.os.gallerymaster.loader;

import rx.e_2;

// Hands a new subscriber to the loader together with the reload flag.
final class ObservableAction implements rx.a_2.a_3 {

    /**
     * The flag is captured when the action is created, so every subscriber this action hands over
     * gets the same value.
     */
    private final MediaLoader presenter;
    private final boolean forceReload;

    private ObservableAction(MediaLoader presenter, boolean forceReload) {
        this.presenter = presenter;
        this.forceReload = forceReload;
    }

    public static rx.a_2.a_3 create(MediaLoader presenter, boolean forceReload) {
        return new ObservableAction(presenter, forceReload);
    }

    @Override
    public void a(Object object) {
        // Any argument that is not an e_2 throws ClassCastException here, before the loader is
        // reached.
        presenter.loadMedia(forceReload, (e_2) object);
    }
}
