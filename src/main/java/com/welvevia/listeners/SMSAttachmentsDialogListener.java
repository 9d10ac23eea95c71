package com.welvevia.listeners;

import android.view.View;

/**
 * Callbacks for the SMS attachments dialog.
 */
public interface SMSAttachmentsDialogListener {

    void onContactDetailAddGreeting(long contactId);

    /**
     * Sends an image given by file name and path, along with a gallery image id.
     */
    void onSendImage(String fileName, String filePath, long galleryImageId);

    void onSendImageCancelled();

    void onSMSChooseSmiley();

    void onChooseGalleryImage(View view);

}
