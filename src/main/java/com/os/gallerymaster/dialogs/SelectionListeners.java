/*
 * Builds the sort dialog in its constructor: it inflates the layout, checks the radio buttons from
 * the stored flags and shows the dialog at once. OK runs saveOrder, which turns the two checked
 * buttons into flags, stores them under the folder or media key, and calls the activity back. The
 * activity passed in must implement the DataChangeListener that matches isDirectorySorting,
 * because saveOrder casts it.
 */
package com.os.gallerymaster.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioGroup;

import com.os.gallerymaster.utils.SettingsPrefs;
import com.zstudio.igallery.R;

/**
 * The sort dialog: by name, date or size, ascending or descending. It opens preset to the stored
 * order; OK stores the folder order (isDirectorySorting) or the media order and tells the activity.
 */
public class SelectionListeners {
    private final Activity activity;
    private final boolean isDirectorySorting;
    private final SettingsPrefs settings;
    private final RadioGroup sortBy;
    private final RadioGroup sortOrder;

    public SelectionListeners(Activity activity, boolean isDirectorySorting) {
        this.activity = activity;
        this.isDirectorySorting = isDirectorySorting;
        settings = SettingsPrefs.getInstance(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_sort, null);
        sortBy = (RadioGroup) view.findViewById(R.id.sort_by);
        sortOrder = (RadioGroup) view.findViewById(R.id.sort_order);

        int order = isDirectorySorting ? settings.getDirectorySortOrder() : settings.getSortOrder();
        // Bits are tested name first, then date; a stored value with neither bit checks size.
        // Stored 1026 (2 | 1024) checks date and descending.
        if ((order & SettingsPrefs.SORT_BY_NAME) != 0) sortBy.check(R.id.sort_by_name);
        else if ((order & SettingsPrefs.SORT_BY_DATE) != 0) sortBy.check(R.id.sort_by_date);
        else sortBy.check(R.id.sort_by_size);
        sortOrder.check((order & SettingsPrefs.SORT_DESCENDING) != 0 ? R.id.sort_descending : R.id.sort_ascending);

        new AlertDialog.Builder(activity)
                .setTitle(R.string.sort_by)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveOrder();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void saveOrder() {
        int checked = sortBy.getCheckedRadioButtonId();
        // One sort-by flag only; when no button is checked, the id is -1 and size is chosen.
        int order = checked == R.id.sort_by_name ? SettingsPrefs.SORT_BY_NAME
                : checked == R.id.sort_by_date ? SettingsPrefs.SORT_BY_DATE : SettingsPrefs.SORT_BY_SIZE;
        // Date with descending gives 2 | 1024 = 1026.
        if (sortOrder.getCheckedRadioButtonId() == R.id.sort_descending) order |= SettingsPrefs.SORT_DESCENDING;

        // isDirectorySorting picks both the preference key and the callback interface.
        if (isDirectorySorting) {
            settings.setDirectorySortOrder(order);
            ((DataChangeListener) activity).onDataChanged();
        } else {
            settings.setSortOrder(order);
            ((com.os.gallerymaster.listeners.SelectionListeners.DataChangeListener) activity).onMediaChanged();
        }
    }

    /**
     * An activity that the dialog tells when the folder order was changed.
     */
    public interface DataChangeListener {
        void onDataChanged();
    }
}
