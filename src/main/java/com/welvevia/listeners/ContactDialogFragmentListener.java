/*
 * Declares callbacks that a contact dialog uses to add or edit a contact's email addresses and
 * phone numbers, and to start a call or email.
 */
package com.welvevia.listeners;

import com.belrifen.dev.wrappers.JSONObjectWrapper;

public interface ContactDialogFragmentListener {

    void onContactDialogAddEmailAddress(JSONObjectWrapper contactJsonObject);

    void onContactDialogAddPhoneNumber(JSONObjectWrapper contactJsonObject);

    void onContactDialogEditEmailAddress(JSONObjectWrapper emailAddressJsonObject, JSONObjectWrapper contactJsonObject);

    void onContactDialogEditPhoneNumber(JSONObjectWrapper phoneNumberJsonObject, JSONObjectWrapper contactJsonObject);

    void onDialerCall(String number, String name);

    void onEmail(String emailAddress);

}
