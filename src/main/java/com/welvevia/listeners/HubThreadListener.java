/*
 * Declares callbacks for a conversation thread screen. They cover paging and reading, copying or
 * deleting checked or swiped messages, previewing mail and attachments, calling and emailing,
 * sending SMS or audio, and adding a contact from a vCard string.
 */
package com.welvevia.listeners;

import android.view.View;

import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.models.Message;

import java.io.File;

public interface HubThreadListener {

    void onCommonBackPressed();

    void onShowAttachment(View view);

    /**
     * Unlike most callbacks here, this one returns an int result to the caller.
     */
    int onHubThreadCopyToClipboardCheckedItems();

    void onHubThreadDeleteCheckedItems(long threadId);

    void onHubThreadDeleteSwipedItems(long threadId);

    void onHubThreadSwiped(long messageId);

    /**
     * One of only two callbacks here that return a value, here a boolean, to the caller.
     */
    boolean onHubThreadChecked(long messageId, boolean checkedCount);

    void onHubThreadShowDeleteCheckboxes();

    void onEmail(long id);

    void onCall(long id);

    void onContactView(long id);

    void onHubAddToContacts(View view, String phone);

    void onHubThreadQueryPage(long threadId, int page, int limit);

    void onHubThreadReadSMS(long threadId);

    void onShowMailPreview(long mailMessageId);

    void onMailAttachmentClicked(JSONObjectWrapper attachmentJsonObject);

    void onComposeMailPreview(long contactId);

    void onEmail(String phone);

    void onCall(String phone);

    void onHubThreadRefresh();

    void onShowMyInformation();

    void onSendSMS(Message message);

    void onSendAudio(File audioFile, Message message);

    void onHubThreadAddContactFromVcard(String vcard);

}
