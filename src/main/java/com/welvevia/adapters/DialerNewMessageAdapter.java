/*
 * Lists phone number rows from a cursor so a recipient can be picked for a new message, reusing
 * the contacts item layout with its options button hidden. Each row shows the contact photo, the
 * name with any nickname, the formatted number and a favorite marker. Images come from
 * Functions.parseContactImage when ready and otherwise from an ApplyProfileImageTask on the thread
 * pool, keyed by the contact id. getItemId returns the row's "numberId" column, while the photo
 * uses the separate "id" column.
 */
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrifen.dev.views.RoundedImageView;
import com.welvevia.R;
import com.welvevia.tasks.ApplyProfileImageTask;
import com.welvevia.wrappers.Functions;

import pl.droidsonroids.gif.GifImageView;

public class DialerNewMessageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Cursor cursor;

    public DialerNewMessageAdapter(Context context, Cursor cursor) {
        this.inflater = LayoutInflater.from(context);
        this.cursor = cursor;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * Lets callers read the cursor currently backing the list, e.g. to look up a row's other
     * columns.
     */
    public Cursor getCursor(){
        return this.cursor;
    }

    @Override
    public int getCount() {
        // A null cursor gives 0 rows, so the list is empty until data is set.
        if (this.cursor == null) return 0;
        return this.cursor.getCount();
    }

    @Override
    public String getItem(int position) {
        if (this.cursor == null) return "";
        // Moves the shared cursor; getView sets the position again before reading.
        this.cursor.moveToPosition(position);
        return cursor.getString(cursor.getColumnIndex("firstName"));
    }

    @Override
    public long getItemId(int position) {
        if (this.cursor == null) return -1;
        this.cursor.moveToPosition(position);
        // Uses "numberId" rather than the contact "id" that getView reads for the photo, so the id
        // identifies the picked number.
        return cursor.getLong(cursor.getColumnIndex("numberId"));
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Context context = this.inflater.getContext();
        final ViewHolder holder;

        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.fragment_contacts_item, null);
            holder = new ViewHolder();
            holder.image = (RoundedImageView) convertView.findViewById(R.id.contactsItemImage);
            holder.imageProgress = (GifImageView) convertView.findViewById(R.id.contactsItemImageProgress);
            holder.name = (TextView) convertView.findViewById(R.id.contactsItemName);
            holder.favorited = (RelativeLayout) convertView.findViewById(R.id.contactsItemFavoritedLayout);
            holder.number = (TextView) convertView.findViewById(R.id.contactsItemNumber);
            holder.optionsButton = (RelativeLayout) convertView.findViewById(R.id.contactsItemOptionsButton);
            convertView.setTag(holder);
            // Hidden only on inflation; nothing here shows it again, so reused rows keep it
            // hidden.
            holder.optionsButton.setVisibility(View.GONE);
        } else holder = (ViewHolder) convertView.getTag();

        // Positions past the current row count leave the view unchanged.
        if (position < this.getCount()) {
            cursor.moveToPosition(position);

            final long id = cursor.getLong(cursor.getColumnIndex("id"));
            final String url = cursor.getString(cursor.getColumnIndex("imageUrl"));
            final String first = cursor.getString(cursor.getColumnIndex("firstName"));
            final String last = cursor.getString(cursor.getColumnIndex("lastName"));
            final String nick = cursor.getString(cursor.getColumnIndex("nickname"));
            // true only for the text "true" in any case; null or other values give false.
            final boolean favorited = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("favorited")));
            final String number = cursor.getString(cursor.getColumnIndex("phoneNumber"));

            // Holds which of the two special names the contact carries, checked in the same order
            // as the contacts list; null when neither matches.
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

            // load personal image if one else default contact image
            Bitmap bitmap = Functions.parseContactImage(context, id, url, specialContact, 192);
            // load image
            if (bitmap != null) {
                holder.image.setVisibility(View.VISIBLE);
                holder.image.setImageBitmap(bitmap);
                holder.imageProgress.setVisibility(View.GONE);
            } else {
                // The task runs on the shared thread pool and fills the row's image and progress
                // views itself once the image is loaded.
                new ApplyProfileImageTask(context, holder.image, holder.imageProgress, bitmap == null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(id), url, specialContact);
            }

            // For "Ann", "Lee" and nickname "Al" this shows "Ann Lee (Al)"; there is no
            // last-name-first form here.
            holder.name.setText(first + " " + last + (nick.contentEquals("") ? "" : " (" + nick + ")"));
            holder.number.setText(Functions.formatCompletePhoneNumber(number));

            // Both branches set the marker because a reused row may still show the previous
            // contact's state.
            if(favorited) {
                holder.favorited.setVisibility(View.VISIBLE);
            }  else {
                holder.favorited.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Created once per inflated row and kept in its tag, caching the views getView updates.
     */
    private class ViewHolder {
        RoundedImageView image;
        GifImageView imageProgress;
        TextView name;
        RelativeLayout favorited;
        TextView number;
        RelativeLayout optionsButton;
    }
}
