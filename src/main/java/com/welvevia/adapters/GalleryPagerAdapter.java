/*
 * Supplies pages for a swipeable image viewer, one page per Cursor row, each inflated fresh from a
 * layout whose root is a RelativeLayout. instantiateItem reads galleryUrl and galleryTemporaryFile
 * for the position and passes them to Functions.downloadImage. It targets a plain ImageView for
 * GIF files and a zoomable TouchImageView otherwise. destroyItem removes the page from the
 * container again.
 */
package com.welvevia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.views.TouchImageView;
import com.welvevia.R;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class GalleryPagerAdapter extends PagerAdapter {
	
	private Context context;
	private Cursor cursor;
	private View[] views;
	private GestureDetector.OnDoubleTapListener listener;
	private LayoutInflater layoutInflater;

	public GalleryPagerAdapter(Context context, Cursor cursor, View[] views, GestureDetector.OnDoubleTapListener listener) {
		this.context = context;
		this.cursor = cursor;
		this.views = views;
		this.listener = listener;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return cursor.getCount();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the inflated root itself, so an identity comparison is enough; the
		// cast assumes that root is a RelativeLayout.
		return view==((RelativeLayout)object);
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		// Inflated against the container for its layout params but not attached, because addView
		// below attaches it exactly once.
		final View view = layoutInflater.inflate(R.layout.dialog_show_gallery_image_item, container, false);
		final TouchImageView imageView = (TouchImageView) view.findViewById(R.id.showGalleryImageItem);
		final ImageView gifImageView = (ImageView) view.findViewById(R.id.showGalleryImageView);
		final GifImageView progressBar = (GifImageView) view.findViewById(R.id.showGalleryImageItemProgress);
		// Double taps are wired only on the zoomable view, so GIF pages do not report them.
		imageView.setOnDoubleTapListener(listener);
		if(position<getCount()) {
			cursor.moveToPosition(position);
			final String galleryUrl = cursor.getString(cursor.getColumnIndex("galleryUrl"));
			String temporaryFilePath = cursor.getString(cursor.getColumnIndex("galleryTemporaryFile"));
			File temporaryFile = null;
			if(FormatUtility.isValidTrim(temporaryFilePath))
				temporaryFile = new File(temporaryFilePath);
			String filename = Functions.getFilenameFromUrl(galleryUrl, ".jpg");
			// The test is a case-sensitive substring match: photo.GIF gives true and selects
			// gifImageView, while photo.Gif gives false and goes to the TouchImageView.
			boolean gifImage = filename.contains(".gif") || filename.contains(".GIF");
			MASCLog.w(context, "GalleryPagerAdapter gifImage:"+gifImage+"|filename:"+(filename!=null ? filename : "NULL")+"***");
			Functions.downloadImage(context, null, null, gifImage ? gifImageView : imageView, progressBar, views, -1L, galleryUrl, 
					temporaryFile, 1080, false, -1);
		}

		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((RelativeLayout)object);
	}

}
