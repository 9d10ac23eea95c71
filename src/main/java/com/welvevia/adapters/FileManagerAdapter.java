/*
 * Lists File objects, one row per file, with a yellow folder glyph for directories or a white file
 * glyph for regular files next to the file name. The list can be replaced through setList, and a
 * null list is shown as empty.
 */
package com.welvevia.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvevia.R;
import com.welvevia.views.FontAwesomeTextView;

import java.io.File;
import java.util.ArrayList;

public class FileManagerAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private ArrayList<File> files;

	public FileManagerAdapter(Context context, ArrayList<File> files) {
		inflater = LayoutInflater.from(context);
		this.files = files;
	}
	
	/**
	 * Only replaces the reference; no change notification is sent from here, and null is accepted.
	 */
	public void setList(ArrayList<File> files) {
		this.files = files;
	}

	@Override
	public int getCount() {
		if(files!=null)
			return files.size();
		else
			return 0;
	}

	@Override
	public File getItem(int position) {
		if(files!=null)
			return files.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.file_manager_item, null);
			holder = new ViewHolder();
			holder.image = (FontAwesomeTextView) convertView.findViewById(R.id.fileManagerItemImage);
			holder.name = (TextView) convertView.findViewById(R.id.fileManagerItemName);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();

		if(position<getCount()) {
			final File file = getItem(position);
			if(file!=null) {
				// A path that is neither a directory nor a regular file skips both branches, so
				// the glyph and its color stay as the recycled row left them.
				if(file.isDirectory()) {
					holder.image.setText(R.string.fa_folder);
					holder.image.setTextColor(inflater.getContext().getResources().getColor(R.color.yellow));
				}
				else if(file.isFile()) {
					holder.image.setText(R.string.fa_file);
					holder.image.setTextColor(inflater.getContext().getResources().getColor(R.color.white));
				}
				
				holder.name.setText(file.getName());
			}
		}

		return convertView;
	}

	private class ViewHolder {
		FontAwesomeTextView image;
		TextView name;
	}

}
