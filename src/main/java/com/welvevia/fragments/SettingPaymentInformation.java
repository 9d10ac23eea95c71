/*
 * A settings fragment that does nothing beyond identifying itself to its base fragment. It sets
 * its fragment id, sends the shared analytics tracker for itself, and answers false to both
 * refresh-layout calls.
 */
package com.welvevia.fragments;

import android.os.Bundle;

import com.welvevia.MASCBaseFragment;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

/**
 * Settings screen "payment information" (fragment id 140). No screen opens it, and it has no view
 * of its own yet.
 */
public class SettingPaymentInformation extends MASCBaseFragment {

    public static SettingPaymentInformation newInstance() {
        SettingPaymentInformation fragment = new SettingPaymentInformation();
        // An empty bundle is set, so getArguments on an instance built here returns a bundle
        // rather than null.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    //send google analytics info
    @Override
    protected void sendGoogleAnalyticsTracker() {
        Functions.sendGoogleAnalyticsTracker(this);
    }

    @Override
    public void setFragmentId() {
        this.fragmentId = 140;
        MASCLog.w(this, "setFragmentId fragmentId:" + this.fragmentId + "***");
    }

    @Override
    public boolean showRefreshLayout() {
        // This screen has no refresh layout.
        return false;
    }

    @Override
    public boolean dismissRefreshLayout() {
        // Returns false, like showRefreshLayout, since there is no refresh layout to dismiss.
        return false;
    }
}
