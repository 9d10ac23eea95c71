/*
 * Shows a grid of the session account's gallery images and hands the id of the tapped item to the
 * hosting activity. The static show path gets a FragmentManager from the base class's showDialog,
 * builds a fresh instance and shows it under TAG. createDialogView fills the grid from a gallery
 * Cursor, and onAttach keeps the activity as the listener that onItemClick calls before
 * dismissing. The hosting activity must implement ContactDetailListener, because onAttach casts it
 * to that type.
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
import com.welvevia.listeners.ContactDetailListener;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.SharedPreferencesWrapper;

/**
 * Dialog fragment that displays contact detail image selector.
 */

public class ContactDetailImageDialogFragment extends MASCBaseDialogFragment implements AdapterView.OnItemClickListener {

	public static final String TAG = "ContactDetailImageDialogFragment";

	/*
	 * Instances
	 */

	private ContactDetailListener listener;

	/*
	 * Constructors
	 */

	public ContactDetailImageDialogFragment() {
	}

	/*
	 * Initialize fragment
	 */

	private static ContactDetailImageDialogFragment newInstance() {
		ContactDetailImageDialogFragment fragment = new ContactDetailImageDialogFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public static void show(FragmentActivity fragmentActivity) {
		// A null manager from showDialog means no dialog is shown at all.
		FragmentManager fragmentManager = showDialog(fragmentActivity, TAG);
		if (fragmentManager == null) {
			return;
		}
		ContactDetailImageDialogFragment fragment = newInstance();
		if (!fragment.isVisible()) {
			fragment.show(fragmentManager, TAG);
		}
		fragmentManager.popBackStack();
	}

	/*
	 * MASCBaseDialogFragment
	 */

	@Override
	protected void sendGoogleAnalyticsTracker() {
		Functions.sendGoogleAnalyticsTracker(this);
	}

	/*
	 * Lifecycle
	 */

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement ContactDetailListener.
		listener = (ContactDetailListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View createDialogView() {
		// assign variables
		View rootView = View.inflate(getActivity(), R.layout.dialog_contact_detail_image, null);
		GridView gridView = (GridView) rootView.findViewById(R.id.contactDetailDialogImageGrid);
		// initialize view
		gridView.setOnItemClickListener(this);
		long accountId = SharedPreferencesWrapper.getSessionAccountId(getActivity());
		// The gallery is looked up for the account id stored as the current session, so each
		// account sees its own images.
		Cursor cursor = SharedPreferencesWrapper.getGallery(getActivity(), accountId);
		// With no cursor the grid gets no adapter and the dialog opens empty, with nothing to tap.
		if (cursor != null) {
			GalleryAdapter galleryAdapter = new GalleryAdapter(getActivity(), cursor, null, true);
			gridView.setAdapter(galleryAdapter);
		}
		// display dialog
		return rootView;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		super.onDismiss(dialogInterface);
	}

	/*
	 * Callbacks
	 */

	/*
	 * OnItemClickListener
	 */

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long resourceId) {
		if (listener != null) {
			// The id passed on is the row id the adapter reports for the tapped cell, not its
			// position in the grid.
			listener.onContactDetailSelectedImage(resourceId);
		}
		// The dialog closes after a tap even when there is no listener to notify.
		dismiss();
	}

}
