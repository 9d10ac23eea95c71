/*
 * Declares callbacks for checking a MASC email's availability, confirming it with its contact,
 * changing or removing an existing one, and confirming a change.
 */
package com.welvevia.listeners;

import com.belrifen.dev.wrappers.JSONObjectWrapper;

public interface MASCEmailListener {

    void onMASCEmailCheckAvailability(String mascEmail);

    void onMASCEmailConfirm(JSONObjectWrapper emailAddressJsonObject, JSONObjectWrapper contactJsonObject);

    void onMASCEmailExistingItemChangeEmail(JSONObjectWrapper emailAddressJsonObject);

    void onMASCEmailExistingItemRemoveEmail(JSONObjectWrapper emailAddressJsonObject);

    void onMASCEmailConfirmChange();

}
