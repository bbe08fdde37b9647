package com.os.gallerymaster.loader;

// Passes a loading error back to the loader.
final class ErrorAction implements rx.c.b_2 {

    private final MediaLoader presenter;

    private ErrorAction(MediaLoader presenter) {
        this.presenter = presenter;
    }

    public static rx.c.b_2 create(MediaLoader presenter) {
        return new ErrorAction(presenter);
    }

    @Override
    public void a(Object object) {
        // An argument that is not a Throwable throws ClassCastException here instead of reaching
        // onError.
        presenter.onError((Throwable) object);
    }
}
