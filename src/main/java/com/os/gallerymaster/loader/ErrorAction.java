/*
 * Wraps a MediaLoader as an RxJava Action1 so it can receive errors; the argument is cast to
 * Throwable before reaching onError.
 */
package com.os.gallerymaster.loader;

// Passes a loading error back to the loader.
final class ErrorAction implements rx.functions.Action1 {

    private final MediaLoader presenter;

    private ErrorAction(MediaLoader presenter) {
        this.presenter = presenter;
    }

    public static rx.functions.Action1 create(MediaLoader presenter) {
        return new ErrorAction(presenter);
    }

    @Override
    public void call(Object object) {
        presenter.onError((Throwable) object);
    }
}
