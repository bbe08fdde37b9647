/*
 * RecyclerView adapter for a staggered grid in which position 0 is a full-width camera header and
 * positions 1 to n show items[position - 1]. Selection is kept by SelectableAdapter in adapter
 * positions, so every conversion to a list index subtracts one. Tapping an item toggles its
 * selection when selection mode is on and the limit allows, then reports the item to the listener.
 * Tapping the header reports a camera click. setListener must be called before any tap, because
 * both click paths dereference the listener field without a null check.
 */
package com.os.gallerymaster.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.os.gallerymaster.model.Media;
import com.os.gallerymaster.utils.ImageLoader;
import com.os.gallerymaster.utils.ScreenUtils;
import com.os.gallerymaster.utils.TextureCameraPreview;
import com.os.gallerymaster.utils.TimeFormatter;
import com.zstudio.igallery.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends SelectableAdapter<RecyclerView.ViewHolder> {
    private final String tag = "[" + getClass().getSimpleName() + "]";

  
    /**
     * The reference is weak, so once the listener has been garbage collected, get() returns null.
     */
    private WeakReference<SelectionListener> listener;
    private ArrayList<Media> items = new ArrayList<>();
    private boolean selectionMode;
    /**
     * The default places no practical limit on the number of selections.
     */
    private int maxSelection = Integer.MAX_VALUE;

    private int itemWidth;
    private int itemHeight;

    public GalleryAdapter(Context context, int columnSize, List<Media> mediums) {
        appendItems(mediums);

        // Integer division, e.g. a 1080 px screen with 3 columns gives 360 px, and with 7 columns
        // gives 154; a columnSize of 0 throws ArithmeticException.
        itemWidth = ScreenUtils.getScreenWidth(context) / columnSize;
        itemHeight = context.getResources().getDimensionPixelSize(R.dimen.gallery_item_height);
    }

    private void handleItemClick(int position, Media item, View view) {
        // The listener is told about the tap whether or not the selection actually changed.
        if (selectionMode && canSelect(position)) {
            toggleSelection(position);
        }

        listener.get().onItemSelected(item);
    }

    private void handleHeaderClick(View view) {
        listener.get().onCameraClicked();
    }

    private boolean canSelect(int position) {
        // A selected position can always be toggled off, and a new one only while below the limit;
        // with maxSelection 3 and three selected, a fourth tap does nothing.
        return isSelected(position) || getSelectedCount() < maxSelection;
    }

   
    public ArrayList<Media> getSelectedItems() {
        ArrayList<Media> selectedMediums = new ArrayList<>();
        // Positions arrive in ascending order, so the result follows grid order, not the order in
        // which items were tapped.
        List<Integer> selectedPositions = getSelectedPositions();

        // Selected positions are offset by one from the item list
        for (Integer position : selectedPositions) {
            selectedMediums.add(items.get(position - 1));
        }

        return selectedMediums;
    }

    
    public void setMaxSelection(int maxSelection) {
        this.maxSelection = maxSelection;
    }

    public void bindHeader(final HeaderHolder holder) {
        holder.cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleHeaderClick(v);
            }
        });
    }

    
    public void bindItem(final ItemHolder holder, final Media item, final int position) {
        // The overlay's selected state mirrors this position's selection on every bind, so
        // recycled holders don't keep a stale highlight.
        holder.selectedOverlay.setSelected(isSelected(position));

        // The thumbnail is requested at the cell size computed in the constructor.
        ImageLoader.loadImage(holder.itemView.getContext(), item.getMediaUri(), holder.thumbnail, itemWidth, itemHeight);

        if (item.isVideo()) {
            holder.duration.setText(TimeFormatter.formatDuration(item.getDuration()));
            holder.duration.setVisibility(View.VISIBLE);
        } else {
            holder.duration.setVisibility(View.GONE);
        }

        // The listener captures the position at bind time; the rebinding that follows a data
        // change replaces it with a listener holding the current position.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleItemClick(position, item, view);
            }
        });
    }

    public void setListener(SelectionListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    
    /**
     * List index 0 is adapter position 1, so selections at 1 and above move up by one; for
     * example, selections at 1 and 4 become 2 and 5.
     */
    public void prependItem(Media item) {
        items.add(0, item);
        shiftSelectionsAfterInsert(1);
    }

    
    public void appendItems(List<Media> items) {
        this.items.addAll(items);
        // Here items is the parameter, which shadows the field, so the count is the number of
        // appended items.
        notifyItemRangeInserted(1, items.size());
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    public int getItemCount() {
        // The extra slot is the header at position 0.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the header; onCreateViewHolder builds an item holder for any other type.
        return position == 0 ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StaggeredGridLayoutManager.LayoutParams layoutParams;

        try {
            // The cast requires a StaggeredGridLayoutManager; with another layout manager it
            // throws, the catch logs it and the holder stays unbound.
            layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();

            if (holder instanceof HeaderHolder) {
                // Full span stretches the header across every column.
                layoutParams.setFullSpan(true);
                bindHeader((HeaderHolder) holder);
            } else {
                layoutParams.setFullSpan(false);
                bindItem((ItemHolder) holder, items.get(position - 1), position);
            }

            holder.itemView.setLayoutParams(layoutParams);
        } catch (Exception e) {
            Log.e(tag, "[onBindViewHolder] ", e);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;

        switch (viewType) {
            case 1: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_header, parent, false);
                holder = new HeaderHolder(view);
                break;
            }

            default: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false);
                holder = new ItemHolder(view);
                break;
            }
        }

        return holder;
    }

    
    public class ItemHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView gradient;
        TextView duration;
        FrameLayout itemLayout;
        View selectedOverlay;

        public ItemHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.gallery_item);
            gradient = (ImageView) view.findViewById(R.id.gallery_gradient);
            duration = (TextView) view.findViewById(R.id.gallery_video_duration);
            itemLayout = (FrameLayout) view.findViewById(R.id.gallery_item_layout);
            selectedOverlay = view.findViewById(R.id.gallery_item_selected);

            // Reads the outer adapter's itemWidth, so thumbnails and gradients match the width
            // computed in the constructor.
            thumbnail.getLayoutParams().width = itemWidth;
            gradient.getLayoutParams().width = itemWidth;
        }
    }

   
    public class HeaderHolder extends RecyclerView.ViewHolder {
        FrameLayout cameraLayout;
        TextureCameraPreview cameraPreview;

        public HeaderHolder(View view) {
            super(view);
            cameraLayout = (FrameLayout) view.findViewById(R.id.gallery_camera_layout);
            cameraPreview = (TextureCameraPreview) view.findViewById(R.id.gallery_camera_preview);
        }
    }

   
    /**
     * onItemSelected fires on every item tap and onCameraClicked on every header tap.
     */
    public interface SelectionListener {
        void onItemSelected(Media item);
        void onCameraClicked();
    }
}
