/*
 * Adapter for a list or grid of folders: each row shows a Directory's name, its media count and a
 * Glide-loaded thumbnail. It keeps the caller's list rather than its own, and replaceDirectories
 * refills that same list before telling the view to redraw. Row views are recycled through a view
 * holder stored in each view's tag. A second image on each row is shown or hidden from the static
 * DirectoryFragment.mediaType, read again on every bind.
 */
package com.os.gallerymaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.os.gallerymaster.DirectoryFragment;
import com.os.gallerymaster.model.Directory;
import com.zstudio.igallery.R;

import java.util.List;

public class DirectoryAdapter extends BaseAdapter {
	private final Context context;
	private final LayoutInflater inflater;
	private static String TAG = DirectoryAdapter.class.getSimpleName();

	/**
	 * This is the list passed to the constructor, so replaceDirectories also changes the caller's
	 * list.
	 */
	private final List<Directory> directories;

	public DirectoryAdapter(Context context, List<Directory> directories) {
		this.context = context;
		this.directories = directories;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void replaceDirectories(List<Directory> newDirectories) {
		directories.clear();
		directories.addAll(newDirectories);
		// Makes the attached view ask again for getCount and getView after the contents have been
		// swapped.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return directories.size();
	}

	@Override
	public Object getItem(int index) {
		return directories.get(index);
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		DirectoryViewHolder directoryViewHolder;
		View view = convertView;

		// The child views are looked up once, when a row is first inflated, and kept in the tag;
		// recycled rows reuse them through getTag.
		if (view == null) {
			view = inflater.inflate(R.layout.directory_item, parent, false);
			directoryViewHolder = new DirectoryViewHolder();
			directoryViewHolder.name = (TextView) view.findViewById(R.id.dir_name);
			directoryViewHolder.photoCount = (TextView) view.findViewById(R.id.photo_cnt);
			directoryViewHolder.thumbnail = (ImageView) view.findViewById(R.id.dir_thumbnail);
			directoryViewHolder.mainThumb=(ImageView)view.findViewById(R.id.main_thumb);
			view.setTag(directoryViewHolder);
		} else {
			directoryViewHolder = (DirectoryViewHolder) view.getTag();
		}
		
		// Both visibilities are set on every bind because a recycled row keeps the state from its
		// previous use.
		if(DirectoryFragment.mediaType==0){
			directoryViewHolder.mainThumb.setVisibility(View.GONE);
		}else{
			directoryViewHolder.mainThumb.setVisibility(View.VISIBLE);
		}
		// A null thumbnail path makes endsWith throw; the catch below absorbs it, leaving the row
		// with its new name and count but whatever thumbnail the recycled view last held.
		try {
			Directory directory = directories.get(index);
			directoryViewHolder.name.setText(directory.getName());
			directoryViewHolder.photoCount.setText(String.valueOf(directory.getMediaCount()));
			
			String thumbnailPath = directory.getThumbnail();
		
            // The suffix test is case-sensitive: "a.gif" takes the animated branch and "a.GIF" the
            // static one.
            if(thumbnailPath.endsWith(".gif"))
            {                 
            	
            	// Animated thumbnails skip Glide's disk cache, so they are decoded from the source
            	// file on each load; the placeholder colour shows while loading.
            	Glide.with(context)
  				.load(thumbnailPath)
  				.asGif()
  				.diskCacheStrategy(DiskCacheStrategy.NONE)
  				.placeholder(R.color.tmb_background)
  				.centerCrop()
  				.crossFade()
  				.into(directoryViewHolder.thumbnail);
 
            }
            else
            {
            	Glide.with(context)
    				.load(thumbnailPath)
    				.placeholder(R.color.tmb_background)
    				.centerCrop()
    				.crossFade()
    				.into(directoryViewHolder.thumbnail);
    				
            }
		
		} catch (Exception e) {
		}

		return view;
	}

	static class DirectoryViewHolder {
		TextView name;
		TextView photoCount;
		ImageView thumbnail,mainThumb;
	}
}
