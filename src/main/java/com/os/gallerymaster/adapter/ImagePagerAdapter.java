/*
 * Pager adapter that builds one page per Media item. instantiateItem inflates a page, shows either
 * an animated GIF view or a zoomable subsampling image view, and adds the page to the container.
 * The page view itself is returned as the page key, which destroyItem removes again and
 * isViewFromObject compares by identity. Video items also show a play icon that hands the item's
 * URI to an external player.
 */
package com.os.gallerymaster.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.os.gallerymaster.model.Media;
import com.zstudio.igallery.R;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
	LayoutInflater inflater;
	Context context;
	/**
	 * The page count is read from this list on each getCount call.
	 */
	ArrayList<Media> items;

	public ImagePagerAdapter(Context context, ArrayList<Media> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Removes the view added in instantiateItem.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}


	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		
		// The inflater is fetched again for every page and overwrites the field each time.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.viewpager_item, container, false);
		final ImageView gif_view = (ImageView) view.findViewById(R.id.gif_view);
		SubsamplingScaleImageView img = (SubsamplingScaleImageView) view
				.findViewById(R.id.media_photo_image);
		
		ImageView ivIsVideo = (ImageView) view
				.findViewById(R.id.iv_IsVideo);
		
		if (items.get(position).isVideo()) {
			ivIsVideo.setVisibility(View.VISIBLE);
		}
		
		// The listener is attached on every page, but it can only be tapped where the icon was
		// made visible.
		ivIsVideo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				try {
        			// Uri.parse turns the stored string into the intent data, tagged with a
        			// generic video MIME type so any installed video player may handle it.
        			Intent intent = new Intent(Intent.ACTION_VIEW);
        			intent.setDataAndType(Uri.parse(items.get(position).getMediaUri()), "video/*");
        			context.startActivity(intent);
        		} 
				
        		catch (Exception e) {
        			e.printStackTrace();
				}

			}
		});

		// GIFs go to the plain ImageView. Everything else goes to the subsampling view with EXIF
		// orientation, up to 4x zoom and a 200 dpi minimum tile density.
		if (items.get(position).isGif()) {
			img.setVisibility(View.GONE);
			gif_view.setVisibility(View.VISIBLE);
			Glide.with(this.context)
					.load(items.get(position).getMediaUri()).asGif().diskCacheStrategy(DiskCacheStrategy.NONE).into(gif_view);
					
		} else {
			gif_view.setVisibility(View.GONE);
			img.setVisibility(View.VISIBLE);
			img.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
			img.setImage(ImageSource.uri(items.get(position).getMediaUri()));
			img.setMaxScale(4f);
			img.setMinimumTileDpi(200);
		}


		// Adding the view and returning it are both needed: the returned object is what
		// destroyItem later removes and what isViewFromObject matches.
		container.addView(view);

		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
