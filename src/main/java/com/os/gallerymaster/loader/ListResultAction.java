package com.os.gallerymaster.loader;

import java.util.List;

// Passes the loaded media list back to the loader.
final class ListResultAction implements rx.c.b_2 {

    private final MediaLoader presenter;

    private ListResultAction(MediaLoader presenter) {
        this.presenter = presenter;
    }

    public static rx.c.b_2 create(MediaLoader presenter) {
        return new ListResultAction(presenter);
    }

    @Override
    public void a(Object object) {
        // Raw cast: a non-List argument throws ClassCastException, and element types stay
        // unchecked.
        presenter.init((List) object);
    }
}
