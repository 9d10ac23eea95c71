/*
 * Builds a flat row index from the wrapped adapter, with a header row inserted wherever the
 * sectionizer's title changes between neighbouring items. buildSections fills four parallel lists
 * that every position lookup reads. They are rebuilt only in the constructor and in
 * notifyDataSetChanged, so changes to the wrapped data, the adapter or the sectionizer show only
 * after that call. Headers get their own view type and are disabled, so they can't be clicked.
 */
package com.belrifen.dev.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belrifen.dev.listeners.SectionizerListener;

import java.util.ArrayList;

/**
 * Wraps a list adapter and puts a header row before each run of rows that share a section title.
 * The sectionizer gives each row's title from the text of its item. Positions and ids are those of
 * the list, headers counted: a header's id is -1, an item row's id is the list adapter's.
 */
public class SectionAdapter<T> extends BaseAdapter implements SectionIndexer
{
	private final Context context;
	private BaseAdapter listAdapter;
	private final int headerLayoutRes;
	private final int headerTitleTextViewId;
	private SectionizerListener sectionizer;

	/** Per row: the list adapter's position, or -1 for a header row. */
	private final ArrayList<Integer> itemPositions = new ArrayList<>();
	/** Per row: the index of its section. */
	private final ArrayList<Integer> rowSections = new ArrayList<>();
	/**
	 * Section titles in order of appearance; a title that comes back after another section has
	 * started is added again as a separate section.
	 */
	private final ArrayList<String> sections = new ArrayList<>();
	/** Per section: the row of its header. */
	private final ArrayList<Integer> sectionRows = new ArrayList<>();

	public SectionAdapter(Context context, BaseAdapter listAdapter, int headerLayoutRes, int headerTitleTextViewId,
			SectionizerListener sectionizer)
	{
		this.context = context;
		this.listAdapter = listAdapter;
		this.headerLayoutRes = headerLayoutRes;
		this.headerTitleTextViewId = headerTitleTextViewId;
		this.sectionizer = sectionizer;
		buildSections();
	}

	public BaseAdapter getListAdapter()
	{
		return listAdapter;
	}

	/**
	 * Takes effect, like setSectionizer, with the next notifyDataSetChanged.
	 */
	public void setListAdapter(BaseAdapter listAdapter)
	{
		this.listAdapter = listAdapter;
	}

	public void setSectionizer(SectionizerListener sectionizer)
	{
		this.sectionizer = sectionizer;
	}

	@Override
	public void notifyDataSetChanged()
	{
		// The indexes are rebuilt before observers are told, since the list reads getCount and
		// getView right after.
		buildSections();
		super.notifyDataSetChanged();
	}

	private void buildSections()
	{
		itemPositions.clear();
		rowSections.clear();
		sections.clear();
		sectionRows.clear();
		// Example: titles A, A, B give rows header A, item 0, item 1, header B, item 2, so
		// itemPositions is [-1, 0, 1, -1, 2], rowSections [0, 0, 0, 1, 1], sections [A, B] and
		// sectionRows [0, 3]. An empty list adapter gives no rows and no sections.
		for (int position = 0; position < listAdapter.getCount(); position++)
		{
			Object item = listAdapter.getItem(position);
			String title = sectionizer.getSectionTitle(item == null ? null : item.toString());
			// TextUtils.equals makes a null title a valid section, and two nulls in a row share
			// one header.
			if (sections.isEmpty() || !TextUtils.equals(title, sections.get(sections.size() - 1)))
			{
				sections.add(title);
				sectionRows.add(itemPositions.size());
				itemPositions.add(-1);
				rowSections.add(sections.size() - 1);
			}
			itemPositions.add(position);
			rowSections.add(sections.size() - 1);
		}
	}

	private boolean isHeader(int position)
	{
		return itemPositions.get(position) < 0;
	}

	@Override
	public int getCount()
	{
		return itemPositions.size();
	}

	@Override
	public Object getItem(int position)
	{
		return isHeader(position) ? sections.get(rowSections.get(position)) : listAdapter.getItem(itemPositions.get(position));
	}

	@Override
	public long getItemId(int position)
	{
		return isHeader(position) ? -1 : listAdapter.getItemId(itemPositions.get(position));
	}

	@Override
	public int getViewTypeCount()
	{
		// One extra type for headers: a list adapter with types 0 and 1 gives headers type 2, for
		// a total of 3.
		return listAdapter.getViewTypeCount() + 1;
	}

	/**
	 * Headers take the type after the list adapter's own.
	 */
	@Override
	public int getItemViewType(int position)
	{
		return isHeader(position) ? listAdapter.getViewTypeCount() : listAdapter.getItemViewType(itemPositions.get(position));
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return !isHeader(position) && listAdapter.isEnabled(itemPositions.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (!isHeader(position))
			return listAdapter.getView(itemPositions.get(position), convertView, parent);
		// ListView only hands back a view of the header type here, so a recycled convertView is
		// already a header layout.
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(headerLayoutRes, parent, false);
		((TextView) view.findViewById(headerTitleTextViewId)).setText(sections.get(rowSections.get(position)));
		return view;
	}

	@Override
	public Object[] getSections()
	{
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int sectionIndex)
	{
		// sectionIndex must be below the size of getSections(); the result is the row of that
		// section's header.
		return sectionRows.get(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position)
	{
		return rowSections.get(position);
	}
}
