/*
 * Feeds the settings list: each row shows an icon string from Constants.SETTINGS_ICONS and a label
 * looked up from the string resource ids in Constants.SETTINGS_LIST. Both arrays are read by the
 * same position, so the two must stay in the same order.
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
import com.welvevia.wrappers.Constants;

public class SettingsAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	public SettingsAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return Constants.SETTINGS_LIST.length;
	}

	@Override
	public String getItem(int position) {
		// Resolves the resource id at this position through the inflater's context, so callers get
		// the display string rather than the id.
		return inflater.getContext().getString(Constants.SETTINGS_LIST[position]);
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when there is no recycled view; the holder saved as its tag lets
		// recycled rows skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_settings_item, null);

			holder = new ViewHolder();

			holder.icon = (FontAwesomeTextView) convertView.findViewById(R.id.settingsItemIcon);
			holder.name = (TextView) convertView.findViewById(R.id.settingsItemName);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A position past the end of SETTINGS_LIST leaves a recycled row showing its previous
		// text.
		if (position < getCount()) {
			holder.icon.setText(Constants.SETTINGS_ICONS[position]);
			holder.name.setText(getItem(position));
		}

		return convertView;
	}

	private class ViewHolder {
		FontAwesomeTextView icon;
		TextView name;
	}
}
