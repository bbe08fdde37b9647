/*
 * Reads every image and video row of the external media store into a list, sorted by Media's
 * natural order, and caches it in the media field. load builds an rx Observable that is subscribed
 * on the io scheduler and observed through an executor that posts to the main looper, so results
 * and errors reach the adapter on the main thread. A later load without forceReload hands on the
 * cached list without querying.
 */
package com.os.gallerymaster.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.os.gallerymaster.adapter.GalleryAdapter;
import com.os.gallerymaster.model.Media;
import com.os.gallerymaster.utils.AppUtils;
import com.zstudio.igallery.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Loads the media store's photos and videos, newest first, off the main thread and hands them to
 * the gallery adapter on it.
 */
public class MediaLoader {
    /**
     * Read by position in queryMedia: 0 id, 1 path, 2 MIME type, 3 duration, 4 date taken.
     */
    private static final String[] PROJECTION = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Video.VideoColumns.DURATION, MediaStore.Images.ImageColumns.DATE_TAKEN};
    /**
     * Two placeholders, filled with the image and video type codes, so other file types are left
     * out.
     */
    private static final String SELECTION = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
            + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";

    private final Context context;
    private final GalleryAdapter adapter;
    private List<Media> media;

    public MediaLoader(Context context, GalleryAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    /**
     * Starts a load; with forceReload false, a list loaded before is handed on again.
     */
    public void load(boolean forceReload) {
        // Every command the executor receives is posted to this main-looper Handler.
        final Handler mainThread = new Handler(Looper.getMainLooper());
        Observable.create(ObservableAction.create(this, forceReload))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainThread.post(command);
                    }
                }))
                .subscribe(ListResultAction.create(this), ErrorAction.create(this));
    }

    void loadMedia(boolean forceReload, Subscriber<? super List<Media>> subscriber) {
        // Queries on the first call or when forced; otherwise the same cached list object is
        // handed on.
        if (forceReload || media == null) media = queryMedia();
        subscriber.onNext(media);
        subscriber.onCompleted();
    }

    private List<Media> queryMedia() {
        List<Media> result = new ArrayList<>();
        String[] args = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), PROJECTION,
                SELECTION, args, null);
        // A null cursor gives an empty list.
        if (cursor == null) return result;
        try {
            while (cursor.moveToNext()) {
                String uri = Uri.fromFile(new File(cursor.getString(1))).toString();
                result.add(Media.create(cursor.getLong(0), uri, cursor.getString(2), cursor.getLong(3), cursor.getLong(4)));
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            cursor.close();
        }
        Collections.sort(result);
        return result;
    }

    void init(List<Media> list) {
        adapter.appendItems(list);
    }

    void onError(Throwable error) {
        // Every error shows the same generic toast; the Throwable is not shown.
        AppUtils.showToast(context, R.string.unknown_error);
    }
}
