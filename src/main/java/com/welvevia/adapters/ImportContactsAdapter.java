/*
 * Shows the rows of a contacts cursor as a checkable list and reports each check toggle to a
 * listener. The count, item and id methods all read the one shared cursor, and the item and id
 * methods move it to the requested position first, so each read repositions it. The selected-id
 * list decides which boxes start checked. The adapter reads that list but never changes it, so
 * recording toggles is left to the listener.
 */
package com.welvevia.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welvevia.R;
import com.welvevia.listeners.ImportContactsAdapterListener;

import java.util.ArrayList;

public class ImportContactsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Cursor cursor;
	/**
	 * Ids of the contacts to show as checked. The caller's list is held by reference, so changes
	 * made to it appear on the next getView.
	 */
	private ArrayList<Long> selectedNativeContactIds;
	private ImportContactsAdapterListener listener;

	private class ViewHolder {
		CheckBox checkBox;
		TextView name;
	}

	@SuppressLint("UseSparseArrays")
	public ImportContactsAdapter(Context context,
			ImportContactsAdapterListener listener, Cursor cursor,
			ArrayList<Long> selectedNativeContactIds) {
		this.inflater = LayoutInflater.from(context);
		this.listener = listener;

		this.setCursor(cursor);
		this.setSelectedItems(selectedNativeContactIds);
	}

	/**
	 * Swapping the cursor does not refresh the list by itself. Rows read the new cursor on their
	 * next getView.
	 */
	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
	}

	public void setSelectedItems(ArrayList<Long> selectedNativeContactIds) {
		this.selectedNativeContactIds = selectedNativeContactIds;
	}

	@Override
	public int getCount() {
		int count = 0;

		// A null cursor counts as empty, so getView fills no rows.
		if (this.cursor == null) {
			count = 0;
		} else {
			count = this.cursor.getCount();
		}

		return count;
	}

	@Override
	public String getItem(int position) {
		String displayName = "";

		if (this.cursor == null) {
			displayName = "";
		} else {
			this.cursor.moveToPosition(position);

			// Reads the display name at the row just moved to. A null cursor gives the empty
			// string.
			displayName = this.cursor.getString(this.cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		}

		return displayName;
	}

	@Override
	public long getItemId(int position) {
		long id = -1;

		if (this.cursor == null) {
			id = -1;
		} else {
			this.cursor.moveToPosition(position);

			// The id is read as text and kept only if, once trimmed, it is all digits. For
			// example, ' 42 ' gives 42, while null, '-3' or '4a' give -1.
			String idString = this.cursor.getString(this.cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			if (idString != null && idString.trim() != null
					&& idString.trim().matches("[0-9]+")) {
				id = Long.valueOf(idString.trim());
			} else {
				id = -1;
			}
		}

		return id;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(final int position, View row, ViewGroup parent) {
		ViewHolder holder;

		// A new row is inflated only when none is offered for reuse, and its views are cached in a
		// holder on the tag so recycled rows skip findViewById.
		if (row == null) {
			row = inflater.inflate(R.layout.fragment_import_contacts_item,
					null);

			holder = new ViewHolder();
			holder.checkBox = (CheckBox) row
					.findViewById(R.id.importContactsItemCheck);
			holder.name = (TextView) row
					.findViewById(R.id.importContactsItemName);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// Positions past the end are skipped, which also covers a null cursor, since its count is
		// zero.
		if (position < getCount()) {
			this.cursor.moveToPosition(position);

			// The old listener is detached before the check state is set. Otherwise a recycled
			// row's listener would report this programmatic change for a different contact.
			holder.checkBox.setOnCheckedChangeListener(null);
			// The id is autoboxed and compared by equals, so a row whose id parses to -1 is
			// checked only if -1 is in the list.
			boolean selected = this.selectedNativeContactIds
					.contains(getItemId(position));
			holder.checkBox.setChecked(selected);
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton button,
								boolean isChecked) {
							if (listener != null) {
								// The id is looked up again when the box is toggled, which moves
								// the cursor to this row at that moment.
								listener.contactSelected(getItemId(position),
										isChecked);
							}
						}
					});

			// getItemId left the cursor at this position, so the name is read from the same row.
			String displayName = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			holder.name.setText(displayName);
		}

		return row;
	}
}
