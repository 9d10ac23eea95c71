/*
 * Shows gallery attachments as image tiles, given only their gallery ids. For each row it queries
 * the ContentManager for that id under the session account and reads the thumbnail URL and
 * temporary file path. Functions.downloadImage then fills the image and progress views from these.
 * If the context is null, the inflater and content manager stay null, no view is inflated and
 * getView returns null. Delete taps report the row position to the listener.
 */
package com.welvevia.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrifen.dev.utilities.FormatUtility;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.database.ContentManager;
import com.welvevia.listeners.FooterNewMailAttachmentsListener;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import java.io.File;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

/**
 * MASC
 * MailGalleryAttachmentsAdapter
 */

public class MailGalleryAttachmentsAdapter extends BaseAdapter {

    //Invoked Values
    private LayoutInflater inflater;
    /**
     * Null makes delete taps do nothing.
     */
    private FooterNewMailAttachmentsListener listener;
    /**
     * Read once from the session in the constructor; every gallery lookup uses it.
     */
    private long accountId;
    private ArrayList<Long> galleryAttachments;
    /**
     * Null when the context was null; getView then skips the lookup and leaves the image as it
     * was.
     */
    private ContentManager contentManager;


    /**
     * MailGalleryAttachmentsAdapter
     * @param context
     * @param listener
     * @param galleryAttachments
     */

    public MailGalleryAttachmentsAdapter(Context context, FooterNewMailAttachmentsListener listener, ArrayList<Long> galleryAttachments) {

        //Invoke Super
        super();

        //Initialize inflater
        this.inflater = context!=null?LayoutInflater.from(context):null;

        //Set To Listener
        this.listener = listener;

        //Set Items
        this.galleryAttachments = galleryAttachments;
        this.accountId = SharedPreferencesWrapper.getSessionAccountId(context);
        // The content manager comes from the application object, so the context's application must
        // be a MascApplication for this cast to succeed.
        this.contentManager = context!=null? ((MascApplication)context.getApplicationContext()).openContentManager():null;

    }

    public void setGalleryAttachments(ArrayList<Long> galleryAttachments) {
        this.galleryAttachments = galleryAttachments;
    }

    @Override
    public int getCount() {
        return this.galleryAttachments.size();
    }

    @Override
    public Long getItem(int position) {
        return this.galleryAttachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        //View Holder
        ViewHolder holder;

        // A holder is created even when the inflater is null. Nothing is inflated in that case, so
        // view stays null and the position check below skips binding.
        if (view == null) {

            //Initialize Holder
            holder = new ViewHolder();

            //Check
            if(this.inflater!=null) {

                //Get View
                view = this.inflater.inflate(R.layout.fragment_footer_new_mail_gallery_item, null);

                holder.image = view.findViewById(R.id.footerNewMailGalleryItemImage);
                holder.progressBar = view.findViewById(R.id.footerNewMailGalleryItemProgress);
                holder.deleteButton = view.findViewById(R.id.footerNewMailGalleryItemDeleteButton);
                view.setTag(holder);

            }

        } else {
            holder = (ViewHolder) view.getTag();
        }

        //Check Position
        if (position < getCount()&&view!=null) {

            //Get Gallery ID
            long galleryId = getItem(position);

            //Select Gallery
            Cursor cursor = this.contentManager==null?null:this.contentManager.selectGallery(this.accountId, galleryId);
            // Only the first matching row is read; a null or empty cursor leaves the recycled
            // image untouched.
            if(cursor!= null&&cursor.getCount()>0) {

                //Move To First
                cursor.moveToFirst();

                //Get Values
                String mascGalleryThumbnailUrl = cursor.getString(cursor.getColumnIndex("galleryThumbnailUrl"));
                String mascGalleryTemporaryFile = cursor.getString(cursor.getColumnIndex("galleryTemporaryFile"));
                // Only a path accepted by FormatUtility.isValidTrim becomes a File; otherwise null
                // is passed on as the file.
                File mascGalleryFile = FormatUtility.isValidTrim(mascGalleryTemporaryFile)?new File(mascGalleryTemporaryFile):null;

                //Set Gallery Files
                MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) this.inflater.getContext().getApplicationContext()).getFragment();
                // Functions.downloadImage fills the image and progress views from the gallery id,
                // thumbnail URL and file, using the fragment currently held by the application.
                Functions.downloadImage(this.inflater.getContext(), fragment, null, holder.image, holder.progressBar, null, galleryId, mascGalleryThumbnailUrl, mascGalleryFile, 1080, false, -1);

            }

            //Close Cursor
            if(cursor!=null&&!cursor.isClosed()) {
                // Closed after every bind, whether or not it held rows, so no query stays open per
                // row.
                cursor.close();
            }

            //Click Listener
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null) {
                        // Reports the position bound at this getView call, so the listener must
                        // index a list that matches galleryAttachments.
                        listener.onGalleryAttachmentDelete(position);
                    }
                }
            });

        }

        //Return View
        return view;

    }


    /********************************************
     * Holder
     ********************************************/

    private class ViewHolder {
        ImageView image;
        GifImageView progressBar;
        RelativeLayout deleteButton;
    }

}
