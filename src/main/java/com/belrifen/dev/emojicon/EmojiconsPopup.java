/*
 * A PopupWindow that stands in for the soft keyboard: it learns the keyboard's height by watching
 * the root view's layouts and sizes itself to match. setSizeForSoftKeyboard must be called to
 * start that watching. Until then keyBoardOpen stays false, and showAtBottomPending only records a
 * request that onGlobalLayout carries out once a keyboard is seen. Taps on emoji and on the
 * backspace key go to whichever listeners are set at that moment, and are ignored when none is
 * set.
 */
package com.belrifen.dev.emojicon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrifen.dev.emojicon.listeners.OnEmojiconBackspaceClickedListener;
import com.belrifen.dev.emojicon.listeners.OnEmojiconClickedListener;
import com.belrifen.dev.emojicon.listeners.OnSoftKeyboardOpenCloseListener;
import com.belrifen.dev.emojicon.models.Emojicon;

import java.util.ArrayList;

/**
 * Emoji keyboard: a grid of emoji (the emoticons U+1F600 to U+1F64F) and a backspace key, shown at
 * the bottom of the root view in the place, and with the height, of the soft keyboard.
 */
public class EmojiconsPopup extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener
{
	private static final int FIRST_EMOJI = 0x1F600;
	private static final int LAST_EMOJI = 0x1F64F;
	/** Less than this is taken for system bars, not for a keyboard. */
	private static final int MIN_KEYBOARD_HEIGHT_DP = 100;

	private final View rootView;
	private boolean keyBoardOpen;
	private boolean pendingOpen;
	private OnEmojiconClickedListener onEmojiconClickedListener;
	private OnEmojiconBackspaceClickedListener onEmojiconBackspaceClickedListener;
	private OnSoftKeyboardOpenCloseListener onSoftKeyboardOpenCloseListener;

	public EmojiconsPopup(View rootView, Context context)
	{
		super(context);
		this.rootView = rootView;
		setContentView(createView(context));
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private View createView(Context context)
	{
		ArrayList<String> emoji = new ArrayList<>();
		// That is 80 code points, 0x1F600 to 0x1F64F inclusive, each turned into a two-char
		// surrogate-pair string; they fill 10 rows of 8.
		for (int codePoint = FIRST_EMOJI; codePoint <= LAST_EMOJI; codePoint++)
			emoji.add(new String(Character.toChars(codePoint)));

		final TextView backspace = new TextView(context);
		backspace.setText("\u232B");
		backspace.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		backspace.setGravity(Gravity.END);
		backspace.setPadding(0, 0, 24, 0);
		backspace.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (onEmojiconBackspaceClickedListener != null)
					onEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
			}
		});

		GridView grid = new GridView(context);
		grid.setNumColumns(8);
		grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, emoji)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setGravity(Gravity.CENTER);
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				return view;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (onEmojiconClickedListener != null)
					onEmojiconClickedListener.onEmojiconClicked(new Emojicon((String) parent.getItemAtPosition(position)));
			}
		});

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.addView(backspace, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 gives the grid whatever the popup height leaves after the
		// backspace row.
		layout.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		return layout;
	}

	/**
	 * Follows the root view's layout from now on, to learn when the soft keyboard opens or closes
	 * and how high it is.
	 */
	public void setSizeForSoftKeyboard()
	{
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout()
	{
		Rect visible = new Rect();
		rootView.getWindowVisibleDisplayFrame(visible);
		// Whatever the visible frame leaves uncovered at the bottom of the full root height is
		// taken as the keyboard; a 1920 px root with visible bottom 1100 gives 820 px.
		int keyBoardHeight = rootView.getRootView().getHeight() - visible.bottom;
		// The threshold is scaled to pixels: at density 2.0 it is 200 px, so 820 counts as open
		// and 150 does not.
		if (keyBoardHeight > MIN_KEYBOARD_HEIGHT_DP * rootView.getResources().getDisplayMetrics().density)
		{
			// Set on every layout while the keyboard is up; a PopupWindow that is already showing
			// only picks up a new height when it is shown again or updated.
			setHeight(keyBoardHeight);
			if (!keyBoardOpen)
			{
				keyBoardOpen = true;
				if (onSoftKeyboardOpenCloseListener != null)
					onSoftKeyboardOpenCloseListener.onKeyboardOpen(keyBoardHeight);
			}
			// Cleared before showing, so later layouts don't show the popup again.
			if (pendingOpen)
			{
				pendingOpen = false;
				showAtBottom();
			}
		}
		else if (keyBoardOpen)
		{
			// Close is reported only on the transition from open, so repeated layouts with no
			// keyboard stay silent.
			keyBoardOpen = false;
			if (onSoftKeyboardOpenCloseListener != null)
				onSoftKeyboardOpenCloseListener.onKeyboardClose();
		}
	}

	public boolean isKeyBoardOpen()
	{
		return keyBoardOpen;
	}

	public void showAtBottom()
	{
		// Placed at the bottom of the window that holds the root view, with no offset, so it
		// covers the area the keyboard used.
		showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Shows the popup now if the keyboard is open, else as soon as it opens.
	 */
	public void showAtBottomPending()
	{
		if (keyBoardOpen)
			showAtBottom();
		else
			pendingOpen = true;
	}

	public void setOnEmojiconClickedListener(OnEmojiconClickedListener listener)
	{
		onEmojiconClickedListener = listener;
	}

	public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener)
	{
		onEmojiconBackspaceClickedListener = listener;
	}

	public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener)
	{
		onSoftKeyboardOpenCloseListener = listener;
	}
}
