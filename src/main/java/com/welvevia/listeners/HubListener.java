/*
 * Declares hub list callbacks for paged queries, viewing threads, calling, emailing, deleting,
 * viewing or updating contacts, and refreshing. Several names are overloaded, so implementers must
 * handle each form, such as onCall by thread id or by phone string.
 */
package com.welvevia.listeners;

import android.view.View;

import com.belrifen.dev.wrappers.JSONObjectWrapper;

public interface HubListener {

    void onHubQueryPage(int page, int limit);

    void onHubViewThread(long messageId);

    void onHubViewThread(long threadId, int messageType);

    void onEmail(long threadId);

    void onCall(long threadId);

    void onCall(String phone);

    void onHubDelete(long threadId);

    void onContactView(long threadId);

    void onContactUpdate(long threadId, String phone);

    void onContactDetailUpdate(JSONObjectWrapper jsonObject, boolean addedNumber);

    void onHubAddToContacts(View view, String phone);

    void onEmail(String phone);

    void onHubRefresh();

}
