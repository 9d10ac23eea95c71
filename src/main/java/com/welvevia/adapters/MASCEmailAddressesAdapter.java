/*
 * Lists email addresses held in a JSON array wrapper as one text row per element, showing each
 * element's emailAddress field. The row id is simply the position, and rows are recycled through a
 * holder kept on each view's tag.
 */
package com.welvevia.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.welvevia.R;

public class MASCEmailAddressesAdapter extends BaseAdapter {
	/**
	 * Held by reference and read on every call, so the count and items follow its current
	 * contents.
	 */
	private JSONArrayWrapper mascEmailAddresses;
	private LayoutInflater inflater;

	public MASCEmailAddressesAdapter(Context context,
			JSONArrayWrapper mascEmailAddresses) {
		this.inflater = LayoutInflater.from(context);
		this.mascEmailAddresses = mascEmailAddresses;
	}

	@Override
	public int getCount() {
		return this.mascEmailAddresses.length();
	}

	@Override
	public String getItem(int position) {
		// Passes an empty string as the fallback for the emailAddress key.
		return this.mascEmailAddresses.getJSONObjectWrapper(position).get(
				"emailAddress", "");
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View row, ViewGroup parent) {
		ViewHolder holder;

		if (row == null) {
			row = inflater.inflate(R.layout.fragment_masc_email_confirm_item,
					null);

			holder = new ViewHolder();
			holder.mascEmailAddressView = (TextView) row
					.findViewById(R.id.mascEmailConfirmItem);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// Skips filling the row when the position is past the array's current length.
		if (position < getCount()) {
			String mascEmailAddress = this.getItem(position);

			holder.mascEmailAddressView.setText(mascEmailAddress);
		}

		return row;
	}

	private class ViewHolder {
		TextView mascEmailAddressView;
	}
}
