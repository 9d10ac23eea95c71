/*
 * Lets the user pick an image from the current account's gallery for a given recipient number.
 * show() builds the fragment with the number in its arguments, and onCreate reads it back.
 * createDialogView fills a grid from the gallery cursor for the session account. A tap hands the
 * number and the row's item id to the host's GalleryListener, then dismisses the dialog.
 */
package com.welvevia.dialogfragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welvevia.MASCBaseDialogFragment;
import com.welvevia.R;
import com.welvevia.adapters.GalleryAdapter;
import com.welvevia.listeners.GalleryListener;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.SharedPreferencesWrapper;

public class ChooseGalleryDialogFragment extends MASCBaseDialogFragment implements
		AdapterView.OnItemClickListener {

	public static final String TAG = "ChooseGalleryDialogFragment";

	private GalleryListener listener;

	private static final String KEY_RECIPIENT_NUMBER = "recipientNumber";

	private String recipientNumber;

	private static ChooseGalleryDialogFragment newInstance(
			String recipientNumber) {
		ChooseGalleryDialogFragment chooseGalleryDialogFragment = new ChooseGalleryDialogFragment();
		Bundle args = new Bundle();
		// Keeping the number in the arguments lets it survive the fragment being recreated,
		// because onCreate reads it back from there.
		args.putString(KEY_RECIPIENT_NUMBER, recipientNumber);
		chooseGalleryDialogFragment.setArguments(args);
		return chooseGalleryDialogFragment;
	}

	public static void show(FragmentActivity activity, String recipientNumber) {

		FragmentManager fragmentManager = showDialog(activity, TAG);

		if (fragmentManager == null) {
			return;
		}

		ChooseGalleryDialogFragment chooseGalleryDialogFragment = newInstance(recipientNumber);
		if (!chooseGalleryDialogFragment.isVisible()) {
			chooseGalleryDialogFragment.show(fragmentManager, TAG);
		}

		fragmentManager.popBackStack();
	}

	@Override
	protected void sendGoogleAnalyticsTracker() {
		Functions.sendGoogleAnalyticsTracker(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement
		// GalleryListener.
		listener = (GalleryListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// recipientNumber stays null when no arguments are set.
			recipientNumber = args.getString(KEY_RECIPIENT_NUMBER);
		}
	}

	@Override
	protected View createDialogView() {
		View dialogView = View.inflate(getActivity(),
				R.layout.dialog_choose_gallery, null);

		GridView content = (GridView) dialogView
				.findViewById(R.id.chooseGalleryGrid);
		content.setOnItemClickListener(this);
		// The gallery is scoped to the account id of the current session.
		long currentAccountId = SharedPreferencesWrapper
				.getSessionAccountId(getActivity());
		Cursor cursor = SharedPreferencesWrapper.getGallery(getActivity(),
				currentAccountId);
		// With a null cursor the grid gets no adapter, and the dialog opens with an empty grid.
		if (cursor != null) {
			content.setAdapter(new GalleryAdapter(getActivity(), cursor, null,
					true));
		}

		return dialogView;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (listener != null) {
			// id is the adapter's item id for the tapped row rather than its grid position, so the
			// listener receives the gallery row's id.
			listener.onGalleryImageSelected(recipientNumber, id);
		}

		dismiss();
	}
}
