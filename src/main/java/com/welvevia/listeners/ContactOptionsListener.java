/*
 * Declares per-contact option callbacks, each keyed by a long contact id, plus one for scrolling
 * to the bottom.
 */
package com.welvevia.listeners;

public interface ContactOptionsListener {

    void onContactOptionScrollToBottom();

    void onContactOptionView(long contactId);

    void onContactOptionMail(long contactId);

    void onContactOptionCall(long contactId);

    void onContactOptionMessage(long contactId);

    void onContactOptionFavorite(long contactId, boolean favorite);

    void onContactOptionDelete(long contactId);

}
