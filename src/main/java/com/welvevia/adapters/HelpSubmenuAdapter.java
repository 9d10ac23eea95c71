/*
 * Fills the help submenu list with rows that pair a FontAwesome icon glyph with a label, both
 * taken from parallel arrays of resource ids indexed by row position.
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

public class HelpSubmenuAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	/**
	 * The string array sets the row count; the icon array is read at the same positions, so it
	 * must be at least as long.
	 */
	private int[] listStrings, listIcons;

	public HelpSubmenuAdapter(Context context, int[] listStrings, int[] listIcons) {
		inflater = LayoutInflater.from(context);
		setListStrings(listStrings);
		setListIcons(listIcons);
	}
	
	public void setListStrings(int[] listStrings) {
		this.listStrings = listStrings;
	}
	
	public void setListIcons(int[] listIcons) {
		this.listIcons = listIcons;
	}

	@Override
	public int getCount() {
		return listStrings.length;
	}

	@Override
	public String getItem(int position) {
		// No range check here; an index outside the array throws, whereas getView guards with
		// position<getCount first.
		return inflater.getContext().getString(listStrings[position]);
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
			convertView = inflater.inflate(R.layout.fragment_help_submenu_item, null);
			holder = new ViewHolder();
			holder.icon = (FontAwesomeTextView) convertView.findViewById(R.id.helpSubmenuItemIcon);
			holder.name = (TextView) convertView.findViewById(R.id.helpSubmenuItemName);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();

		// The guard skips binding for a position past the end and returns the row unchanged.
		if(position<getCount()) {
			holder.name.setText(getItem(position));
			holder.icon.setText(listIcons[position]);
		}

		return convertView;
	}

	private class ViewHolder {
		FontAwesomeTextView icon;
		TextView name;
	}

}
