package com.welvevia.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrifen.dev.views.RoundedImageView;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.database.ContentManager;
import com.welvevia.listeners.HubListener;
import com.welvevia.listeners.HubOptionsListener;
import com.welvevia.tasks.ApplyProfileImageTask;
import com.welvevia.views.ArialEmojiTextView;
import com.welvevia.views.FontAwesomeTextView;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import java.util.HashMap;

import pl.droidsonroids.gif.GifImageView;

/**
 * List adapter for hub rows read from a cursor of hubDisplay* columns. Each row can expand an
 * options panel; the open state is kept per list position, not per hub, so it is dropped whenever
 * the cursor is replaced.
 */
public class HubAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Cursor cursor;
	private HubListener listener;
	private HubOptionsListener optionsListener;
	private HashMap<Integer, Boolean> openedOptionsMap;
	private ContentManager contentManager;
	private long accountId;

	private class ViewHolder {
		RelativeLayout imageContactButton;
		RoundedImageView imageContact;
		GifImageView imageProgress;
		TextView hubAddressView;
		RelativeLayout unreadLayout;
		TextView unreadItems;
		RelativeLayout favorited;
		FontAwesomeTextView statusBack;
		FontAwesomeTextView statusFront;
		ArialEmojiTextView log;
		RelativeLayout profileColor;
		TextView profile;
		TextView time;
		RelativeLayout optionsButton;
		FontAwesomeTextView options;
		LinearLayout optionsLayout;
		RelativeLayout favoriteButton;
		FontAwesomeTextView favoriteView;
		RelativeLayout addContactButton;
		RelativeLayout viewContactButton;
		RelativeLayout callButton;
		RelativeLayout readThreadItemsButton;
		RelativeLayout mailButton;
		RelativeLayout deleteThreadItemsButton;
	}

	@SuppressLint("UseSparseArrays")
	public HubAdapter(Context context, Cursor cursor, HubListener listener,
			HubOptionsListener optionsListener) {
		// A null context leaves the inflater null, and getView then returns a null row instead of
		// throwing.
		this.inflater = context != null ? LayoutInflater.from(context) : null;
		this.cursor = cursor;
		this.listener = listener;
		this.optionsListener = optionsListener;
		if (context != null && context.getApplicationContext() != null) {
			this.contentManager = ((MascApplication) context.getApplicationContext())
					.openContentManager();
		}

		// Maps list position to whether that row's options panel is open. A position with no entry
		// counts as closed.
		this.openedOptionsMap = new HashMap<Integer, Boolean>();
		this.accountId = SharedPreferencesWrapper
				.getSessionAccountId(context);
	}

	@SuppressLint("UseSparseArrays")
	public void setData(Cursor cursor) {
		this.cursor = cursor;
		this.openedOptionsMap = new HashMap<Integer, Boolean>();
	}

	public boolean containsToggleOption(int position) {
		return this.openedOptionsMap.containsKey(position);
	}

	public void putToggleOption(int position, boolean toggleValue) {
		MASCLog.w(inflater != null ? inflater.getContext() : null,
				"putToggleOption position:" + position + "|toggleValue:"
						+ toggleValue + "***");
		this.openedOptionsMap.put(position, toggleValue);
	}

	/**
	 * Returns false for positions that have never been toggled, so the map only needs entries for
	 * rows the user has touched.
	 */
	public boolean getToggleOption(int position) {
		if (this.openedOptionsMap.containsKey(position)) {
			return this.openedOptionsMap.get(position);
		} else {
			return false;
		}
	}

	public void toggleOptionLayout(int position) {
		this.putToggleOption(position, !this.getToggleOption(position));
	}

	public void clearToggleOption() {
		MASCLog.w(inflater != null ? inflater.getContext() : null,
				"clearToggleOption");
		if (this.openedOptionsMap != null) {
			this.openedOptionsMap.clear();
		}
	}

	@Override
	public int getCount() {
		int count = 0;

		if (this.cursor != null) {
			count = this.cursor.getCount();
		}

		return count;
	}

	/**
	 * Returns the contact id of the row, not the hub id. The hub id comes from getItemId. Both
	 * methods move the shared cursor.
	 */
	@Override
	public Long getItem(int position) {
		this.cursor.moveToPosition(position);

		long contactId = this.cursor.getLong(this.cursor
				.getColumnIndex("hubDisplayContactID"));

		return contactId;
	}

	@Override
	public long getItemId(int position) {
		this.cursor.moveToPosition(position);
		long hubId = this.cursor.getLong(this.cursor
				.getColumnIndex("hubDisplayHubId"));

		return hubId;
	}

	@Override
	@SuppressLint({ "InflateParams", "DefaultLocale" })
	public View getView(final int position, View row, ViewGroup parent) {
		// The context comes from the inflater, so a null inflater also turns off resource lookups,
		// image loading and the content-manager checks below.
		Context context = inflater != null ? inflater.getContext() : null;
		ViewHolder holder;

		if (row == null) {
			row = inflater != null ? inflater.inflate(
					R.layout.fragment_hub_item, null) : null;

			holder = new ViewHolder();
			if (row != null) {
				holder.imageContactButton = (RelativeLayout) row
						.findViewById(R.id.hubItemImageLayout);
				holder.imageContact = (RoundedImageView) row
						.findViewById(R.id.hubItemImage);
				if (context != null) {
					holder.imageContact.setCornerRadius(context
							.getResources().getDimension(
									R.dimen.image_corner_radius));
				}
				holder.imageProgress = (GifImageView) row
						.findViewById(R.id.hubItemImageProgress);
				holder.hubAddressView = (TextView) row
						.findViewById(R.id.hubItemHubAddress);
				holder.favorited = (RelativeLayout) row
						.findViewById(R.id.hubItemFavoritedLayout);
				holder.statusBack = (FontAwesomeTextView) row
						.findViewById(R.id.hubItemStatusBack);
				holder.statusFront = (FontAwesomeTextView) row
						.findViewById(R.id.hubItemStatusFront);
				holder.log = (ArialEmojiTextView) row
						.findViewById(R.id.hubItemLog);
				holder.profileColor = (RelativeLayout) row
						.findViewById(R.id.hubItemProfileColor);
				holder.profile = (TextView) row
						.findViewById(R.id.hubItemProfile);
				holder.time = (TextView) row.findViewById(R.id.hubItemTime);
				holder.optionsButton = (RelativeLayout) row
						.findViewById(R.id.hubItemOptionsButton);
				holder.options = (FontAwesomeTextView) row
						.findViewById(R.id.hubItemOptions);
				holder.optionsLayout = (LinearLayout) row
						.findViewById(R.id.hubItemOptionsLayout);
				holder.favoriteButton = (RelativeLayout) row
						.findViewById(R.id.hubItemOptionFavoriteButton);
				holder.addContactButton = (RelativeLayout) row
						.findViewById(R.id.hubItemOptionAddContactButton);
				holder.viewContactButton = (RelativeLayout) row
						.findViewById(R.id.hubItemOptionViewContactButton);
				holder.callButton = (RelativeLayout) row
						.findViewById(R.id.hubItemOptionCallButton);
				holder.readThreadItemsButton = (RelativeLayout) row
						.findViewById(R.id.hubItemOptionReadThreadItemsButton);
				holder.mailButton = (RelativeLayout) row
						.findViewById(R.id.hubItemOptionMailButton);
				holder.deleteThreadItemsButton = (RelativeLayout) row
						.findViewById(R.id.hubItemOptionDeleteThreadItemsButton);
				holder.favoriteView = (FontAwesomeTextView) row
						.findViewById(R.id.hubItemOptionFavorite);
				holder.unreadLayout = (RelativeLayout) row
						.findViewById(R.id.hubItemUnreadLayout);
				holder.unreadItems = (TextView) row
						.findViewById(R.id.hubItemUnread);

				row.setTag(holder);
			}
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// A recycled row can be asked for a position that is past the end after the cursor
		// shrinks. In that case the row is returned without being rebound.
		if (position < getCount()) {
			this.cursor.moveToPosition(position);

			final long hubId = this.cursor.getLong(this.cursor
					.getColumnIndex("hubDisplayHubId"));
			final long contactId = this.cursor.getLong(this.cursor
					.getColumnIndex("hubDisplayContactID"));
			String imageUrl = this.cursor.getString(this.cursor
					.getColumnIndex("hubDisplayImageUrl"));
			String internalContactName = this.cursor.getString(this.cursor
					.getColumnIndex("hubDisplayInternalContactName"));
			String hubAddress = this.cursor.getString(this.cursor
					.getColumnIndex("hubDisplayAddress"));
			int newThreadCount = this.cursor.getInt(this.cursor
					.getColumnIndex("hubDisplayNewThreadCount"));
			String message = this.cursor.getString(this.cursor
					.getColumnIndex("hubDisplayMessage"));
			int profileId = this.cursor.getInt(this.cursor
					.getColumnIndex("hubDisplayProfileId"));
			String profileName = this.cursor.getString(this.cursor
					.getColumnIndex("hubDisplayProfileName"));
			String entryDate = this.cursor.getString(this.cursor
					.getColumnIndex("hubDisplayEntryDate"));
			String statusBack = this.cursor.getString(this.cursor
					.getColumnIndex("hubDisplayStatusBack"));
			String statusFront = this.cursor.getString(this.cursor
					.getColumnIndex("hubDisplayStatusFront"));
			// The flag columns are read as text. Boolean.valueOf is true only for "true", ignoring
			// case, so null or any other value hides the matching option.
			final boolean favorited = Boolean.valueOf(this.cursor.getString(this.cursor.getColumnIndex("hubDisplayFavoriteFlag")));
			final boolean addContactFlag = Boolean.valueOf(this.cursor.getString(this.cursor.getColumnIndex("hubDisplayAddContactFlag")));
			final boolean viewContactFlag = Boolean.valueOf(this.cursor.getString(this.cursor.getColumnIndex("hubDisplayViewContactFlag")));
			final boolean callFlag = Boolean.valueOf(this.cursor.getString(this.cursor.getColumnIndex("hubDisplayCallFlag")));
			final boolean readThreadFlag = Boolean.valueOf(this.cursor.getString(this.cursor.getColumnIndex("hubDisplayReadThreadFlag")));
			final boolean mailFlag = Boolean.valueOf(this.cursor.getString(this.cursor.getColumnIndex("hubDisplayMailFlag")));

			int unreadItems = Functions.countUnreadItems(context, hubId);

			MASCLog.i(
					context,
					"HubAdapter position:" + position + "|hubId:" + hubId
							+ "|contactId:" + contactId + "|imageUrl:"
							+ imageUrl + "|internalContactName:"
							+ internalContactName + "|hubAddress:" + hubAddress
							+ "|newThreadCount:" + newThreadCount
							+ "|unreadItems:" + unreadItems + "|message:"
							+ message + "|profileId:" + profileId
							+ "|profileName:" + profileName + "|entryDate:"
							+ entryDate + "|statusBack:" + statusBack
							+ "|statusFront:" + statusFront + "|favorited:"
							+ favorited + "|addContactFlag:" + addContactFlag + "|viewContactFlag:" + viewContactFlag + "|callFlag:" + callFlag + "|readThreadFlag:" + readThreadFlag + "|mailFlag:" + mailFlag + "***");

			// This assignment changes nothing, because the two values are already equal. The
			// unread badge always shows the count from Functions.countUnreadItems.
			if (newThreadCount == unreadItems) {
				unreadItems = newThreadCount;
			}

			// Reports every bound position together with the total count, so the listener can
			// decide when to load another page as the user scrolls.
			if (listener != null) {
				listener.onHubQueryPage(getCount(), position);
			}

			// Reopens the content manager if it was closed after this adapter was built, so that
			// selectContact below does not use a closed store.
			if (context != null) {
				if (!((MascApplication) context.getApplicationContext())
						.isContentManagerOpen()) {
					this.contentManager = ((MascApplication) context
							.getApplicationContext()).openContentManager();
				}
			}

			// Uses the cached or derived image when there is one. Otherwise it loads the image in
			// the background on the thread-pool executor, so several rows can load at the same
			// time instead of one after another.
			Bitmap image = Functions.parseContactImage(context,
					contactId, imageUrl, internalContactName,
					192);
			if (image != null) {
				holder.imageContact.setVisibility(View.VISIBLE);
				holder.imageContact.setImageBitmap(image);
				holder.imageProgress.setVisibility(View.GONE);
			} else {
				ApplyProfileImageTask applyImage = new ApplyProfileImageTask(context, holder.imageContact,
						holder.imageProgress, image == null);

				applyImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new String[] { String.valueOf(contactId), imageUrl,
								internalContactName });
			}

			holder.hubAddressView.setText(hubAddress);

			holder.unreadItems.setText(String.valueOf(unreadItems));
			if (unreadItems > 0) {
				holder.unreadLayout.setVisibility(View.VISIBLE);
			} else {
				holder.unreadLayout.setVisibility(View.INVISIBLE);
			}

			holder.log.setEmojiText(message);

			holder.profileColor.setVisibility(View.GONE);

			holder.time.setText(entryDate);
			holder.statusBack.setText(statusBack);
			holder.statusFront.setText(statusFront);
			holder.favoriteButton.setVisibility(favorited ? View.VISIBLE
					: View.GONE);
			holder.addContactButton.setVisibility(addContactFlag ? View.VISIBLE
					: View.GONE);
			holder.viewContactButton.setVisibility(viewContactFlag ? View.VISIBLE
					: View.GONE);
			holder.callButton
					.setVisibility(callFlag ? View.VISIBLE : View.GONE);
			holder.readThreadItemsButton.setVisibility(readThreadFlag ? View.VISIBLE
					: View.GONE);
			holder.mailButton
					.setVisibility(mailFlag ? View.VISIBLE : View.GONE);

			// Resets the favorite indicators to the "off" state before applying the row's flag.
			// Without this, a recycled row would keep the state of the hub it showed before.
			holder.favorited.setVisibility(View.GONE);
			holder.favoriteView.setText(R.string.fa_favorites_off);
			if (context != null) {
				holder.favoriteView.setTextColor(context.getResources().getColor(R.color.options_icon_color));
			}
			if (favorited) {
				holder.favorited.setVisibility(View.VISIBLE);
				holder.favoriteView.setText(R.string.fa_favorites_on);
				if (context != null) {
					holder.favoriteView.setTextColor(context.getResources().getColor(R.color.favorite_icon_color));
				}
			}

			if (getToggleOption(position)) {
				holder.optionsLayout.setVisibility(View.VISIBLE);
				holder.options.setText(R.string.fa_caret_up);
			} else {
				holder.optionsLayout.setVisibility(View.GONE);
				holder.options.setText(R.string.fa_caret_down);
			}

			// The click handlers below capture this holder and the final position. They must be
			// set again on every bind, or a recycled row would act on the hub it showed before.
			final ViewHolder capturedHolder = holder;

			holder.optionsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getToggleOption(position)) {
						capturedHolder.optionsLayout.setVisibility(View.GONE);
						capturedHolder.options
								.setText(R.string.fa_caret_down);
						putToggleOption(position, false);
					} else {
						capturedHolder.optionsLayout.setVisibility(View.VISIBLE);
						capturedHolder.options.setText(R.string.fa_caret_up);
						putToggleOption(position, true);

						// Opening the panel on the last row asks the listener to scroll, so the
						// newly shown options are not hidden below the visible area.
						if (position == getCount() - 1
								&& optionsListener != null) {
							optionsListener.onHubOptionScrollToBottom();
						}
					}
				}
			});

			Cursor c = null;
			if (contentManager == null) {
				c = null;
			} else {
				c = contentManager.selectContact(accountId,
						contactId);
			}
			// The favorite button only gets a click handler when the contact exists in the content
			// manager. If it does not, the handler is cleared so a recycled row cannot toggle a
			// different hub. The request always asks for the opposite of the current flag.
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();

				holder.favoriteButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (optionsListener != null) {
									optionsListener.onHubOptionFavorite(
											hubId, !favorited);
								}
							}
						});
			} else {
				holder.favoriteButton.setOnClickListener(null);
			}

			final long clickHubId = hubId;
			final ViewHolder pressHolder = capturedHolder;

			holder.imageContactButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the image follows the options that are currently visible: add
					// contact takes precedence over view contact. If neither is visible, the tap
					// does nothing.
					if (pressHolder.addContactButton.getVisibility() == View.VISIBLE
							&& optionsListener != null) {
						optionsListener.onHubOptionAddContact(v, clickHubId);
					} else if (pressHolder.viewContactButton.getVisibility() == View.VISIBLE
							&& optionsListener != null) {
						optionsListener.onHubOptionViewContact(clickHubId);
					}
				}
			});

			holder.addContactButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (optionsListener != null) {
						optionsListener.onHubOptionAddContact(v, clickHubId);
					}
				}
			});

			holder.viewContactButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (optionsListener != null) {
						optionsListener.onHubOptionViewContact(clickHubId);
					}
				}
			});

			holder.callButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (optionsListener != null) {
						optionsListener.onHubOptionCall(clickHubId);
					}
				}
			});

			holder.readThreadItemsButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (optionsListener != null) {
								optionsListener.onHubOptionReadThread(clickHubId);
							}
						}
					});

			holder.mailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (optionsListener != null) {
						optionsListener.onHubOptionMail(clickHubId);
					}
				}
			});

			holder.deleteThreadItemsButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (optionsListener != null) {
								optionsListener.onHubOptionHub(clickHubId);
							}
						}
					});

			// The contact cursor is only needed during binding, so it is closed here and not held
			// by the row.
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}

		return row;
	}
}
