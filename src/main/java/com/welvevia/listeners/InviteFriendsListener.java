/*
 * Declares four share callbacks, one per sharing channel.
 */
package com.welvevia.listeners;

public interface InviteFriendsListener {

    void onFacebookShare();

    void onTwitterShare();

    void onTextShare();

    void onEmailShare();

}
