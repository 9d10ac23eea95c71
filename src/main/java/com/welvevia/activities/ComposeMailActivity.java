/*
 * Builds the compose-mail screen from the TopActivity hooks. On creation it reads the
 * "objectString" extra and passes it to setFragment as screen 122 with id -1, unless a
 * FooterNewMailFragment is already on the stack. Back press closes the activity when either the
 * current or the stacked fragment is FooterNewMailFragment. Start clears the inherited confirmExit
 * flag and destroy calls setPreviousFragment(false). The remaining hooks do nothing, or return
 * true or the bundle they were given.
 */
package com.welvevia.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;

import com.welvevia.MASCBaseFragment;
import com.welvevia.fragments.FooterNewMailFragment;
import com.welvevia.wrappers.MASCLog;

/*
 * Hosts the compose mail screen, opened with a mail object string passed in the intent extras
 */
@SuppressLint("UseSparseArrays")
public class ComposeMailActivity
    extends TopActivity {

    @Override
    protected void onTopActivityCreate(Fragment fragmentOnStack) {
        MASCLog.w(this, (new StringBuilder("onTopActivityCreate fragmentOnStack:")).append
            ((fragmentOnStack != null) ? fragmentOnStack.getClass().getName() : "NULL").append("***").toString());

        // With a FooterNewMailFragment already on the stack, nothing new is set and the stacked
        // fragment stays as the screen.
        if (fragmentOnStack instanceof FooterNewMailFragment) {
            ;
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // A missing "objectString" key passes "" on, while an intent with no extras at all
                // sets no fragment.
                String composeMailObjectString = extras.getString("objectString", "");
                setFragment(true, 122, -1L, composeMailObjectString);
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
            append((fragmentLastOnResume != null) ? fragmentLastOnResume.getClass().getName() : "NULL").append("***").
                toString());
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

        // Backing out of the compose fragment, whether it is current or stacked, closes the whole
        // activity and returns false; any other fragment returns true to the base class.
        if ((fragment instanceof FooterNewMailFragment) || (fragmentOnStack instanceof FooterNewMailFragment)) {
            finish();
            return false;
        }

        return true;
    }

    @Override
    protected void onTopActivityCreateOptionsMenu(Menu menu, final MASCBaseFragment fragment) {
        return;
    }

    @Override
    protected boolean onTopActivityActivityResult(int requestCode, int resultCode, Intent data) {
        // No request code is handled here; the result is always true.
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
