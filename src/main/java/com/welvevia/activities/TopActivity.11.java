package com.welvevia.activities;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import com.belrifen.dev.listeners.AlertDialogListener;
import com.belrifen.dev.listeners.FileSaveTaskListener;
import com.belrifen.dev.listeners.TimerListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MASCDataService;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.database.ContentManager;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.fragments.AppLaunchSecurityFragment;
import com.welvevia.fragments.ContactsFragment;
import com.welvevia.fragments.GalleryFragment;
import com.welvevia.fragments.HelpSubmenuFragment;
import com.welvevia.fragments.HubFragment;
import com.welvevia.fragments.HubThreadFragment;
import com.welvevia.fragments.MASCNumbersFragment;
import com.welvevia.fragments.SettingAudioMessages;
import com.welvevia.fragments.SettingAvailability;
import com.welvevia.fragments.SettingBlockedEmails;
import com.welvevia.fragments.SettingBlockedNumbers;
import com.welvevia.fragments.SettingsFragment;
import com.welvevia.listeners.AppLaunchSecurityListener;
import com.welvevia.listeners.ContactDetailListener;
import com.welvevia.listeners.ContactDialogFragmentListener;
import com.welvevia.listeners.ContactsListener;
import com.welvevia.listeners.DrawerListener;
import com.welvevia.listeners.FileDownloadTaskListener;
import com.welvevia.listeners.FooterListener;
import com.welvevia.listeners.GalleryListener;
import com.welvevia.listeners.HeaderListener;
import com.welvevia.listeners.HelpSubmenuListener;
import com.welvevia.listeners.HubListener;
import com.welvevia.listeners.HubThreadListener;
import com.welvevia.listeners.HubThreadShowImageListener;
import com.welvevia.listeners.MASCEmailListener;
import com.welvevia.listeners.MASCNumbersListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.listeners.RatingListener;
import com.welvevia.listeners.SMSAttachmentsDialogListener;
import com.welvevia.listeners.SettingsListener;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import org.json.JSONException;

/**
 * This is the base activity that extends the AdActivity.
 */
@SuppressLint("UseSparseArrays")
public abstract class TopActivity extends AdActivity implements MASCBaseFragment.MASCBaseFragmentListener, TimerListener, DrawerListener,
		AlertDialogListener, View.OnClickListener, AdapterView.OnItemClickListener, ProgressBarListener,
		MASCDataService.MASCDataServiceListener, HeaderListener, FooterListener, AppLaunchSecurityListener,
		HubListener, HubThreadListener, HubThreadShowImageListener,
		ContactsListener, ContactDetailListener, ContactDialogFragmentListener,
		GalleryListener, MASCNumbersListener, SMSAttachmentsDialogListener, SettingsListener,
		RatingListener, HelpSubmenuListener, MASCEmailListener, FileDownloadTaskListener,
		FileSaveTaskListener
{
	protected DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	protected ListView drawerList;

	@Override
	public void onClick(final View view) {
		// The keyboard is hidden first for every click, even ones that then only close the drawer.
		ViewUtility.hideSoftKeyboard(this);

		try {
			final MascApplication mascAapplication 	= (MascApplication) getApplication();
			final MASCBaseFragment	fragment 		= (MASCBaseFragment) mascAapplication.getFragment();

			// A tap anywhere while the drawer is open only closes the drawer. The button's own
			// action does not run, so one tap never does both.
			if (drawerLayout.isDrawerOpen(drawerList)) {
				drawerLayout.closeDrawer(drawerList);
			} else {
				final int id = view.getId();
				MASCLog.w(this, "onClick id:" + id + "***");

				switch (id)
				{
				case R.id.actionbarIconDrawer:
					// This branch is reached only when the drawer is closed, so in practice this
					// button always opens it.
					if (drawerLayout.isDrawerOpen(drawerList)) {
						drawerLayout.closeDrawer(drawerList);
					} else {
						drawerLayout.openDrawer(drawerList);
					}
					break;
						
				case R.id.actionbarTitleButton:
					if (fragment instanceof HubThreadFragment) {
						final long hubID 					= ((HubThreadFragment)fragment).getHubId();
						final ContentManager contentManager = mascAapplication.openContentManager();
						Cursor cursor;
						
						if (contentManager == null) {
							cursor = null;
						} else {
							cursor = contentManager.selectHub(hubID);
						}

						// A hub with no matching row, or no open content manager, leaves the title
						// button doing nothing.
						if ((cursor != null) && (cursor.getCount() > 0)) {
							cursor.moveToFirst();
							
							final long contactID 			= cursor.getLong(cursor.getColumnIndex("contactID"));
							final String communicationAddr 	= cursor.getString(cursor.getColumnIndex("communicationAddress"));
							
							// A positive contactID means the hub belongs to a saved contact, which
							// is opened with an empty contact object. Otherwise the address is
							// offered for adding, except for the two built-in sender names.
							if (contactID > 0) {
								final JSONObjectWrapper jsonParams = new JSONObjectWrapper();
								jsonParams.put("contactStatus", String.valueOf(303));
								jsonParams.put("contactObject", new JSONObjectWrapper());

								openContactDetailsActivity(contactID, jsonParams.toString());
							} else if (!((communicationAddr.trim().contentEquals("MASCBOT")) || (communicationAddr.trim().contentEquals("MASC Support")))) {
								onHubAddToContacts(view, communicationAddr);	// Add to Contacts.
							}
						}

						// The cursor is closed on every path through this case, including when it
						// was empty.
						if ((cursor != null) && (!cursor.isClosed())) {
							cursor.close();
						}
					}
					break;

				case R.id.actionbarIconNew:
					if (fragment instanceof GalleryFragment) {
						registerForContextMenu(view);
						openContextMenu(view);
					} else if (fragment instanceof MASCNumbersFragment) {
						final JSONArrayWrapper jsonArr = SharedPreferencesWrapper.getAccountMASCNumbers(TopActivity.this);
						
						// With no stored numbers, the user is asked before a purchase flow starts.
						// Purchasing happens directly only when at least one number already
						// exists.
						if ((jsonArr == null) || (jsonArr.length() == 0)) {
							CustomModalFragment.show(TopActivity.this, "", "Your existing phone number associated with your account was recycled. Do you wish to obtain a new number?", 219, getString(R.string.cancel_string), "Add new number", null);
						} else {
							purchaseNumber();
						}
					} else if (fragment instanceof SettingAudioMessages) {
						addGreetingSettingAudioMessage();
					} else if (fragment instanceof SettingBlockedNumbers) {
						setFragment(true, 135, -1, null);
					} else if (fragment instanceof SettingBlockedEmails) {
						setFragment(true, 137, -1, null);
					} else if (fragment instanceof SettingAvailability) {
						setFragment(true, 139, -1, null);
					}
					break;

				case R.id.actionbarIconEllipsis:
					// Toggles the hub thread menubar. Any other fragment ignores the ellipsis
					// icon.
					if ((fragment instanceof HubThreadFragment) && (!((HubThreadFragment)fragment).isMenubarShown())) {
						((HubThreadFragment)fragment).showMenubar();
					} else if ((fragment instanceof HubThreadFragment) && (((HubThreadFragment)fragment).isMenubarShown())) {
						((HubThreadFragment)fragment).hideMenubar();
					}
					break;

				case R.id.actionbarIconPrevious:
					onCommonBackPressed();
					break;
				}
			}
		} catch (final JSONException je) {
			MASCLog.print(this, je);
		}
	}

	// ======================
	// OnItemClickListener
	// ======================
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		MASCLog.w(this, "onItemClick position:" + position + "|id:" + id + "***");

		drawerLayout.closeDrawer(drawerList);

		// The selected item is handled once the drawer has finished closing.
		drawerLayout.setDrawerListener(
				(new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_drawer, R.string.masc_app_name,
						R.string.masc_app_name) {
					@Override
					public void onDrawerClosed(final View drawerView) {
						MASCLog.w(drawerView.getContext(), "onDrawerClosed");

						final MascApplication mascAapplication 	= (MascApplication) getApplication();
						final MASCBaseFragment	newFragment 	= (MASCBaseFragment) mascAapplication.getFragment();

						// Runs only after the drawer has finished closing, so the new screen is
						// not swapped in while the drawer is still animating. Selections are
						// ignored while the app-launch security screen is showing, so the drawer
						// cannot be used to get past it.
						if ((parent == drawerList) && (!(newFragment instanceof AppLaunchSecurityFragment))) {
							// Drawer rows are matched by position, so reordering the drawer list
							// items changes what each row opens.
							switch (position)
							{
							case 1:
								if (!(newFragment instanceof HubFragment)) {
									setFragment(true, 102, -1, null);
								}
								break;
							case 2:
								// When contacts are already showing, the same fragment is
								// refreshed with the other status instead of starting a new
								// activity.
								if (newFragment instanceof ContactsFragment) {
									final ContactsFragment contactsFragment = (ContactsFragment)newFragment;
									
									// The contacts list is refreshed only when it shows a
									// different status, so tapping the current list again does not
									// reload it.
									if (contactsFragment.getContactStatus() != 302) {
										contactsFragment.refreshAdapter(true, 302, SharedPreferencesWrapper.getLastSort(TopActivity.this), null);
									}
								} else {
									openContactsActivity(105, String.valueOf(302));
								}
								break;
							case 3:
								if (newFragment instanceof ContactsFragment) {
									final ContactsFragment contactsFragment = (ContactsFragment)newFragment;
									
									if (contactsFragment.getContactStatus() != 303) {
										contactsFragment.refreshAdapter(true, 303, SharedPreferencesWrapper.getLastSort(TopActivity.this), null);
									}
								} else {
									openContactsActivity(106, String.valueOf(303));
								}
								break;
							case 4:
								openGalleryActivity();
								break;
							case 5:
								if (!(newFragment instanceof MASCNumbersFragment)) {
									setFragment(true, 111, -1, null);
								}
								break;
							case 6:
								if (!(newFragment instanceof SettingsFragment)) {
									setFragment(true, 108, -1, null);
								}
								break;
							case 7:
								if (!(newFragment instanceof HelpSubmenuFragment)) {
									setFragment(true, 109, -1, null);
								}
								break;
							case 8:
								openInviteFriends();
								break;
							case 9:
								ViewUtility.showAlertbox(TopActivity.this, getString(R.string.sign_out_string), getString(R.string.do_you_wish_to_sign_out_string), 201,
										getString(R.string.sign_out_string), getString(R.string.exit_string), getString(R.string.cancel_string), TopActivity.this, null).show();
								break;
							case 10:
								Utilities.openGooglePlayAppLink(TopActivity.this, 615, getString(R.string.masc_package_name));
								break;
							}
						}
					}

					@Override
					public void onDrawerOpened(final View drawerView) {
						MASCLog.w(drawerView.getContext(), "onDrawerOpened");
						// Once the drawer opens again, the shared drawerToggle is put back as the
						// listener. This one-shot listener then handles only the single closing
						// that follows a drawer item tap.
						drawerLayout.setDrawerListener(drawerToggle);
					}
				})
		);
	}

	// ==========================
	// ProgressBarListener
	// ==========================
	@Override
	public void onShowProgressBar(final String tag) {
		MASCLog.e(this, "onShowProgressBar id:" + tag + "***");
		
		// Make sure the swiperefresh layout progressbar is dismissed.
		final MascApplication mascAapplication 	= (MascApplication) getApplication();
		final MASCBaseFragment	newFragment 	= (MASCBaseFragment) mascAapplication.getFragment();
		if (newFragment != null) {
			// Only one progress indicator is shown at a time: the pull-to-refresh spinner is
			// cleared before the main progress bar appears.
			newFragment.dismissRefreshLayout();
		}

		showMainProgressBar();
	}

	@Override
	public void onHideProgressBar(final String tag) {
		MASCLog.w(this, "onHideProgressBar id:" + tag + "***");
		
		// Make sure the swiperefresh layout progressbar is dismissed.
		final MascApplication mascAapplication 	= (MascApplication) getApplication();
		final MASCBaseFragment	newFragment 	= (MASCBaseFragment) mascAapplication.getFragment();
		
		// This check runs before the refresh layout is dismissed, so the thread list picks up new
		// items after the main progress bar goes away.
		if ((newFragment != null) && (newFragment instanceof HubThreadFragment)) {
			HubThreadFragment frag = (HubThreadFragment) newFragment;
			
			if (frag.getListAdapter() != null) {
				// Check if the last visible item is at the bottom of the Hub list.
				final int lastVisiblePostn 	= frag.getLastVisiblePosition();
				final int listSize 			= frag.getListAdapter().getCount();
				
				// Refresh only when the last visible row is within one row of the adapter count.
				// For example, with 20 items and the last visible position at 19, the difference
				// is 1 and the list refreshes. At position 15 the user has scrolled up, so the
				// list is left alone and does not jump.
				if (Math.abs(listSize - lastVisiblePostn) < 2) {
					frag.refreshAdapter(762, false);
				}
			}
		}
		
		if (newFragment != null) {
			newFragment.dismissRefreshLayout();
		}

		hideMainProgressBar();
	}
	
	// =============================
	// MASCDataServiceListener
	// =============================
	@Override
	public void onRefreshTokenFailed() {
		MASCLog.w(this, "onRefreshTokenFailed");
		// A failed token refresh cannot be recovered from here, so the session is ended.
		signOut();
	}

	@Override
	public void onResponseError(final String url, final String errorMessage) {
		MASCLog.w(this, "onResponseError error:" + ((url != null) ? url : "NULL") + "|reason:" +
				((errorMessage != null) ? errorMessage : "NULL") + "***");

		// Blank or null messages are logged but produce no toast.
		if (FormatUtility.isValidTrim(errorMessage)) {
			final MascApplication mascAapplication = (MascApplication) getApplication();
			// The last argument is true only while at least one top activity is started.
			ViewUtility.showToast(this, errorMessage, (mascAapplication.getTopActivitiesStarted() > 0));
		}
	}
}
