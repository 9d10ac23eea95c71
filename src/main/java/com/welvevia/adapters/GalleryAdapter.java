/*
 * Shows gallery images backed by a database Cursor whose rows carry galleryId, galleryName,
 * galleryUrl, galleryThumbnailUrl and galleryTemporaryFile columns. getView reads a row and passes
 * the thumbnail URL to Functions.downloadImage together with the row's image view and progress
 * animation. When downloadLargeImage is set, it starts a second call for the full URL. The
 * cursor's current row is shared, so each method moves to its own position right before reading.
 */
package com.welvevia.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.views.ImageViewWrapper;
import com.welvevia.R;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class GalleryAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	/**
	 * Must be non-null whenever the list asks for a count, since getCount reads it with no check.
	 */
	private Cursor cursor;
	private ProgressBarListener progressBarListener;
	private boolean downloadLargeImage;

	public GalleryAdapter(Context context, Cursor cursor, ProgressBarListener progressBarListener, boolean downloadLargeImage) {
		MASCLog.w(context, "GalleryAdapter newInstance cursorCount:"+(cursor!=null ? cursor.getCount() : "NULL")+"|downloadLargeImage:"+downloadLargeImage+"***");
		inflater = LayoutInflater.from(context);
		this.cursor = cursor;
		this.progressBarListener = progressBarListener;
		this.downloadLargeImage = downloadLargeImage;
	}
	
	public void setCursor(Cursor cursor) {
		MASCLog.w(inflater.getContext(), "GalleryAdapter setCursor cursorCount:"+(cursor!=null ? cursor.getCount() : "NULL")+"***");
		this.cursor = cursor;
	}
	
	public void setDownloadLargeImage(boolean downloadLargeImage) {
		MASCLog.w(inflater.getContext(), "GalleryAdapter setDownloadLargeImage downloadLargeImage:"+downloadLargeImage+"***");
		this.downloadLargeImage = downloadLargeImage;
	}

	@Override
	public int getCount() {
		return cursor.getCount();
	}

	@Override
	public String getItem(int position) {
		cursor.moveToPosition(position);
		return cursor.getString(cursor.getColumnIndex("galleryName"));
	}

	@Override
	public long getItemId(int position) {
		cursor.moveToPosition(position);
		// The id comes from the galleryId column, not from the position.
		return cursor.getLong(cursor.getColumnIndex("galleryId"));
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_gallery_item, null);
			holder = new ViewHolder();
			holder.image = (ImageViewWrapper) convertView.findViewById(R.id.galleryItemImage);
			holder.progressBar = (GifImageView) convertView.findViewById(R.id.galleryItemProgress);
			convertView.setTag(holder);
			// Hidden when the row is first built; after that, its visibility is left to the
			// download call, which receives it.
			holder.progressBar.setVisibility(View.GONE);
		}
		else
			holder = (ViewHolder) convertView.getTag();

		if(position<getCount()) {
			cursor.moveToPosition(position);
			final long galleryId = cursor.getLong(cursor.getColumnIndex("galleryId"));
			final String galleryUrl = cursor.getString(cursor.getColumnIndex("galleryUrl"));
			final String galleryThumbnailUrl = cursor.getString(cursor.getColumnIndex("galleryThumbnailUrl"));
			String temporaryFilePath = cursor.getString(cursor.getColumnIndex("galleryTemporaryFile"));
			File temporaryFile = null;
			// The temporary file is used only when isValidTrim accepts the stored path; otherwise
			// null is passed.
			if(FormatUtility.isValidTrim(temporaryFilePath))
				temporaryFile = new File(temporaryFilePath);
			Functions.downloadImage(inflater.getContext(), null, progressBarListener, holder.image, holder.progressBar, null, galleryId, galleryThumbnailUrl, 
					temporaryFile, 1080, true, -1);
			// The full-size request gets no views and no listener, only the id, the URL and the
			// temporary file.
			if(downloadLargeImage)
				Functions.downloadImage(inflater.getContext(), null, null, null, null, null, galleryId, galleryUrl, 
						temporaryFile, 1080, true, -1);
		}

		return convertView;
	}

	private class ViewHolder {
		ImageViewWrapper image;
		GifImageView progressBar;
	}

}
