/*
 * Declares footer callbacks for going back, showing or attaching images, calling, and sending SMS,
 * group SMS, mail or audio. Mail sending passes new image files and gallery image ids as separate
 * lists, plus a burn-after-read flag.
 */
package com.welvevia.listeners;

import android.view.View;

import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.welvevia.models.Message;

import java.io.File;
import java.util.ArrayList;

public interface FooterListener {

    void onCommonBackPressed();

    void onShowAttachment(View view);

    void onMailAttachImage(View view);

    void onSendGroupSMS(Message message, JSONArrayWrapper recipientsJsonArray);

    void onSendSMS(Message message);

    void onSendMail(Message message, ArrayList<File> imageFiles, ArrayList<Long> galleryImageIds, boolean isBurnAfterRead);

    void onDialerCall(String phone, String name);

    void onSendAudio(File audioFile, Message message);

}
