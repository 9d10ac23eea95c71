/*
 * Declares callbacks deleting a file or gallery attachment by position.
 */
package com.welvevia.listeners;

public interface FooterNewMailAttachmentsListener {

    void onFileAttachmentDelete(int position);

    void onGalleryAttachmentDelete(int position);

}
