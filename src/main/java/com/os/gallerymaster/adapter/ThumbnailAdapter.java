/*
 * Adapter that shows Media thumbnails in list_item_twoway rows. GIFs load as animations without
 * disk caching, and other items load with Glide's defaults. Each row's video badge is shown or
 * hidden to match its item.
 */
package com.os.gallerymaster.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.os.gallerymaster.model.Media;
import com.zstudio.igallery.R;

import java.util.ArrayList;

public class ThumbnailAdapter extends BaseAdapter {
	private Context context;

	ArrayList<Media> items;
	SharedPreferences prefs;
	

	public ThumbnailAdapter(Context context, ArrayList<Media> items) {
		this.context = context;
		this.items = items;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the Media item; callers must index into items
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled rows are reused, but their child views are looked up again on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.list_item_twoway, parent, false);
		}
		
		ImageView img = (ImageView) convertView.findViewById(R.id.ivimg);
		ImageView ivIsVideo = (ImageView) convertView
				.findViewById(R.id.iv_IsVideo);
		// Only GIFs skip the disk cache; other items keep Glide's default caching.
		if (items.get(position).isGif()) {
			Glide.with(this.context)
					.load(items.get(position).getMediaUri()).asGif().diskCacheStrategy(DiskCacheStrategy.NONE).into(img);
	        
		} else {
			Glide.with(this.context)
					.load(items.get(position).getMediaUri()).into(img);
		}
		
		
		// Both branches set visibility because a recycled row keeps the badge state of the item it
		// last showed.
		if (items.get(position).isVideo()) {
			ivIsVideo.setVisibility(View.VISIBLE);
		} else {
			ivIsVideo.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	
}
