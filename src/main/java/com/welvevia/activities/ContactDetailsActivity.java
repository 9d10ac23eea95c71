/*
 * Builds the contact-details screen from the TopActivity hooks. On creation it reads the "id" and
 * "objectString" extras and passes them to setFragment as screen 114, unless a
 * ContactDetailsFragment is already on the stack. Back press closes the activity when either the
 * current or the stacked fragment is ContactDetailsFragment. The options menu is filled later
 * through a posted Runnable, and only when the shown fragment reports a positive contact id. Start
 * clears confirmExit and destroy calls setPreviousFragment(false); the other hooks are no-ops or
 * pass values through.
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
import com.welvevia.fragments.ContactDetailsFragment;
import com.welvevia.wrappers.MASCLog;

@SuppressLint("UseSparseArrays")
public class ContactDetailsActivity
    extends TopActivity {

    @Override
    protected void onTopActivityCreate(Fragment fragmentOnStack) {
        MASCLog.w(this, (new StringBuilder("onTopActivityCreate fragmentOnStack:")).
            append((fragmentOnStack != null) ? fragmentOnStack.getClass().getName() : "NULL").append("***").
                toString());

        // A ContactDetailsFragment already stacked is left as it is, and no second one is set.
        if (fragmentOnStack instanceof ContactDetailsFragment) {
            ;
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // getLong gives 0 when "id" is missing, and getString gives null when
                // "objectString" is missing; both values still reach setFragment with screen 114.
                long contactId = extras.getLong("id");
                String contactDetailsObjectString = extras.getString("objectString");
                setFragment(true, 114, contactId, contactDetailsObjectString);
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
    }

    @Override
    protected void onTopActivityDestroy() {
        setPreviousFragment(false);
    }

    @Override
    protected boolean onTopActivityBackPressed(Fragment fragment, Fragment fragmentOnStack) {
        MASCLog.w(this, (new StringBuilder("onTopActivityBackPressed fragment:")).
            append((fragment != null) ? fragment.getClass().getName() : "NULL").append("|fragmentOnStack:").
                append((fragmentOnStack != null) ? fragmentOnStack.getClass().getName() : "NULL").append("***").
                    toString());

        // Backing out of the details fragment, whether it is current or stacked, ends the activity
        // and returns false; other fragments get true.
        if ((fragment instanceof ContactDetailsFragment) || (fragmentOnStack instanceof ContactDetailsFragment)) {
            finish();
            return false;
        }

        return true;
    }

    @Override
    protected void onTopActivityCreateOptionsMenu(final Menu menu, final MASCBaseFragment fragment) {
        final MenuInflater inflater = getMenuInflater();

        // Inflation is posted to a Handler on the calling thread, so it runs after this method has
        // returned, and the fragment checks happen inside the Runnable.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                if (fragment != null) {
                    if (fragment instanceof ContactDetailsFragment) {
                        long contactId = ((ContactDetailsFragment)fragment).getContactId();
                        MASCLog.w(ContactDetailsActivity.this, (new StringBuilder("onTopActivityCreateOptionsMenu ")).
                            append("contactId:").append(contactId).append("***").toString());
                        // Only a positive contact id adds the contact details menu; an id of 0
                        // from a missing extra, or -1, leaves the menu empty.
                        if (contactId > 0) {
                            inflater.inflate(R.menu.contact_details_menu, menu);
                        }
                    }
                }
            }

        });
    }

    @Override
    protected boolean onTopActivityActivityResult(int requestCode, int resultCode, Intent data) {
        // No request code is acted on; true is always returned.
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
