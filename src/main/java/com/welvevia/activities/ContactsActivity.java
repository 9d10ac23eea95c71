/*
 * Builds the contacts screen from the TopActivity hooks. On creation it picks a screen number and
 * a status string from the "paramInt" and "paramString" extras, falling back to 106 and "303", and
 * passes them to setFragment with id -1. This happens unless a ContactsFragment is already on the
 * stack. Resuming on a ContactsFragment refreshes its adapter both at once and from a posted
 * Runnable. Back press closes the activity on a ContactsFragment, and the contacts menu is
 * inflated through a posted Runnable.
 */
package com.welvevia.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;

import com.welvevia.MASCBaseFragment;
import com.welvevia.R;
import com.welvevia.fragments.ContactsFragment;
import com.welvevia.wrappers.MASCLog;

@SuppressLint("UseSparseArrays")
public class ContactsActivity
    extends TopActivity {

    @Override
    protected void onTopActivityCreate(Fragment fragmentOnStack) {
        MASCLog.w(this, (new StringBuilder("onTopActivityCreate fragmentOnStack:")).
            append((fragmentOnStack != null) ? fragmentOnStack.getClass().getName() : "NULL").
                append("***").toString());

        // A stacked ContactsFragment is kept and nothing new is set.
        if (fragmentOnStack instanceof ContactsFragment) {
            ;
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // With extras present, "paramInt" picks the screen and "paramString" the status; a
                // missing key falls back to 106 or "303". String.valueOf(303) yields "303", and
                // passing that string through String.valueOf again leaves it as it is.
                int defaultScreen = 106;
                int screen = extras.getInt("paramInt", defaultScreen);
                String primaryContactStatus = String.valueOf(303);
                primaryContactStatus =
                    extras.getString("paramString", String.valueOf(primaryContactStatus));
                MASCLog.w(this, (new StringBuilder("onTopActivityCreate ")).
                    append("screen:").append(screen).
                        append("|contactStatus:").append(primaryContactStatus).append("***").toString());

                setFragment(true, screen, -1L, primaryContactStatus);
            } else {
                // An intent with no extras uses the same defaults, screen 106 and status "303", so
                // a contacts fragment is set on every creation where none is stacked.
                int screen = 106;
                String primaryContactStatus = String.valueOf(303);
                setFragment(true, screen, -1L, primaryContactStatus);
            }
        }
    }

    @Override
    protected void onTopActivityStart() {
        MASCLog.w(this, "onTopActivityStart");
        confirmExit = false;
    }

    @Override
    protected void onTopActivityResume(MASCBaseFragment fragmentLastOnResume) {
        MASCLog.w(this, (new StringBuilder("onTopActivityResume fragment:")).
            append((fragmentLastOnResume != null) ? fragmentLastOnResume.getClass().getName() : "NULL").
                append("***").toString());

        // The adapter is refreshed now and again from a posted Runnable that runs after the
        // current message on this thread, so a resumed ContactsFragment is refreshed twice.
        if (fragmentLastOnResume instanceof ContactsFragment) {
            ((ContactsFragment)fragmentLastOnResume).refreshAdapter();

            final MASCBaseFragment fragment = fragmentLastOnResume;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ((ContactsFragment)fragment).refreshAdapter();
                }
            });
        }
    }

    @Override
    protected void onTopActivityDestroy() {
        setPreviousFragment(false);
    }

    @Override
    protected boolean onTopActivityBackPressed(Fragment fragment, Fragment fragmentOnStack) {
        MASCLog.w(this, (new StringBuilder("onTopActivityBackPressed fragment:")).
            append((fragment != null) ? fragment.getClass().getName() : "NULL").append("|fragmentOnStack:").
                append((fragmentOnStack != null) ? fragmentOnStack.getClass().getName() : "NULL").
                    append("***").toString());

        // Backing out of the contacts fragment, current or stacked, finishes the activity and
        // returns false; other fragments return true.
        if ((fragment instanceof ContactsFragment) || (fragmentOnStack instanceof ContactsFragment)) {
            finish();
            return false;
        }

        return true;
    }

    @Override
    protected void onTopActivityCreateOptionsMenu(final Menu menu, final MASCBaseFragment fragment) {
        final MenuInflater inflater = getMenuInflater();

        // The menu is inflated after this method returns, and only when the fragment given is a
        // ContactsFragment.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                if (fragment != null) {
                    if (fragment instanceof ContactsFragment) {
                        inflater.inflate(R.menu.contacts_menu, menu);
                    }
                }
            }

        });
    }

    @Override
    protected boolean onTopActivityActivityResult(int requestCode, int resultCode, Intent data) {
        // All activity results give true, and none are inspected.
        boolean intentProceed = true;

        return intentProceed;
    }

    @Override
    protected void onTopActivityPostCreate() {
        return;
    }

    @Override
    protected void onTopActivityPrepareOptionsMenu(Menu menu) {
        return;
    }

    @Override
    protected void onTopActivityRestoreInstanceState(Bundle bundle) {
        return;
    }

    @Override
    protected Bundle onTopActivitySaveInstanceState(Bundle outState) {
        return outState;
    }

    @Override
    protected void onTopActivityStop() {
        return;
    }

}
