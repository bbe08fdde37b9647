package com.os.gallerymaster.loader;

import rx.Subscriber;

// Hands a new subscriber to the loader together with the reload flag.
final class ObservableAction implements rx.Observable.OnSubscribe {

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

    public static rx.Observable.OnSubscribe create(MediaLoader presenter, boolean forceReload) {
        return new ObservableAction(presenter, forceReload);
    }

    @Override
    public void call(Object object) {
        // Any argument that is not a Subscriber throws ClassCastException here, before the loader is
        // reached.
        presenter.loadMedia(forceReload, (Subscriber) object);
    }
}
