/*
 * Declares per-thread hub option callbacks, each keyed by a long contact id except scrolling to
 * the bottom. Adding a contact also passes the triggering View.
 */
package com.welvevia.listeners;

import android.view.View;

public interface HubOptionsListener {

    void onHubOptionScrollToBottom();

    void onHubOptionReadThread(long contactId);

    void onHubOptionViewContact(long contactId);

    void onHubOptionMail(long contactId);

    void onHubOptionCall(long contactId);

    void onHubOptionHub(long contactId);

    void onHubOptionAddContact(View view, long contactId);

    void onHubOptionFavorite(long contactId, boolean favorited);

}
