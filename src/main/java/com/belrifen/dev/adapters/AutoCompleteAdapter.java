/*
 * Adapter whose rows are replaced wholesale on every filter pass with the strings that the
 * listener produces for the typed text.
 */
package com.belrifen.dev.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;

/**
 * Suggestions for an AutoCompleteTextView: each typed text is handed to the listener, on the
 * filter's worker thread, and the strings it returns become the rows.
 */
public class AutoCompleteAdapter extends ArrayAdapter<String>
{
	public interface AutoCompleteAdapterListener
	{
		ArrayList<String> onFilter(String constraint);
	}

	private final AutoCompleteAdapterListener listener;

	private final Filter filter = new Filter()
	{
		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			FilterResults results = new FilterResults();
			// A null constraint leaves values null and count 0, so publishResults empties the
			// list.
			if (constraint != null)
			{
				// Runs off the UI thread, so the listener may take its time but must not touch
				// views.
				ArrayList<String> suggestions = listener.onFilter(constraint.toString());
				results.values = suggestions;
				results.count = suggestions == null ? 0 : suggestions.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results)
		{
			// Runs on the UI thread; the old rows are dropped first, so a null result shows no
			// suggestions at all.
			clear();
			if (results.values != null)
				addAll((ArrayList<String>) results.values);
			notifyDataSetChanged();
		}
	};

	/**
	 * @param rowLayoutResId a row layout whose root is a TextView
	 */
	public AutoCompleteAdapter(Context context, int rowLayoutResId, AutoCompleteAdapterListener listener)
	{
		super(context, rowLayoutResId);
		this.listener = listener;
	}

	@Override
	public Filter getFilter()
	{
		return filter;
	}
}
