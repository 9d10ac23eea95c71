/*
 * Shows the session account's gallery entries in a grid with pull-to-refresh, and swaps in a
 * no-record text when there are none. Each time the fragment resumes, it reads a cursor from the
 * application's content manager and gives it to a GalleryAdapter. It also tells the adapter
 * whether to load large images, based on how many thumbnails are already cached. Pull-to-refresh
 * and grid taps go to the host activity through GalleryListener. The host must implement both
 * GalleryListener and ProgressBarListener. Helpers build contact and SMS JSON objects for the same
 * session account.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.adapters.GalleryAdapter;
import com.welvevia.database.ContentManager;
import com.welvevia.listeners.GalleryListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import org.json.JSONException;

public class GalleryFragment extends MASCBaseFragment
	implements SwipeRefreshLayout.OnRefreshListener, GridView.OnItemClickListener {

	private SwipeRefreshLayout refreshLayout;
	private GridView gridView;
	private TextView noRecordView;

	private GalleryListener listener;
	private ProgressBarListener progressBarListener;

	public static GalleryFragment newInstance() {
		GalleryFragment fragment = new GalleryFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public GalleryFragment() {}

	@Override
	protected void sendGoogleAnalyticsTracker() {
		Functions.sendGoogleAnalyticsTracker(this);
	}

	@Override
	public void setFragmentId() {
		fragmentId = 107;
		MASCLog.w(this, "setFragmentId fragmentId:"+fragmentId+"***");
	}

	@Override
	public boolean showRefreshLayout() {
		MASCLog.w(this, "showRefreshLayout");
		if (refreshLayout != null) {
			// Turning the spinner on is posted to the layout's queue rather than done directly;
			// true means it was scheduled, and false means the view is not created yet.
			refreshLayout.post(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(true);
				}
			});
			return true;
		}
		return false;
	}

	@Override
	public boolean dismissRefreshLayout() {
		MASCLog.w(this, "dismissRefreshLayout");
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
			return true;
		}
		return false;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Both casts fail with ClassCastException at attach if the host context does not implement
		// GalleryListener and ProgressBarListener.
		listener = (GalleryListener) context;
		progressBarListener = (ProgressBarListener) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_gallery, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		refreshLayout = view.findViewById(R.id.galleryRefreshLayout);
		gridView = view.findViewById(R.id.galleryGrid);
		noRecordView = view.findViewById(R.id.galleryNorecord);
		try {
			// If the host is not a TopActivity, the cast failure is only logged and the title is
			// left unchanged.
			TopActivity topActivity = (TopActivity) getActivity();
			topActivity.setActionbarTitle(getActivity().getString(R.string.gallery_string));
		} catch (ClassCastException e) {
			MASCLog.print(getActivity(), e);
		} catch (Exception e) {
			MASCLog.print(getActivity(), e);
		}

		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(R.color.global_primary_color, R.color.global_primary_color,
			R.color.global_primary_color, R.color.global_primary_color);
		refreshLayout.setEnabled(true);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The grid is loaded once right away and again once the grid's queued runnables run.
		refreshGallery();
		gridView.post(new Runnable() {
			@Override
			public void run() {
				refreshGallery();
			}
		});
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public boolean refreshGallery() {
		// Returns false when detached; a null content manager gives a null cursor, which shows the
		// no-record view and also returns false.
		if (getActivity() != null) {
			long accountId = SharedPreferencesWrapper.getSessionAccountId(getActivity());
			MascApplication mascApplication = (MascApplication) getActivity().getApplication();
			ContentManager contentManager = mascApplication.openContentManager();
			Cursor cursor = contentManager == null ? null : contentManager.selectAllGallery(accountId);
			return refreshGallery(cursor);
		}
		return false;
	}

	public boolean refreshGallery(final Cursor cursor) {
		MASCLog.w(this, "refreshGallery");

		boolean returnValue = true;
		if (cursor != null) {
			// A float, so the ratio below is fractional: 9 cached of 10 gives 0.9, which is not
			// above 0.90, so large images stay off; 10 of 10 gives 1.0 and turns them on.
			float numberOfCachedImages = 0;
			for (int i = 0; i < cursor.getCount(); i ++) {
				cursor.moveToPosition(i);
				String galleryThumbnailUrl = cursor.getString(cursor.getColumnIndex("galleryThumbnailUrl"));
				// Each row adds 1 when its thumbnail is in the image cache or exists as a file,
				// otherwise 0.
				numberOfCachedImages += Functions.imageCachedOrFileExists(getActivity(), galleryThumbnailUrl, 1080) ? 1 : 0;
			}
			// Large images are only loaded when most thumbnails are already cached
			final boolean downloadLargeImage = cursor.getCount() > 0 && (numberOfCachedImages/cursor.getCount()) > 0.90;
			MASCLog.w(this, "refreshGallery"
					+" downloadLargeImage:" + downloadLargeImage
					+"|numberOfCachedImages:" + numberOfCachedImages
					+"|cursorCount:" + cursor.getCount()
					+"***");

			// The first call creates the adapter, and later calls swap the cursor and flag on the
			// existing one. This runs on the grid's queue, after the visibility change below has
			// already been applied.
			gridView.post(new Runnable() {
				@Override
				public void run() {
					if (gridView.getAdapter() != null) {
						GalleryAdapter adapter = (GalleryAdapter) gridView.getAdapter();
						adapter.setCursor(cursor);
						adapter.setDownloadLargeImage(downloadLargeImage);
						adapter.notifyDataSetChanged();
					} else {
						gridView.setAdapter(new GalleryAdapter(getActivity(), cursor, progressBarListener, downloadLargeImage));
					}
				}
			});
		} else {
			returnValue = false;
		}
		// Both a null cursor and a zero-row cursor hide the grid and show the no-record text.
		if (cursor != null && cursor.getCount() > 0) {
			gridView.setVisibility(View.VISIBLE);
			noRecordView.setVisibility(View.GONE);
		} else {
			gridView.setVisibility(View.GONE);
			noRecordView.setVisibility(View.VISIBLE);
		}
		return returnValue;
	}

	public JSONObjectWrapper getContactObject(String contactDestinationNumber) {
		// Looks up the contact under the current session account id.
		return SharedPreferencesWrapper.getContactObject(getActivity(),
			SharedPreferencesWrapper.getSessionAccountId(getActivity()), contactDestinationNumber);
	}

	public JSONObjectWrapper getSmsObject(String message, String destinationNumber) {
		// Builds an SMS record with id 0, status 2 and today's date as MM/dd/yyyy; returns null if
		// any put throws JSONException.
		JSONObjectWrapper smsObject = null;
		String originatingNumber = Functions.getProfileNumber(getActivity(), destinationNumber);
		String longFormatDate = FormatUtility.getFormattedDate(System.currentTimeMillis(), "MM/dd/yyyy");
		try {
			smsObject = new JSONObjectWrapper();
			smsObject.put("id", 0);
			smsObject.put("originatingNumber", originatingNumber);
			smsObject.put("destinationNumber", destinationNumber);
			smsObject.put("message", message);
			smsObject.put("status", 2);
			smsObject.put("date", longFormatDate);
			MASCLog.w(this, "getSmsObject smsObject:"+smsObject+"***");
		} catch (JSONException e) {
			MASCLog.print(getActivity(), e);
			return null;
		}
		return smsObject;
	}

	@Override
	public void onRefresh() {
		MASCLog.w(this, "onRefresh");
		// Only forwards to the host; the SwipeRefreshLayout keeps spinning until
		// dismissRefreshLayout sets refreshing to false.
		if (listener != null) {
			listener.onGalleryRefresh();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> gridview, View view, int pos, long id) {
		if (listener != null) {
			// Passes the grid position, not the row id, so the host must index the same cursor
			// order.
			listener.onGalleryShowImage(pos);
		}
	}
}
