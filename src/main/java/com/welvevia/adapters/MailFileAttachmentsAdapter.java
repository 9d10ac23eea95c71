/*
 * Lists a mail's file attachments, one row per File with a name and a delete button. Whether a
 * listener was given picks the mode. With a listener, rows show the file name in bold and offer
 * delete. Without one, rows show the full path in normal style with delete hidden. Delete taps
 * report the row position, and setFileAttachments swaps the list without redrawing.
 */
package com.welvevia.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvevia.R;
import com.welvevia.listeners.FooterNewMailAttachmentsListener;

import java.io.File;
import java.util.ArrayList;

/**
 * MASC
 * MailFileAttachmentsAdapter
 */

public class MailFileAttachmentsAdapter extends BaseAdapter {

    //Invoked Values
    private LayoutInflater inflater;
    /**
     * Null switches every row into read-only mode, with full paths and no delete button.
     */
    private FooterNewMailAttachmentsListener listener;
    /**
     * Read by getCount and getItem without a null check, so it must not be null.
     */
    private ArrayList<File> fileAttachments;

    /**
     * MailFileAttachmentsAdapter
     * @param context
     * @param listener
     * @param fileAttachments
     */

    public MailFileAttachmentsAdapter(Context context, FooterNewMailAttachmentsListener listener, ArrayList<File> fileAttachments) {

        //Invoke Super
        super();

        //Initialize inflater
        this.inflater = LayoutInflater.from(context);

        //Set To Listener
        this.listener = listener;

        //Set Items
        this.fileAttachments = fileAttachments;

    }

    /**
     * Replaces the reference only; notifyDataSetChanged is still needed to redraw.
     */
    public void setFileAttachments(ArrayList<File> fileAttachments) {
        this.fileAttachments = fileAttachments;
    }

    @Override
    public int getCount() {
        return this.fileAttachments.size();
    }

    @Override
    public File getItem(int position) {
        return this.fileAttachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids shift when an earlier file is removed.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        //View Holder
        ViewHolder holder;

        if (view == null) {

            //Get View
            view = this.inflater.inflate(R.layout.fragment_footer_new_mail_file_item, null);

            //Initialize Holder
            holder = new ViewHolder();
            holder.attachmentName = view.findViewById(R.id.footerNewMailFileItemAttachmentname);
            holder.deleteButton = view.findViewById(R.id.footerNewMailFileItemDeleteButton);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        //Check Position
        if (position < getCount()) {

            if(listener!=null) {

                //New Attachment
                holder.attachmentName.setText(this.getItem(position).getName());
                // getName gives the last part of the path, for example "report.pdf" for
                // "/data/files/report.pdf".
                holder.attachmentName.setTextAppearance(this.inflater.getContext(), R.style.TextStyleBoldMailAttachment);

                //Delete Attachment
                holder.deleteButton.setVisibility(View.VISIBLE);

            } else {

                //Existing Attachment
                holder.attachmentName.setText(this.getItem(position).getPath());
                // getPath shows the whole path as stored in the File, for example
                // "/data/files/report.pdf".
                holder.attachmentName.setTextAppearance(this.inflater.getContext(), R.style.TextStyleNormalMailAttachment);

                //Delete Attachment
                holder.deleteButton.setVisibility(View.GONE);

            }

            //Click Listener
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null) {
                        // Passes the position bound at this getView call, not the File. The
                        // listener must resolve it against a list that matches this adapter's, and
                        // the adapter must be notified after a removal so positions stay in step.
                        listener.onFileAttachmentDelete(position);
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
        TextView attachmentName;
        RelativeLayout deleteButton;
    }

}
