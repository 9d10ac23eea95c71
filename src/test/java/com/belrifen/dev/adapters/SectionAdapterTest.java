/*
 * Tests that SectionAdapter puts a header row before each run of adjacent items that share a title
 * from a SectionizerListener, and that it counts positions and ids around those headers. The
 * adapter wraps an ArrayAdapter over a shared list, so a test changes the sections by editing that
 * list and notifying the adapters. rows() renders the whole layout as one string, so a single
 * assert can check every row at once.
 */
package com.belrifen.dev.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrifen.dev.listeners.SectionizerListener;
import com.welvevia.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The section headers of the contact lists, and the list positions and ids counted with them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SectionAdapterTest {
	/** As the contacts list sorted by name: the first letter, upper case. */
	private final SectionizerListener byFirstLetter = new SectionizerListener() {
		@Override
		public String getSectionTitle(String text) {
			// Null or empty text gives an empty title instead of throwing in substring.
			return text == null || text.isEmpty() ? "" : text.substring(0, 1).toUpperCase();
		}
	};

	private final ArrayList<String> names = new ArrayList<>(Arrays.asList("alice", "Anna", "bob", "carl", "Cora"));
	/**
	 * The list adapter is backed directly by names, so removing from names changes what it shows
	 * once it is notified.
	 */
	private final ArrayAdapter<String> contacts = new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, names);
	private final SectionAdapter<String> adapter = new SectionAdapter<>(RuntimeEnvironment.getApplication(), contacts,
			R.layout.section_header, R.id.title, byFirstLetter);

	private String rows() {
		StringBuilder rows = new StringBuilder();
		for (int position = 0; position < adapter.getCount(); position++)
			rows.append(adapter.isEnabled(position) ? "" : "#").append(adapter.getItem(position)).append('=').append(adapter.getItemId(position)).append(' ');
		return rows.toString().trim();
	}

	@Test
	public void aHeaderGoesBeforeEachRunOfRowsWithTheSameTitle() {
		// Five names under three letters give 5 + 3 = 8 rows. bob, at list index 2, lands on row
		// 4, after the headers at rows 0 and 3.
		assertEquals("#A=-1 alice=0 Anna=1 #B=-1 bob=2 #C=-1 carl=3 Cora=4", rows());
		assertEquals(8, adapter.getCount());

		TextView header = (TextView) adapter.getView(3, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		assertEquals("B", header.getText().toString());
		// Headers use the last view type, one past the wrapped adapter's types, so row 4 keeps the
		// type that bob's index 2 has in the list adapter.
		assertEquals(adapter.getViewTypeCount() - 1, adapter.getItemViewType(3));
		assertEquals(contacts.getItemViewType(2), adapter.getItemViewType(4));

		assertEquals("[A, B, C]", Arrays.toString(adapter.getSections()));
		// Section 2, C, begins at row 5, its header row, while row 4 belongs to section 1, B.
		assertEquals(5, adapter.getPositionForSection(2));
		assertEquals(1, adapter.getSectionForPosition(4));
	}

	@Test
	public void sectionsFollowTheListAdapterAndTheSectionizerOnNotify() {
		names.remove("bob");
		contacts.notifyDataSetChanged();
		// The section adapter is notified as well, so it recomputes its headers over the shortened
		// list; ids then renumber, with carl now 2.
		adapter.notifyDataSetChanged();
		assertEquals("#A=-1 alice=0 Anna=1 #C=-1 carl=2 Cora=3", rows());

		// As the contacts list sorted by entry date: the month after the last "@#@#@".
		names.clear();
		names.addAll(Arrays.asList("2024 01 05@#@#@Jan 2024", "2024 01 20@#@#@Jan 2024", "2024 03 02@#@#@Mar 2024"));
		adapter.setListAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, names));
		adapter.setSectionizer(new SectionizerListener() {
			@Override
			public String getSectionTitle(String text) {
				String[] parts = text.split("@#@#@");
				// Takes the text after the last separator, so a text with no separator yields its
				// whole text.
				return parts[parts.length - 1].toUpperCase();
			}
		});
		adapter.notifyDataSetChanged();
		// Three entries in two months give 3 + 2 headers = 5 rows. Row 3 is the MAR header, and
		// row 4 is the third entry, with id 2.
		assertEquals(5, adapter.getCount());
		assertEquals("[JAN 2024, MAR 2024]", Arrays.toString(adapter.getSections()));
		assertFalse(adapter.isEnabled(3));
		assertTrue(adapter.isEnabled(4));
		assertEquals(2, adapter.getItemId(4));
	}
}
