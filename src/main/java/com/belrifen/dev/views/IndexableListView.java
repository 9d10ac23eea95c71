/*
 * A ListView with only the inflation constructor and no behaviour of its own; the section titles
 * depend on fast scroll and on the adapter.
 */
package com.belrifen.dev.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List of the contact screens. With fast scroll enabled, the section titles of its adapter (a
 * SectionAdapter, which is a SectionIndexer) show while the scroll thumb is dragged.
 */
public class IndexableListView extends ListView
{
	public IndexableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
