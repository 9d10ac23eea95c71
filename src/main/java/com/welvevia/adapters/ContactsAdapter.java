/*
 * Backs a contact list with rows from a database cursor: each row shows a photo, a display name,
 * the contact's phone numbers and email addresses joined with " / ", a favorite marker and a
 * collapsible options panel whose buttons pass the contact id to a ContactOptionsListener. Whether
 * a panel is open is kept per contact id in openedOptionsMap, so getView can restore it after rows
 * are recycled and the toggle button's click writes it back. The sort code picks the text getItem
 * returns and, for 311, a "last, first" name layout. Phone and email cursors are opened for each
 * bound row and closed before getView returns; setCursor and setSort only swap fields and trigger
 * no redraw themselves.
 */
package com.welvevia.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.views.RoundedImageView;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.database.ContentManager;
import com.welvevia.listeners.ContactOptionsListener;
import com.welvevia.tasks.ApplyProfileImageTask;
import com.welvevia.views.FontAwesomeTextView;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

import java.util.HashMap;

import pl.droidsonroids.gif.GifImageView;

public class ContactsAdapter extends BaseAdapter {

    /**
     * Supplies resources, the application (for the content manager), the image loading task and
     * the keyboard hiding in click handlers.
     */
    private Activity activity;

    private LayoutInflater inflater;

    private Cursor cursor;
    private ContactOptionsListener listener;
    /**
     * Codes 310, 311 and 312 are read by getItem and 311 also by getView; any other value behaves
     * like 310 in getItem.
     */
    private int sort;
    /**
     * Keyed by contact id rather than list position, so an open panel follows its contact when
     * rows shift or views are reused; an id with no entry counts as closed.
     */
    private HashMap<Long, Boolean> openedOptionsMap;

    /**
     * Only the field is replaced; the previous cursor is left to the caller.
     */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Long keys are used in a plain HashMap, so the sparse-array lint hint is silenced.
     */
    @SuppressLint("UseSparseArrays")
    public ContactsAdapter(Activity activity, Cursor cursor, ContactOptionsListener listener, int sort) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.cursor = cursor;
        this.listener = listener;
        this.sort = sort;
        openedOptionsMap = new HashMap<>();
    }

    /**
     * Tells an id that was never toggled apart from one stored as false, which getToggleOption
     * cannot do.
     */
    public boolean containsToggleOption(long id){
        return openedOptionsMap.containsKey(id);
    }

    /**
     * Every write is logged at warning level with the id and value before being stored.
     */
    public void putToggleOption(long id, boolean toggleValue){
        MASCLog.w(inflater.getContext(), "putToggleOption id:" + id + "|toggleValue:" + toggleValue + "***");
        openedOptionsMap.put(id, toggleValue);
    }

    /**
     * Unknown ids read as false, so a contact seen for the first time is drawn with its panel
     * closed.
     */
    public boolean getToggleOption(long id){
        if(openedOptionsMap.containsKey(id)) return openedOptionsMap.get(id);
        else return false;
    }

    /**
     * Flips the stored state; on an id with no entry it stores true, because the missing value
     * reads as false.
     */
    public void toggleOptionLayout(long id){
        putToggleOption(id, !getToggleOption(id));
    }

    /**
     * After this every row redraws closed, since all ids fall back to false.
     */
    public void clearToggleOption(){
        MASCLog.w(inflater.getContext(), "clearToggleOption");
        if(openedOptionsMap != null) openedOptionsMap.clear();
    }

    @Override
    public int getCount() {
        // A null cursor gives 0 rows, so the list is empty until data arrives.
        if (cursor == null) return 0;
        return cursor.getCount();
    }

    @Override
    public String getItem(int position) {
        if (cursor == null) return "";
        // Moves the shared cursor; getView sets the position again itself, so it does not rely on
        // where this leaves it.
        cursor.moveToPosition(position);
        // 310: by first name, 311: by last name, 312: by entry date
        if (this.sort == 310)
            return cursor.getString(cursor.getColumnIndex("firstName"));
        else if (this.sort == 311)
            return cursor.getString(cursor.getColumnIndex("lastName"));
        else if (this.sort == 312)
            return Functions.formatTime(cursor.getString(cursor.getColumnIndex("entryDate")), "yyyy MM dd@#@#@MMM yyyy");
        else
            return cursor.getString(cursor.getColumnIndex("firstName"));
    }

    @Override
    public long getItemId(int position) {
        // Returns -1 without a cursor; the click handlers call this at click time, so they read
        // the id at that position in whatever cursor is current then.
        if (cursor == null) return -1;
        cursor.moveToPosition(position);
        return cursor.getLong(cursor.getColumnIndex("id"));
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // Lookups and the corner radius are done only on inflation; a reused view brings its
        // holder in its tag.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.fragment_contacts_item, null);
            holder = new ViewHolder();
            holder.imageView = (RoundedImageView) convertView.findViewById(R.id.contactsItemImage);
            holder.imageView.setCornerRadius(this.activity.getResources().getDimension(R.dimen.image_corner_radius));
            holder.imageProgress = (GifImageView) convertView.findViewById(R.id.contactsItemImageProgress);
            holder.name = (TextView) convertView.findViewById(R.id.contactsItemName);
            holder.favorited = (RelativeLayout) convertView.findViewById(R.id.contactsItemFavoritedLayout);
            holder.number = (TextView) convertView.findViewById(R.id.contactsItemNumber);
            holder.optionsButton = (RelativeLayout) convertView.findViewById(R.id.contactsItemOptionsButton);
            holder.options = (FontAwesomeTextView) convertView.findViewById(R.id.contactsItemOptions);
            holder.optionsLayout = (LinearLayout) convertView.findViewById(R.id.contactsItemOptionsLayout);
            holder.favoriteButton = (RelativeLayout) convertView.findViewById(R.id.contactsItemOptionFavoriteButton);
            holder.viewContactButton = (RelativeLayout) convertView.findViewById(R.id.contactsItemOptionViewContactButton);
            holder.callButton = (RelativeLayout) convertView.findViewById(R.id.contactsItemOptionCallButton);
            holder.messageButton = (RelativeLayout) convertView.findViewById(R.id.contactsItemOptionMessageButton);
            holder.mailButton = (RelativeLayout) convertView.findViewById(R.id.contactsItemOptionMailButton);
            holder.deleteButton = (RelativeLayout) convertView.findViewById(R.id.contactsItemOptionDeleteButton);
            holder.favoriteView = (FontAwesomeTextView) convertView.findViewById(R.id.contactsItemOptionFavorite);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();

        // Positions past the current row count are left as they are, so a stale request after the
        // cursor shrinks does not read out of range.
        if (position < getCount()) {
            this.cursor.moveToPosition(position);
            // Reset first so a reused row does not keep the previous contact's photo while this
            // one loads.
            holder.imageView.setImageResource(R.mipmap.contact_no_photo);

            final long id = this.cursor.getLong(this.cursor.getColumnIndex("id"));
            final String url = this.cursor.getString(this.cursor.getColumnIndex("imageUrl"));
            final String first = this.cursor.getString(this.cursor.getColumnIndex("firstName"));
            final String last = this.cursor.getString(this.cursor.getColumnIndex("lastName"));
            final String nick = this.cursor.getString(this.cursor.getColumnIndex("nickname"));
            // Boolean.valueOf is true only for the text "true" in any case; null or any other
            // value gives false.
            final boolean favorited = Boolean.valueOf(this.cursor.getString(this.cursor.getColumnIndex("favorited")));
            final boolean internal = Boolean.valueOf(this.cursor.getString(this.cursor.getColumnIndex("internal")));

            // Holds which of the two special names this contact carries in last, first or
            // nickname; the first group checked wins if both match, and null means neither.
            String specialContact = null;
            if(last.contentEquals("MASCBOT") ||
                    first.contentEquals("MASCBOT") ||
                    nick.contentEquals("MASCBOT")){
                specialContact = "MASCBOT";
            } else if(last.contentEquals("MASC Support") ||
                    first.contentEquals("MASC Support") ||
                    nick.contentEquals("MASC Support")){
                specialContact = "MASC Support";
            }

            Bitmap bitmap = null;
            // A bitmap that is ready is shown at once; otherwise ApplyProfileImageTask runs on the
            // shared thread pool with the id, url and special name and fills the row's image and
            // progress views itself.
            bitmap = Functions.parseContactImage(this.activity, id, url, specialContact, 192);
            // load image
            if (bitmap != null) {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageBitmap(bitmap);
                holder.imageProgress.setVisibility(View.GONE);
            } else {
                new ApplyProfileImageTask(this.activity, holder.imageView, holder.imageProgress, bitmap == null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(id), url, specialContact);
            }

            // For first "Ann", last "Lee", nickname "Al" this gives "Ann Lee (Al)"; an empty
            // nickname drops the brackets.
            holder.name.setText(first + " " + last + (nick.contentEquals("") ? "" : " (" + nick + ")"));
            if (this.sort == 311) {
                // Sorting by last name gives "Lee, Ann (Al)"; a blank last name (after trim)
                // leaves just "Ann (Al)" with no leading comma.
                holder.name.setText((last.trim().contentEquals("") ? "" : last + ", ") + first + (nick.contentEquals("") ? "" : " (" + nick + ")"));
            }

            final StringBuilder numbersTextSB = new StringBuilder();
            // With no content manager both cursors stay null, so the number line is empty and
            // call, message and mail are hidden.
            ContentManager manager = ((MascApplication)this.activity.getApplication()).openContentManager();

            Cursor phoneCursor = null;
            phoneCursor = manager == null ? null : manager.selectPhoneNumbers(id);
            if (phoneCursor != null) {
                if (phoneCursor.getCount() > 0) {
                    for (int i = 0; i < phoneCursor.getCount(); i++) {
                        phoneCursor.moveToPosition(i);
                        String p = phoneCursor.getString(phoneCursor.getColumnIndex("phoneNumber"));
                        // The separator is added only once text exists, so emails continue the
                        // same line after phones, e.g. "phone1 / phone2 / mail1".
                        if (numbersTextSB.length() > 0) numbersTextSB.append(" / ");
                        numbersTextSB.append(Functions.formatCompletePhoneNumber(p));
                    }
                }
            }

            Cursor emailCursor = null;
            emailCursor = manager == null ? null : manager.selectEmailAddresses(id);
            if (emailCursor != null) {
                if (emailCursor.getCount() > 0) {
                    for (int i = 0; i < emailCursor.getCount(); i++) {
                        emailCursor.moveToPosition(i);
                        String e = emailCursor.getString(emailCursor.getColumnIndex("emailAddress"));
                        if (numbersTextSB.length() > 0) numbersTextSB.append(" / ");
                        numbersTextSB.append(e);
                    }
                }
            }

            // Call and message are offered only when the contact has at least one phone number.
            if ((phoneCursor != null && phoneCursor.getCount() > 0)) {
                holder.callButton.setVisibility(View.VISIBLE);
                holder.messageButton.setVisibility(View.VISIBLE);
            } else {
                holder.callButton.setVisibility(View.GONE);
                holder.messageButton.setVisibility(View.GONE);
            }

            if ((emailCursor != null && emailCursor.getCount() > 0)) {
                holder.mailButton.setVisibility(View.VISIBLE);
            } else {
                holder.mailButton.setVisibility(View.GONE);
            }

            holder.number.setText(numbersTextSB.toString());

            // reset all options to off
            holder.favorited.setVisibility(View.GONE);
            // Every state below is reset first because a reused row may still show the previous
            // contact's favorite and buttons.
            holder.favoriteView.setText(R.string.fa_favorites_off);
            holder.favoriteView.setTextColor(this.activity.getResources().getColor(R.color.options_icon_color));

            holder.viewContactButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);

            // These settings override the phone-based visibility above, so messaging can appear
            // for a contact with no numbers unless it carries the support name.
            if(internal){
                // default contact, which is not favorited nor viewable
                holder.favoriteButton.setVisibility(View.GONE);
                holder.viewContactButton.setVisibility(View.GONE);

                // can't call internal contacts, and support can't be messaged
                holder.callButton.setVisibility(View.GONE);
                if(!last.contentEquals("MASC Support") &&
                        !first.contentEquals("MASC Support") &&
                        !nick.contentEquals("MASC Support")){
                    holder.messageButton.setVisibility(View.VISIBLE);
                }

                // can't delete
                holder.deleteButton.setVisibility(View.GONE);
            } else {
                holder.favoriteButton.setVisibility(View.VISIBLE);
                // determine if contact is favorited
                if (favorited) {
                    // The favorite button is shown for every contact that is not internal; a
                    // favorited one also gets the marker and the filled icon.
                    holder.favorited.setVisibility(View.VISIBLE);
                    holder.favoriteView.setText(R.string.fa_favorites_on);
                    holder.favoriteView.setTextColor(this.activity.getResources().getColor(R.color.favorite_icon_color));
                }
            }

            // The options button stays hidden for internal contacts, so their panel can never be
            // opened.
            holder.optionsLayout.setVisibility(View.GONE);
            holder.options.setText(R.string.fa_caret_down);
            holder.optionsButton.setVisibility(View.GONE);
            if(!internal) {
                holder.optionsButton.setVisibility(View.VISIBLE);
                // Restores the open or closed panel saved for this contact id.
                if(getToggleOption(id)){
                    holder.optionsLayout.setVisibility(View.VISIBLE);
                    holder.options.setText(R.string.fa_caret_up);
                } else {
                    holder.optionsLayout.setVisibility(View.GONE);
                    holder.options.setText(R.string.fa_caret_down);
                }
            }

            // TOGGLE OPTIONS
            holder.optionsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ViewUtility.hideSoftKeyboard(activity);
                    // Reads the map at click time rather than a value captured at binding, and
                    // writes the new state back so a later rebind draws the same thing.
                    if(getToggleOption(id)){
                        holder.optionsLayout.setVisibility(View.GONE);
                        holder.options.setText(R.string.fa_caret_down);
                        putToggleOption(id, false);
                    } else {
                        holder.optionsLayout.setVisibility(View.VISIBLE);
                        holder.options.setText(R.string.fa_caret_up);
                        putToggleOption(id, true);

                        //scroll to make all options accessible
                        if (position == getCount() - 1 && listener != null)
                            listener.onContactOptionScrollToBottom();
                    }
                }
            });

            // FAVORITE / UNFAVORITE
            holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ViewUtility.hideSoftKeyboard(activity);
                    // Sends the opposite of the favorite state read when the row was bound; the
                    // listener decides what to store.
                    if(listener != null) listener.onContactOptionFavorite(getItemId(position), !favorited);
                }
            });

            // VIEW CONTACT details / edit screen
            holder.viewContactButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ViewUtility.hideSoftKeyboard(activity);
                    // Like the other option buttons, the id is looked up from the captured
                    // position when clicked.
                    if(listener != null) listener.onContactOptionView(getItemId(position));
                }
            });

            // CALL CONTACT phone dialer / dialer screen
            holder.callButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                   ViewUtility.hideSoftKeyboard(activity);
                    if(listener != null) listener.onContactOptionCall(getItemId(position));
                }
            });

            // MESSAGE contact / message screen
            holder.messageButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ViewUtility.hideSoftKeyboard(activity);
                    if(listener != null) listener.onContactOptionMessage(getItemId(position));
                }
            });

            // MAIL contact
            holder.mailButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ViewUtility.hideSoftKeyboard(activity);
                    if(listener != null) listener.onContactOptionMail(getItemId(position));
                }
            });

            // DELETE contact / delete
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ViewUtility.hideSoftKeyboard(activity);
                    if(listener != null) listener.onContactOptionDelete(getItemId(position));
                }
            });

            // Safe to close here because every value needed was already copied out of both cursors
            // above.
            if(phoneCursor != null && !phoneCursor.isClosed()) phoneCursor.close();
            if(emailCursor != null && !emailCursor.isClosed()) emailCursor.close();
        }
        return convertView;
    }

    /**
     * One holder is created per inflated row and stored as its tag, caching every view getView
     * updates.
     */
    private class ViewHolder {
        RoundedImageView imageView;
        GifImageView imageProgress;
        TextView name;
        RelativeLayout favorited;
        TextView number;
        RelativeLayout optionsButton;
        FontAwesomeTextView options;
        LinearLayout optionsLayout;
        RelativeLayout favoriteButton;
        RelativeLayout viewContactButton;
        RelativeLayout callButton;
        RelativeLayout messageButton;
        RelativeLayout mailButton;
        RelativeLayout deleteButton;
        FontAwesomeTextView favoriteView;
    }
}
