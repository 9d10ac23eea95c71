/*
 * Declares contact list callbacks. Most take a long id, while deletion passes the whole contact as
 * a JSONObjectWrapper.
 */
package com.welvevia.listeners;

import com.belrifen.dev.wrappers.JSONObjectWrapper;

public interface ContactsListener {

    void onEmail(long id, boolean hasEmail);

    void onCall(long id);

    void onContactMessage(long id, int option, String mailSubject, String mailBody);

    void onContactFavorite(long id, boolean favorite);

    void onContactDelete(JSONObjectWrapper jsonObject);

    void onContactView(long id);

    void onContactsRefresh();

}
