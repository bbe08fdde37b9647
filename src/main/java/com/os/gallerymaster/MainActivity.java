/*
 * On creation, the activity recursively collects every non-hidden file under the public DCIM
 * directory and keeps those whose MIME type AppUtils resolves. It sorts them oldest first by
 * last-modified time and logs each path. The gif, image or video label is used only in the log
 * line, and a file whose type matches none of them is still kept.
 */
package com.os.gallerymaster;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.os.gallerymaster.utils.AppUtils;
import com.zstudio.igallery.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        String dcimPath=Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).toString();
        List<File> result = collectFiles(new File(dcimPath));
        List<File> mediaFiles = new ArrayList<File>();
        for (int i=0;i<result.size();i++)
        {
            String type= AppUtils.getMimeType(result.get(i).getAbsolutePath());
            // A file whose MIME type cannot be resolved is dropped here.
            if(type!=null) {
                if (AppUtils.isGif(type)) {
                    type = "gif";
                } else if (AppUtils.isImage(type)) {
                    type = "image";
                } else if (AppUtils.isVideo(type)) {
                    type = "video";
                }
                Log.e("morgan", result.get(i) + " type :-" + type);
                mediaFiles.add(result.get(i));
            }
        }

        // Copies the list into an array so Arrays.sort can order it in place.
        File[] list = new File[mediaFiles.size()];
        for (int i=0;i<mediaFiles.size();i++)
        {
            list[i]=mediaFiles.get(i);
        }
        // Sorting is skipped when fewer than two files were found.
        if(list!=null && list.length>1) {
            Arrays.sort(list, new Comparator() {
                public int compare(final Object o1, final Object o2) {
                    return compareByLastModified((File) o1, (File) o2);
                }


                public int compareByLastModified(final File f1, final File f2) {
                    Log.e("morgan",""+(int)(f1.lastModified() > f2.lastModified() ? f1.lastModified() : f2.lastModified()));
                    // Sorts in ascending order: a file modified at 100 against one at 200 gives a
                    // negative result, so the older file comes first.
                    return Long.compare(f1.lastModified(), f2.lastModified());
                }
            });
        }

        for (int i=0;i<list.length;i++)
        {
            Log.e("morgan",list[i].getAbsolutePath());
        }
    }

    // Recursively gathers all non-hidden files below the given directory.
    List<File> collectFiles(File dir) {
        List<File> files = new ArrayList<File>();
        File[] children = dir.listFiles();
        // listFiles gives null when the path is not a readable directory, so a missing DCIM folder
        // yields an empty list.
        if (children == null) {
            return files;
        }
        for(File file: children) {
            // A hidden directory is skipped together with everything inside it.
            if (!file.isHidden()) {
                if (file.isDirectory())
                    files.addAll(collectFiles(file));
                else
                    files.add(file);
            }
        }
        return files;
    }
}
