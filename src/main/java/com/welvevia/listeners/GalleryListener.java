/*
 * Declares gallery callbacks, mostly keyed by a long id, plus refresh and show-by-position.
 */
package com.welvevia.listeners;

public interface GalleryListener {

    void onGalleryImageSelected(String title, long id);

    void onGallerySave(long id);

    void onGalleryMail(long id);

    void onGalleryShare(long id);

    void onGalleryRemove(long id);

    void onGalleryRefresh();

    void onGalleryShowImage(int position);

}
