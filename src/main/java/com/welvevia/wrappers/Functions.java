/*
 * Provides static helpers for the app: session checks, screen analytics and help-desk setup, the
 * support contact in the device address book, contact and message image loading, phone and date
 * formatting, alarms, local message-store updates after a send, purchase payload checks and error
 * dialogs. The image loaders share state held by MascApplication: an in-memory bitmap cache keyed
 * by URL and size, a map of redirected URLs and a set of pending download keys. They also share
 * files in the app cache folder named by getFilenameFromUrl. A send runs in two steps:
 * updateSentHubData stores a local thread row, possibly under hub id 0, and
 * updateThreadViewSuccess later writes the server ids over it. Alarms pass from the text-time
 * setAlarm through the Calendar overload to the millisecond one, and cancelAlarm finds them again
 * by the same request code.
 */
package com.welvevia.wrappers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.Purchase;
import com.belrifen.dev.BaseFragment;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.belrifen.dev.wrappers.NotificationMessage;
import com.belrifen.dev.wrappers.PermissionFunctions;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MASCReceiver;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.activities.SplashActivity;
import com.welvevia.database.ContentManager;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.fragments.HubThreadFragment;
import com.welvevia.listeners.FileDownloadTaskListener;
import com.welvevia.listeners.ImageByteArrayDownloadTaskListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.models.ContactImage;
import com.welvevia.models.MASCNumber;
import com.welvevia.models.Message;
import com.welvevia.tasks.FileDownloadTask;
import com.welvevia.tasks.ImageByteArrayDownloadTask;
import com.welvevia.tasks.SaveBitmapToCacheFileTask;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Holds no fields of its own; every method is static and keeps its state in
 * SharedPreferencesWrapper, the MascApplication instance or the ContentManager database, so calls
 * from any screen see the same data.
 */
public class Functions {
	/**
	 * A session counts as active only when an access token is stored and either its period has not
	 * run out or there is no refresh token to renew it with.
	 */
	public static boolean isSessionActive(Context context) {
		long accountId = SharedPreferencesWrapper.getSessionAccountId(context);
	    String accessToken = SharedPreferencesWrapper.getSessionAccessToken(context);
	    String refreshToken = SharedPreferencesWrapper.getSessionRefreshToken(context);
	    long lastTimestamp = SharedPreferencesWrapper.getSessionTimestamp(context);
		long expirationPeriod = SharedPreferencesWrapper.getSessionExpirationPeriod(context) ;
		long now = System.currentTimeMillis();

		boolean isSessionActive = false;
		// Worked case: timestamp 1000, period 500 and now 1600 give 1500 < 1600, so the token is
		// stale; with a refresh token stored the result is false, and with an empty refresh token
		// it is still true. An empty access token gives false whatever the times are.
		if (!accessToken.contentEquals("") && (lastTimestamp + expirationPeriod >= now || refreshToken.contentEquals(""))) {
		    isSessionActive = true;
		}
		// tokens are not written to the log, only whether they are present
		MASCLog.w(context, "isSessionActive accountId:"+accountId+"|isSessionActive:"+isSessionActive+"|accessToken:"+(accessToken.contentEquals("")?"EMPTY":"SET")+"|refreshToken:"+(refreshToken.contentEquals("")?"EMPTY":"SET")+"|lastTimestamp:"+lastTimestamp+"|expirationPeriod:"+expirationPeriod+"|now:"+now+"***");
		return isSessionActive;
	}
    
    /**
     * Reads the app name string resource through the application context. A null context, a null
     * application context or any exception from the lookup yields an empty string, and exceptions
     * are logged to the app's Download folder.
     */
    public static String getAppName(Context context) {
    	if (context == null) {
    		return "";
    	} else if (context.getApplicationContext() == null) {
    		return "";
    	}
    	try {
            return context.getApplicationContext().getString(R.string.masc_app_name);
        } catch (IndexOutOfBoundsException e) {
            MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
        } catch (Exception e) {
            MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
        }
        return "";
    }

    /**
     * Uses the activity's class name minus the app package prefix as the screen name. The prefix
     * is passed to replaceAll as a regex, so its dots match any character; with package a.b and
     * class a.b.ui.Home the screen name becomes ui.Home.
     */
    public static void sendGoogleAnalyticsTracker (Activity activity) {
        Functions.sendGoogleAnalyticsTracker(activity, activity.getClass().getName().replaceAll(Utilities.getApplicationPackageName(activity) + ".", ""));
    }

    /**
     * Same naming rule as the activity overload, but the package comes from the host activity,
     * which getActivity() gives only while the fragment is attached.
     */
    public static void sendGoogleAnalyticsTracker (Fragment fragment) {
        Functions.sendGoogleAnalyticsTracker(fragment.getActivity(), fragment.getClass().getName().replaceAll(Utilities.getApplicationPackageName(fragment.getActivity()) + ".", ""));
    }

    /**
     * Dialog-fragment variant of the same screen-name rule, again resolved through the host
     * activity.
     */
    public static void sendGoogleAnalyticsTracker (DialogFragment fragment) {
        Functions.sendGoogleAnalyticsTracker(fragment.getActivity(), fragment.getClass().getName().replaceAll(Utilities.getApplicationPackageName(fragment.getActivity()) + ".", ""));
    }

    /**
     * Sends one screen-view hit through the tracker owned by the application object, which is cast
     * to MascApplication. A null context or null application context returns without sending
     * anything.
     */
    public static void sendGoogleAnalyticsTracker (Context context, String screenName) {
        if (context == null)  {
            return;
        } else if (context.getApplicationContext() == null) {
            return;
        }
        Tracker tracker = ((MascApplication) context.getApplicationContext()).getGoogleAnalyticsTrackerInstance(context);
        // Advertising-ID collection is switched on for the shared tracker on every call, before
        // the screen name is set.
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName(screenName);
        // The screen name set just above travels with this hit, and every hit also carries
        // campaign parameters parsed from one fixed help-page address.
        tracker.send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl("https://helpdesk.example/knowledgebase/topics/123276-faq").build());
    }

    public static void openUservoice(Context context) {
        UserVoice.launchUserVoice(context);
    }

    /**
     * Configures the UserVoice SDK for one fixed site with the forum and idea-posting screens
     * hidden, then, as a separate step, overrides the platform's stored permanent-menu-key flag
     * for this context.
     */
    public static void initializeUservoice(final Context context) {
        Config config = new Config("helpdesk.example");
        config.setShowForum(false);
        config.setShowPostIdea(false);
        UserVoice.init(config, context);
        // ViewConfiguration.hasPermanentMenuKey() reports the field sHasPermanentMenuKey; forcing
        // it to false makes the framework act as if the device had no hardware menu key, so
        // action-bar overflow menus appear. Any reflection failure is logged and otherwise
        // ignored.
        try {
            ViewConfiguration config1 = ViewConfiguration.get(context);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config1, false);
            }
        } catch (Exception ex) {
            MASCLog.print(context, ex, Utilities.getAppFolder(context, "Download"));
        }
    }

    /**
     * Searches the device contacts for the operator phone number kept in preferences. Returns 0
     * for a null context, and also on Android 6.0 and later when an activity is given and
     * askReadContactsPermission returns false; otherwise it returns whatever
     * HardwareUtility.searchNativeContact reports.
     */
    public static int searchMASCOperatorNativeContact(Context context, FragmentActivity fragment) {
        if (context == null) {
            return 0;
        }
        String operatorPhone = SharedPreferencesWrapper.getOperatorPhoneNumber(context);
        MASCLog.w(context, "searchMASCOperatorNativeContact operatorPhoneNumber:"+operatorPhone+"***");
        // Without an activity no permission prompt can be raised, so the check is skipped and the
        // search runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fragment != null) {
            if (!PermissionFunctions.askReadContactsPermission(fragment, 654)) {
                return 0;
            }
        }
        return HardwareUtility.searchNativeContact(context, operatorPhone);
    }

    /**
     * Fills in fixed first and last names and the bundled app icon as the avatar, decoded through
     * the activity rather than the context.
     */
    public static void addMASCOperatorNativeContact(Context context, FragmentActivity fragment) {
        addMASCOperatorNativeContact(context, fragment, "MASC", "Operator", Utilities.getBitmapFromResource(fragment, R.mipmap.masc_icon));
    }

    public static void addMASCOperatorNativeContact(Context context, FragmentActivity fragment, String firstName, String lastName, Bitmap avatar) {
        if (context == null) {
            return;
        }
        String operatorPhone = SharedPreferencesWrapper.getOperatorPhoneNumber(context);
        MASCLog.w(context, "addMASCOperatorNativeContact firstName:"+firstName+"|lastName:"+lastName+"|bitmap:"+(avatar != null?"OK":"NULL")+"|operatorPhoneNumber:"+operatorPhone+"***");

        // The search result picks the action: only a result of exactly -1 leads to an insert. A
        // result of 0, which the search also returns when it lacks a context or read permission,
        // any positive id and any value below -1 leave the address book unchanged.
        int nativeContactId = Functions.searchMASCOperatorNativeContact(context, fragment);
        if (nativeContactId <= -1 || nativeContactId == 0) {
            if (nativeContactId == -1) {
                // On Android 6.0 and later the write-contacts permission is checked first; when
                // the check returns false the insert is skipped for this call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fragment != null) {
                    if (!PermissionFunctions.askWriteContactsPermission(fragment, 656)) {
                        return;
                    }
                }
                HardwareUtility.addNativeContact(context, firstName, lastName, operatorPhone, "support@helpdesk.example", avatar);
            }
        }
    }

    /**
     * Default-name edit path; here the bundled icon is decoded through the context, not the
     * activity.
     */
    public static void editMASCOperatorNativeContact(Context context, FragmentActivity fragment, int nativeContactId) {
        editMASCOperatorNativeContact(context, fragment, nativeContactId, "MASC", "Operator", Utilities.getBitmapFromResource(context, R.mipmap.masc_icon));
    }

    /**
     * Rewrites the support contact with the given names, the operator number, a fixed support
     * email address and the avatar. An id of 0 means there is nothing to act on, and the method
     * returns after logging.
     */
    public static void editMASCOperatorNativeContact(Context context, FragmentActivity fragment, int nativeContactId, String firstName, String lastName, Bitmap avatar) {
        if (context == null) {
            return;
        }
        String operatorPhone = SharedPreferencesWrapper.getOperatorPhoneNumber(context);
        MASCLog.w(context, "editMASCOperatorNativeContact nativeContactId:"+nativeContactId+"|firstName:"+firstName+"|lastName:"+lastName+"|bitmap:"+(avatar != null?"OK":"NULL")+"|operatorPhoneNumber:"+operatorPhone+"***");
        if (nativeContactId == 0) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fragment != null) {
            if (!PermissionFunctions.askWriteContactsPermission(fragment, 656)) {
                return;
            }
        }
        // The id cannot be 0 here, so this splits positive ids, which are edited in place, from
        // negative ones, which cause a new contact to be inserted; a -1 from the search therefore
        // turns an edit request into an add.
        if (nativeContactId > -1) {
            HardwareUtility.editNativeContact(context, nativeContactId, firstName, lastName, operatorPhone, "support@helpdesk.example", avatar);
        } else {
            HardwareUtility.addNativeContact(context, firstName, lastName, operatorPhone, "support@helpdesk.example", avatar);
        }
    }

    /**
     * Resolves a contact avatar without using the network, trying in order the in-memory cache,
     * the cache-folder file, then a bundled icon chosen by display name, and returning null if
     * none applies. A widthheight of 1080 means full resolution; other values request a sampled
     * decode for that size.
     */
    public static Bitmap parseContactImage(Context context, long contactId, String imageUrl, String contactName, int widthheight) {
        if (context == null) {
            return null;
        } else {
            // When a contact name is given it replaces the URL as both cache key and file-name
            // source, so named contacts are stored under their name rather than their image URL.
            if (FormatUtility.isValid(contactName)) {
                imageUrl = contactName;
            }
        }
        Bitmap bitmap = ((MascApplication) context.getApplicationContext()).getCachedBitmap(imageUrl, widthheight);
        String filename = getFilenameFromUrl(imageUrl, ".jpg");
        File file = new File(context.getCacheDir(), filename);
        MASCLog.w(context, "parseContactImage contactId:"+contactId+"|imageUrl:"+imageUrl+"|internalContactName:"+(contactName != null? contactName :"NULL")+"|requiredWidthHeight:"+widthheight+"|filename:"+filename+"|file:"+(file != null && file.exists()? file.getPath() :"DNE")+"***");

        // Memory hit: the cached bitmap is returned as is and written to the cache folder only
        // when no file exists yet, so the file branch can serve it once the memory cache no longer
        // holds it.
        if (bitmap != null && FormatUtility.isValid(imageUrl)) {
            // case1
            MASCLog.w(context, "parseContactImage Case1 requiredWidthHeight:"+widthheight+"|bitmapWidth:"+bitmap.getWidth()+"|bitmapHeight:"+bitmap.getHeight()+"|imageUrl:"+imageUrl+"***");
            if (!file.exists()) {
                Functions.saveImageToCacheFile(context, bitmap, filename);
            }
        } else if (file != null && file.exists() && FormatUtility.isValid(imageUrl)) {
            // case2
            MASCLog.w(context, "parseContactImage Case2 file:"+file.getName()+"***");
            // A size of 1080 decodes the file at full size and any other size goes through the
            // sampled decoder; a successful decode is cached under the same key and size for the
            // next call.
            if (widthheight == 1080) {
                bitmap = Utilities.getBitmapFromFile(file);
            } else {
                bitmap = Utilities.bitmapDecodeSampled(file, widthheight);
            }
            if (bitmap != null) {
                ((MascApplication) context.getApplicationContext()).addCachedBitmap(imageUrl, widthheight, bitmap);
                MASCLog.w(context, "parseContactImage LoadBitmapFromFile requiredWidthHeight:"+widthheight+"|bitmapWidth:"+bitmap.getWidth()+"|bitmapHeight:"+bitmap.getHeight()+"|imageUrl:"+imageUrl+"***");
            }
        } else if (FormatUtility.isValid(contactName)) {
            // case3
            if (contactName.contentEquals("MASC Support") || contactName.contentEquals("MASC Support") || contactName.contentEquals("MASC Support")) {
                // Only two fixed display names map to bundled icons; any other name leaves the
                // bitmap null, and the method returns null.
                bitmap = Utilities.bitmapDecodeSampled(context.getApplicationContext().getResources(), R.mipmap.masc_icon, widthheight);
            } else if (contactName.contentEquals("MASCBOT") || contactName.contentEquals("MASCBOT") || contactName.contentEquals("MASCBOT")) {
                bitmap = Utilities.bitmapDecodeSampled(context.getApplicationContext().getResources(), R.mipmap.avatar_mascbot_2, widthheight);
            }
            // The old entry is removed before the new one is added, so the cache entry for this
            // name and size is replaced rather than kept beside the new one.
            if (bitmap != null) {
                ((MascApplication) context.getApplicationContext()).removeCachedBitmap(contactName, widthheight);
                ((MascApplication) context.getApplicationContext()).addCachedBitmap(contactName, widthheight, bitmap);
            }
        } else {
            // No cached bitmap, no cache file and no usable name leave nothing to draw from, so
            // null is returned.
            return null;
        }
        return bitmap;
    }
    
    /**
     * Fetches the image bytes in the calling thread through Utilities.readStreamByteArrayFromUrl.
     * It needs a connection and a URL that is neither blank nor the text "null"; otherwise it
     * returns null without touching the cache.
     */
    public static Bitmap downloadContactImage(Context context, long contactId, String imageUrl, int widthheight) {
        if (HardwareUtility.isInternetAvailable(context) && imageUrl != null && !imageUrl.trim().contentEquals("") && !imageUrl.trim().contentEquals("null")) {
            String filename = getFilenameFromUrl(imageUrl, ".jpg");
            MASCLog.w(context, "downloadContactImage contactId:"+contactId+"|imageUrl:"+(imageUrl != null? imageUrl :"NULL")+"|filename:"+(filename != null? filename :"NULL")+"***");
            byte[] imageData = Utilities.readStreamByteArrayFromUrl(context, imageUrl, null);
            if (imageData != null) {
                Bitmap bitmap = Utilities.getBitmapFromByteArray(imageData);
                if (bitmap != null) {
                    // Whenever the bytes decode, the full-size bitmap goes to the cache under size
                    // 1080, to the cache-folder file and to the contact row's image URL, whatever
                    // size was asked for.
                    if (context != null && context.getApplicationContext() != null) {
                        ((MascApplication) context.getApplicationContext()).removeCachedBitmap(imageUrl, 1080);
                        ((MascApplication) context.getApplicationContext()).addCachedBitmap(imageUrl, 1080, bitmap);
                        // The cache-file helper never overwrites, so a file already stored under
                        // this name is kept and the new bytes are not written.
                        Functions.saveImageToCacheFile(context, bitmap, filename);
                        ContentManager contentManager = ((MascApplication) context.getApplicationContext()).openContentManager();
                        if (contentManager != null) {
                            contentManager.updateContact(contactId, imageUrl);
                        }
                    }
                    // Example: widthheight 1080 returns this full bitmap; 200 falls through to the
                    // sampled decode below; -1 caches the full image but makes the method return
                    // null.
                    if (widthheight == 1080) {
                        return bitmap;
                    }
                }

                // The sampled copy is decoded again from the raw bytes, not scaled down from the
                // full bitmap, and is cached under its own size.
                if (widthheight != 1080 && widthheight != -1) {
                    Bitmap scaledImage = Utilities.bitmapDecodeSampled(imageData, widthheight);
                    if (scaledImage != null) {
                        if (context != null) {
                            ((MascApplication) context.getApplicationContext()).removeCachedBitmap(imageUrl, widthheight);
                            ((MascApplication) context.getApplicationContext()).addCachedBitmap(imageUrl, widthheight, scaledImage);
                        }
                        return scaledImage;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Shows the image for a URL in the given view, trying in order the memory cache, a cache or
     * Download-folder file, a caller-supplied fallback file, a recorded redirect, then a
     * background download. When offline or already downloading it shows a progress state.
     * progressBar, placeholder and imageView may each be null. Pending downloads are keyed by URL
     * text plus size, so one URL at two sizes starts two downloads.
     */
    public static void downloadImage(final Context context, final MASCBaseFragment fragment, final ProgressBarListener progressBarListener, final ImageView imageView, final GifImageView progressBar, final View placeholder[], final long itemid, String imageUrl, File parentFallbackFile, final int widthheight, final boolean isSquareSmall, final int defaultImage) {
        Bitmap bitmap = ((MascApplication) context.getApplicationContext()).getCachedBitmap(imageUrl, widthheight);
        // A redirect recorded by an earlier WebView load; it is followed only after the cache,
        // file and fallback branches miss for the original URL.
        final String redirectingUrlValue = ((MascApplication) context.getApplicationContext()).getRedirectingUrl(imageUrl);
        final String filename = Functions.getFilenameFromUrl(imageUrl, ".jpg");
        File cacheFile = new File(context.getCacheDir(), filename);
        // Videos are stored in the app Download folder and other files in the cache folder; both
        // paths use the same URL-derived file name.
        File downloadFile = new File(Utilities.getAppFolder(context, "Download"), filename);
        boolean isImageFile = (filename.contains(".jpg") || filename.contains(".JPG") || filename.contains(".jpeg") || filename.contains(".JPEG") || filename.contains(".bmp") || filename.contains(".BMP") || filename.contains(".png") || filename.contains(".PNG") || filename.contains(".gif") || filename.contains(".GIF"));
        // File type is judged only by extension text inside the file name: GIF names get an
        // animated GifDrawable from a file, and 3gp or mov names get a video thumbnail.
        boolean gifImage = (filename.contains(".gif") || filename.contains(".GIF"));
        boolean isVideoFile = (filename.contains(".3gp") || filename.contains(".3GP") || filename.contains(".mov") || filename.contains(".MOV"));
        MASCLog.w(context, "downloadImage isImageFile:"+isImageFile+"|gifImage:"+gifImage+"|isVideoFile:"+isVideoFile+"|bitmap:"+(bitmap != null?"OKAY":"NULL")+"|filename:"+filename+"|imageUrl:"+imageUrl+"|temporaryImageFile:"+(parentFallbackFile != null && parentFallbackFile.exists()? parentFallbackFile.getPath() :"DNE")+"|requiredWidthHeight:"+widthheight+"***");
        try {
            // Memory hit: the cached bitmap is shown right away, GIFs only as a still frame, and
            // isSquareSmall center-crops non-GIF bitmaps.
            if (bitmap != null && FormatUtility.isValid(imageUrl)) {
                MASCLog.w(context, "Case1 requiredWidthHeight:"+widthheight+"|bitmapWidth:"+bitmap.getWidth()+"|bitmapHeight:"+bitmap.getHeight()+"***");
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (placeholder != null) {
                    for (View mPlaceholder : placeholder) {
                        mPlaceholder.setVisibility(View.VISIBLE);
                    }
                }
                if (gifImage && imageView != null) { // gif images
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(bitmap);
                } else {
                    if (imageView != null) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(isSquareSmall ? cropSquareBitmap(bitmap) : bitmap);
                    }
                }

                // A missing cache file is written in the background from the bitmap, so the file
                // branch can serve it when the memory entry is gone.
                if (!cacheFile.exists()) {
                    new SaveBitmapToCacheFileTask(context, bitmap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filename);
                }
            } else if ((cacheFile != null && cacheFile.exists() || (downloadFile != null && downloadFile.exists())) && FormatUtility.isValid(imageUrl)) {
                // The file exists on disk: videos take their thumbnail from the Download-folder
                // file, while GIFs and still pictures are read from the cache-folder file.
                MASCLog.w(context, "Case2 requiredWidthHeight:"+widthheight+"|file:"+cacheFile.getPath()+"***");
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (placeholder != null) {
                    for (View mPlaceholder : placeholder) {
                        mPlaceholder.setVisibility(View.VISIBLE);
                    }
                }

                if (isVideoFile && imageView != null) { // photo message videos
                    imageView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(downloadFile.getPath(), MediaStore.Images.Thumbnails.MINI_KIND));
                } else if (gifImage && imageView != null) { // gif images
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageDrawable(new GifDrawable(cacheFile));
                } else {
                    if (imageView != null) {
                        imageView.setVisibility(View.VISIBLE);
                        // The sampled decode runs first and is replaced by a full decode when
                        // widthheight is 1080.
                        bitmap = Utilities.bitmapDecodeSampled(cacheFile, widthheight);
                        if (widthheight == 1080) {
                            bitmap = Utilities.getBitmapFromFile(cacheFile);
                        }

                        if (bitmap != null) {
                            ((MascApplication) context.getApplicationContext()).addCachedBitmap(imageUrl, widthheight, bitmap);
                            MASCLog.w(context, "LoadBitmapFromFile requiredWidthHeight:"+widthheight+"|bitmapWidth:"+bitmap.getWidth()+"|bitmapHeight:"+bitmap.getHeight()+"|imageUrl:"+imageUrl+"***");
                        }
                        // When decoding fails the view shows defaultImage if it is positive, and
                        // the error icon otherwise.
                        if (bitmap != null && imageView != null) {
                            imageView.setImageBitmap(isSquareSmall ? cropSquareBitmap(bitmap) : bitmap);
                        } else if (imageView != null && defaultImage > 0) {
                            imageView.setImageResource(defaultImage);
                        } else {
                            if (imageView != null) {
                                imageView.setImageResource(R.mipmap.ic_action_error);
                            }
                        }
                    }
                }
            } else if (parentFallbackFile != null && parentFallbackFile.exists()) {
                // The fallback file is shown the same way as a cache file, before any network work
                // starts.
                MASCLog.w(context, "Case3 requiredWidthHeight:"+widthheight+"|temporaryImageFile:"+parentFallbackFile.getPath()+"***");
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (placeholder != null) {
                    for (View mPlaceholder : placeholder) {
                        mPlaceholder.setVisibility(View.VISIBLE);
                    }
                }
                if (gifImage && imageView != null) { // gif images
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageDrawable(new GifDrawable(parentFallbackFile));
                } else {
                    if (imageView != null) {
                        imageView.setVisibility(View.VISIBLE);
                        bitmap = Utilities.bitmapDecodeSampled(parentFallbackFile, widthheight);
                        if (widthheight == 1080) {
                            bitmap = Utilities.getBitmapFromFile(parentFallbackFile);
                        }
                        if (bitmap != null) {
                            ((MascApplication) context.getApplicationContext()).addCachedBitmap(imageUrl, widthheight, bitmap);
                            MASCLog.w(context, "LoadBitmapFromFile requiredWidthHeight:"+widthheight+"|bitmapWidth:"+bitmap.getWidth()+"|bitmapHeight:"+bitmap.getHeight()+"|imageUrl:"+imageUrl+"***");
                        }
                        if (bitmap != null && imageView != null) {
                            imageView.setImageBitmap(isSquareSmall ? cropSquareBitmap(bitmap) : bitmap);
                        } else if (imageView != null && defaultImage > 0) {
                            imageView.setImageResource(defaultImage);
                        } else {
                            if (imageView != null) {
                                imageView.setImageResource(R.mipmap.ic_action_error);
                            }
                        }
                    }
                }
                // re-download the file again to refresh the local copy.
                if (FormatUtility.isValidTrim(imageUrl)) {
                    // The URL is then loaded again with no fallback file and no progress listener,
                    // so the recursive call cannot re-enter this branch and proceeds to the cache,
                    // file, redirect or download steps.
                    downloadImage(context, fragment, null, imageView, progressBar, placeholder, itemid, imageUrl, null, widthheight, isSquareSmall, defaultImage);
                }
            } else if (FormatUtility.isValid(redirectingUrlValue)) {
                MASCLog.w(context, "Case4 redirectingUrlValue:"+redirectingUrlValue+"***");
                // The redirected URL replaces the original for the whole lookup, with the fallback
                // file and listener passed on unchanged.
                downloadImage(context, fragment, progressBarListener, imageView, progressBar, placeholder, itemid, redirectingUrlValue, parentFallbackFile, widthheight, isSquareSmall, defaultImage);
            } else if (HardwareUtility.isInternetAvailable(context) && !((MascApplication) context.getApplicationContext()).containsPendingImage(imageUrl+widthheight)) {
                // execute loading of image
                MASCLog.w(context, "Case5");
                ((MascApplication) context.getApplicationContext()).addPendingImage(imageUrl+widthheight);
                // The key is marked pending before the task starts, so a second call for the same
                // URL and size falls through to the progress-only branch instead of starting
                // another download; both task callbacks remove the key again.
                MASCLog.w(context, "Added to pendingImages:"+imageUrl+widthheight+"***");
                if (progressBarListener != null) {
                    progressBarListener.onShowProgressBar(imageUrl+widthheight);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (placeholder != null) {
                    for (View mPlaceholder : placeholder) {
                        mPlaceholder.setVisibility(View.GONE);
                    }
                }
                // The image view is hidden only when a progress bar exists to take its place.
                if (imageView != null && progressBar != null) {
                    imageView.setVisibility(View.GONE);
                }
                // Still pictures go through the byte-array task; GIFs and videos are saved
                // straight to a file because they are shown from a file path.
                if (!gifImage && !isVideoFile) {
                    // The callback receives context, views, listener and size back as arguments,
                    // while fragment and defaultImage are captured from this call.
                    new ImageByteArrayDownloadTask(context, imageView, progressBar, placeholder, new ImageByteArrayDownloadTaskListener() {
                        @Override
                        public void onImageByteArrayDownloadCompleted(Context context, ImageView imageView, GifImageView progressBar, View[] placeholder, ProgressBarListener progressBarListener, long itemid, int requiredWidthHeight, boolean isSquareSmall, String async_imageUrl, byte[] imageData) {
                            // The application's current fragment is read here only for the log
                            // line.
                            MASCBaseFragment appFragment = (MASCBaseFragment) ((MascApplication) context.getApplicationContext()).getFragment();
                            MASCLog.w(context, "onImageByteArrayDownloadCompleted id:"+itemid+"|type:"+requiredWidthHeight+"|fragment:"+(fragment != null? fragment.getClass().getName() :"NULL")+"|appFragment:"+(appFragment != null? appFragment.getClass().getName() :"NULL")+"|flag:"+isSquareSmall+"|dataLength:"+(imageData != null? imageData.length :"NULL")+"|url:"+async_imageUrl+"***");

                            // set bitmap
                            String filename = Functions.getFilenameFromUrl(async_imageUrl, ".jpg");
                            // remove from pending images first
                            ((MascApplication) context.getApplicationContext()).removePendingImage(async_imageUrl+requiredWidthHeight);
                            // The pending key was cleared just above, before any view change, so
                            // later calls for this URL and size, including the redirect handler
                            // below, no longer see it as pending.
                            if (progressBarListener != null) {
                                progressBarListener.onHideProgressBar(async_imageUrl+requiredWidthHeight);
                            }
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            if (placeholder != null) {
                                for (View mPlaceholder : placeholder) {
                                    mPlaceholder.setVisibility(View.VISIBLE);
                                }
                            }
                            if (imageView != null) {
                                imageView.setVisibility(View.VISIBLE);
                            }
                            // Bytes that arrived but do not decode as a bitmap, with nothing
                            // cached for this URL and size, are handed to a WebView so that it can
                            // follow whatever page the URL returned.
                            if (imageData != null && imageData.length > 0 && Utilities.getBitmapFromByteArray(imageData) == null && ((MascApplication) context.getApplicationContext()).getCachedBitmap(async_imageUrl, requiredWidthHeight) == null) { // if data is not an image
                                // WebView
                                MASCLog.w(context, "Case5.1 imageUrl:"+async_imageUrl+"***");
                                WebView webView = new WebView(context);
                                // shouldOverrideUrlLoading is called for each navigation the
                                // WebView starts; each target URL is loaded through downloadImage
                                // with the same views and size.
                                webView.setWebViewClient(new WebViewClient() {
                                    @Override
                                    public boolean shouldOverrideUrlLoading(WebView view, String imageUrl) {
                                        MASCLog.w(view.getContext(), "shouldOverrideUrlLoading imageUrl:"+imageUrl+"***");
                                        // The redirect is recorded only when the target differs,
                                        // so later downloadImage and imageCachedOrFileExists calls
                                        // for the original URL go straight to the target.
                                        if (!async_imageUrl.contentEquals(imageUrl)) {
                                            ((MascApplication) view.getContext().getApplicationContext()).addRedirectingUrl(async_imageUrl, imageUrl);
                                        }
                                        Functions.downloadImage(view.getContext(), fragment, progressBarListener, imageView, progressBar, placeholder, itemid, imageUrl, null, requiredWidthHeight, isSquareSmall, defaultImage);
                                        // Returning false lets the WebView carry on with the
                                        // navigation itself as well.
                                        return false;
                                    }
                                });
                                // The WebView is not added to any layout; its client above is what
                                // acts on the load.
                                webView.loadUrl(async_imageUrl);
                            } else {
                                // Full size: the bytes are decoded once, the bitmap is cached
                                // under 1080, and the raw bytes are written to the cache file.
                                if (imageData != null && imageData.length > 0 && requiredWidthHeight == 1080) {
                                    Bitmap bitmap = Utilities.getBitmapFromByteArray(imageData);
                                    MASCLog.w(context, "Case5.2 requiredWidthHeight:"+requiredWidthHeight+"|bitmapWidth:"+bitmap.getWidth()+"|bitmapHeight:"+bitmap.getHeight()+"|imageUrl:"+async_imageUrl+"***");
                                    if (imageView != null) {
                                        imageView.setImageBitmap(isSquareSmall ? cropSquareBitmap(bitmap) : bitmap);
                                    }
                                    ((MascApplication) context.getApplicationContext()).addCachedBitmap(async_imageUrl, requiredWidthHeight, bitmap);
                                    // The downloaded bytes are stored unchanged, so the file keeps
                                    // the server's encoding; an existing file of that name is not
                                    // overwritten.
                                    Functions.saveImageToCacheFile(context, imageData, filename);
                                } else if (imageData != null && imageData.length > 0) {
                                    // scaled image
                                    Bitmap bitmap = Utilities.bitmapDecodeSampled(imageData, requiredWidthHeight);
                                    // Sampled size: the sampled bitmap is cached under its size,
                                    // and a full decode is also cached under 1080 when none exists
                                    // yet, so one download fills both entries. Example: a request
                                    // at 200 leaves entries for 200 and for 1080.
                                    MASCLog.w(context, "Case5.3 requiredWidthHeight:"+requiredWidthHeight+"|bitmapWidth:"+bitmap.getWidth()+"|bitmapHeight:"+bitmap.getHeight()+"|imageUrl:"+async_imageUrl+"***");
                                    if (imageView != null) {
                                        imageView.setImageBitmap(isSquareSmall ? cropSquareBitmap(bitmap) : bitmap);
                                    }
                                    ((MascApplication) context.getApplicationContext()).addCachedBitmap(async_imageUrl, requiredWidthHeight, bitmap);
                                    if (((MascApplication) context.getApplicationContext()).getCachedBitmap(async_imageUrl, 1080) == null) {
                                        bitmap = Utilities.getBitmapFromByteArray(imageData);
                                        ((MascApplication) context.getApplicationContext()).addCachedBitmap(async_imageUrl, 1080, bitmap);
                                        MASCLog.w(context, "Case5.3.1 requiredWidthHeight:"+requiredWidthHeight+"|bitmapWidth:"+bitmap.getWidth()+"|bitmapHeight:"+bitmap.getHeight()+"***");
                                    } else {
                                        MASCLog.w(context, "Case5.3.2");
                                    }
                                    Functions.saveImageToCacheFile(context, imageData, filename);
                                } else if (imageView != null && defaultImage > 0) {
                                    // use default avatar image
                                    MASCLog.w(context, "Case5.4");
                                    // No bytes at all: the default image is shown when the caller
                                    // supplied one.
                                    imageView.setImageResource(defaultImage);
                                } else if (imageView != null) {
                                    MASCLog.w(context, "Case5.5");
                                    // The error icon shows; imageData is null or empty here, so
                                    // the following save call writes nothing.
                                    imageView.setImageResource(R.mipmap.ic_action_error);
                                    Functions.saveImageToCacheFile(context, imageData, filename);
                                }
                            }
                        }
                    }, progressBarListener, null, itemid, widthheight, isSquareSmall, false, null, defaultImage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);
                } else {
                    // GIF or video download: the task writes to the Download-folder path for
                    // videos and the cache path for GIFs, and on success the callback shows the
                    // file as an animated GIF or a video thumbnail.
                    new FileDownloadTask(context, imageView, progressBar, placeholder, new FileDownloadTaskListener() {
                        @Override
                        public void onFileDownloadCompleted(Context context, ImageView imageView, View progressBar, View[] placeholder, ProgressBarListener progressBarListener, long itemid, int requiredWidthHeight, String async_imageUrl, File async_progressFile, boolean success) {
                            MASCLog.w(context, "onFileDownloadCompleted controlId:"+itemid+"|type:"+requiredWidthHeight+"|success:"+success+"|url:"+(async_imageUrl != null? async_imageUrl :"NULL")+"|file:"+(async_progressFile != null && async_progressFile.exists()? async_progressFile.getPath() :"DNE")+"***");
                            ((MascApplication) context.getApplicationContext()).removePendingImage(async_imageUrl+requiredWidthHeight);
                            if (progressBarListener != null) {
                                progressBarListener.onHideProgressBar(async_imageUrl+requiredWidthHeight);
                            }
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            if (placeholder != null) {
                                for (View mPlaceholder : placeholder) {
                                    mPlaceholder.setVisibility(View.VISIBLE);
                                }
                            }
                            if (imageView != null) {
                                imageView.setVisibility(View.VISIBLE);
                            }
                            // A failed download or a missing file draws nothing; the view is only
                            // made visible again.
                            if (imageView != null && success && async_progressFile != null && async_progressFile.exists()) {
                                if (gifImage) {
                                    try {
                                        imageView.setImageDrawable(new GifDrawable(async_progressFile));
                                    } catch (IOException e) {
                                        MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
                                    }
                                } else {
                                    // A non-GIF file reaching this callback is a video, since
                                    // still pictures take the byte-array path.
                                    if (isVideoFile) {
                                        imageView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(async_progressFile.getPath(), MediaStore.Images.Thumbnails.MINI_KIND));
                                    }
                                }
                            }
                        }
                    }, progressBarListener, null, itemid, widthheight, false, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl, isVideoFile ? downloadFile.getPath():cacheFile.getPath());
                }
            } else {
                // show indicator for on-demand downloading
                MASCLog.w(context, "Case6");
                // Offline or already pending: the progress indicator is shown, and if a download
                // for the same key is in flight its callback hides the indicator again.
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (placeholder != null) {
                    for (View mPlaceholder : placeholder) {
                        mPlaceholder.setVisibility(View.GONE);
                    }
                }
                // The default image is shown when one is set; otherwise the view is hidden only
                // when a progress bar stands in for it.
                if (imageView != null && defaultImage > 0) {
                    imageView.setImageResource(defaultImage);
                } else {
                    if (imageView != null && progressBar != null) {
                        imageView.setVisibility(View.GONE);
                    }
                }
            }
        } catch (IOException e) {
            // GifDrawable construction can throw IOException; the failure is logged and the views
            // are left in whatever state they reached.
            MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
        }
    }
    
    /**
     * Read-only counterpart of the first branches of downloadImage: true when a bitmap is cached
     * for the URL and size, when its cache-folder file exists, or when a recorded redirect passes
     * the same check. Unlike downloadImage, Download-folder files are not consulted.
     */
    public static boolean imageCachedOrFileExists(Context context, String imageUrl, int widthheight) {
        Bitmap bitmap = ((MascApplication) context.getApplicationContext()).getCachedBitmap(imageUrl, widthheight);
        String redirectingUrlValue = ((MascApplication) context.getApplicationContext()).getRedirectingUrl(imageUrl);
        String filename = getFilenameFromUrl(imageUrl, ".jpg");
        File file = new File(context.getCacheDir(), filename);

        if (bitmap != null && FormatUtility.isValid(imageUrl)) {
            // case1
            return true;
        } else if (file != null && file.exists() && FormatUtility.isValid(imageUrl)) {
            // case2
            return true;
        } else if (FormatUtility.isValid(redirectingUrlValue)) {
            // case4
            return imageCachedOrFileExists(context, redirectingUrlValue, widthheight);
        }
        // Fallback files and the network are not considered, so false means only that no cached or
        // stored copy was found.
        return false;
    }
    
    /**
     * Returns the cached audio file when it already exists. Otherwise, if online, it starts a
     * background download to that path and returns null, so the caller receives the file later
     * through fileDownloadTaskListener. A null message object, or no connection, returns null with
     * no download.
     */
    public static File downloadAudioFile(Context context, JSONObjectWrapper audioMessageObject, FileDownloadTaskListener fileDownloadTaskListener) {
    	if (audioMessageObject != null) {
	        long id = audioMessageObject.get("id", -1);
	        String url = audioMessageObject.get("url", "");
	        // The name comes from the URL's last segment with .wav added when it has no extension:
	        // a URL ending in /msg42 is stored as msg42.wav in the cache folder.
	        String filename = getFilenameFromUrl(url, ".wav");
	        File file = new File(context.getCacheDir(), filename);
	        MASCLog.w(context, "downloadAudioFile audioMessageObject:"+audioMessageObject+"|filename:"+(filename == null? "NULL" :filename)+"|file:"+(file != null && file.exists()? file.getPath() :"DNE")+"***");
	        if (file != null && file.exists()) {
	            MASCLog.w(context, file.getName()+" already exists.");
                return file;
	        } else if (HardwareUtility.isInternetAvailable(context)) {
                new FileDownloadTask(context, null, null, null, fileDownloadTaskListener, null, null, id, 351, false, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, file.getPath());
	        }
    	}
        return null;
    }
    
    /**
     * Center-crops to a square whose side is the shorter edge. Example: 400×300 gives a 300×300
     * crop starting at x = 200 − 150 = 50; 300×400 gives one starting at y = 200 − 150 = 50. The
     * bitmap must be non-null.
     */
    public static Bitmap cropSquareBitmap(Bitmap bitmap) {
    	Bitmap croppedImage = null;
        if (bitmap.getWidth() >= bitmap.getHeight()) {
        	croppedImage = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0, bitmap.getHeight(), bitmap.getHeight());
        } else {
        	croppedImage = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2, bitmap.getWidth(), bitmap.getWidth());
        }
        if (croppedImage != null) {
        	return croppedImage;
        }
        return bitmap;
    }

    /**
     * Encodes the bitmap as JPEG at quality 75 into a file in the app Download folder, then reads
     * the bytes back; every call uses the same file path. If that write reports failure, the plain
     * byte form from Utilities.getByteArrayFromBitmap is returned instead. A null bitmap gives
     * null.
     */
    public static byte[] compressImageData(Context context, Bitmap imageBitmap) {
        byte[] imageData = null;
        if (imageBitmap != null) {
            try {
                MASCLog.e(context, "compressImageData originalLength:"+(imageBitmap != null? imageBitmap.getByteCount() :"NULL")+"***");
                boolean savedCompressedBitmap = false;
                File file = new File(Utilities.getAppFolder(context, "Download"), "mascImage.jpeg");
                savedCompressedBitmap = Utilities.bitmapCompress(context, imageBitmap, 75, file);
                if (savedCompressedBitmap) {
                    // A FileNotFoundException on reading back is logged, and the method returns
                    // null.
                    imageData = Utilities.readStreamByteArray(context, new FileInputStream(file), null);
                } else {
                    imageData = Utilities.getByteArrayFromBitmap(imageBitmap);
                }
                MASCLog.e(context, "compressImageData newLength:"+imageData.length+"|savedCompressedBitmap:"+savedCompressedBitmap+"***");
            } catch(FileNotFoundException e) {
                MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
            }
        }
        return imageData;
    }

    /**
     * Prepares a picture file for upload. GIFs are read byte for byte, with no rotation or size
     * limit, so their frames are kept. Other files are decoded at 1080, turned upright from their
     * orientation tag and re-encoded until they fit the size limit. A null file gives null, and
     * read errors are logged and give null.
     */
    public static byte[] processImageDataForUpload(Context context, File file, boolean compress) {
        byte[] imageData = null;
        if (file != null) {
            try {
                if (file.getName().contains(".gif") || file.getName().contains(".GIF")) {
                    imageData = FileUtils.readFileToByteArray(file);
                } else {
                    imageData = Utilities.readStreamByteArray(context, new FileInputStream(file), null);
                    // Orientation values follow the EXIF standard: 3 needs a 180° turn, 6 needs
                    // 90° and 8 needs 270°; any other value, including normal orientation, leaves
                    // the bitmap as decoded.
                    int orientation = Utilities.getImageOrientation(context, file);
                    MASCLog.w(context, "processImageDataForUpload file:"+(file != null && file.exists()? file.getPath() :"DNE")+"|imageDataSize:"+imageData.length+"|orientation:"+orientation+"***");
                    Bitmap bitmap = Utilities.bitmapDecodeSampled(file, 1080);
                    switch (orientation) {
                        case 3: {
                            bitmap = Utilities.rotateBitmap(bitmap, 180);
                            break;
                        }
                        case 6: {
                            bitmap = Utilities.rotateBitmap(bitmap, 90);
                            break;
                        }
                        case 8: {
                            bitmap = Utilities.rotateBitmap(bitmap, 270);
                            break;
                        }
                    }

                    // The bitmap shrinks to 90% each pass until the encoded size is at most
                    // 2,000,000 bytes. Example: about 3,000,000 bytes takes several passes, since
                    // each scale step cuts the byte count roughly by 0.81. If the bitmap is null,
                    // the file's own bytes are kept as they are, whatever their size.
                    while (true) {
                        // With compress set, each pass produces JPEG bytes at quality 75;
                        // otherwise the bitmap's plain byte form is what gets measured.
                        if (compress && bitmap != null) {
                            imageData = Functions.compressImageData(context, bitmap);
                        } else if (bitmap != null) {
                            imageData = Utilities.getByteArrayFromBitmap(bitmap);
                        }
                        int newImageDataSize = imageData.length;
                        MASCLog.w(context, "processImageDataForUpload imageDataSize:"+newImageDataSize+"***");
                        if (newImageDataSize > 2000000 && bitmap != null) {
                            // still too large, shrink and try again
                            bitmap = Utilities.bitmapResizeByFactor(bitmap, 0.9);
                        } else {
                            break;
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
                return null;
            } catch(IOException e) {
                MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
                return null;
            }
        }
        return imageData;
    }

    /**
     * Wraps an already cropped bitmap as a ContactImage named "CroppedImage", with an empty second
     * field and Base64 text of the image bytes; a null bitmap gives null.
     */
    public static ContactImage processImageForUpload(Context context, Bitmap croppedImage, boolean compress) {
        ContactImage contactImage = null;
        if (croppedImage != null) {
            byte[] imageData = null;
            if (compress) {
                imageData = Functions.compressImageData(context, croppedImage);
            } else {
                imageData = Utilities.getByteArrayFromBitmap(croppedImage);
            }
            // Base64 flag 0 is DEFAULT, which inserts line breaks into the encoded text.
            contactImage = new ContactImage("CroppedImage", "", Base64.encodeToString(imageData, 0));
        }
        return contactImage;
    }

    /**
     * Encodes the bitmap with Utilities.getByteArrayFromBitmap and passes the bytes to the
     * byte-array overload; a null bitmap or null context writes nothing.
     */
    public static boolean saveImageToCacheFile(Context context, Bitmap bitmap, String filename) {
        if (bitmap != null && context != null) {
            byte[] imageData = Utilities.getByteArrayFromBitmap(bitmap);
            Functions.saveImageToCacheFile(context, imageData, filename);
        }
        return false;
    }

    /**
     * Writes bytes to the named file in the app cache folder only when the bytes are non-empty,
     * the name is non-blank and no file of that name exists yet, returning the result of
     * Utilities.saveFile; every other case returns false. Existing files are never replaced, so a
     * cached image stays until its file is deleted.
     */
    public static boolean saveImageToCacheFile(Context context, byte[] imageData, String filename) {
        MASCLog.w(context, "saveImageToCacheFile imageDataLength:"+(imageData != null? imageData.length :"NULL")+"***");
        if (context != null) {
            if (imageData != null && imageData.length > 0 && FormatUtility.isValidTrim(filename)) {
                File file = new File(context.getCacheDir(), filename);
                if (!file.exists()) {
                    MASCLog.w(context, "saveImageToCacheFile new file:"+filename+"***");
                    return Utilities.saveFile(context, imageData, file, null, true);
                } else {
                    MASCLog.w(context, "saveImageToCacheFile existing file:"+filename+"***");
                }
            }
        }
        return false;
    }
    
    /**
     * Derives a local file name from a URL's last path segment, adds defaultSuffix when the
     * segment has no extension, and keeps only the text after the last '=' when one is present. A
     * null URL gives an empty string.
     */
    public static String getFilenameFromUrl(String assetUrl, String defaultSuffix) {
    	if (assetUrl == null) {
    		return "";
    	}
        // Java's split drops trailing empty strings, so a URL ending in '/' still yields its last
        // real segment; the second-to-last fallback covers a last segment that isValid rejects.
        String[] split = assetUrl.split("/");
        String filename = split[split.length-1];
        if (!FormatUtility.isValid(filename) && split.length > 1) {
        	filename = split[split.length-2];
        }
        // Example: a URL ending in /img?id=42 gives "img?id=42", which has no dot, so ".jpg" is
        // added; the '=' step then keeps "42.jpg". A segment such as "photo.png" is left as it is.
        if (FormatUtility.isValid(filename) && !filename.matches(".+\\.[a-zA-Z]{2,5}") && !filename.contains(".")) {
        	filename+= defaultSuffix;
        }
        if (FormatUtility.isValid(filename)) {
            filename = filename.replaceAll("/", "").replace("/", "").replaceFirst("/", "");
        }
        if (filename != null && filename.contains("=")) {
        	String[] parts = filename.split("=");
        	filename = parts[parts.length - 1];
        }
        return filename;
    }

    public static String getFilenameFromDomain(String url) {
        if (url == null) {
            return "";
        }
        String[] split = url.replaceAll("http://", "").replace("http://", "").replaceFirst("http://", "").replaceAll("https://", "").replace("https://", "").replaceFirst("https://", "").split("/");
        String filename = split[0].split("\\.")[0];
        return filename;
    }
    
    /**
     * Checks a date-of-birth entry and converts the two accepted shapes to yyyy-MM-ddT00:00:00.
     * Returns "" for null input and null after showing an error dialog; any other text is returned
     * unchanged. The context must be able to show a dialog.
     */
    public static String checkDateOfBirth(final Context context, CharSequence dateOfBirthString) {
    	MASCLog.w(context, "checkDateOfBirth dateOfBirth:"+(dateOfBirthString != null? dateOfBirthString.toString() :"NULL")+"***");
    	if (dateOfBirthString == null) {
    		return "";
    	}
    	// Segments split on '-', '/' or ':'; they are range-checked only when neither exact shape
    	// below matches.
    	String[] mdySplit = dateOfBirthString.toString().split("[-/:]");
        int length = mdySplit.length;
        // count of consecutive separators
        int dateSplitCount = dateOfBirthString.toString().split("[-/:]{2,}").length;
        // Two or more separators in a row split the text into more than one piece, which means a
        // field is empty, as in MM//YYYY; that case is rejected first.
        if (dateSplitCount > 1) {
            ViewUtility.showAlertbox(context, context.getString(R.string.error_string), "Date format is not valid. Please follow MM/DD/YYYY format.", -1, context.getString(R.string.ok_string), null, null).show();
            return null;
        } else if (dateOfBirthString.length() == 8 && dateOfBirthString.toString().matches("[0-9]+")) {
            // default manual MMDDYYYY format
            String dateText = dateOfBirthString.toString();
            // Eight digits are read as MMDDYYYY: the last four become the year and the first two
            // pairs the month and day, giving YYYY-MM-DDT00:00:00.
            dateOfBirthString = dateText.substring(4)+"-"+dateText.substring(0, 2)+"-"+dateText.substring(2, 4)+"T00:00:00";
            return dateOfBirthString.toString();
        } else if (dateOfBirthString.length() == 10 && dateOfBirthString.toString().matches("[0-9\\/]+")) {
            // default auto MM/DD/YYYY format
            mdySplit = dateOfBirthString.toString().split("[-/]");
            if (mdySplit.length > 2) {
                // Ten characters of digits and slashes are read as MM/DD/YYYY and rearranged the
                // same way; both exact shapes return before the range checks below.
                dateOfBirthString = mdySplit[2]+"-"+mdySplit[0]+"-"+mdySplit[1]+"T00:00:00";
                return dateOfBirthString.toString();
            }
        } else if (mdySplit != null && length > 0 && mdySplit[0] != null && !mdySplit[0].contentEquals("") && Integer.valueOf(mdySplit[0]) > 12) {
            // For any other shape, a first field above 12, a second above 31 or a third field that
            // is not four characters long triggers the dialog. Fields are parsed with
            // Integer.valueOf, so they are expected to be digits. Example: 13/5 fails on the month
            // field.
            ViewUtility.showAlertbox(context, context.getString(R.string.error_string), "Date format is not valid. Please follow MM/DD/YYYY format.", -1, context.getString(R.string.ok_string), null, null).show();
            return null;
        } else if (mdySplit != null && length > 1 && mdySplit[1] != null && !mdySplit[1].contentEquals("") && Integer.valueOf(mdySplit[1]) > 31) {
            ViewUtility.showAlertbox(context, context.getString(R.string.error_string), "Date format is not valid. Please follow MM/DD/YYYY format.", -1, context.getString(R.string.ok_string), null, null).show();
            return null;
        } else if (mdySplit != null && length > 2 && mdySplit[2] != null && !mdySplit[2].contentEquals("") && mdySplit[2].length() != 4) {
            ViewUtility.showAlertbox(context, context.getString(R.string.error_string), "Date format is not valid. Please follow MM/DD/YYYY format.", -1, context.getString(R.string.ok_string), null, null).show();
            return null;
        }
        // Entries that pass every check, such as 1/5 with no year, come back exactly as typed.
        return dateOfBirthString.toString();
    }

    /**
     * Builds the display label for a thread: the contact's nickname, else "first last", else the
     * address on the hub's first thread; with no contact match the given content is kept. A result
     * that looks like a phone number is reformatted as (AAA) BBB-CCCC.
     */
    public static String formatHubAddress(Context context, long threadContactId, String content) {
    	MASCLog.w(context, "formatHubAddress contactId:"+threadContactId+"|hubAddress:"+content+"***");
    	long accountId = SharedPreferencesWrapper.getSessionAccountId(context);
        ContentManager contentManager = ((MascApplication) context.getApplicationContext()).openContentManager();
        Cursor cursor = null;
        // A positive contact id is looked up directly; otherwise the content is searched first as
        // a phone number and then as an email address.
        if (threadContactId > 0) {
            cursor = contentManager == null?null:contentManager.selectContact(accountId, threadContactId);
            MASCLog.w(context, "formatHubAddress selectContact cursorCount:"+(cursor != null? cursor.getCount() :"NULL")+"***");
        } else if (FormatUtility.isValidTrim(content)) {
            cursor = contentManager == null?null:contentManager.searchContactPhone(context, accountId, content, 310, false);
            MASCLog.w(context, "formatHubAddress searchContactPhone cursorCount:"+(cursor != null? cursor.getCount() :"NULL")+"***");
            // The phone cursor is closed before the email search replaces it, so only one contact
            // cursor is open at a time.
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null)
                    cursor.close();
                cursor = contentManager == null?null:contentManager.searchContactEmail(context, accountId, content, 310, false);
                MASCLog.w(context, "formatHubAddress searchContactEmail cursorCount:"+(cursor != null? cursor.getCount() :"NULL")+"***");
            }
        }
        
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String firstName = cursor.getString(cursor.getColumnIndex("firstName"));
            String lastName = cursor.getString(cursor.getColumnIndex("lastName"));
            String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
            // An empty last name leaves a trailing space that trim removes; first name A with an
            // empty last name gives "A".
            content = firstName+" "+lastName;
            content = content.trim();
            MASCLog.w(context, "formatHubAddress hubAddress:"+content+"***");
            // A non-blank nickname wins over the full name.
            if (FormatUtility.isValidTrim(nickname)) {
                content = nickname;
            }
            MASCLog.w(context, "formatHubAddress nickname:"+(nickname != null? nickname :"NULL")+"|hubAddress:"+content+"***");
            
            // Only when both name and nickname are empty does the hub lookup run, and it uses
            // threadContactId even when the contact was found by a search.
            if (content.trim().contentEquals("")) {
                Cursor cursorHubs = contentManager == null?null:contentManager.selectHubByContactId(threadContactId);
                MASCLog.w(context, "formatHubAddress cursorHubCount:"+(cursorHubs != null? cursorHubs.getCount() :"NULL")+"|contactId:"+threadContactId+"***");
                if (cursorHubs != null && cursorHubs.getCount() > 0) {
                    cursorHubs.moveToFirst();
                    long hubId = cursorHubs.getLong(cursorHubs.getColumnIndex("id"));
                    Cursor cursorThreadItems = (contentManager == null?null:contentManager.selectAllThreads(hubId, SharedPreferencesWrapper.getHubDisplayType(context)));
                    MASCLog.w(context, "formatHubAddress cursorThreadCount:"+(cursorThreadItems != null? cursorThreadItems.getCount() :"NULL")+"|hubId:"+hubId+"***");
                    if (cursorThreadItems != null && cursorThreadItems.getCount() > 0) {
                        cursorThreadItems.moveToFirst();
                        String fromColumnValue = cursorThreadItems.getString(cursorThreadItems.getColumnIndex("fromColumn"));
                        String toColumnValue = cursorThreadItems.getString(cursorThreadItems.getColumnIndex("toColumn"));
                        int direction = cursorThreadItems.getInt(cursorThreadItems.getColumnIndex("direction"));
                        // Direction 1 takes the thread's from column and direction 2 its to
                        // column; any other value leaves the label empty.
                        if (direction == 1) {
                            content = fromColumnValue;
                        } else if (direction == 2) {
                            content = toColumnValue;
                        }
                    }
                    
                    if (cursorThreadItems != null && !cursorThreadItems.isClosed()) {
                    	cursorThreadItems.close();
                    }
                }
                if (cursorHubs != null && !cursorHubs.isClosed()) {
                	cursorHubs.close();
                }
            }
        }
        MASCLog.w(context, "formatHubAddress contactId:"+threadContactId+"|hubAddress:"+(content)+"|cursorCount:"+(cursor != null? cursor.getCount() :"NULL")+"***");
        
        if (cursor != null && !cursor.isClosed()) {
        	cursor.close();
        }
        // Strings of only digits and '+', or 10 to 16 characters of digits and phone punctuation,
        // go to formatCompletePhoneNumber; for example +15551234567 becomes (555) 123-4567.
        if (content.matches("[+0-9]+")) {
            return formatCompletePhoneNumber(content);
        } else if (content.matches("[ +0-9)(-.]{10,16}")) {
        	return formatCompletePhoneNumber(content);
        }
        return content;
    }

    /**
     * Returns just the formatCompleteNumber field of formatPhoneNumber, or null when the input is
     * null or a JSON error occurred.
     */
    public static String formatCompletePhoneNumber(String phone) {
        JSONObjectWrapper phoneObject = formatPhoneNumber(phone);
        if (phoneObject != null) {
            String formattedNumber = phoneObject.get("formatCompleteNumber", "");
            return formattedNumber;
        }
        return null;
    }

    /**
     * Splits a phone string into a three-digit area code, three-digit exchange and four-digit line
     * and returns them in a JSONObjectWrapper. formatCompleteNumber is set unless the input is
     * null or a JSON error occurs; formatAreaCode and formatPhoneNumber are added only when those
     * parts are all digits. Unrecognized shapes keep the trimmed input as formatCompleteNumber.
     */
    public static JSONObjectWrapper formatPhoneNumber(String phone) {
        JSONObjectWrapper formattedPhoneNumberObject = null;
        String formattedNumber = null;
        if (phone == null) {
            return null;
        }

        try {
            formattedPhoneNumberObject = new JSONObjectWrapper();

            String trimmedRawNumber = phone.trim();
            int length = trimmedRawNumber.length();

            Log.w("Functions", "formatPhoneNumber length:"+length+"|trimmedRawNumber:"+trimmedRawNumber+"***");
            String areaCode = "";
            String firstThreeCharsAfterAreaCode = "";
            String lastThreeCharsAfterAreaCode = "";
            if (trimmedRawNumber.matches("[+0-9]+") && length > 10) {
                // areaCode starts 10 characters from the end
                int areaCodeBeginIndex = length - 10;
                // Longer strings use only their last ten characters, so a country prefix of any
                // length is dropped. Example: +15551234567 has length 12, so the area code spans
                // 2..5 giving 555, then 123 and 4567, for (555) 123-4567.
                int areaCodeLastIndex = length - 10 + 3;
                areaCode = trimmedRawNumber.substring(areaCodeBeginIndex, areaCodeLastIndex);
                firstThreeCharsAfterAreaCode = trimmedRawNumber.substring(areaCodeLastIndex, length - 10 + 6);
                lastThreeCharsAfterAreaCode = trimmedRawNumber.substring(length - 10 + 6);

                // case1
                formattedNumber = "("+areaCode+") "+firstThreeCharsAfterAreaCode+"-"+lastThreeCharsAfterAreaCode;
                if (areaCode.matches("[0-9]+")) {
                    formattedPhoneNumberObject.put("formatAreaCode", Integer.valueOf(areaCode));
                }
                if ((firstThreeCharsAfterAreaCode + lastThreeCharsAfterAreaCode).matches("[0-9]+")) {
                    // formatPhoneNumber holds exchange and line as one int, so leading zeros are
                    // lost: 012 and 3456 store 123456.
                    formattedPhoneNumberObject.put("formatPhoneNumber", Integer.valueOf(firstThreeCharsAfterAreaCode + lastThreeCharsAfterAreaCode));
                }
                formattedPhoneNumberObject.put("formatCompleteNumber", formattedNumber);

                Log.w("Functions", "formatPhoneNumber Case1 areaCode:"+areaCode+"|numberA:"+firstThreeCharsAfterAreaCode+"|numberB:"+lastThreeCharsAfterAreaCode+"|formattedPhoneNumberObject:"+formattedPhoneNumberObject.toString()+"***");
            } else if (trimmedRawNumber.matches("[+0-9]+") && length == 10) {
                // Exactly ten characters are read as AAABBBCCCC with no country prefix.
                areaCode = trimmedRawNumber.substring(0, 3);
                firstThreeCharsAfterAreaCode = trimmedRawNumber.substring(3, 6);
                lastThreeCharsAfterAreaCode = trimmedRawNumber.substring(6);

                // case2
                formattedNumber = "("+areaCode+") "+firstThreeCharsAfterAreaCode+"-"+lastThreeCharsAfterAreaCode;
                if (areaCode.matches("[0-9]+")) {
                    formattedPhoneNumberObject.put("formatAreaCode", Integer.valueOf(areaCode));
                }
                if ((firstThreeCharsAfterAreaCode + lastThreeCharsAfterAreaCode).matches("[0-9]+")) {
                    formattedPhoneNumberObject.put("formatPhoneNumber", Integer.valueOf(firstThreeCharsAfterAreaCode + lastThreeCharsAfterAreaCode));
                }
                formattedPhoneNumberObject.put("formatCompleteNumber", formattedNumber);

                Log.w("Functions", "formatPhoneNumber Case2 areaCode:"+areaCode+"|numberA:"+firstThreeCharsAfterAreaCode+"|numberB:"+lastThreeCharsAfterAreaCode+"|formattedPhoneNumberObject:"+formattedPhoneNumberObject.toString()+"***");
            } else if (trimmedRawNumber.matches("\\([0-9]{3}\\) [0-9\\-]+") && length == 14) {
                // already in "(xxx) xxx-xxxx" format
                areaCode = trimmedRawNumber.substring(length - 13, length - 10);
                // Input already shaped as (AAA) BBB-CCCC is rebuilt from fixed positions, so the
                // output equals the input when that pattern holds.
                firstThreeCharsAfterAreaCode = trimmedRawNumber.substring(length - 8, length - 5);
                lastThreeCharsAfterAreaCode = trimmedRawNumber.substring(length - 4);

                // case3
                formattedNumber = "("+areaCode+") "+firstThreeCharsAfterAreaCode+"-"+lastThreeCharsAfterAreaCode;
                if (areaCode.matches("[0-9]+")) {
                    formattedPhoneNumberObject.put("formatAreaCode", Integer.valueOf(areaCode));
                }
                if ((firstThreeCharsAfterAreaCode + lastThreeCharsAfterAreaCode).matches("[0-9]+")) {
                    formattedPhoneNumberObject.put("formatPhoneNumber", Integer.valueOf(firstThreeCharsAfterAreaCode + lastThreeCharsAfterAreaCode));
                }
                formattedPhoneNumberObject.put("formatCompleteNumber", formattedNumber);

                Log.w("Functions", "formatPhoneNumber Case3 areaCode:"+areaCode+"|numberA:"+firstThreeCharsAfterAreaCode+"|numberB:"+lastThreeCharsAfterAreaCode+"|formattedPhoneNumberObject:"+formattedPhoneNumberObject.toString()+"***");
            } else if (trimmedRawNumber.matches("[+0-9\\(\\)]+") && length == 12) {
                // case4
                areaCode = trimmedRawNumber.substring(1, 4);
                // Twelve characters containing parentheses, such as (555)1234567: the area code
                // sits at 1..4, index 4 is the closing parenthesis, and the rest splits at 8.
                // All-digit strings of that length are taken by the first branch instead.
                firstThreeCharsAfterAreaCode = trimmedRawNumber.substring(5, 8);
                lastThreeCharsAfterAreaCode = trimmedRawNumber.substring(8);

                formattedNumber = "("+areaCode+") "+firstThreeCharsAfterAreaCode+"-"+lastThreeCharsAfterAreaCode;
                if (areaCode.matches("[0-9]+")) {
                    formattedPhoneNumberObject.put("formatAreaCode", Integer.valueOf(areaCode));
                }
                if ((firstThreeCharsAfterAreaCode + lastThreeCharsAfterAreaCode).matches("[0-9]+")) {
                    formattedPhoneNumberObject.put("formatPhoneNumber", Integer.valueOf(firstThreeCharsAfterAreaCode + lastThreeCharsAfterAreaCode));
                }
                formattedPhoneNumberObject.put("formatCompleteNumber", formattedNumber);

                Log.w("Functions", "formatPhoneNumber Case4 areaCode:"+areaCode+"|numberA:"+firstThreeCharsAfterAreaCode+"|numberB:"+lastThreeCharsAfterAreaCode+"|formattedPhoneNumberObject:"+formattedPhoneNumberObject.toString()+"***");
            } else {
                // Any other shape, such as a seven-digit local number, is returned trimmed but
                // otherwise untouched, with no area code or number fields.
                formattedPhoneNumberObject.put("formatCompleteNumber", trimmedRawNumber);
            }
        } catch(JSONException e) {
            return null;
        }
        return formattedPhoneNumberObject;
    }
    
	/**
	 * Removes punctuation and a leading "+1", then adds "+1", so input that already starts with
	 * "+1" keeps it once.
	 */
	public static String unformatPhoneNumber(String formatNumber) {
		// matches '(' ')' '-' '.' ' ' for replacement
		return "+1"+formatNumber.replaceAll("[-.() ]", "").replaceFirst("^\\+1", "");
	}
    
    /**
     * Normalizes user input to +1 followed by ten digits, or returns null when it cannot. Example:
     * 5551234567 and (555) 123-4567 both give +15551234567, while 555-1234 gives null. An empty
     * string passes through as empty, and null returns null.
     */
    public static String getValidPhoneNumber(String trimmedContent) {
    	if (trimmedContent == null) {
    		return null;
    	}
    	String potentialNumber = trimmedContent;
    	if (!potentialNumber.contentEquals("") && potentialNumber.matches("[0-9]{10}")) {
    		// case for manual numbers since no +1
    		potentialNumber = "+1"+potentialNumber;
    	}
    	// Input with parentheses or spaces is run through unformatPhoneNumber, which replaces
    	// whatever the ten-digit step above produced.
    	if (trimmedContent.contains("(") || trimmedContent.contains(")") || trimmedContent.contains(" ")) {
    		potentialNumber = unformatPhoneNumber(trimmedContent);
    	}
    	// ensure empty or +1 + 10 digits string length
    	if (!potentialNumber.contentEquals("") && potentialNumber.length() != 12) {
    		// After normalization anything but exactly twelve characters fails; an eleven-digit
    		// entry with no formatting characters stays as typed and is rejected here.
    		return null;
    	}
    	// matches +1xxxxxxxxxx format
    	if (!potentialNumber.contentEquals("") && !potentialNumber.matches("[+0-9]+")) {
    		return null;
    	}
    	// Passing both checks means twelve characters made of digits and '+', in whatever
    	// positions the input had them.
    	return potentialNumber;
    }
    
    /**
     * Formats a server timestamp as M/d/yyyy and h:mm a, separated by a space when
     * hasReadPermission is true and by a line break otherwise.
     */
    public static String formatTime(String updateDate, boolean hasReadPermission) {
        String formattedDateString = "M/d/yyyy";
        if (hasReadPermission) {
            formattedDateString = formattedDateString+" ";
        } else {
            formattedDateString = formattedDateString+"\n";
        }
        formattedDateString = formattedDateString+"h:mm a";
        return formatTime(updateDate, formattedDateString);
    }
    
	/**
	 * Blank input or the text "null" gives an empty string; other input is parsed as UTC by
	 * getCalendar and printed in the device time zone with formatString.
	 */
	public static String formatTime(String updateDate, String formatString) {
    	if (FormatUtility.isValidTrim(updateDate)) {
    		if (!updateDate.trim().contentEquals("null")) {
    			return FormatUtility.getFormattedDate(getCalendar(updateDate.trim()), TimeZone.getDefault(), formatString);
    		}
    	}
		return "";
	}

	/**
	 * Turns an "h:mm AM/PM" text into the next matching moment and schedules it; minutes and
	 * marker must be separated by spaces for the split to find the marker. The schedule
	 * description picks the day rule: the every-day block yields a daily repeating alarm, a
	 * weekday block a one-shot alarm on that weekday, and anything else a one-shot alarm today or
	 * tomorrow.
	 */
	public static void setAlarm(Context context, String alarmTime, int requestCode, JSONObjectWrapper availabilityObject) {
        MASCLog.w(context, "setAlarm alarmTime:"+(alarmTime != null? alarmTime :"NULL")+"***");
        if (FormatUtility.isValidTrim(alarmTime)) {
            // Example: "7:30 PM" splits into "7" and "30 PM", giving hour 7, minute 30 and the
            // marker PM.
            int hour = Integer.valueOf(alarmTime.split(":")[0]);
            int minute = Integer.valueOf(alarmTime.split(":")[1].split("[ ]+")[0]);
            String parsedString = alarmTime.split(":")[1].split("[ ]+")[1].trim();
            // hour component in 12-hr format:
            // 0: am 1: pm
            int amPm = Calendar.AM;
            // The marker is compared without regard to case; any other text keeps AM.
            if (parsedString.equalsIgnoreCase("PM")) {
                amPm = Calendar.PM;
            } else if (parsedString.equalsIgnoreCase("AM")) {
                amPm = Calendar.AM;
            }
            // The calendar starts at the current moment, so the current seconds and milliseconds
            // carry into the alarm time.
            Calendar calendar = Calendar.getInstance();

            // reminder
            boolean repeatAlarm = false;
            // days to the next occurrence of a time already past: a week for a weekday block
            int daysToNext = 1;
            // A missing schedule falls back to an empty object, and the description then defaults
            // to an empty string.
            if (availabilityObject != null) {
                JSONObjectWrapper scheduleObject = availabilityObject.get("schedule", new JSONObjectWrapper());
                if (scheduleObject != null) {
                    String description = scheduleObject.get("description", "");
                    if (description != null) {
                        // Block 0 means every day and becomes a daily repeating alarm. Blocks 3 to
                        // 9 pin the alarm to one weekday in the current week, which can already be
                        // in the past; it then moves on a week below.
                        if (description != null && description.equalsIgnoreCase(Constants.SETTING_AVAILABILITY_DAY_BLOCKS[0])) {
                            // override everyday
                            repeatAlarm = true;
                        } else if (description != null && description.equalsIgnoreCase(Constants.SETTING_AVAILABILITY_DAY_BLOCKS[3])) {
                            // mon
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                            // Setting DAY_OF_WEEK moves the date within the current week, so the
                            // target can lie in the past; daysToNext of 7 then pushes it to the
                            // same weekday next week.
                            daysToNext = 7;
                        } else if (description != null && description.equalsIgnoreCase(Constants.SETTING_AVAILABILITY_DAY_BLOCKS[4])) {
                            // tue
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                            daysToNext = 7;
                        } else if (description != null && description.equalsIgnoreCase(Constants.SETTING_AVAILABILITY_DAY_BLOCKS[5])) {
                            // wed
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                            daysToNext = 7;
                        } else if (description != null && description.equalsIgnoreCase(Constants.SETTING_AVAILABILITY_DAY_BLOCKS[6])) {
                            // thu
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                            daysToNext = 7;
                        } else if (description != null && description.equalsIgnoreCase(Constants.SETTING_AVAILABILITY_DAY_BLOCKS[7])) {
                            // fri
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                            daysToNext = 7;
                        } else if (description != null && description.equalsIgnoreCase(Constants.SETTING_AVAILABILITY_DAY_BLOCKS[8])) {
                            // sat
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                            daysToNext = 7;
                        } else if (description != null && description.equalsIgnoreCase(Constants.SETTING_AVAILABILITY_DAY_BLOCKS[9])) {
                            // sun
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                            daysToNext = 7;
                        }
                    }
                }
            }
            
            // mark alarm; HOUR takes 0 to 11, so 12 AM and 12 PM are hour 0
            calendar.set(Calendar.HOUR, hour % 12);
            // Example: 7:30 PM becomes HOUR 7, MINUTE 30 and PM, which is 19:30 in 24-hour time.
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.AM_PM, amPm);
            // A time already passed moves ahead by daysToNext: one day for daily and plain rules,
            // seven for weekday rules. Example: at 20:00, a daily alarm for 7:30 PM is first set
            // for 19:30 tomorrow.
            if (calendar.before(Calendar.getInstance())) {
                calendar.add(Calendar.DAY_OF_YEAR, daysToNext);
            }
            // The repeat flag and the availability object are passed on, so the receiver gets the
            // schedule back as an intent extra.
            Functions.setAlarm(context, calendar, requestCode, availabilityObject, repeatAlarm);
        }
    }

    /**
     * Converts the calendar to epoch milliseconds and schedules through the long overload; the
     * calendar must be non-null.
     */
    public static void setAlarm(Context context, Calendar calendar, int requestCode, JSONObjectWrapper availabilityObject, boolean repeat) {
        MASCLog.w(context, "setAlarm calendar:"+(calendar != null? calendar.toString() :"NULL")+"***");
        setAlarm(context, calendar.getTimeInMillis(), requestCode, availabilityObject, repeat);
    }

    /**
     * The annotation silences the API-level lint check for setExact, which the runtime version
     * check below guards. The alarm broadcasts to MASCReceiver with the availability object as
     * JSON text in the returnObject extra, or an empty string when there is none.
     */
    @SuppressLint("NewApi")
    public static void setAlarm(Context context, long calendarTime, int requestCode, JSONObjectWrapper availabilityObject, boolean repeat) {
        int androidBuild = Build.VERSION.SDK_INT;
        MASCLog.w(context, "setAlarm timeInMillis:"+calendarTime+"|requestCode:"+requestCode+"|repeating:"+repeat+"|availabilityObject:"+(availabilityObject != null?availabilityObject:"NULL")+"|AndroidBuild:"+androidBuild+"***");
        Intent intent = new Intent(context.getApplicationContext(), MASCReceiver.class);
        intent.putExtra("returnObject", (availabilityObject != null?availabilityObject.toString():""));
        // The request code identifies the alarm: PendingIntent matching ignores extras, so a new
        // alarm with the same request code replaces the old one and cancelAlarm finds it by code
        // alone. With flags 0, an existing matching PendingIntent is returned with the extras it
        // was first created with.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), requestCode, intent, 0);
        AlarmManager alarmManager = (AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (repeat) {
            // Repeating alarms fire once a day from calendarTime; from Android 4.4 on setRepeating
            // is inexact, so delivery can shift.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendarTime, AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            // One-shot alarms use setExact from Android 4.4 on, where plain set may be deferred;
            // older versions deliver set at the given time.
            if (androidBuild >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendarTime, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendarTime, pendingIntent);
            }
        }
    }

    /**
     * Cancels the alarm scheduled under requestCode for MASCReceiver; the extra is rebuilt to
     * mirror setAlarm but plays no part in matching.
     */
    public static void cancelAlarm(Context context, int requestCode, JSONObjectWrapper availabilityObject) {
        MASCLog.w(context, "cancelAlarm requestCode:"+requestCode+"|availabilityObject:"+(availabilityObject != null?availabilityObject:"NULL")+"***");
        Intent intent = new Intent(context.getApplicationContext(), MASCReceiver.class);
        intent.putExtra("returnObject", (availabilityObject != null?availabilityObject.toString():""));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), requestCode, intent, 0);
        AlarmManager alarmManager = (AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
    
	/**
	 * Builds a UTC calendar from a timestamp string using the getYear to getSeconds helpers. The
	 * month is made zero-based as Calendar requires, and any field that is missing or not all
	 * digits is passed as -1.
	 */
	private static Calendar getCalendar(String updateDate) {
    	String year = getYear(updateDate);
    	String month = getMonth(updateDate);
    	String date = getDate(updateDate);
    	String hour = getHour(updateDate);
    	String minute = getMinute(updateDate);
    	String second = getSeconds(updateDate);

    	int yearInt = -1;
    	if (year != null && year.trim().matches("[0-9]+")) {
    		yearInt = Integer.valueOf(year);
    	}
    	int monthInt = -1;
    	if (month != null && month.trim().matches("[0-9]+")) {
    		monthInt = Integer.valueOf(month)-1;
    	}
    	int dateInt = -1;
    	if (date != null && date.trim().matches("[0-9]+")) {
    		dateInt = Integer.valueOf(date);
    	}
    	int hourInt = -1;
    	if (hour != null && hour.trim().matches("[0-9]+")) {
    		hourInt = Integer.valueOf(hour);
    	}
    	int minuteInt = -1;
    	if (minute != null && minute.trim().matches("[0-9]+")) {
    		minuteInt = Integer.valueOf(minute);
    	}
    	int secondInt = -1;
    	if (second != null && second.trim().matches("[0-9]+")) {
    		// Seconds go through a float and FormatUtility.getFormattedNumber with zero decimals
    		// before parsing, and must already be all digits to reach this step.
    		secondInt = Integer.valueOf(FormatUtility.getFormattedNumber(Float.valueOf(second), 0));
    	}
        Calendar mCalendar = Calendar.getInstance();
        // Setting the zone before set() makes the fields count as UTC; the milliseconds keep the
        // value of the moment the instance was created.
        mCalendar.setTimeZone(FormatUtility.TIMEZONE_UTC);
        mCalendar.set(yearInt, monthInt, dateInt, hourInt, minuteInt, secondInt);
		return mCalendar;
	}
    
	/**
	 * Splits a timestamp into its date fields. The date is the part before 'T', or before the
	 * first space when there is no 'T'; yyyy-MM-dd splits on '-', MM/dd/yyyy on '/', and any other
	 * shape gives null.
	 */
	private static String[] getYearMonthDateArray(String updateDate) {
    	String[] dateTimeSplit = updateDate.split("T");
        if (dateTimeSplit.length < 2) {
        	dateTimeSplit = updateDate.split(" ");
        }
        if (dateTimeSplit != null && dateTimeSplit.length > 0 && dateTimeSplit[0].matches("[0-9\\-]+")) {
        	// yyyy-MM-dd format
        	return dateTimeSplit[0].split("-");
        } else if (dateTimeSplit != null && dateTimeSplit.length > 0 && dateTimeSplit[0].matches("[0-9\\/]+")) {
        	// MM/dd/yyyy format
        	return dateTimeSplit[0].split("/");
        }
    	return null;
    }

    /**
     * Uses the same date/time split as getYearMonthDateArray and returns the time part split on
     * ':', or null when there is no time part. Example: hh:mm:ss.SSS gives hh, mm and ss.SSS.
     */
    private static String[] getHourMinuteSecondArray(String updateDate) {
    	String[] dateTimeSplit = updateDate.split("T");
        if (dateTimeSplit.length < 2) {
        	dateTimeSplit = updateDate.split(" ");
        }
        if (dateTimeSplit != null && dateTimeSplit.length > 1) {
        	return dateTimeSplit[1].split(":");
        }
    	return null;
    }

    /**
     * Returns the four-digit year from yyyy-MM-dd or MM/dd/yyyy text, recognized by field lengths
     * 4-2-2 or 2-2-4; any other shape, blank input or "null" gives an empty string.
     */
    public static String getYear(String updateDate) {
    	if (FormatUtility.isValidTrim(updateDate)) {
    		if (!updateDate.trim().contentEquals("null")) {
		    	String[] dateArray = getYearMonthDateArray(updateDate.trim());
		        if (dateArray != null && dateArray.length > 2 && dateArray[0].length() == 4 && dateArray[1].length() == 2 && dateArray[2].length() == 2) {
		        	return dateArray[0];
		        } else if (dateArray != null && dateArray.length > 2 && dateArray[0].length() == 2 && dateArray[1].length() == 2 && dateArray[2].length() == 4) {
		        	return dateArray[2];
		        }
    		}
    	}
    	return "";
    }
    
	/**
	 * Month from the same two shapes: the middle field of yyyy-MM-dd or the first of MM/dd/yyyy,
	 * as two-character text with any leading zero kept.
	 */
	public static String getMonth(String updateDate) {
    	if (FormatUtility.isValidTrim(updateDate)) {
    		if (!updateDate.trim().contentEquals("null")) {
		    	String[] dateArray = getYearMonthDateArray(updateDate.trim());
		        if (dateArray != null && dateArray.length > 2 && dateArray[0].length() == 4 && dateArray[1].length() == 2 && dateArray[2].length() == 2) {
		        	return dateArray[1];
		        } else if (dateArray != null && dateArray.length > 2 && dateArray[0].length() == 2 && dateArray[1].length() == 2 && dateArray[2].length() == 4) {
		        	return dateArray[0];
		        }
    		}
    	}
    	return "";
    }
    
	/**
	 * Day of month from the same two shapes: the last field of yyyy-MM-dd or the middle field of
	 * MM/dd/yyyy.
	 */
	public static String getDate(String updateDate) {
    	if (FormatUtility.isValidTrim(updateDate)) {
    		if (!updateDate.trim().contentEquals("null")) {
		    	String[] dateArray = getYearMonthDateArray(updateDate.trim());
		        if (dateArray != null && dateArray.length > 2 && dateArray[0].length() == 4 && dateArray[1].length() == 2 && dateArray[2].length() == 2) {
		        	return dateArray[2];
		        } else if (dateArray != null && dateArray.length > 2 && dateArray[0].length() == 2 && dateArray[1].length() == 2 && dateArray[2].length() == 4) {
		        	return dateArray[1];
		        }
    		}
    	}
    	return "";
    }
    
	/**
	 * Converts the time part's hour to a 12-hour clock with an AM or PM marker. Example: 14:07
	 * gives 2:07 PM, 12:07 gives 12:07 PM and 00:07 gives 0:07 AM. The hour text must parse as an
	 * integer.
	 */
	public static String getNonMilitaryTime(String updateDate) {
    	if (FormatUtility.isValidTrim(updateDate)) {
    		if (!updateDate.trim().contentEquals("null")) {
		    	String[] timeArray = getHourMinuteSecondArray(updateDate.trim());
		        if (timeArray != null && timeArray.length > 1) {
		        	int hourInt24Hr = Integer.valueOf(timeArray[0]);
		        	boolean isAm = hourInt24Hr < 12? true:false;
		        	int hourInt12Hr = hourInt24Hr > 12? hourInt24Hr-12:hourInt24Hr;
		        	String newDateString = hourInt12Hr+":"+timeArray[1]+(isAm?" AM":" PM");
		        	return newDateString;
		        }
    		}
    	}
    	return "";
    }
    
	/**
	 * Hour field of the time part as text, for example "14" from 14:07:09, or "" when there is no
	 * time part.
	 */
	public static String getHour(String updateDate) {
    	if (FormatUtility.isValidTrim(updateDate)) {
    		if (!updateDate.trim().contentEquals("null")) {
		    	String[] timeArray = getHourMinuteSecondArray(updateDate.trim());
		        if (timeArray != null && timeArray.length > 0) {
		        	return timeArray[0];
		        }
    		}
    	}
    	return "";
    }
    
	/**
	 * Minute field of the time part, returned only when it has at least two fields.
	 */
	public static String getMinute(String updateDate) {
    	if (FormatUtility.isValidTrim(updateDate)) {
    		if (!updateDate.trim().contentEquals("null")) {
		    	String[] timeArray = getHourMinuteSecondArray(updateDate.trim());
		        if (timeArray != null && timeArray.length > 1) {
		        	return timeArray[1];
		        }
    		}
    	}
    	return "";
    }
    
	/**
	 * Seconds field exactly as given, which may include a fraction such as 09.5; "" when the time
	 * part has fewer than three fields.
	 */
	public static String getSeconds(String updateDate) {
    	if (FormatUtility.isValidTrim(updateDate)) {
    		if (!updateDate.trim().contentEquals("null")) {
		    	String[] timeArray = getHourMinuteSecondArray(updateDate.trim());
		        if (timeArray != null && timeArray.length > 2) {
		        	return timeArray[2];
		        }
    		}
    	}
    	return "";
    }

    /**
     * Builds a six-character hex string rrggbb from a packed color, with no '#' and no alpha.
     * Example: red 5, green 255 and blue 0 give "05ff00".
     */
    public static String getRGBColor(int color) {
        String rr = Integer.toHexString(Color.red(color));
        String gg = Integer.toHexString(Color.green(color));
        String bb = Integer.toHexString(Color.blue(color));

        // pad single numeric digits to two characters
        if (rr.length() == 1 && rr.matches("[0-9]+")) {
            // A one-digit value such as 5 is padded to 05 by FormatUtility.getFormattedNumber.
            rr = FormatUtility.getFormattedNumber(Integer.valueOf(rr), 2);
        }
        if (gg.length() == 1 && gg.matches("[0-9]+")) {
            gg = FormatUtility.getFormattedNumber(Integer.valueOf(gg), 2);
        }
        if (bb.length() == 1 && bb.matches("[0-9]+")) {
            bb = FormatUtility.getFormattedNumber(Integer.valueOf(bb), 2);
        }

        rr = rr+gg+bb;
        return rr;
    }

	/**
	 * Colors the profile bar from the number's stored color: the stored text 000000 selects the
	 * app's default profile color, a non-zero color int is applied directly, and a zero int leaves
	 * the bar unchanged.
	 */
	public static void setProfileBarColor(Context context, RelativeLayout profileBar, MASCNumber mascNumber) {
		if (mascNumber != null) {
            String mascNumberLabel = mascNumber.getLabel();
			String mascNumberString = mascNumber.getNumber();
            String colorString = mascNumber.getColor();
            int color = mascNumber.getColorInt();
            MASCLog.w(context, "setTempProfileBarColorText mascNumberLabel:"+mascNumberLabel+"|mascNumber:"+mascNumberString+"|colorString:"+colorString+"|color:"+color+"***");
            if (colorString != null && colorString.contentEquals("000000")) {
                profileBar.setBackgroundColor(context.getResources().getColor(R.color.default_profile_color));
            } else if (color != 0) {
                profileBar.setBackgroundColor(color);
            }
        }
	}
	
	/**
	 * Shows the label together with the formatted number.
	 */
	public static void setProfileBarColorText(Context context, RelativeLayout profileBar, TextView preview, JSONObjectWrapper mascNumberObject) {
        setProfileColor(context, profileBar, preview, mascNumberObject, true);
	}

	/**
	 * Uses the given number object, or the account's active number when it is null, then continues
	 * through the MASCNumber overload.
	 */
	public static void setProfileColor(Context context, RelativeLayout profileBar, TextView preview, JSONObjectWrapper mascNumberObject, boolean showFormattedNumber) {
        MASCNumber mascNumber = null;
        if (mascNumberObject != null) {
            mascNumber = new MASCNumber(context, mascNumberObject);
        } else {
            JSONObjectWrapper mascNumberObjectFinal = SharedPreferencesWrapper.getAccountMASCActiveNumber(context);
            mascNumber = new MASCNumber(context, mascNumberObjectFinal);
        }
        Functions.setProfileColor(context, profileBar, preview, mascNumber, showFormattedNumber);
	}

    /**
     * A null MASCNumber also falls back to the active number; only its profile id and label are
     * passed on, and the final overload looks the number up again from preferences.
     */
    public static void setProfileColor(Context context, RelativeLayout profileBar, TextView preview, MASCNumber mascNumber, boolean showFormattedNumber) {
        if (mascNumber == null) {
            JSONObjectWrapper mascNumberObject = SharedPreferencesWrapper.getAccountMASCActiveNumber(context);
            mascNumber = new MASCNumber(context, mascNumberObject);
        }
        Functions.setProfileColor(context, profileBar, preview, mascNumber.getProfileId(), mascNumber.getLabel(), showFormattedNumber);
    }

	/**
	 * Resets the bar to the default color, then finds the number by profile id when that is
	 * positive, else by label, and applies its color and text. A null context returns at once;
	 * when no number is found the bar keeps the default color and the preview text is untouched.
	 */
	public static void setProfileColor(Context context, RelativeLayout profileBar, TextView preview, int profileId, String label, boolean showFormattedNumber) {
        if (context == null) {
            return;
        }
        int color = context.getResources().getColor(R.color.default_profile_color);
        profileBar.setBackgroundColor(color);
        JSONObjectWrapper mascNumber = null;
        if (profileId > 0) {
            mascNumber = SharedPreferencesWrapper.getAccountMASCNumberByProfileId(context, profileId);
        } else {
            if (FormatUtility.isValidTrim(label)) {
                mascNumber = SharedPreferencesWrapper.getAccountMASCNumberByProfileName(context, label);
            }
        }

        if (mascNumber != null) {
            MASCNumber mascNumberInstance = new MASCNumber(context, mascNumber);
            String mascNumberLabel = mascNumberInstance.getLabel();
            String mascNumberString = mascNumberInstance.getNumber();
            String colorString = mascNumberInstance.getColor();
            color = mascNumberInstance.getColorInt();
            MASCLog.i(context, "setProfileColor mascNumberLabel:"+mascNumberLabel+"|mascNumber:"+mascNumberString+"|profileId:"+profileId+"|colorString:"+colorString+"|color:"+color+"|appendMascNumber:"+showFormattedNumber+"***");
            if (preview != null) {
                // The preview shows the label, followed by the formatted number when
                // showFormattedNumber is true.
                preview.setText(mascNumberLabel + (showFormattedNumber ? " " + Functions.formatCompletePhoneNumber(mascNumberString) : ""));
            }
            if (colorString != null && colorString.contentEquals("000000")) {
                profileBar.setBackgroundColor(context.getResources().getColor(R.color.default_profile_color));
            } else if (color != 0) {
                profileBar.setBackgroundColor(color);
                // A white bar gets black preview text so the label stays readable; the white check
                // ignores case.
                if (colorString.equalsIgnoreCase("ffffff") && preview != null) {
                    preview.setTextColor(context.getResources().getColor(R.color.black));
                }
            }
		}
	}
	
	/**
	 * Picks the account's own number to send from for a recipient: the recipient is found among
	 * contacts by phone, and that contact's profile gives the number. A missing contact, a missing
	 * profile number or a blank recipient falls back to the active number; with no active number
	 * either the result is an empty string.
	 */
	public static String getProfileNumber(Context context, String recipientNumber) {
		JSONObjectWrapper mascActiveNumber = SharedPreferencesWrapper.getAccountMASCActiveNumber(context);
		String profileMascNumber = "";
		if (FormatUtility.isValidTrim(recipientNumber)) {
			long accountId = SharedPreferencesWrapper.getSessionAccountId(context);
			ContentManager contentManager = ((MascApplication) context.getApplicationContext()).openContentManager();
			// Only the first matching contact row is used.
			Cursor cursor = contentManager == null?null:contentManager.searchContactPhone(context, accountId, recipientNumber, 310, false);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				long contactProfileId = cursor.getLong(cursor.getColumnIndex("profileID"));
				JSONObjectWrapper mascNumber = SharedPreferencesWrapper.getAccountMASCNumberByProfileId(context, contactProfileId);
				MASCLog.w(context, "getProfileNumber profileId:"+contactProfileId+"|mascNumber:"+(mascNumber != null?mascNumber.toString():"NULL")+"***");
				if (mascNumber != null) {
					profileMascNumber = mascNumber.get("museNumber", "");
				} else {
					if (mascActiveNumber != null) {
						profileMascNumber = mascActiveNumber.get("museNumber", "");
					}
				}
			} 
			MASCLog.w(context, "getProfileNumber destinationNumber:"+recipientNumber+"|cursorCount:"+(cursor != null?cursor.getCount():"NULL")+"|profileNumber:"+(profileMascNumber)+"***");
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			// Covers a search that found no contact row, which leaves the result empty at this
			// point.
			if (profileMascNumber.contentEquals("")) {
				if (mascActiveNumber != null) {
					profileMascNumber = mascActiveNumber.get("museNumber", "");
				}
			}
		} else {
			if (mascActiveNumber != null) {
				profileMascNumber = mascActiveNumber.get("museNumber", "");
			}
		}
		
		MASCLog.w(context, "getProfileNumber profileNumber:"+(profileMascNumber)+"***");
		return profileMascNumber;
	}

    /**
     * Profile id of the number chosen by getProfileNumber(Context, long); values of 0 or less
     * become -1.
     */
    public static long getProfileId(Context context, long threadContactId) {
        MASCLog.w(context, "getProfileId contactId:"+threadContactId+"***");
        JSONObjectWrapper profileNumbers = getProfileNumber(context, threadContactId);
        if (profileNumbers != null) {
            // profileId
            long profileId = profileNumbers.get("profileID", -1);
            if (profileId > 0) {
                return profileId;
            }
        }
        return -1;
    }

    /**
     * Profile label of that number, or "" when it is blank or no number was found.
     */
    public static String getProfileName(Context context, long threadContactId) {
        MASCLog.w(context, "getProfileName contactId:"+threadContactId+"***");
        JSONObjectWrapper profileNumbers = getProfileNumber(context, threadContactId);
        if (profileNumbers != null) {
            // label
            String label = profileNumbers.get("label", "");
            if (FormatUtility.isValidTrim(label)) {
                return label;
            }
        }
        return "";
    }

    /**
     * The number string itself, or null when blank or missing, unlike getProfileName, which
     * returns "".
     */
    public static String getProfileMASCNumber(Context context, long threadContactId) {
        MASCLog.w(context, "getProfileMASCNumber contactId:"+threadContactId+"***");
        JSONObjectWrapper profileNumbers = getProfileNumber(context, threadContactId);
        if (profileNumbers != null) {
            String mascNumber = profileNumbers.get("museNumber", "");
            if (FormatUtility.isValidTrim(mascNumber)) {
                return mascNumber;
            }
        }
        return null;
    }

    /**
     * Finds the number object for a contact's profile: the number stored for the contact's
     * profileID if any, else the account's active number. A missing contact or database also
     * yields the active number, which may itself be null.
     */
    public static JSONObjectWrapper getProfileNumber(Context context, long threadContactId) {
        MASCLog.w(context, "getProfileNumber contactId:"+threadContactId+"***");
        long accountId = SharedPreferencesWrapper.getSessionAccountId(context);
        JSONObjectWrapper mascActiveNumber = SharedPreferencesWrapper.getAccountMASCActiveNumber(context);
        ContentManager contentManager = ((MascApplication) context.getApplicationContext()).openContentManager();
        Cursor cursor = contentManager == null?null:contentManager.selectContact(accountId, threadContactId);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            long contactProfileId = cursor.getLong(cursor.getColumnIndex("profileID"));
            JSONObjectWrapper mascNumber = SharedPreferencesWrapper.getAccountMASCNumberByProfileId(context, contactProfileId);

            // The cursor is closed here because both following branches can return.
            cursor.close();
            if (mascNumber != null) {
                return mascNumber;
            } else if (mascActiveNumber != null) {
                return mascActiveNumber;
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return mascActiveNumber;
    }

    /**
     * Builds an inactive local number entry for a number typed by hand, copying the last saved
     * entry, raising its id and profile id by one and resetting status fields, label and color.
     * Blank input returns null, and the entry is returned without being saved.
     */
    public static MASCNumber createProfileNumber(Context context, String manualNumber) {
        MASCLog.w(context, "createProfileNumber mascPhoneNumber:"+(manualNumber != null? manualNumber :"NULL")+"***");
        if (!FormatUtility.isValidTrim(manualNumber)) {
            return null;
        }

        MASCNumber mascNumberInstance = null;
        JSONArrayWrapper mascNumbers = SharedPreferencesWrapper.getAccountMASCNumbers(context);
        // Example: with two saved entries whose last has id 7 and profile id 4, the new entry gets
        // id 8, profile id 5 and a label ending in 3. With none saved, a fresh MASCNumber is
        // raised from its own default ids.
        if (mascNumbers != null && mascNumbers.length() > 0) {
            // create number based on the last saved one
            JSONObjectWrapper mascNumberReference = mascNumbers.getJSONObjectWrapper(mascNumbers.length()-1);
            mascNumberInstance = new MASCNumber(context, mascNumberReference);
        } else {
            // create empty number with adjusted values
            mascNumberInstance = new MASCNumber();
        }
        mascNumberInstance.setId(mascNumberInstance.getId()+1);
        mascNumberInstance.setProfileId(mascNumberInstance.getProfileId()+1);
        mascNumberInstance.setNumber(manualNumber);
        mascNumberInstance.setDidStatus(3);
        mascNumberInstance.setCallSetting(2);
        mascNumberInstance.setSID("");
        mascNumberInstance.setIsActive(false);
        mascNumberInstance.setLabel("MASC Number "+(mascNumbers != null? String.valueOf(mascNumbers.length() + 1) :"1"));
        // The stored color 000000 makes the profile-bar code show the default profile color.
        mascNumberInstance.setColor("000000");
        // set area code
        JSONObjectWrapper formatPhoneNumberObject = Functions.formatPhoneNumber(manualNumber);
        // Example: 5551234567 yields area code 555.
        if (formatPhoneNumberObject != null) {
            // If the input could not be split, formatAreaCode is missing and the area code is 0.
            mascNumberInstance.setAreaCode(Integer.valueOf(formatPhoneNumberObject.get("formatAreaCode", "0").trim()));
        }
        MASCLog.w(context, "createProfileNumber mascNumberInstance:"+mascNumberInstance.getJSONObjectWrapper(context)+"***");
        return mascNumberInstance;
    }

    /**
     * Marks as read the thread items of every hub id collected by MascApplication, sums the
     * affected rows and then clears the list, so each collected hub is processed once. A null
     * context or an empty list returns 0.
     */
    public static int updateReadHubData(Context context) {
        int rowsAffectedUpdateReadThreadItems = 0;
        if (context != null) {
            MASCLog.w(context, "updateReadHubData");
            ArrayList<Long> readHubIds = ((MascApplication) context.getApplicationContext()).getReadHubIds();

            if (readHubIds != null && readHubIds.size() > 0) {
                ContentManager contentManager = ((MascApplication) context.getApplicationContext()).openContentManager();
                for (Long hubId : readHubIds) {
                    rowsAffectedUpdateReadThreadItems += (contentManager == null?null:contentManager.updateReadThreadItems(hubId.longValue()));
                }
                ((MascApplication) context.getApplicationContext()).clearReadHubIds();
            }
        }
        return rowsAffectedUpdateReadThreadItems;
    }

    public static String getNowEntryDate() {
        // Uses the current time plus 3 seconds in UTC, formatted as "yyyy-MM-ddTHH:mm:ss.SSS". The
        // milliseconds always take three digits, so dates within one second sort as text in time order.
        String updateDate = FormatUtility.getFormattedDate(System.currentTimeMillis() + 3000L, TimeZone.getDefault(), FormatUtility.TIMEZONE_UTC, "yyyy-MM-dd HH:mm:ss.SSS");
        // The pattern holds exactly one space, so the split yields the date and the time, which
        // are joined again with 'T'.
        String[] updateDateArray = updateDate.split(" ");
        String updateDateArrayValueString = updateDateArray[0]+"T"+updateDateArray[1];
        return updateDateArrayValueString;
    }

    /**
     * Records a sent message in the local store before the server confirms it. Returns {hubId,
     * id}: the local id when a thread row with this local id already exists, else the new thread
     * row id; {-1, -1} when nothing was written. A thread for a newly created hub is filed under
     * hub id 0, which updateThreadViewSuccess later replaces with the server's hub id.
     */
    public static Long[] updateSentHubData(Context context, long checkedContactId, Message message, JSONObjectWrapper galleryObject) {
        File imageFile = null;
        if (message != null) {
            imageFile = message.getFile();
        }
        MASCLog.w(context, "updateSentHubData message:"+(message != null? message.getJSONObject() :"NULL")+"|imageFile:"+(imageFile != null && imageFile.exists()? imageFile.getAbsolutePath() :"NULL or DNE")+"|galleryItemObject:"+(galleryObject != null? galleryObject.toString() :"NULL")+"***");
        try {
            long messageLocalId = -1;
            long deliveredId = -1;
            int messageType = -1;
            String originatingNumber = "";
            String destinationNumber = "";
            String messageText = "";
            JSONArrayWrapper mediaArrayWrapper = new JSONArrayWrapper();
            String messageSubject = "";
            String deliveredGuid = "";
            String sourceType = "";

            // messages
            if (message != null) {
                messageLocalId = message.getLocalId();
                deliveredId = message.getId();
                messageType = message.getMessageType();

                // Type 1 reads the number, text and media fields; type 3 reads the mail fields and
                // marks the source as EMAIL. Other types keep the empty defaults, and only their
                // ids are used.
                switch (messageType) {
                    case 1: {
                        originatingNumber = message.getOriginatingNumber();
                        destinationNumber = message.getDestinationNumber();
                        messageText = message.getMessage();
                        mediaArrayWrapper = message.getMedia();
                        break;
                    }
                    case 3: {
                        deliveredId = message.getId();
                        deliveredGuid = message.getMailSID();
                        originatingNumber = message.getMailFrom();
                        destinationNumber = message.getMailTo();
                        messageSubject = message.getMailSubject();
                        messageText = message.getMailBody();
                        mediaArrayWrapper = message.getMailAttachment();

                        sourceType = "EMAIL";
                        break;
                    }
                }
            }
            // A gallery object replaces any media with one item holding just its url, an empty
            // name and duration 0.
            if (galleryObject != null) {
                JSONObjectWrapper mediaObject = new JSONObjectWrapper();
                mediaObject.put("url", galleryObject.get("url", ""));
                mediaObject.put("name", "");
                mediaObject.put("duration", 0);
                mediaArrayWrapper = new JSONArrayWrapper();
                mediaArrayWrapper.put(mediaObject);
            }

            // Decides which hub lookup to use: a destination that is one of the account's own
            // numbers is looked up against all of them together.
            JSONArrayWrapper mascNumbers = SharedPreferencesWrapper.getAccountMASCNumbers(context);
            boolean mascNumbersContainDestinationNumber = false;
            if (mascNumbers != null && mascNumbers.length() > 0) {
                // compare without the "+1" prefix
                String potentialDestinationNumber = destinationNumber;
                // Example: +15551234567 becomes 5551234567, which is then found inside a saved
                // +15551234567 by substring match.
                if (potentialDestinationNumber.matches("\\+1[0-9]+")) {
                    potentialDestinationNumber = potentialDestinationNumber.replace("+1", "");
                }
                String savedNumber;
                for (int i = 0;i < mascNumbers.length(); i++) {
                    MASCNumber mascNumberInstance = new MASCNumber(context, mascNumbers.getJSONObjectWrapper(i));
                    savedNumber = mascNumberInstance.getNumber().trim();
                    if (savedNumber.contains(potentialDestinationNumber)) {
                        mascNumbersContainDestinationNumber = true;
                        break;
                    }
                }
            }
        
            // check if from this MASCNumbers or the Contact Profile
            Cursor cursorHubs = null;

            ContentManager contentManager = ((MascApplication) context.getApplicationContext()).openContentManager();
            // A thread row with this local id means the message was stored before; that row is
            // updated through updateNewThreadItem instead of inserting a second one.
            Cursor cursorMissedThreadItem = contentManager == null?null:contentManager.selectThreadByLocalId(messageLocalId);
            MASCLog.w(context, "updateSentHubData cursorMissedCount:"+(cursorMissedThreadItem != null? cursorMissedThreadItem.getCount() :"NULL")+"***");
            if (cursorMissedThreadItem != null && cursorMissedThreadItem.getCount() > 0) {
                // update missed Guid
                cursorMissedThreadItem.moveToFirst();
                long hubId = cursorMissedThreadItem.getLong(cursorMissedThreadItem.getColumnIndex("hubID"));
                long missedGuid = cursorMissedThreadItem.getLong(cursorMissedThreadItem.getColumnIndex("threadid"));

                // If that update touches no row, nothing else is tried and the method ends with
                // {-1, -1}.
                int rowsAffectedUpdateNewThreadItem = contentManager.updateNewThreadItem(missedGuid);
                if (rowsAffectedUpdateNewThreadItem > 0) {
                    return new Long[]{hubId, messageLocalId};
                }
            } else {
                // no threads yet. need to create a new thread
                if (mascNumbersContainDestinationNumber) {
                    cursorHubs = (contentManager == null?null:contentManager.selectHubDisplay(context, checkedContactId, mascNumbers));
                    MASCLog.w(context, "updateSentHubData mascNumbers:"+mascNumbers.toString()+"|cursorCount:"+(cursorHubs != null? cursorHubs.getCount() :"NULL")+"***");
                } else {
                    if (FormatUtility.isValid(destinationNumber)) {
                        cursorHubs = contentManager == null?null:contentManager.selectHubDisplay(checkedContactId, destinationNumber);
                        MASCLog.w(context, "updateSentHubData to:"+destinationNumber+"|cursorCount:"+(cursorHubs != null? cursorHubs.getCount() :"NULL")+"***");
                    }
                }
                if (cursorHubs != null) {
                    String updateDate = Functions.getNowEntryDate();
                    if (cursorHubs.getCount() > 0) {
                        // use the last hub display entry
                        cursorHubs.moveToLast();
                        // The last hub display row supplies the hub id, and the new thread row is
                        // stamped with getNowEntryDate.
                        long hubId = cursorHubs.getLong(cursorHubs.getColumnIndex("hubDisplayHubId"));
                        String hubAddress = cursorHubs.getString(cursorHubs.getColumnIndex("hubDisplayAddress"));
                        MASCLog.w(context, "updateSentHubData hubId:"+hubId+"|hubAddress:"+hubAddress+"***");

                        Long threadId = (contentManager == null?null:contentManager.insertThread(context, deliveredId, hubId, deliveredGuid, destinationNumber, originatingNumber, messageSubject, messageText, messageType, 2, 1, mediaArrayWrapper, updateDate, -1, sourceType, imageFile, 742, true));
                        if (threadId != -1) {
                            return new Long[]{hubId, threadId};
                        }
                    } else {
                        // hub is missing, create new Hub entry with "0" manual Guid and save in Thread table
                        long manualHubId = 0;
                        // create entry in Hub table
                        long rowsAffectedInsertHub = contentManager.insertHub(context, checkedContactId, 0, -1, destinationNumber, 0, 742);
                        // The thread is filed under hub id 0 whatever insertHub returned; only its
                        // -1 failure value is checked.
                        if (rowsAffectedInsertHub != -1) {
                            MASCLog.w(context, "updateSentHubData hubId manualHubId:"+manualHubId+"***");

                            Long threadId = (contentManager == null?null:contentManager.insertThread(context, deliveredId, manualHubId, deliveredGuid, destinationNumber, originatingNumber, messageSubject, messageText, messageType, 2, 1, mediaArrayWrapper, updateDate, -1, sourceType, imageFile, 742, true));
                            if (threadId != -1) {
                                return new Long[]{manualHubId, threadId};
                            }
                        }
                    }
                }
            }
            if (cursorHubs != null && !cursorHubs.isClosed()) {
                cursorHubs.close();
            }
            if (cursorMissedThreadItem != null && !cursorMissedThreadItem.isClosed()) {
                cursorMissedThreadItem.close();
            }
        } catch(JSONException e) {
            MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
        }
        return new Long[]{(long) -1, (long) -1};
    }

    /**
     * Applies each server result in smsArray to the same local message and returns the hub ids in
     * the same order, with -1 for entries that changed nothing.
     */
    public static JSONArrayWrapper updateThreadViewSuccess(Context context, BaseFragment fragment, Message message, JSONArrayWrapper smsArray) {
        JSONArrayWrapper smsObjects = new JSONArrayWrapper();
        for (int i = 0;i < smsArray.length(); i++) {
            long hubId = Functions.updateThreadViewSuccess(context, fragment, message, smsArray.getJSONObjectWrapper(i));
            smsObjects.put(hubId);
        }
        return smsObjects;
    }

    /**
     * Writes the server's ids and fields onto the local thread row for the message. On success,
     * hub rows still under the placeholder id 0 move to the server hub id and an open
     * HubThreadFragment is refreshed; otherwise the update is repeated with 0 in place of the hub
     * id and the placeholder is then replaced. Returns the server hub id when either step changed
     * a row, else -1.
     */
    public static long updateThreadViewSuccess(Context context, BaseFragment fragment, Message message, JSONObjectWrapper smsObject) {
        MASCLog.w(context, "updateThreadViewSuccess message:"+(message != null? message.getJSONObject() :"NULL")+"|smsObject:"+(smsObject != null? smsObject.toString() :"NULL")+"***");
        int rowsAffectedUpdateThreadId = 0;
        int rowsAffectedUpdateHubId = 0;
        long threadLocalId = -1;
        int messageType = -1;
        if (message != null) {
            threadLocalId = message.getLocalId();
            messageType = message.getMessageType();
        }
        long id = smsObject.get("id", -1);
        long hubId = smsObject.get("hubId", -1);
        String mailSid = smsObject.get("sid", "");
        String mailTo = smsObject.get("to", "");
        String mailFrom = smsObject.get("from", "");
        String mailSubject = smsObject.get("subject", "");
        String mailBody = smsObject.get("body", "");
        int type = smsObject.get("type", -1);
        int direction = smsObject.get("direction", -1);
        int status = smsObject.get("status", -1);
        int profileId = smsObject.get("profileID", -1);
        String profileName = smsObject.get("profileName", "");

        // default value:
        profileName = profileName.trim().contentEquals("") && messageType == 3 ? "EMAIL" : profileName;
        ContentManager contentManager = ((MascApplication) context.getApplicationContext()).openContentManager();
        // A mail message with an empty profile name has already been labelled EMAIL above, so that
        // label is written with the thread row.
        rowsAffectedUpdateThreadId = (contentManager == null?null:contentManager.updateThreadId(context, threadLocalId, id, hubId, mailSid, mailTo, mailFrom, mailSubject, mailBody, type, direction, status, profileId, profileName, 742, true));
        MASCLog.w(context, "updateThreadViewSuccess threadLocalId:"+threadLocalId+"|threadId:"+id+"|hubId:"+hubId+"|rowsAffectedUpdateThreadId:"+rowsAffectedUpdateThreadId+"***");
        if (rowsAffectedUpdateThreadId > 0) {
            // replace the manual hub id
            rowsAffectedUpdateHubId = (contentManager == null?null:contentManager.updateHubId(0, hubId));
            MASCLog.w(context, "updateThreadViewSuccess rowsAffectedUpdateHubId:"+rowsAffectedUpdateHubId+"***");

            // Only a HubThreadFragment is refreshed, using the hub id stored on the updated thread
            // row and the fragment's current checkbox and content state.
            if (fragment instanceof HubThreadFragment) {
                Cursor cursorThreadItems = (contentManager == null?null:contentManager.selectThread(id));
                if (cursorThreadItems != null && cursorThreadItems.getCount() > 0) {
                    cursorThreadItems.moveToFirst();
                    long threadHubId = cursorThreadItems.getLong(cursorThreadItems.getColumnIndex("hubID"));
                    MASCLog.w(context, "updateThreadViewSuccess threadHubId:"+threadHubId+"***");
                    ((HubThreadFragment) fragment).refreshAdapter(threadHubId, 761, ((HubThreadFragment) fragment).showCheckboxes(), -1, ((HubThreadFragment) fragment).getContent());
                }
                if (cursorThreadItems != null && !cursorThreadItems.isClosed()) {
                	cursorThreadItems.close();
                }
            }
        } else if (contentManager.updateThreadId(context, threadLocalId, id, 0, mailSid, mailTo, mailFrom, mailSubject, mailBody, type, direction, status, profileId, profileName, 742, true) > 0) {
            // retry with the manual hub id, then replace it
            rowsAffectedUpdateHubId = (contentManager == null?null:contentManager.updateHubId(0, hubId));
            MASCLog.w(context, "updateThreadViewSuccess rowsAffectedUpdateHubId:"+rowsAffectedUpdateHubId+"***");
        }
        // Example: a first update that changes one row returns hubId even if no hub row still held
        // 0.
        if (rowsAffectedUpdateThreadId > 0 || rowsAffectedUpdateHubId > 0) {
            return hubId;
        }
        return -1;
    }

    /**
     * Marks the account's outbound thread items through updateMissedOutboundThreadItems and
     * refreshes an open HubThreadFragment when any row changed.
     */
    public static void updateThreadViewFailed(Context context, BaseFragment fragment) {
        long accountId = SharedPreferencesWrapper.getSessionAccountId(context);
        ContentManager contentManager = ((MascApplication) context.getApplicationContext()).openContentManager();
        int rowsAffectedUpdateMissedThreadItem = (contentManager == null?null:contentManager.updateMissedOutboundThreadItems(accountId));
        if (rowsAffectedUpdateMissedThreadItem > 0) {
            // refresh hub thread
            if (fragment instanceof HubThreadFragment) {
                ((HubThreadFragment) fragment).refreshAdapter(((HubThreadFragment) fragment).getHubId(), 761, ((HubThreadFragment) fragment).showCheckboxes(), -1, ((HubThreadFragment) fragment).getContent());
            }
        }
        MASCLog.w(context, "updateThreadViewFailed rowsAffectedUpdateMissedThreadItem:"+rowsAffectedUpdateMissedThreadItem+"***");
    }

    /**
     * Builds the purchase payload from the session account id, or the temporary account id when
     * the session id is -1, plus the subscription type. verifyDeveloperPayload accepts only type
     * 2, so a purchase must be started with development_type 2 to pass it. Returns null on a JSON
     * error.
     */
    public static JSONObjectWrapper getDeveloperPayload(Context context, int development_type) {
        JSONObjectWrapper payloadDataObject = null;
        try {
            long temporaryAccountId = SharedPreferencesWrapper.getTemporaryAccountId(context);
            long accountId = SharedPreferencesWrapper.getSessionAccountId(context);
            long finalAccountId = (accountId == -1 ? temporaryAccountId : accountId);
            payloadDataObject = new JSONObjectWrapper();
            payloadDataObject.put("payload_account_id", finalAccountId);
            payloadDataObject.put("payload_subscription_type", development_type);
        } catch (JSONException e) {
            MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
            return null;
        }
        return payloadDataObject;
    }

    /**
     * Accepts a purchase only when its SKU equals one fixed plan name and its payload parses as
     * JSON naming the same account id, chosen as in getDeveloperPayload, with subscription type 2.
     * A null purchase, a blank payload or a JSON error gives false.
     */
    public static boolean verifyDeveloperPayload(Context context, Purchase p) {
        if (p == null) {
            return false;
        }
        try {
            long temporaryAccountId = SharedPreferencesWrapper.getTemporaryAccountId(context);
            long accountId = SharedPreferencesWrapper.getSessionAccountId(context);
            long finalAccountId = (accountId == -1 ? temporaryAccountId : accountId);
            String payload = p.getDeveloperPayload();
            if (FormatUtility.isValidTrim(payload)) {
                JSONObjectWrapper payloadDataObject = new JSONObjectWrapper(payload.trim());
                String skuString = p.getSku();
                MASCLog.w(context, "verifyDeveloperPayload sku:"+skuString+"|SKU_SUBSCRIPTION_BASE_PROD:"+"masc_standard_plan_3_number_unlimited_may_2017"+"|finalAccountId:"+finalAccountId+"|payloadObject:"+(payloadDataObject != null ? payloadDataObject.toString() :"NULL")+"***");
                // check if from this accountId
                if (skuString.contentEquals("masc_standard_plan_3_number_unlimited_may_2017") && payloadDataObject.get("payload_account_id", -1) == finalAccountId && payloadDataObject.get("payload_subscription_type", -1) == 2) {
                    return true;
                }
            }
        } catch(JSONException e) {
            MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
        }
        return false;
    }

	/**
	 * Unread thread items in one hub for the session account; the count stays 0 when there is no
	 * session account (id 0 or less).
	 */
	public static int countUnreadItems(Context context, long hubId) {
		int count = 0;
        long accountId = SharedPreferencesWrapper.getSessionAccountId(context);
		if (context != null && accountId > 0) {
			ContentManager contentManager = ((MascApplication) context.getApplicationContext()).openContentManager();
			count = contentManager == null?null:contentManager.countUnreadThreadItems(accountId, hubId);
		}
		MASCLog.w(context, "countUnreadItems accountId:"+accountId+"|hubId:"+hubId+"|count:"+count+"***");
		return count;
	}
	
	/**
	 * Same count taken over all hubs of the session account.
	 */
	public static int countAllUnreadItems(Context context) {
		long accountId = SharedPreferencesWrapper.getSessionAccountId(context);
		int count = 0;
		if (accountId > 0) {
			ContentManager contentManager = ((MascApplication) context.getApplicationContext()).openContentManager();
			count = contentManager == null?null:contentManager.countAllUnreadThreadItems(accountId);
		}
		MASCLog.w(context, "countAllUnreadItems accountId:"+accountId+"|count:"+count+"***");
		return count;
	}

	/**
	 * Posts a notification that opens SplashActivity, only when newItems is true; the full message
	 * is shown in expanded big-text style under one fixed id.
	 */
	public static void showNotification(final Context context, final String title, final String message, final String ticker, final boolean newItems) {
        MASCLog.w(context, "showNotification show:"+newItems+"|title:"+(title != null? title :"NULL")+"|message:"+(message != null? message :"NULL")+"***");
		if (newItems) {
            NotificationMessage.notify(context, 99, SplashActivity.class, R.mipmap.masc_icon_bwbwb, title, message, ticker, new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(message));
		}
	}

    /**
     * Shortest form: no error code, no status label, the default title and request code -1.
     */
    public static void showErrorModal(final FragmentActivity activity, final String errorLabel) {
        Functions.showErrorModal(activity, -1, null, errorLabel);
    }

    public static void showErrorModal(final FragmentActivity activity, final int errorCode, final String statusLabel, final String errorLabel) {
        Functions.showErrorModal(activity, errorCode, statusLabel, errorLabel, -1);
    }

    /**
     * Supplies the default error title from resources.
     */
    public static void showErrorModal(final FragmentActivity activity, final int errorCode, final String statusLabel, final String errorLabel, final int requestCode) {
        Functions.showErrorModal(activity, activity.getString(R.string.error_string), errorCode, statusLabel, errorLabel, requestCode);
    }

    /**
     * Shows an error dialog whose text is "code - status: message", with the code part only when
     * errorCode is not -1 and the status part only when statusLabel is non-blank. The message
     * comes from a "message" or "error_description" field when errorLabel is JSON, else from
     * errorLabel itself; a blank errorLabel shows a request-failed toast instead. Example: 500,
     * "Server" and {"message":"Busy"} give "500 - Server: Busy".
     */
    public static void showErrorModal(final FragmentActivity activity, final String titleLabel, final int errorCode, final String statusLabel, final String errorLabel, final int requestCode) {
        MASCLog.w(activity, "showErrorModal modalTitle:"+(titleLabel != null? titleLabel :"NULL")+"|statusMessage:"+(statusLabel != null? statusLabel :"NULL")+"|errorMessage:"+(errorLabel != null? errorLabel :"NULL")+"|dialogId:"+requestCode+"***");
        StringBuilder errorText = new StringBuilder();
        if (errorCode != -1) {
            errorText.append(errorCode);
            errorText.append(" - ");
        }
        errorText.append(FormatUtility.isValidTrim(statusLabel)?statusLabel+": ":"");
        JSONObjectWrapper jsonObject = null;
        try {
            // The JSON is parsed again for the second branch; a label that is not JSON throws here
            // and reaches the catch below.
            if (FormatUtility.isValidTrim(errorLabel) && (jsonObject = new JSONObjectWrapper(errorLabel.trim())) != null && jsonObject.has("message")) {
                String message = (jsonObject != null ? jsonObject.get("message", "") : errorLabel);
                errorText.append(message);
                CustomModalFragment.show(activity, titleLabel, (errorText.toString()), requestCode, activity.getString(R.string.ok_string), null);
            } else if (FormatUtility.isValidTrim(errorLabel) && (jsonObject = new JSONObjectWrapper(errorLabel.trim())) != null && jsonObject.has("error_description")) {
                String message = (jsonObject != null ? jsonObject.get("error_description", "") : errorLabel);
                errorText.append(message);
                CustomModalFragment.show(activity, titleLabel, errorText.toString(), requestCode, activity.getString(R.string.ok_string), null);
            } else if (FormatUtility.isValidTrim(errorLabel)) {
                errorText.append(errorLabel);
                CustomModalFragment.show(activity, titleLabel, errorText.toString(), requestCode, activity.getString(R.string.ok_string), null);
            } else {
                ViewUtility.showToast(activity, R.string.request_failed_string, ((MascApplication) activity.getApplication()).getTopActivitiesStarted() > 0);
            }
        } catch (JSONException e) {
            // Non-JSON labels land here, and the raw errorLabel becomes the message.
            MASCLog.print(activity, e, Utilities.getAppFolder(activity, "Download"));
            if (FormatUtility.isValidTrim(errorLabel)) {
                errorText.append((errorLabel));
                CustomModalFragment.show(activity, titleLabel, errorText.toString(), requestCode, activity.getString(R.string.ok_string), null);
            } else {
                ViewUtility.showToast(activity, R.string.request_failed_string, ((MascApplication) activity.getApplication()).getTopActivitiesStarted() > 0);
            }
        }
    }

    // resolves a content:// uri to a file:// uri through its "_data" column
    public static Uri getFileUriFromContentUri(Context context, Uri contentUri) {
        // Only URIs whose text starts with content are queried. Any other URI, a missing _data
        // column or any exception returns the input unchanged, so callers can still get a content
        // URI back.
        try {
            if (contentUri != null && contentUri.toString().startsWith("content")) {
                String[] proj = { "_data" };
                Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
                // A null cursor throws when used here, and the catch below returns the original
                // URI.
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex("_data");
                // getColumnIndex gives -1 when the provider has no _data column.
                if (idx >= 0) {
                    String path = cursor.getString(idx);
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    return Uri.fromFile(new File(path));
                } else if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                return contentUri;
            }
        } catch (Exception e) {
            return contentUri;
        }
        return contentUri;
    }

    /**
     * Returns a new WebView with caching off, overview-mode layout, no wide viewport,
     * inside-overlay scroll bars and a default WebChromeClient; JavaScript is not enabled here.
     */
    public static WebView initializeWebView(Context context) {
        WebView webView = new WebView(context);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(true);
        // LOAD_NO_CACHE together with the app cache switched off makes each load go to the
        // network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setVerticalScrollbarOverlay(true);
        webView.clearHistory();
        webView.setWebChromeClient(new WebChromeClient());
        return webView;
    }

    public static void beginTestFairy(Context context) {
    }

    /**
     * Decodes the whole image from a content or file URI at its full pixel size using RGB_565,
     * which takes two bytes per pixel instead of four and has no alpha; inScaled false keeps
     * density scaling off. Returns null for a null URI, a missing file or a failure closing the
     * descriptor.
     */
    public static Bitmap readBitmap(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        Bitmap scaledBitmap = null;
        // parsing the bitmap
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inScaled = false;
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            Bitmap b = BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, opt);
            // return bitmap
            scaledBitmap = b;
        } catch (FileNotFoundException e) {
            MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
        } finally {
            try {
                if (assetFileDescriptor != null) {
                    assetFileDescriptor.close();
                }
            } catch(IOException e) {
                MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
                // A failed close discards the decoded bitmap as well.
                scaledBitmap = null;
            }
        }
        return scaledBitmap;
    }

    /**
     * Deletes the file at the URI's path and refreshes the gallery; if the file exists but cannot
     * be deleted, the delete is tried through the content resolver with the same URI. Returns true
     * only when one of these removed something; a missing file or null URI returns false without
     * trying the resolver.
     */
    public static boolean deleteImageWithUriIfExists(Context context, Uri photoUri) {
        boolean imageDeleted = false;

        MASCLog.w(context, "deleteImageWithUriIfExists photoUri:"+(photoUri != null? photoUri.toString() :"NULL")+"***");
        if (photoUri != null) {
            try {
                File f = new File(photoUri.getPath());
                MASCLog.w(context, "deleteImageWithUriIfExists file:"+(f != null && f.exists()? f.getPath() :"DNE")+"***");
                if (f.exists()) {
                    imageDeleted = f.delete();
                    // refresh the gallery after the deletion
                    if (imageDeleted) {
                        // The gallery is refreshed only after a successful file delete.
                        Utilities.refreshGalleryImages(context, f);
                    } else {
                        // use content provider if the file cannot be deleted directly
                        int rowsAffectedDeleteUri = context.getContentResolver().delete(photoUri, null, null);
                        MASCLog.e(context, "deleteImageWithUriIfExists rowsAffected:" + rowsAffectedDeleteUri + "***");
                        if (rowsAffectedDeleteUri > 0) {
                            imageDeleted = true;
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
            }
            catch (Exception e) {
                MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
            }
        }
        return imageDeleted;
    }

    /**
     * Returns true for every device whose manufacturer string contains neither of the two names
     * checked below. For those two, true comes only from the listed model, device and build-id
     * strings, userdebug builds of certain devices and, for the first name, Android 7.0 and later.
     */
    public static boolean determineSetPredefinedCameraUriBasedFromDevice(Context context) {
        int versionCode = Build.VERSION.SDK_INT;
        // Lower-casing with Locale.ENGLISH keeps the substring checks independent of the device
        // language.
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
        String model = Build.MODEL.toLowerCase(Locale.ENGLISH);
        String type = Build.TYPE.toLowerCase(Locale.ENGLISH);
        String device = Build.DEVICE.toLowerCase(Locale.ENGLISH);
        String buildId = Build.ID.toLowerCase(Locale.ENGLISH);
        MASCLog.w(context, "determineSetPredefinedCameraUriBasedFromDevice versionCode:" + versionCode + "|manufacturer:" + manufacturer + "|model:" + model + "|buildType:" + type + "|buildDevice:" + device + "|buildId:" + buildId + "***");

        // Inside this block the result is false unless one of the listed substring checks on the
        // lower-cased build fields matches.
        if (manufacturer.contains("samsung") || manufacturer.contains("sony")) {
            // case1 galaxy nexus
            if (manufacturer.contains("samsung") && model.contains("galaxy nexus")) {
                return true;
            }
            // case2 gt-n7000
            if (manufacturer.contains("samsung") && model.contains("gt-n7000") && buildId.contains("imm76l")) {
                return true;
            }
            // case3 samsung on newer android versions
            if (manufacturer.contains("samsung") && versionCode >= Build.VERSION_CODES.N) {
                return true;
            }
            // additional device cases
            if (type.contains("userdebug") && device.contains("ariesve")) {
                return true;
            }
            if (type.contains("userdebug") && device.contains("crespo")) {
                return true;
            }
            if (type.contains("userdebug") && device.contains("gt-i9100")) {
                return true;
            }
            if (manufacturer.contains("samsung") && model.contains("sgh-t999l")) {
                return true;
            }
            if (device.contains("cooper")) {
                return true;
            }
            if (type.contains("userdebug") && device.contains("t0lte")) {
                return true;
            }
            if (type.contains("userdebug") && device.contains("kot49h")) {
                return true;
            }
            if (type.contains("userdebug") && device.contains("t03g")) {
                return true;
            }
            if (type.contains("userdebug") && device.contains("gt-i9300")) {
                return true;
            }
            if (type.contains("userdebug") && device.contains("gt-i9195")) {
                return true;
            }
            // case4 sony xperia u
            if (type.contains("userdebug") && device.contains("xperia u")) {
                return true;
            }
            return false;
        }
        // Any other manufacturer returns true.
        return true;
    }
}
