/*
 * Shows every avatar named in Constants.AVATAR_RES_ID, resolving each name to a mipmap drawable
 * id. The item is the name string, while the item id is the resolved resource id, which getView
 * casts to int and sets on the row's image.
 */
package com.welvevia.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.views.ImageViewWrapper;
import com.welvevia.R;
import com.welvevia.wrappers.Constants;

import pl.droidsonroids.gif.GifImageView;

public class AvatarAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    public AvatarAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return Constants.AVATAR_RES_ID.length;
    }

    @Override
    public String getItem(int i) {
        return Constants.AVATAR_RES_ID[i];
    }

    @Override
    public long getItemId(int i) {
        // Passes the context, the R.mipmap class and the name to
        // Utilities.getImageResourceIdFromString, and returns its result as the item id.
        return Utilities.getImageResourceIdFromString(inflater.getContext(), R.mipmap.class, Constants.AVATAR_RES_ID[i]);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View View, ViewGroup viewGroup) {
        ViewHolder holder;
        // Rows are recycled through a ViewHolder kept in the view's tag, so child views are looked
        // up only when a row is first inflated.
        if (View == null) {
            View = inflater.inflate(R.layout.fragment_gallery_item, null);

            holder = new ViewHolder();
            holder.image = View.findViewById(R.id.galleryItemImage);
            holder.progressBar = View.findViewById(R.id.galleryItemProgress);

            View.setTag(holder);
        }
        else {
            holder = (ViewHolder) View.getTag();
        }

        if (i < this.getCount()) {

            int id = (int) getItemId(i);
            // On every bind the progress indicator is hidden and the image is shown, since the
            // drawable is set directly from a resource id.
            holder.progressBar.setVisibility(android.view.View.GONE);
            holder.image.setVisibility(android.view.View.VISIBLE);
            holder.image.setImageResource(id);

        }
        return View;
    }

    private class ViewHolder {
        ImageViewWrapper image;
        GifImageView progressBar;
    }
}
