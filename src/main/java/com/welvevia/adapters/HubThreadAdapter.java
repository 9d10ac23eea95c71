/*
 * Binds each row of a conversation cursor to a recycled list item and drives the audio playback
 * inside it. getView reads every column of the row and picks the visible side from direction. It
 * sets the status icon and label text from type and status, then picks at most one media view: a
 * mail paperclip, an image from a local file, an audio player, a vCard button or an image
 * download. The cursor position is shared state: getItem, getItemId, selectAll,
 * showDeleteCheckboxes and getView can all move it before reading, so code that relies on a
 * position must move the cursor again itself. Deletion selection goes through
 * HubThreadListener.onHubThreadChecked, whose return value decides whether checkedDeletionMap
 * records the change, and getView restores each checkbox from that map.
 */
package com.welvevia.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.views.RoundedImageView;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.database.ContentManager;
import com.welvevia.listeners.HubThreadListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.tasks.ApplyProfileImageTask;
import com.welvevia.tasks.LoadBitmapFromFile;
import com.welvevia.views.ArialEmojiTextView;
import com.welvevia.views.FontAwesomeTextView;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

import pl.droidsonroids.gif.GifImageView;

/**
 * Adapter for the rows of one hub thread, read from a cursor. Each row shows either an inbound or
 * an outbound bubble, picked by the "direction" column (1 inbound, 2 outbound). The bubble content
 * depends on "type" (1 message, 2 call, 3 mail), "status" and the first entry of the "medias" JSON
 * array. Every recycled row owns two MediaPlayer instances, one per side. The players that have
 * started playing are tracked in mediaPlayersList so that stopMediaPlayers can reset them, and
 * every player made is kept in allMediaPlayers so that releaseMediaPlayers can release them.
 */
public class HubThreadAdapter extends BaseAdapter {

	// states of the audio players kept in the view holder
	private static final int MEDIA_PLAYER_PLAYING = 701;
	/**
	 * Set when the user pauses a playing player; a tap on play in this state calls start() again
	 * instead of loading the source. The three state values are only compared with ==, so they
	 * only need to differ.
	 */
	private static final int MEDIA_PLAYER_PAUSED = 702;
	/**
	 * State of a new or reset player; a tap on play in this state sets the data source and
	 * prepares it again.
	 */
	private static final int MEDIA_PLAYER_IDLE = 703;

	private LayoutInflater inflater;
	/**
	 * Shared cursor whose position the accessors below move; it may be null, in which case
	 * getCount reports 0 and getView returns the row view without binding it.
	 */
	private Cursor cursorThread;
	/**
	 * The contact fields feed the inbound avatar; the runnable posted by getView reads them when
	 * it runs, so a setData call in between makes it use the new values.
	 */
	private long contactId;
	private String imageUrl, internalContactName;
	private HubThreadListener listener;
	private ProgressBarListener progressBarListener;
	/**
	 * Checkbox visibility for every row, applied on each bind and changed by showDeleteCheckboxes.
	 */
	private boolean showCheckboxes;
	private MASCBaseFragment fragment;
	/**
	 * Mipmap resource of the account avatar, or -1 when no saved avatar name matches; getView only
	 * uses it when it is above 0 and no account image is stored.
	 */
	private int avatarResourceId;
	/**
	 * Opened once from the application and used by getView to update the row of a thread whose
	 * media bitmap is already cached.
	 */
	private ContentManager contentManager;
	/**
	 * Players that reached onPrepared and have not since been reset by completion, error or a
	 * failed tap. Created on the first getView call, so it is null before any row has been built.
	 */
	private ArrayList<MediaPlayer> mediaPlayersList;
	/**
	 * Every player made for a row view, whether it ever played or not; only releaseMediaPlayers
	 * empties it.
	 */
	private ArrayList<MediaPlayer> allMediaPlayers = new ArrayList<MediaPlayer>();
	/**
	 * Checked state per thread id, kept across setData calls; a thread missing from the map shows
	 * unchecked.
	 */
	private HashMap<Long, Boolean> checkedDeletionMap;

	/**
	 * Reads the saved account avatar name once and maps it to a mipmap resource. The name is
	 * matched exactly against Constants.AVATAR_NAME and the same index is read from
	 * Constants.AVATAR_RES_ID, so those two arrays must stay in step. The lint suppression covers
	 * the HashMap keyed by Long.
	 */
	@SuppressLint("UseSparseArrays")
	public HubThreadAdapter(Context context, Cursor cursorThread,
	    long contactId, String imageUrl, String internalContactName,
	    HubThreadListener listener, ProgressBarListener progressBarListener) {
		inflater = LayoutInflater.from(context);
		this.cursorThread = cursorThread;
		this.contactId = contactId;
		this.imageUrl = imageUrl;
		this.internalContactName = internalContactName;
		this.listener = listener;
		this.progressBarListener = progressBarListener;
		showCheckboxes = false;
		contentManager = ((MascApplication) context.getApplicationContext())
		    .openContentManager();
		checkedDeletionMap = new HashMap<Long, Boolean>();
		// The application must hold a fragment of type MASCBaseFragment here, since a fragment of
		// any other type makes this cast throw; it is later passed to every image download.
		fragment = (MASCBaseFragment) ((MascApplication) context.getApplicationContext())
		    .getFragment();
		avatarResourceId = -1;
		String avatarName = SharedPreferencesWrapper
		    .getAccountAvatarName(context);
		// Without a usable name the avatar stays -1, and outbound rows keep the no-photo image
		// unless an account image is stored.
		if (FormatUtility.isValidTrim(avatarName)) {
			int avatarIndex = -1;
			for (int i = 0; i < Constants.AVATAR_NAME.length; i++) {
				// The first exact match wins. For example, a saved name equal to AVATAR_NAME[2]
				// gives index 2, and the resource named by AVATAR_RES_ID[2] is looked up in
				// R.mipmap. No match leaves the index at -1 and skips the lookup.
				if (avatarName.contentEquals(Constants.AVATAR_NAME[i])) {
					avatarIndex = i;
					break;
				}
			}
			if (avatarIndex >= 0) {
				avatarResourceId = Utilities.getImageResourceIdFromString(
				    context, R.mipmap.class, Constants.AVATAR_RES_ID[avatarIndex]);
			}
		}
	}

	/**
	 * Swaps the cursor and contact data without notifying the list, so the caller must call
	 * notifyDataSetChanged for the rows to redraw. The previous cursor is not closed here and the
	 * checked map is not cleared, so checks carry over to any thread id that is still present.
	 */
	public void setData(Cursor cursorThread, long contactId, String imageUrl,
	    String internalContactName) {
		this.cursorThread = cursorThread;
		this.contactId = contactId;
		this.imageUrl = imageUrl;
		this.internalContactName = internalContactName;
	}

	/**
	 * Sets checkbox visibility for later binds. When trueCheckedThread is positive, it also
	 * rewrites the map so that only that thread is checked. For example, rows with thread ids 40,
	 * 41 and 42 and trueCheckedThread 42 give {40: false, 41: false, 42: true}. With 0 or a
	 * negative id the map keeps its earlier entries. The listener is not told about any of these
	 * changes.
	 */
	public void showDeleteCheckboxes(boolean showCheckboxes,
	    long trueCheckedThread) {
		this.showCheckboxes = showCheckboxes;
		if (trueCheckedThread > 0) {
			for (int i = 0; i < getCount(); i++) {
				cursorThread.moveToPosition(i);
				long threadId = cursorThread.getLong(cursorThread
				    .getColumnIndex("threadid"));
				checkedDeletionMap.put(threadId, false);
			}
			// Written after the loop, so the chosen thread ends as true even though the loop first
			// wrote false for it; the id is added even when no row of the cursor has it.
			checkedDeletionMap.put(trueCheckedThread, true);
		}
	}

	/**
	 * Asks the listener, for each row from last to first, whether it accepts the given state, and
	 * records the state only for the threads it accepts. With no listener nothing changes. Rows
	 * are not redrawn here.
	 */
	public void selectAll(boolean boolToSet) {
		if (listener != null) {
			for (int i = getCount() - 1; i >= 0; i--) {
				cursorThread.moveToPosition(i);
				long threadId = cursorThread.getLong(cursorThread
				    .getColumnIndex("threadid"));
				if (listener.onHubThreadChecked(threadId, boolToSet)) {
					checkedDeletionMap.put(threadId, boolToSet);
				}
			}
		}
	}

	/**
	 * Resets each player currently in the started list, which stops its sound. The try wraps the
	 * whole loop, so the first exception ends the loop and is logged, and the players after it are
	 * left untouched. The list itself is not emptied.
	 */
	public void stopMediaPlayers() {
		try {
			for (MediaPlayer mediaplayer : mediaPlayersList) {
				mediaplayer.reset();
			}
		} catch (Exception e) {
			MASCLog.print(inflater.getContext(), e);
		}
	}

	/**
	 * Releases the players of every row view built so far, once the list is no longer shown.
	 */
	public void releaseMediaPlayers() {
		// Release frees each player's native resources; clearing the list afterwards makes a
		// second call do nothing.
		for (MediaPlayer mediaplayer : allMediaPlayers) {
			mediaplayer.release();
		}
		allMediaPlayers.clear();
	}

	@Override
	public int getCount() {
		// A null cursor counts as empty, and that also makes getView skip binding.
		return cursorThread != null ? cursorThread.getCount() : 0;
	}

	@Override
	public Long getItem(int position) {
		// The item is the row's hubID, not its thread id; getItemId below gives the thread id.
		cursorThread.moveToPosition(position);
		return cursorThread.getLong(cursorThread
		    .getColumnIndex("hubID"));
	}

	@Override
	public long getItemId(int position) {
		// The thread id is the row id and also the key used in checkedDeletionMap.
		cursorThread.moveToPosition(position);
		return cursorThread.getLong(cursorThread
		    .getColumnIndex("threadid"));
	}

	/**
	 * Builds or reuses a row view, then rebinds everything from the cursor row at position. It
	 * reads the columns, may refresh or download the row's media, and sets the avatars and the
	 * checkbox. It then picks the side, labels and media view, writes the text last, and
	 * reattaches all player listeners so they act on this row's media. The lint suppressions cover
	 * inflating without a parent view and inlined newer-API constants.
	 */
	@SuppressLint({ "InlinedApi", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Context context = inflater.getContext();
		// Created lazily on the first bind; the player listeners set up below add to it and remove
		// from it.
		if (mediaPlayersList == null) {
			mediaPlayersList = new ArrayList<MediaPlayer>();
		}
		// view holder pattern
		View view;
		final ViewHolder viewHolder;
		// A new view is built only when the list has none to recycle. It is inflated with no
		// parent, so the root layout parameters from the XML are not applied. All view lookups,
		// the corner radii and the two players are set up once here and then reused for whatever
		// rows this view shows later.
		if (convertView == null) {
			// inflate the view
			view = inflater.inflate(
			    R.layout.fragment_hub_thread_item,
			    null);
			// construct the view holder
			viewHolder = new ViewHolder();
			viewHolder.checkbox = (CheckBox) view
			    .findViewById(R.id.hubThreadItemCheckbox);
			viewHolder.inboundLayout = (RelativeLayout) view
			    .findViewById(R.id.hubThreadItemInboundLayout);
			viewHolder.inboundImage = (RoundedImageView) view
			    .findViewById(R.id.hubThreadItemInboundImage);
			viewHolder.inboundImage.setCornerRadius(context.getResources()
			    .getDimension(R.dimen.image_corner_radius));
			viewHolder.inboundBubble = (RelativeLayout) view
			    .findViewById(R.id.hubThreadItemInboundBubbleLayout);
			viewHolder.inboundLog = (ArialEmojiTextView) view
			    .findViewById(R.id.hubThreadItemInboundLog);
			viewHolder.inboundAttachmentPaperclip = (FontAwesomeTextView) view
			    .findViewById(R.id.hubThreadItemInboundLogAttachmentpaperclip);
			viewHolder.inboundVcardButton = (RelativeLayout) view
			    .findViewById(R.id.hubThreadItemInboundLogVcardButton);
			// Hidden from the start; getView shows it only for a url containing vCard.
			viewHolder.inboundVcardButton.setVisibility(View.GONE);
			viewHolder.inboundVcardImage = (RoundedImageView) view
			    .findViewById(R.id.hubThreadItemInboundLogVcardImage);
			viewHolder.inboundVcardImage.setCornerRadius(context.getResources()
			    .getDimension(R.dimen.image_corner_radius));
			viewHolder.inboundMediaImageLayout = (RelativeLayout) view
			    .findViewById(R.id.hubThreadItemInboundMediaImageLayout);
			viewHolder.inboundMediaImage = (ImageView) view
			    .findViewById(R.id.hubThreadItemInboundMediaImage);
			viewHolder.inboundMediaProgress = (GifImageView) view
			    .findViewById(R.id.hubThreadItemInboundMediaProgress);
			viewHolder.inboundAudioPlayerLayout = (LinearLayout) view
			    .findViewById(R.id.hubThreadItemInboundAudioPlayer);
			viewHolder.inboundTime = (TextView) view
			    .findViewById(R.id.hubThreadItemInboundTime);
			viewHolder.inboundProfile = (TextView) view
			    .findViewById(R.id.hubThreadItemInboundProfile);
			viewHolder.inboundStatusLayout = (RelativeLayout) view
			    .findViewById(R.id.hubThreadItemInboundStatusLayout);
			viewHolder.inboundStatusBack = (FontAwesomeTextView) view
			    .findViewById(R.id.hubThreadItemInboundStatusBack);
			viewHolder.inboundStatusFront = (FontAwesomeTextView) view
			    .findViewById(R.id.hubThreadItemInboundStatusFront);
			viewHolder.outboundLayout = (RelativeLayout) view
			    .findViewById(R.id.hubThreadItemOutboundLayout);
			viewHolder.outboundImage = (RoundedImageView) view
			    .findViewById(R.id.hubThreadItemOutboundImage);
			viewHolder.outboundImage.setCornerRadius(context.getResources()
			    .getDimension(R.dimen.image_corner_radius));
			viewHolder.outboundBubble = (RelativeLayout) view
			    .findViewById(R.id.hubThreadItemOutboundBubbleLayout);
			viewHolder.outboundLog = (ArialEmojiTextView) view
			    .findViewById(R.id.hubThreadItemOutboundLog);
			viewHolder.outboundAttachmentPaperclip = (FontAwesomeTextView) view
			    .findViewById(R.id.hubThreadItemOutboundLogAttachmentpaperclip);
			viewHolder.outboundMediaImageLayout = (RelativeLayout) view
			    .findViewById(R.id.hubThreadItemOutboundMediaImageLayout);
			viewHolder.outboundMediaImage = (ImageView) view
			    .findViewById(R.id.hubThreadItemOutboundMediaImage);
			viewHolder.outboundMediaProgress = (GifImageView) view
			    .findViewById(R.id.hubThreadItemOutboundMediaProgress);
			viewHolder.outboundAudioPlayerLayout = (LinearLayout) view
			    .findViewById(R.id.hubThreadItemOutboundAudioPlayer);
			viewHolder.outboundTime = (TextView) view
			    .findViewById(R.id.hubThreadItemOutboundTime);
			viewHolder.outboundProfile = (TextView) view
			    .findViewById(R.id.hubThreadItemOutboundProfile);
			viewHolder.outboundStatusLayout = (RelativeLayout) view
			    .findViewById(R.id.hubThreadItemOutboundStatusLayout);
			viewHolder.outboundStatusBack = (FontAwesomeTextView) view
			    .findViewById(R.id.hubThreadItemOutboundStatusBack);
			viewHolder.outboundStatusFront = (FontAwesomeTextView) view
			    .findViewById(R.id.hubThreadItemOutboundStatusFront);
			viewHolder.outboundFailedMessageLayout = (RelativeLayout) view
			    .findViewById(R.id.hubThreadItemOutboundFailedMessageLayout);
			viewHolder.outboundFailedMessage = (FontAwesomeTextView) view
			    .findViewById(R.id.hubThreadItemOutboundFailedMessage);
			// audio player inbound
			viewHolder.inboundAudioPlayButton = (RelativeLayout) viewHolder.inboundAudioPlayerLayout
			    .findViewById(R.id.mediaPlayerPlayButton);
			// Both audio player layouts contain the same child ids, so each lookup is made within
			// its own layout instead of the whole row.
			viewHolder.inboundAudioPlayIcon = (FontAwesomeTextView) viewHolder.inboundAudioPlayerLayout
			    .findViewById(R.id.mediaPlayerPlay);
			viewHolder.inboundAudioProgress = (ProgressBar) viewHolder.inboundAudioPlayerLayout
			    .findViewById(R.id.mediaPlayerProgress);
			viewHolder.inboundAudioSeekbar = (SeekBar) viewHolder.inboundAudioPlayerLayout
			    .findViewById(R.id.mediaPlayerSeekbar);
			// One player per side and per row view. They live as long as the view holder, until
			// releaseMediaPlayers releases them.
			viewHolder.inboundMediaPlayer = new MediaPlayer();
			// Registered here so releaseMediaPlayers can still reach it after the row has left the
			// screen.
			allMediaPlayers.add(viewHolder.inboundMediaPlayer);
			viewHolder.inboundMediaPlayerState = MEDIA_PLAYER_IDLE;
			// audio player outbound
			viewHolder.outboundAudioPlayButton = (RelativeLayout) viewHolder.outboundAudioPlayerLayout
			    .findViewById(R.id.mediaPlayerPlayButton);
			viewHolder.outboundAudioPlayIcon = (FontAwesomeTextView) viewHolder.outboundAudioPlayerLayout
			    .findViewById(R.id.mediaPlayerPlay);
			viewHolder.outboundAudioProgress = (ProgressBar) viewHolder.outboundAudioPlayerLayout
			    .findViewById(R.id.mediaPlayerProgress);
			viewHolder.outboundAudioSeekbar = (SeekBar) viewHolder.outboundAudioPlayerLayout
			    .findViewById(R.id.mediaPlayerSeekbar);
			viewHolder.outboundMediaPlayer = new MediaPlayer();
			allMediaPlayers.add(viewHolder.outboundMediaPlayer);
			viewHolder.outboundMediaPlayerState = MEDIA_PLAYER_IDLE;
			// set the view holder
			view.setTag(viewHolder);
			// sets the media players seek bars
			viewHolder.inboundAudioSeekbar.setEnabled(false);
			// With no looping, onCompletion fires at the end of the clip and resets the player to
			// idle.
			viewHolder.inboundMediaPlayer.setLooping(false);
			viewHolder.outboundAudioSeekbar.setEnabled(false);
			viewHolder.outboundMediaPlayer.setLooping(false);
		} else {
			// view and view holder exist then re-use them
			view = convertView;
			// The tag was set when this view was inflated, so it holds a ViewHolder here.
			viewHolder = (ViewHolder) view.getTag();
		}
		// Only JSONException is caught, from the JSON wrappers that read the media array and its
		// first object. Such a failure leaves the rest of the row as the recycled view had it.
		try {
			// check positions
			if (position < getCount()) {
				// move to the row
				cursorThread.moveToPosition(position);
				// thread id
				final long threadId = cursorThread.getLong(cursorThread
				    .getColumnIndex("threadid"));
				// hub id
				long hubId = cursorThread.getLong(cursorThread
				    .getColumnIndex("hubID"));
				// to
				cursorThread.getString(cursorThread
				    .getColumnIndex("toColumn"));
				// from
				cursorThread.getString(cursorThread
				    .getColumnIndex("fromColumn"));
				// subject
				String subject = cursorThread.getString(cursorThread
				    .getColumnIndex("subject"));
				// body
				String body = cursorThread.getString(cursorThread
				    .getColumnIndex("body"));
				// type
				int type = cursorThread.getInt(cursorThread
				    .getColumnIndex("type"));
				// status
				int status = cursorThread.getInt(cursorThread
				    .getColumnIndex("status"));
				// direction: 1 inbound, 2 outbound
				int direction = cursorThread.getInt(cursorThread
				    .getColumnIndex("direction"));
				// get the medias
				final JSONArrayWrapper jsonArrayMedias = new JSONArrayWrapper(
				    cursorThread.getString(cursorThread
				        .getColumnIndex("medias")));
				// date
				String date = cursorThread.getString(cursorThread
				    .getColumnIndex("entryDate"));
				// profile id
				cursorThread.getInt(cursorThread
				    .getColumnIndex("profileID"));
				// profile name
				String profileName = cursorThread.getString(cursorThread
					.getColumnIndex("profileName"));
				// media temporary file
				File mediaTemporaryFile = null;
				// Path of a local copy of the row's media. A File is made only for a valid string,
				// and the checks below also require that the file exists on disk.
				String mediaTemporaryFileStr = cursorThread.getString(cursorThread
						.getColumnIndex("mediaTemporaryFile"));
				if(FormatUtility.isValid(mediaTemporaryFileStr)) {
					mediaTemporaryFile = new File(mediaTemporaryFileStr);
				}
				// check medias and mediaTemporaryFile
				if(jsonArrayMedias != null && jsonArrayMedias.length() > 0 
						&& mediaTemporaryFile != null
					&& mediaTemporaryFile.exists()) {
					// Only the first media entry is used, here and in every media branch below.
					JSONObjectWrapper jsonObjectMedia = jsonArrayMedias.getJSONObjectWrapper(0);
					final String url = jsonObjectMedia.get("url", "");
					// Looks the url up in the application's bitmap cache with the size 360 that
					// every media call in this method uses.
					final Bitmap mediaBitmap = ((MascApplication) context.getApplicationContext())
							.getCachedBitmap(url, 360);
					if(mediaBitmap != null) {
						// With the bitmap already cached, the thread row is updated through the
						// content manager with null as the last argument. A positive count means
						// at least one row changed.
						int mediaUpdated = this.contentManager.updateThread(context, threadId, null);
						// media updated
						if(mediaUpdated > 0) { 
							// Dropping the local file here sends this bind past the file branch
							// below to the url branch, which loads the image from the same url.
							mediaTemporaryFile = null;
						}
					} else {
						// download the media
						Functions.downloadImage(context, fragment, null, null, null, null, threadId, url, mediaTemporaryFile, 360, false, -1);
					}
				}
				// Reports the hub id, the row count and the position on every bind, including
				// rebinds of rows already shown.
				if (listener != null) {
					listener.onHubThreadQueryPage(hubId, getCount(), position);
				}
				// Posted to the avatar view's queue, so the photo is resolved on the UI thread
				// after getView returns rather than during it.
				viewHolder.inboundImage.post(new Runnable() {
					@Override
					public void run() {
						// Tries the contact photo first at size 192. When none is returned,
						// ApplyProfileImageTask runs on the thread pool with the contact id, url
						// and name to fill the same view.
						Bitmap contactPhoto = Functions.parseContactImage(
						    context, contactId, imageUrl, internalContactName, 192);
						if (contactPhoto != null) {
							viewHolder.inboundImage.setVisibility(View.VISIBLE);
							viewHolder.inboundImage.setImageBitmap(contactPhoto);
						} else {
							ApplyProfileImageTask installImageView = new ApplyProfileImageTask(
								context, viewHolder.inboundImage, null, contactPhoto == null);
							installImageView.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
								String.valueOf(contactId), imageUrl, internalContactName
							});
						}
					}
				});
				// The placeholder is set first so a recycled view does not show the previous row's
				// image while the account image loads.
				viewHolder.outboundImage.setImageResource(R.mipmap.contact_no_photo);
				JSONObjectWrapper jsonObjectAccountImage = SharedPreferencesWrapper
				    .getAccountImage(context);
				// A stored account image is downloaded into the outbound avatar by its id and url,
				// with the no-photo image as fallback. Without one, the avatar resource matched in
				// the constructor is used, or the placeholder stays.
				if (JSONObjectWrapper.isValid(jsonObjectAccountImage)) {
					final long accountImageId = jsonObjectAccountImage.get(
					    "id", -1);
					final String accountImageUrl = jsonObjectAccountImage.get(
					    "url", "");
					viewHolder.outboundImage.post(new Runnable() {
						@Override
						public void run() {
							Functions.downloadImage(context, fragment, null,
							    viewHolder.outboundImage, null, null,
							    accountImageId, accountImageUrl, null, 192,
							    false, R.mipmap.contact_no_photo);
						}
					});
				} else {
					if (avatarResourceId > 0) {
						viewHolder.outboundImage
						    .setImageResource(avatarResourceId);
					}
				}
				// Tapping the account's own avatar asks the listener to show the account
				// information; with a null listener the tap does nothing.
				viewHolder.outboundImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						 if (listener != null) {
							 listener.onShowMyInformation();
						 }
					}
				});
				// checkbox
				viewHolder.checkbox
				    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					    @Override
					    public void onCheckedChanged(CompoundButton buttonView,
					        boolean isChecked) {
						    // Only an accepted change is stored; a refused one leaves the map as
						    // it was, although the box still shows the new state.
						    if (listener != null) {
							    if (listener.onHubThreadChecked(threadId,
							        isChecked)) {
								    checkedDeletionMap.put(threadId, isChecked);
							    }
						    }
					    }
				    });
				// The listener above is already in place, so setChecked below calls it whenever
				// the state changes. It reports this row's thread id, not the one the recycled
				// view held before, and the listener's answer again decides whether the map is
				// written.
				if (!showCheckboxes) {
					viewHolder.checkbox.setVisibility(View.GONE);
				} else {
					viewHolder.checkbox.setVisibility(View.VISIBLE);
					// The map lookup keeps checks in place while rows scroll out and back; threads
					// with no entry start unchecked.
					if (checkedDeletionMap.containsKey(threadId)) {
						viewHolder.checkbox.setChecked(checkedDeletionMap
						    .get(threadId));
					} else {
						viewHolder.checkbox.setChecked(false);
					}
				}
				// Resets the views that only some rows change, since a recycled view still carries
				// the last row's settings.
				viewHolder.inboundStatusLayout.setVisibility(View.INVISIBLE);
				viewHolder.outboundStatusLayout.setVisibility(View.INVISIBLE);
				viewHolder.inboundProfile.setVisibility(View.INVISIBLE);
				viewHolder.outboundProfile.setVisibility(View.INVISIBLE);
				viewHolder.inboundVcardButton.setVisibility(View.GONE);
				// Mask 1 is Linkify.WEB_URLS, so web addresses in the text become clickable links;
				// mail rows set it back to 0 further down.
				viewHolder.inboundLog.setAutoLinkMask(1);
				viewHolder.outboundLog.setAutoLinkMask(1);
				// direction
				switch (direction) {
				// Inbound rows show only the inbound layout, with a down arrow and extra left
				// padding. Outbound rows mirror this with an up arrow and extra right padding, and
				// all padding values are in pixels. A direction other than 1 or 2 changes neither
				// layout, while most later branches treat any direction other than 1 as outbound.
				case 1:
					viewHolder.inboundLayout.setVisibility(View.VISIBLE);
					viewHolder.outboundLayout.setVisibility(View.GONE);
					viewHolder.inboundStatusFront
					    .setText(R.string.fa_arrow_down);
					viewHolder.inboundLog.setPadding(32, 16, 16, 16);
					viewHolder.inboundBubble.setGravity(Gravity.START);
					viewHolder.inboundTime.setText(Functions.formatTime(date,
					    true));
					viewHolder.inboundProfile.setText("Profile: " + profileName);
					break;
				case 2:
					viewHolder.inboundLayout.setVisibility(View.GONE);
					viewHolder.outboundLayout.setVisibility(View.VISIBLE);
					viewHolder.outboundStatusFront.setText(R.string.fa_arrow_up);
					viewHolder.outboundLog.setPadding(16, 16, 32, 16);
					viewHolder.outboundBubble.setGravity(Gravity.END);
					viewHolder.outboundTime.setText(Functions.formatTime(date,
					    true));
					viewHolder.outboundProfile.setText("Profile: "
					    + profileName);
					break;
				}
				// type
				switch (type) {
				// message
				case 1:
					// inbound
					if (direction == 1) {
						// Message rows show the text bubble alone, with the paperclip, image and
						// audio views hidden; the media branches below may show some of them
						// again.
						viewHolder.inboundStatusBack
						    .setText(R.string.fa_new_message);
						viewHolder.inboundLog.setVisibility(View.VISIBLE);
						viewHolder.inboundAttachmentPaperclip
						    .setVisibility(View.GONE);
						viewHolder.inboundMediaImageLayout
								.setVisibility(View.GONE);
						viewHolder.inboundAudioPlayerLayout
						    .setVisibility(View.GONE);
						// outbound
					} else {
						viewHolder.outboundStatusBack
						    .setText(R.string.fa_new_message);
						viewHolder.outboundLog.setVisibility(View.VISIBLE);
						viewHolder.outboundAttachmentPaperclip
						    .setVisibility(View.GONE);
						viewHolder.outboundMediaImageLayout
								.setVisibility(View.GONE);
						viewHolder.outboundAudioPlayerLayout
						    .setVisibility(View.GONE);
						// failed message indicator
						switch (status) {
						// Status 1 replaces the status icon with a reload icon in the primary
						// color. Status 4 uses a warning icon in red instead. Only outbound
						// messages get this indicator.
						case 1:
							viewHolder.outboundStatusLayout
							    .setVisibility(View.GONE);
							viewHolder.outboundFailedMessageLayout
							    .setVisibility(View.VISIBLE);
							viewHolder.outboundFailedMessage
							    .setText(R.string.fa_reload);
							viewHolder.outboundFailedMessage
							    .setTextColor(context.getResources().getColor(
							        R.color.global_primary_color));
							break;
						case 4:
							viewHolder.outboundStatusLayout
									.setVisibility(View.GONE);
							viewHolder.outboundFailedMessageLayout
									.setVisibility(View.VISIBLE);
							viewHolder.outboundFailedMessage
									.setText(R.string.fa_warning);
							viewHolder.outboundFailedMessage
									.setTextColor(context.getResources().getColor(
											R.color.button_red));
							break;
					
						// Any other status hides the indicator; the status layout stays invisible
						// as set above.
						default:
							viewHolder.outboundFailedMessageLayout
							    .setVisibility(View.GONE);
							break;
						}
					}
					break;
				// call
				case 2:
					// inbound
					if (direction == 1) {
						// Call rows show a label in place of the stored body, chosen from status
						// below; link clicks are enabled on the text.
						viewHolder.inboundStatusBack.setText(R.string.fa_th);
						viewHolder.inboundLog.setVisibility(View.VISIBLE);
						viewHolder.inboundLog.setLinksClickable(true);
						viewHolder.inboundAttachmentPaperclip
						    .setVisibility(View.GONE);
						viewHolder.inboundMediaImageLayout
								.setVisibility(View.GONE);
						viewHolder.inboundAudioPlayerLayout
						    .setVisibility(View.GONE);
						// outbound
					} else {
						viewHolder.outboundStatusBack.setText(R.string.fa_th);
						viewHolder.outboundLog.setVisibility(View.VISIBLE);
						viewHolder.outboundLog.setLinksClickable(true);
						viewHolder.outboundAttachmentPaperclip
						    .setVisibility(View.GONE);
						viewHolder.outboundMediaImageLayout
								.setVisibility(View.GONE);
						viewHolder.outboundAudioPlayerLayout
						    .setVisibility(View.GONE);
					}
					// call status label
					switch (status) {
					// Statuses 1 and 3 depend on direction. For example, direction 2 with status 3
					// gives Outbound Call, direction 1 gives Received Call, and any other
					// direction keeps the stored body. Statuses not listed also keep the stored
					// body, and the audio branch below can still replace the label.
					case 1:
						body = direction == 1 ? "Received Call"
						    : direction == 2 ? "Outbound Call"
						        : body;
						break;
					case 3:
						body = direction == 1 ? "Received Call"
						    : direction == 2 ? "Outbound Call"
						        : body;
						break;
					case 4:
						body = "Missed Call";
						break;
					case 5:
						body = "Call Redirected to Voicemail";
						break;
					case 6:
						body = "Completed Call";
						break;
					case 7:
						body = "Ignored Call";
						break;
					case 8:
						body = "Call Redirected to Voicemail";
						break;
					case 9:
						body = "Missed Call";
						break;
					case 10:
						body = "Ignored Call";
						break;
					}
					break;
				// mail
				case 3:
					// inbound
					if (direction == 1) {
						// Mail rows turn off link detection, get their own bubble padding and show
						// the subject instead of the body.
						viewHolder.inboundStatusBack.setText(R.string.fa_new_mail);
						viewHolder.inboundLog.setVisibility(View.VISIBLE);
						viewHolder.inboundAttachmentPaperclip
						    .setVisibility(View.GONE);
						viewHolder.inboundMediaImageLayout
								.setVisibility(View.GONE);
						viewHolder.inboundAudioPlayerLayout
						    .setVisibility(View.GONE);
						// This padding is on the bubble layout, not on the text. It is set again
						// below when an inbound mail carries attachments.
						viewHolder.inboundBubble.setPadding(24, 0, 24, 0);
						viewHolder.inboundLog.setAutoLinkMask(0);
						// outbound
					} else {
						viewHolder.outboundStatusBack
						    .setText(R.string.fa_new_mail);
						viewHolder.outboundLog.setVisibility(View.VISIBLE);
						viewHolder.outboundAttachmentPaperclip
						    .setVisibility(View.GONE);
						viewHolder.outboundMediaImageLayout
								.setVisibility(View.GONE);
						viewHolder.outboundAudioPlayerLayout
						    .setVisibility(View.GONE);
						viewHolder.outboundBubble.setPadding(16, 0, 24, 0);
						viewHolder.outboundLog.setAutoLinkMask(0);
					}
					// a mail shows its subject
					body = subject;
					// Replaces the body whatever it held; a null subject leaves the text empty.
					break;
				}
				// attachments of a mail
				if (jsonArrayMedias != null && jsonArrayMedias.length() > 0
						&& type == 3) {
					// A mail with any media shows only the paperclip and its media is never drawn.
					// Because this branch is tested first, the file and url branches below never
					// handle a mail with media.
					if (direction == 1) {
						viewHolder.inboundAttachmentPaperclip
								.setVisibility(View.VISIBLE);
						// Widens the right padding from 24 to 36 pixels when an inbound mail has
						// attachments.
						viewHolder.inboundBubble.setPadding(24, 0, 36, 0);
					} else if (direction == 2) {
						// Only direction 2 gets the outbound paperclip; any other direction shows
						// none.
						viewHolder.outboundAttachmentPaperclip
								.setVisibility(View.VISIBLE);
					}
				} else if (mediaTemporaryFile != null && mediaTemporaryFile.exists()) {
					// sets the cached bitmap
					Bitmap mediaBitmap = ((MascApplication) context.getApplicationContext())
							.getCachedBitmap(mediaTemporaryFile.getAbsolutePath(), 360);
					// A local media file that still exists is drawn from the bitmap cache by its
					// absolute path. When the cache misses, the file is loaded in the background
					// into the same image view with its progress view. The text bubble is hidden
					// when the body is not valid, so an image-only message shows just the image.
					if (direction == 1) {
						viewHolder.inboundMediaImageLayout
								.setVisibility(View.VISIBLE);
						if (mediaBitmap != null) {
							viewHolder.inboundMediaImage
									.setVisibility(View.VISIBLE);
							viewHolder.inboundMediaImage
									.setImageBitmap(mediaBitmap);
							viewHolder.inboundMediaProgress
									.setVisibility(View.GONE);
						} else {
							// The task gets the progress listener, the image and progress views,
							// the absolute path and size 360, and runs on the thread pool with the
							// path as its argument.
							LoadBitmapFromFile loadBitmapFromFileThread = new LoadBitmapFromFile(
									context, progressBarListener,
									viewHolder.inboundMediaImage,
									viewHolder.inboundMediaProgress, null,
									mediaTemporaryFile.getAbsolutePath(), 360, false);
							loadBitmapFromFileThread
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											new String[] { mediaTemporaryFile
													.getPath() });
						}
						if (!FormatUtility.isValid(body)) {
							viewHolder.inboundLog.setVisibility(View.GONE);
						} else {
							viewHolder.inboundLog.setVisibility(View.VISIBLE);
						}
					} else {
						viewHolder.outboundMediaImageLayout
								.setVisibility(View.VISIBLE);
						if (mediaBitmap != null) {
							viewHolder.outboundMediaImage
									.setVisibility(View.VISIBLE);
							viewHolder.outboundMediaImage
									.setImageBitmap(mediaBitmap);
							viewHolder.outboundMediaProgress
									.setVisibility(View.GONE);
						} else {
							LoadBitmapFromFile loadBitmapFromFileThread = new LoadBitmapFromFile(
									context, progressBarListener,
									viewHolder.outboundMediaImage,
									viewHolder.outboundMediaProgress, null,
									mediaTemporaryFile.getAbsolutePath(), 360, false);
							loadBitmapFromFileThread
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											new String[] { mediaTemporaryFile
													.getPath() });
						}
						if (!FormatUtility.isValid(body)) {
							viewHolder.outboundLog.setVisibility(View.GONE);
						} else {
							viewHolder.outboundLog.setVisibility(View.VISIBLE);
						}
					}
				} else if (jsonArrayMedias != null
				    && jsonArrayMedias.length() > 0) {
					// The remaining rows with media are handled by url. Audio files get the
					// player, a url containing vCard gets the add-contact button, and anything
					// else is downloaded as an image.
					JSONObjectWrapper jsonObjectMedia = jsonArrayMedias
					    .getJSONObjectWrapper(0);
					String url = jsonObjectMedia.get("url", "");
					boolean isUrlValid = JSONObjectWrapper.isValid(url);
					// audio media
					if (isUrlValid
					    && (url.contains(".mp3") || url.contains(".MP3")
					        || url.contains(".mp4") || url.contains(".MP4")
					        || url.contains(".wav") || url.contains(".WAV") || url
					            .contains("audio"))) {
						// The audio test is a plain substring match anywhere in the url. For
						// example, a url ending in clip.WAV or containing audio anywhere picks the
						// player, while one ending in photo.jpg does not, and neither does one
						// ending in .Mp3, which matches none of the listed forms.
						if (direction == 1) {
							viewHolder.inboundAudioPlayerLayout.setVisibility(View.VISIBLE);
							if (!FormatUtility.isValid(body)) {
								viewHolder.inboundLog.setVisibility(View.GONE);
							} else {
								viewHolder.inboundLog.setVisibility(View.VISIBLE);
							}
							// voicemail of a call
							if (type == 2) {
								// Audio on a call row overrides the status label chosen above, and
								// the status icon becomes a speaker.
								body = "Missed Call - Voicemail";
								viewHolder.inboundStatusBack.setText(R.string.fa_volume_up);
							}
						} else {
							viewHolder.outboundAudioPlayerLayout.setVisibility(View.VISIBLE);
							if (!FormatUtility.isValid(body)) {
								viewHolder.outboundLog.setVisibility(View.GONE);
							} else {
								viewHolder.outboundLog.setVisibility(View.VISIBLE);
							}
							// voicemail of a call
							if (type == 2) {
								body = "Missed Call - Voicemail";
								viewHolder.outboundStatusBack.setText(R.string.fa_volume_up);
							}
						}
					} else if (JSONObjectWrapper.isValid(url) && url.contains("vCard")) {
						// The button lives in the inbound layout; a tap hands the url to the
						// listener, and with a null listener the tap does nothing.
						viewHolder.inboundVcardButton
								.setVisibility(View.VISIBLE);
						viewHolder.inboundVcardButton
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										if (listener != null) {
											listener.onHubThreadAddContactFromVcard(url);
										}
									}
								});
						
					} else {
				        if (direction == 1) {
							viewHolder.inboundMediaImageLayout
									.setVisibility(View.VISIBLE);
							// Downloads into the row's image view with its progress view at size
							// 360. mediaTemporaryFile is passed as it stands here: either null or
							// a file that does not exist on disk.
							Functions.downloadImage(context, fragment,
									progressBarListener,
									viewHolder.inboundMediaImage,
									viewHolder.inboundMediaProgress,
									null, threadId, url, mediaTemporaryFile, 360, false, -1);
							if (!FormatUtility.isValid(body)) {
								viewHolder.inboundLog.setVisibility(View.GONE);
							} else {
								viewHolder.inboundLog.setVisibility(View.VISIBLE);
							}
						} else {
							viewHolder.outboundMediaImageLayout
									.setVisibility(View.VISIBLE);
							Functions.downloadImage(context, fragment,
									progressBarListener,
									viewHolder.outboundMediaImage,
									viewHolder.outboundMediaProgress,
									null, threadId, url, mediaTemporaryFile, 360, false, -1);
							if (!FormatUtility.isValid(body)) {
								viewHolder.outboundLog
										.setVisibility(View.GONE);
							} else {
								viewHolder.outboundLog
										.setVisibility(View.VISIBLE);
							}
						} 
					}
				}
				// The text is written last so the row shows the call, mail and voicemail overrides
				// made above.
				if (direction == 1) {
					viewHolder.inboundLog.setText(body);
				} else {
					viewHolder.outboundLog.setText(body);
				}
				// inbound media player
				viewHolder.inboundMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
					// All player listeners are replaced on every bind, so the media array and the
					// row they capture belong to the row now shown; the player itself keeps
					// whatever state earlier rows left in it.
					@Override
					public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
						MASCLog.i(context, "onInfo what:" + what + "|extra:"
								+ extra + "***");
						// Buffering swaps the play icon for the spinner and back again. Returning
						// true marks these two events as handled, and any other code is reported
						// as unhandled.
						switch (what) {
						case MediaPlayer.MEDIA_INFO_BUFFERING_START:
							viewHolder.inboundAudioProgress
									.setVisibility(View.VISIBLE);
							viewHolder.inboundAudioPlayIcon
									.setVisibility(View.INVISIBLE);
							return true;
						case MediaPlayer.MEDIA_INFO_BUFFERING_END:
							viewHolder.inboundAudioProgress
									.setVisibility(View.INVISIBLE);
							viewHolder.inboundAudioPlayIcon
									.setVisibility(View.VISIBLE);
							return true;
						}
						return false;
					}
				});
				viewHolder.inboundMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
						MASCLog.i(context, "onError what:" + what + "|extra:"
								+ extra + "***");
						// An error restores the stopped look and resets the player. Returning true
						// tells MediaPlayer the error is handled, so onCompletion is not called
						// for it.
						viewHolder.inboundAudioProgress
								.setVisibility(View.INVISIBLE);
						viewHolder.inboundAudioPlayIcon
								.setVisibility(View.VISIBLE);
						viewHolder.inboundAudioPlayIcon
								.setText(R.string.fa_play);
						viewHolder.inboundAudioSeekbar.setProgress(0);
						viewHolder.inboundAudioSeekbar.setEnabled(false);
						mediaPlayer.reset();
						if (mediaPlayersList.contains(mediaPlayer)) {
							mediaPlayersList.remove(mediaPlayer);
						}
						return true;
					}
				});
				// Runs after prepareAsync from the play button. Playback starts and the icon
				// becomes pause. The seek bar gets the duration in milliseconds as its maximum and
				// is handed to ViewUtility with the value 100.
				viewHolder.inboundMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mediaPlayer) {
						try {
							MASCLog.w(context, "onPrepared");
							mediaPlayer.start();
							viewHolder.inboundAudioProgress.setVisibility(View.INVISIBLE);
							viewHolder.inboundAudioPlayIcon.setVisibility(View.VISIBLE);
							viewHolder.inboundAudioPlayIcon.setText(R.string.fa_pause);
							viewHolder.inboundAudioSeekbar.setMax(mediaPlayer.getDuration());
							viewHolder.inboundAudioSeekbar.setEnabled(true);
							ViewUtility.persistentRefreshMediaPlayer(mediaPlayer, viewHolder.inboundAudioSeekbar, 100);
							viewHolder.inboundMediaPlayerState = MEDIA_PLAYER_PLAYING;
							// Added only once, so stopMediaPlayers can reset it later.
							if (!mediaPlayersList.contains(mediaPlayer)) {
								mediaPlayersList.add(mediaPlayer);
							}
						} catch (IllegalStateException e) {
							// If starting fails, the stopped look is restored and the player goes
							// back to idle.
							viewHolder.inboundAudioProgress.setVisibility(View.INVISIBLE);
							viewHolder.inboundAudioPlayIcon.setVisibility(View.VISIBLE);
							viewHolder.inboundAudioPlayIcon.setText(R.string.fa_play);
							viewHolder.inboundAudioSeekbar.setProgress(0);
							viewHolder.inboundAudioSeekbar.setEnabled(false);
							mediaPlayer.reset();
							viewHolder.inboundMediaPlayerState = MEDIA_PLAYER_IDLE;
							if (mediaPlayersList.contains(mediaPlayer)) {
								mediaPlayersList.remove(mediaPlayer);
							}
							MASCLog.print(context, e, Utilities.getAppFolder(context,
							    Environment.DIRECTORY_DOWNLOADS));
						}
					}
				});
				// At the end of the clip the player is reset to idle, so the next tap on play
				// prepares the source again.
				viewHolder.inboundMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						MASCLog.w(context, "onCompletion");
						viewHolder.inboundAudioPlayIcon
								.setText(R.string.fa_play);
						viewHolder.inboundAudioSeekbar.setProgress(0);
						viewHolder.inboundAudioSeekbar.setEnabled(false);
						mediaPlayer.reset();
						viewHolder.inboundMediaPlayerState = MEDIA_PLAYER_IDLE;
						if (mediaPlayersList.contains(mediaPlayer)) {
							mediaPlayersList.remove(mediaPlayer);
						}
					}
				});
				// The tap is driven by the icon text, not by the player. Play with a paused state
				// resumes, play in any other state loads and prepares the url, and pause pauses.
				// For example, a first tap shows the spinner and calls prepareAsync, and
				// onPrepared then starts playback and shows pause. A second tap pauses and sets
				// PAUSED, and a third tap calls start() directly.
				viewHolder.inboundAudioPlayButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (jsonArrayMedias != null
										&& jsonArrayMedias.length() > 0) {
									JSONObjectWrapper jsonObjectMedia = jsonArrayMedias
											.getJSONObjectWrapper(0);
									String url = jsonObjectMedia.get("url", "");
									// only audio media can be played
									if (!JSONObjectWrapper.isValid(url)
											|| !(url.contains(".mp3")
													|| url.contains(".MP3")
													|| url.contains(".mp4")
													|| url.contains(".MP4")
													|| url.contains(".wav")
													|| url.contains(".WAV") || url
														.contains("audio"))) {
										return;
									}
									try {
										String state = viewHolder.inboundAudioPlayIcon
												.getText().toString();
										if (state
												.contentEquals(context
														.getString(R.string.fa_play))) {
											if (viewHolder.inboundMediaPlayerState == MEDIA_PLAYER_PAUSED) {
												viewHolder.inboundAudioPlayIcon
														.setText(R.string.fa_pause);
												viewHolder.inboundMediaPlayer
														.start();
												ViewUtility
														.persistentRefreshMediaPlayer(
																viewHolder.inboundMediaPlayer,
																viewHolder.inboundAudioSeekbar,
																100);
											} else {
												viewHolder.inboundAudioProgress
														.setVisibility(View.VISIBLE);
												viewHolder.inboundAudioPlayIcon
														.setVisibility(View.INVISIBLE);
												// MediaPlayer accepts setDataSource only when idle;
												// in any other state it throws
												// IllegalStateException, which is handled below.
												viewHolder.inboundMediaPlayer
														.setDataSource(url);
												viewHolder.inboundMediaPlayer
														.prepareAsync();
											}
										} else if (state
												.contentEquals(context
														.getString(R.string.fa_pause))) {
											viewHolder.inboundAudioPlayIcon
													.setText(R.string.fa_play);
											// The icon turns to play even when the player is not
											// playing, but only a real pause records the PAUSED
											// state.
											if (viewHolder.inboundMediaPlayer
													.isPlaying()) {
												viewHolder.inboundMediaPlayer
														.pause();
												viewHolder.inboundMediaPlayerState = MEDIA_PLAYER_PAUSED;
											}
										}
									} catch (IllegalStateException e) {
										// Both failures end the same way: the stopped look, an
										// idle reset player, and a log entry given the app's
										// downloads folder.
										viewHolder.inboundAudioProgress
												.setVisibility(View.INVISIBLE);
										viewHolder.inboundAudioPlayIcon
												.setVisibility(View.VISIBLE);
										viewHolder.inboundAudioPlayIcon
												.setText(R.string.fa_play);
										viewHolder.inboundAudioSeekbar
												.setProgress(0);
										viewHolder.inboundAudioSeekbar
												.setEnabled(false);
										viewHolder.inboundMediaPlayer.reset();
										viewHolder.inboundMediaPlayerState = MEDIA_PLAYER_IDLE;
										if (mediaPlayersList
												.contains(viewHolder.inboundMediaPlayer)) {
											mediaPlayersList
													.remove(viewHolder.inboundMediaPlayer);
										}
										MASCLog.print(context, e,
												Utilities.getAppFolder(context,
														Environment.DIRECTORY_DOWNLOADS));
									} catch (IOException e) {
										// IOException comes from setDataSource when the url cannot
										// be opened.
										viewHolder.inboundAudioProgress
												.setVisibility(View.INVISIBLE);
										viewHolder.inboundAudioPlayIcon
												.setVisibility(View.VISIBLE);
										viewHolder.inboundAudioPlayIcon
												.setText(R.string.fa_play);
										viewHolder.inboundAudioSeekbar
												.setProgress(0);
										viewHolder.inboundAudioSeekbar
												.setEnabled(false);
										viewHolder.inboundMediaPlayer.reset();
										viewHolder.inboundMediaPlayerState = MEDIA_PLAYER_IDLE;
										if (mediaPlayersList
												.contains(viewHolder.inboundMediaPlayer)) {
											mediaPlayersList
													.remove(viewHolder.inboundMediaPlayer);
										}
										MASCLog.print(context, e,
												Utilities.getAppFolder(context,
														Environment.DIRECTORY_DOWNLOADS));
									}
								}
							}
						});
				// Seek bar progress is in milliseconds, matching the maximum set from getDuration.
				viewHolder.inboundAudioSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Only drags by the user seek, and only while the player is playing;
						// changes made by code arrive with fromUser false and are ignored.
						if (fromUser
								&& viewHolder.inboundMediaPlayer.isPlaying()) {
							viewHolder.inboundMediaPlayer.seekTo(progress);
						}
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// Touch start and end switch the state between IDLE and PLAYING, and the
						// end restarts the refresh; the player is not paused during the drag.
						viewHolder.inboundMediaPlayerState = MEDIA_PLAYER_IDLE;
					}
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						viewHolder.inboundMediaPlayerState = MEDIA_PLAYER_PLAYING;
						ViewUtility.persistentRefreshMediaPlayer(
								viewHolder.inboundMediaPlayer, seekBar, 100);
					}
				});
				// outbound media player
				viewHolder.outboundMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
					// The outbound listeners mirror the inbound ones above, using the outbound
					// views and player.
					@Override
					public boolean onInfo(MediaPlayer mediaPlayer, int what,
							int extra) {
						MASCLog.i(context, "onInfo what:" + what + "|extra:"
								+ extra + "***");
						switch (what) {
						case MediaPlayer.MEDIA_INFO_BUFFERING_START:
							viewHolder.outboundAudioProgress
									.setVisibility(View.VISIBLE);
							viewHolder.outboundAudioPlayIcon
									.setVisibility(View.INVISIBLE);
							return true;
						case MediaPlayer.MEDIA_INFO_BUFFERING_END:
							viewHolder.outboundAudioProgress
									.setVisibility(View.INVISIBLE);
							viewHolder.outboundAudioPlayIcon
									.setVisibility(View.VISIBLE);
							return true;
						}
						return false;
					}
				});
				viewHolder.outboundMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mediaPlayer, int what,
							int extra) {
						MASCLog.i(context, "onError what:" + what + "|extra:"
								+ extra + "***");
						viewHolder.outboundAudioProgress
								.setVisibility(View.INVISIBLE);
						viewHolder.outboundAudioPlayIcon
								.setVisibility(View.VISIBLE);
						viewHolder.outboundAudioPlayIcon
								.setText(R.string.fa_play);
						viewHolder.outboundAudioSeekbar.setProgress(0);
						viewHolder.outboundAudioSeekbar.setEnabled(false);
						mediaPlayer.reset();
						if (mediaPlayersList.contains(mediaPlayer)) {
							mediaPlayersList.remove(mediaPlayer);
						}
						return true;
					}
				});
				viewHolder.outboundMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mediaPlayer) {
						try {
							MASCLog.w(context, "onPrepared");
							mediaPlayer.start();
							viewHolder.outboundAudioProgress
									.setVisibility(View.INVISIBLE);
							viewHolder.outboundAudioPlayIcon
									.setVisibility(View.VISIBLE);
							viewHolder.outboundAudioPlayIcon
									.setText(R.string.fa_pause);
							viewHolder.outboundAudioSeekbar.setMax(mediaPlayer
									.getDuration());
							viewHolder.outboundAudioSeekbar.setEnabled(true);
							ViewUtility.persistentRefreshMediaPlayer(
									mediaPlayer, viewHolder.outboundAudioSeekbar,
									100);
							viewHolder.outboundMediaPlayerState = MEDIA_PLAYER_PLAYING;
							if (!mediaPlayersList.contains(mediaPlayer)) {
								mediaPlayersList.add(mediaPlayer);
							}
						} catch (IllegalStateException e) {
							viewHolder.outboundAudioProgress
									.setVisibility(View.INVISIBLE);
							viewHolder.outboundAudioPlayIcon
									.setVisibility(View.VISIBLE);
							viewHolder.outboundAudioPlayIcon
									.setText(R.string.fa_play);
							viewHolder.outboundAudioSeekbar.setProgress(0);
							viewHolder.outboundAudioSeekbar.setEnabled(false);
							mediaPlayer.reset();
							viewHolder.outboundMediaPlayerState = MEDIA_PLAYER_IDLE;
							if (mediaPlayersList.contains(mediaPlayer)) {
								mediaPlayersList.remove(mediaPlayer);
							}
							MASCLog.print(
											context,
											e,
											Utilities.getAppFolder(context,
													Environment.DIRECTORY_DOWNLOADS));
						}
					}
				});
				viewHolder.outboundMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						MASCLog.w(context, "onCompletion");
						viewHolder.outboundAudioPlayIcon
								.setText(R.string.fa_play);
						viewHolder.outboundAudioSeekbar.setProgress(0);
						viewHolder.outboundAudioSeekbar.setEnabled(false);
						mediaPlayer.reset();
						viewHolder.outboundMediaPlayerState = MEDIA_PLAYER_IDLE;
						if (mediaPlayersList.contains(mediaPlayer)) {
							mediaPlayersList.remove(mediaPlayer);
						}
					}
				});
				// Same icon-driven logic as the inbound button. Here the url only has to be
				// non-empty and not the text null; it is not checked for an audio extension.
				viewHolder.outboundAudioPlayButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (jsonArrayMedias != null
										&& jsonArrayMedias.length() > 0) {
									JSONObjectWrapper jsonObjectMedia = jsonArrayMedias
											.getJSONObjectWrapper(0);
									String url = jsonObjectMedia.get("url", "");
									// nothing to play without an url
									if (url == null
											|| url.contentEquals("null")
											|| url.contentEquals("")) {
										return;
									}
									try {
										String state = viewHolder.outboundAudioPlayIcon
												.getText().toString();
										if (state
												.contentEquals(context
														.getString(R.string.fa_play))) {
											if (viewHolder.outboundMediaPlayerState == MEDIA_PLAYER_PAUSED) {
												viewHolder.outboundAudioPlayIcon
														.setText(R.string.fa_pause);
												viewHolder.outboundMediaPlayer
														.start();
												ViewUtility
														.persistentRefreshMediaPlayer(
																viewHolder.outboundMediaPlayer,
																viewHolder.outboundAudioSeekbar,
																100);
											} else {
												viewHolder.outboundAudioProgress
														.setVisibility(View.VISIBLE);
												viewHolder.outboundAudioPlayIcon
														.setVisibility(View.INVISIBLE);
												viewHolder.outboundMediaPlayer
														.setDataSource(url);
												viewHolder.outboundMediaPlayer
														.prepareAsync();
											}
										} else if (state
												.contentEquals(context
														.getString(R.string.fa_pause))) {
											viewHolder.outboundAudioPlayIcon
													.setText(R.string.fa_play);
											if (viewHolder.outboundMediaPlayer
													.isPlaying()) {
												viewHolder.outboundMediaPlayer
														.pause();
												viewHolder.outboundMediaPlayerState = MEDIA_PLAYER_PAUSED;
											}
										}
									} catch (IllegalStateException e) {
										viewHolder.outboundAudioProgress
												.setVisibility(View.INVISIBLE);
										viewHolder.outboundAudioPlayIcon
												.setVisibility(View.VISIBLE);
										viewHolder.outboundAudioPlayIcon
												.setText(R.string.fa_play);
										viewHolder.outboundAudioSeekbar
												.setProgress(0);
										viewHolder.outboundAudioSeekbar
												.setEnabled(false);
										viewHolder.outboundMediaPlayer.reset();
										viewHolder.outboundMediaPlayerState = MEDIA_PLAYER_IDLE;
										if (mediaPlayersList
												.contains(viewHolder.outboundMediaPlayer)) {
											mediaPlayersList
													.remove(viewHolder.outboundMediaPlayer);
										}
										MASCLog.print(
												context,
												e,
												Utilities.getAppFolder(context,
														Environment.DIRECTORY_DOWNLOADS));
									} catch (IOException e) {
										viewHolder.outboundAudioProgress
												.setVisibility(View.INVISIBLE);
										viewHolder.outboundAudioPlayIcon
												.setVisibility(View.VISIBLE);
										viewHolder.outboundAudioPlayIcon
												.setText(R.string.fa_play);
										viewHolder.outboundAudioSeekbar
												.setProgress(0);
										viewHolder.outboundAudioSeekbar
												.setEnabled(false);
										viewHolder.outboundMediaPlayer.reset();
										viewHolder.outboundMediaPlayerState = MEDIA_PLAYER_IDLE;
										if (mediaPlayersList
												.contains(viewHolder.outboundMediaPlayer)) {
											mediaPlayersList
													.remove(viewHolder.outboundMediaPlayer);
										}
										MASCLog.print(context, e,
												Utilities.getAppFolder(context,
														Environment.DIRECTORY_DOWNLOADS));
									}
								}
							}
						});
				// Outbound seeking follows the same rules as inbound seeking above.
				viewHolder.outboundAudioSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						if (fromUser
								&& viewHolder.outboundMediaPlayer.isPlaying()) {
							viewHolder.outboundMediaPlayer.seekTo(progress);
						}
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						viewHolder.outboundMediaPlayerState = MEDIA_PLAYER_IDLE;
					}
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						viewHolder.outboundMediaPlayerState = MEDIA_PLAYER_PLAYING;
						ViewUtility
								.persistentRefreshMediaPlayer(
										viewHolder.outboundMediaPlayer,
										seekBar, 100);
					}
				});
			}
		} catch (JSONException e) {
			// A JSON failure is logged with the app's downloads folder, and the partly bound view
			// is still returned.
			MASCLog.print(context, e,
					Utilities.getAppFolder(context, Environment.DIRECTORY_DOWNLOADS));
		}
		// return the view
		return view;
	}

	// View Holder
	private class ViewHolder {

		/**
		 * Holder fields are looked up once for each inflated view in getView and reused on every
		 * bind of that view.
		 */
		private CheckBox checkbox;
		private RelativeLayout inboundLayout;
		private RoundedImageView inboundImage;
		private RelativeLayout inboundBubble;
		private ArialEmojiTextView inboundLog;
		private FontAwesomeTextView inboundAttachmentPaperclip;
		private RelativeLayout inboundVcardButton;
		private RoundedImageView inboundVcardImage;
		private RelativeLayout inboundMediaImageLayout;
		private ImageView inboundMediaImage;
		private GifImageView inboundMediaProgress;
		private LinearLayout inboundAudioPlayerLayout;
		private TextView inboundTime;
		private TextView inboundProfile;
		private RelativeLayout inboundStatusLayout;
		private FontAwesomeTextView inboundStatusBack;
		private FontAwesomeTextView inboundStatusFront;
		private RelativeLayout outboundLayout;
		private RoundedImageView outboundImage;
		private RelativeLayout outboundBubble;
		private ArialEmojiTextView outboundLog;
		private FontAwesomeTextView outboundAttachmentPaperclip;
		private RelativeLayout outboundMediaImageLayout;
		private ImageView outboundMediaImage;
		private GifImageView outboundMediaProgress;
		private LinearLayout outboundAudioPlayerLayout;
		private TextView outboundTime;
		private TextView outboundProfile;
		private RelativeLayout outboundStatusLayout;
		private FontAwesomeTextView outboundStatusBack;
		private FontAwesomeTextView outboundStatusFront;
		private RelativeLayout outboundFailedMessageLayout;
		private FontAwesomeTextView outboundFailedMessage;
		// inbound audio player
		private RelativeLayout inboundAudioPlayButton;
		private FontAwesomeTextView inboundAudioPlayIcon;
		private ProgressBar inboundAudioProgress;
		private SeekBar inboundAudioSeekbar;
		/**
		 * Created with the holder and listed in allMediaPlayers. It is reused for whichever rows
		 * this view shows, and only releaseMediaPlayers releases it.
		 */
		private MediaPlayer inboundMediaPlayer;
		/**
		 * One of the MEDIA_PLAYER_ constants, starting as IDLE; only the play button, the seek bar
		 * and the player callbacks change it.
		 */
		private int inboundMediaPlayerState;
		// outbound audio player
		private RelativeLayout outboundAudioPlayButton;
		private FontAwesomeTextView outboundAudioPlayIcon;
		private ProgressBar outboundAudioProgress;
		private SeekBar outboundAudioSeekbar;
		private MediaPlayer outboundMediaPlayer;
		private int outboundMediaPlayerState;
	}
	
}
