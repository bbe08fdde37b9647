/*
 * Adapter for a grid of MediaFile thumbnails. Each cell shows a play icon for videos, plus a
 * second image whose visibility follows the static DirectoryFragment.mediaType. GIFs load as
 * animations without disk caching, and other files load centre-cropped with a placeholder. The
 * adapter fills the caller's list in place through replaceItems, and recycles cells through a view
 * holder stored in the view's tag.
 */
package com.os.gallerymaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.os.gallerymaster.DirectoryFragment;
import com.os.gallerymaster.model.MediaFile;
import com.zstudio.igallery.R;

import java.util.List;

public class MediaGridAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private static String TAG = MediaGridAdapter.class.getSimpleName();

    /**
     * This is the caller's list; replaceItems clears and refills it, which the caller also sees.
     */
    private final List<MediaFile> items;

    public MediaGridAdapter(Context context, List<MediaFile> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void replaceItems(List<MediaFile> newMedia) {
        items.clear();
        items.addAll(newMedia);
        // Makes the grid ask for cells again after the contents change.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        View view = convertView;
        // An index out of range throws here, outside any catch.
        final MediaFile file = items.get(index);

        // Child views are looked up once per inflated cell and reused through the tag on
        // recycling.
        if (view == null) {
            view = inflater.inflate(R.layout.photo_video_item, parent, false);
            holder = new GridViewHolder();
            holder.mediumThumbnail = (ImageView) view.findViewById(R.id.medium_thumbnail);
           holder.playOutline = (ImageView) view.findViewById(R.id.play_outline);
            holder.mediaThumb=(ImageView)view.findViewById(R.id.media_thumb);
            view.setTag(holder);
        } else {
            holder = (GridViewHolder) view.getTag();
        }
    
        // Both branches set visibility because a recycled cell keeps its previous state; a cell
        // reused from a video for a photo would otherwise keep its play icon.
        if (file.isVideo()) {
			holder.playOutline.setVisibility(View.VISIBLE);
		} else {
			holder.playOutline.setVisibility(View.GONE);
		}
        
        // Read again on every bind, so a change to mediaType shows up as cells are rebound.
        if(DirectoryFragment.mediaType==0){
			holder.mediaThumb.setVisibility(View.GONE);
		}else{
			holder.mediaThumb.setVisibility(View.VISIBLE);
			}
    

        String path = file.getPath();
    	
        
        
		
        if(file.isGif()){
            
			// An exception thrown while starting the load is swallowed, and the cell keeps
			// whatever image the recycled view last showed.
			try {
				Glide.with(context)
						.load(path)
						.asGif()
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.into(holder.mediumThumbnail);
            
			} catch (Exception e) {
			}        	
        }else{
        	
			try {
				Glide.with(context)
						.load(path)
						.placeholder(R.color.tmb_background)
						.centerCrop()
						.crossFade() 
						.into(holder.mediumThumbnail);
        
			} catch (Exception e) {
			}	
        }
        
        return view;
    }

    static class GridViewHolder {
        ImageView mediumThumbnail,mediaThumb;
        ImageView playOutline;
    }

}
