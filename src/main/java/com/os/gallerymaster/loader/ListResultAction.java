/*
 * Wraps a MediaLoader as an RxJava Action1 for results; the argument must be a List, otherwise the
 * cast throws ClassCastException before init is called.
 */
package com.os.gallerymaster.loader;

import java.util.List;

// Passes the loaded media list back to the loader.
final class ListResultAction implements rx.functions.Action1 {

    private final MediaLoader presenter;

    private ListResultAction(MediaLoader presenter) {
        this.presenter = presenter;
    }

    public static rx.functions.Action1 create(MediaLoader presenter) {
        return new ListResultAction(presenter);
    }

    @Override
    public void call(Object object) {
        presenter.init((List) object);
    }
}
