/*
 * Declares callbacks that a contact detail screen uses to hand user actions to its host. The
 * actions are refreshing, changing the image or avatar, calling, texting and editing call
 * settings, plus adding, editing or discarding greetings, email addresses and phone numbers.
 * Contacts, greetings, emails and numbers travel as JSONObjectWrapper objects, while other actions
 * use long ids.
 */
package com.welvevia.listeners;

import android.view.View;

import com.belrifen.dev.wrappers.JSONObjectWrapper;

import java.io.File;

public interface ContactDetailListener {

    void onContactDetailRefresh();

    void onContactDetailChangeImage(View view);

    void onContactDetailSelectedImage(long gallery_id);

    void onContactDetailSelectedAvatar(int defaultAvatarId, String avatarIdentifier);

    void onDialerCall(String number, String name);

    void onContactDetailSendSMS(String to, String message);

    void onContactDetailEditCallSetting(int settingId);

    void onContactDetailSave(JSONObjectWrapper contact);

    void onContactDetailDeleteGreeting(JSONObjectWrapper greeting);

    void onContactDetailEditGreeting(JSONObjectWrapper greeting);

    /**
     * Hands over the greeting's name and the File holding it, rather than a JSONObjectWrapper.
     */
    void onContactDetailSaveGreeting(String name, File file);

    void onContactDetailAddGreeting(long contactId);

    void onContactDetailEditEmailAddress(JSONObjectWrapper emailAddress);

    void onContactDetailDiscardEmailAddress(JSONObjectWrapper emailAddress);

    void onContactDetailAddEmailAddress();

    void onContactDetailEditPhoneNumber(JSONObjectWrapper phoneNumber);

    void onContactDetailDiscardPhoneNumber(JSONObjectWrapper phoneNumber);

    void onContactDetailAddPhoneNumber();

    void onEmail(long contactId);

    void onCall(long contactId);

    /**
     * The boolean reports whether the email changed along with the contact.
     */
    void onContactDetailUpdate(JSONObjectWrapper contact, boolean emailChanged);

    void onCommonBackPressed();

}
