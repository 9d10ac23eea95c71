/*
 * Shows a grid of avatars from AvatarAdapter and reports the tapped one to the hosting activity,
 * which must implement ContactDetailListener. show() asks the base class's showDialog for a
 * FragmentManager, creates a fresh dialog and shows it under TAG. A tap passes the position and
 * the matching Constants.AVATAR_NAME entry to the listener, then dismisses the dialog.
 */
package com.welvevia.dialogfragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welvevia.MASCBaseDialogFragment;
import com.welvevia.R;
import com.welvevia.adapters.AvatarAdapter;
import com.welvevia.listeners.ContactDetailListener;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.Functions;

public class ChooseAvatarDialogFragment extends MASCBaseDialogFragment implements
		AdapterView.OnItemClickListener {

	public static final String TAG = "ChooseAvatarDialogFragment";

	private ContactDetailListener listener;

	private static ChooseAvatarDialogFragment newInstance() {
		ChooseAvatarDialogFragment chooseAvatarDialogFragment = new ChooseAvatarDialogFragment();
		Bundle args = new Bundle();
		chooseAvatarDialogFragment.setArguments(args);
		return chooseAvatarDialogFragment;
	}

	public static void show(FragmentActivity activity) {

		// When showDialog returns null, the method returns without creating or showing a dialog.
		FragmentManager fragmentManager = showDialog(activity, TAG);

		if (fragmentManager == null) {
			return;
		}

		ChooseAvatarDialogFragment chooseAvatarDialogFragment = newInstance();
		if (!chooseAvatarDialogFragment.isVisible()) {
			chooseAvatarDialogFragment.show(fragmentManager, TAG);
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
		// ContactDetailListener.
		listener = (ContactDetailListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View createDialogView() {
		View dialogView = View.inflate(getActivity(),
				R.layout.dialog_choose_gallery, null);

		GridView content = (GridView) dialogView.findViewById(R.id.chooseGalleryGrid);
		content.setOnItemClickListener(this);
		content.setAdapter(new AvatarAdapter(getActivity()));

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
			// The grid position indexes AVATAR_NAME directly, so the array needs an entry for
			// every item AvatarAdapter shows, in the same order. For example, tapping the third
			// cell sends position 2 and AVATAR_NAME[2].
			listener.onContactDetailSelectedAvatar(position, Constants.AVATAR_NAME[position]);
		}

		// Dismisses after every tap, even when no listener is attached.
		dismiss();
	}
}
