/*
 * Shows three switches for email, SMS and voicemail notifications, filled from the account
 * notification object kept in shared preferences, and reports each user toggle to the host
 * activity through SettingsListener. onViewCreated binds the views, sets the action bar title and
 * attaches this fragment as change listener; onStart then calls refreshViews, which writes the
 * stored values into the switches with the listener detached. onCheckedChanged rereads the stored
 * object, sets the key for the toggled switch and passes the whole object to
 * onSettingsUpdateNotifications. The fragment itself writes nothing back to preferences, and pull
 * to refresh only stops the spinner.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.belrifen.dev.switchbutton.SwitchButton;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseFragment;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.listeners.SettingsListener;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import org.json.JSONException;

public class SettingNotifications extends MASCBaseFragment implements SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener
{
    /**
     * Set in onAttach by casting the host context, so a host that does not implement
     * SettingsListener fails there with ClassCastException.
     */
    private SettingsListener listener;
    private SwipeRefreshLayout refreshLayout;
    private SwitchButton emailSwitchButton;
    private SwitchButton smsSwitchButton;
    private SwitchButton voicemailSwitchButton;

    public SettingNotifications()
    {
        // Required empty public constructor
    }

    public static SettingNotifications newInstance()
    {
        SettingNotifications fragment = new SettingNotifications();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void sendGoogleAnalyticsTracker()
    {
        Functions.sendGoogleAnalyticsTracker(this);
    }

    @Override
    public void setFragmentId()
    {
        // Fixed id for this screen; the sibling settings fragments use 143, 144 and 128.
        fragmentId = 142;
        MASCLog.w(this, "setFragmentId fragmentId:" + fragmentId + "***");
    }

    @Override
    public boolean showRefreshLayout()
    {
        MASCLog.w(this, "showRefreshLayout");

        if (refreshLayout != null)
        {
            // The spinner is turned on through post, so the call is queued on the view's message
            // queue rather than run now; true only means a layout exists, not that the spinner is
            // already showing.
            refreshLayout.post(new Runnable()
            {
                @Override
                public void run()
                {
                    refreshLayout.setRefreshing(true);
                }
            });

            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean dismissRefreshLayout()
    {
        MASCLog.w(this, "dismissRefreshLayout");

        // Before onViewCreated has run, refreshLayout is still null and both methods return false
        // without touching any view.
        if (refreshLayout != null)
        {
            refreshLayout.setRefreshing(false);

            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Kept for the fragment's lifetime; every callback below checks it for null before calling
        // the host.
        listener = (SettingsListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_setting_notifications, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.settingNotificationsRefreshLayout);
        emailSwitchButton = (SwitchButton) view.findViewById(R.id.settingNotificationsEmailSwitchButton);
        smsSwitchButton = (SwitchButton) view.findViewById(R.id.settingNotificationsSMSSwitchButton);
        voicemailSwitchButton = (SwitchButton) view.findViewById(R.id.settingNotificationsVoicemailSwitchButton);

        // The title is set only when the host is a TopActivity; a failed cast or any other
        // exception is logged and view setup continues.
        try
        {
            ((TopActivity) getActivity()).setActionbarTitle(getActivity().getString(R.string.notifications_string));
        }
        catch (ClassCastException ex)
        {
            MASCLog.print(getActivity(), ex);
        }
        catch (Exception ex)
        {
            MASCLog.print(getActivity(), ex);
        }

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color);
        // The swipe gesture stays enabled, but onRefresh only dismisses the spinner and reloads
        // nothing.
        refreshLayout.setEnabled(true);

        // Attached here so toggles work even when refreshViews returns early because no valid
        // stored object exists.
        emailSwitchButton.setOnCheckedChangeListener(this);
        smsSwitchButton.setOnCheckedChangeListener(this);
        voicemailSwitchButton.setOnCheckedChangeListener(this);

        emailSwitchButton.setCheckedBackDrawable(R.mipmap.switch_button_on);
        emailSwitchButton.setUncheckedBackDrawable(R.mipmap.switch_button_off);
        emailSwitchButton.setThumbDrawableRes(R.mipmap.switch_button_circle);

        smsSwitchButton.setCheckedBackDrawable(R.mipmap.switch_button_on);
        smsSwitchButton.setUncheckedBackDrawable(R.mipmap.switch_button_off);
        smsSwitchButton.setThumbDrawableRes(R.mipmap.switch_button_circle);

        voicemailSwitchButton.setCheckedBackDrawable(R.mipmap.switch_button_on);
        voicemailSwitchButton.setUncheckedBackDrawable(R.mipmap.switch_button_off);
        voicemailSwitchButton.setThumbDrawableRes(R.mipmap.switch_button_circle);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        refreshViews();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    public void refreshViews()
    {
        // With a null or invalid stored object the method returns early, leaving the switches at
        // their layout defaults and the listeners attached.
        JSONObjectWrapper notificationObject = SharedPreferencesWrapper.getAccountNotification(getActivity());

        if (!JSONObjectWrapper.isValid(notificationObject))
        {
            MASCLog.e(this, "refreshViews notificationObject NULL");
            return;
        }

        // Detach listeners so that setting the stored state does not trigger an update
        emailSwitchButton.setOnCheckedChangeListener(null);
        smsSwitchButton.setOnCheckedChangeListener(null);
        voicemailSwitchButton.setOnCheckedChangeListener(null);

        // A missing key falls back to false, so an empty object shows all three switches off.
        boolean notificationEmail = notificationObject.get("email", Boolean.valueOf(false));
        boolean notificationSms = notificationObject.get("sms", Boolean.valueOf(false));
        boolean notificationVoicemail = notificationObject.get("voicemail", Boolean.valueOf(false));

        MASCLog.w(this, "refreshViews" + //
                        " notificationEmail:" + notificationEmail + //
                        "|notificationSms:" + notificationSms + //
                        "|notificationVoicemail:" + notificationVoicemail + //
                        "***");

        // Runs while the listeners are detached; without that, each setChecked that changes state
        // would call onCheckedChanged and send an update for a value that was only just read.
        emailSwitchButton.setChecked(notificationEmail);
        smsSwitchButton.setChecked(notificationSms);
        voicemailSwitchButton.setChecked(notificationVoicemail);

        // Reattached only after all three switches hold their stored state, so later changes come
        // from the user.
        emailSwitchButton.setOnCheckedChangeListener(this);
        smsSwitchButton.setOnCheckedChangeListener(this);
        voicemailSwitchButton.setOnCheckedChangeListener(this);
    }

    @Override
    public void onRefresh()
    {
        MASCLog.w(this, "onRefresh");

        // A pull gesture stops the spinner right away; no data is fetched.
        dismissRefreshLayout();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        try
        {
            // The object is read fresh on each toggle, so the other two keys carry the stored
            // values, not what the switches show. Example: stored email false, sms true; the user
            // turns email on, and the listener receives email true, sms true.
            JSONObjectWrapper notificationObject = SharedPreferencesWrapper.getAccountNotification(getActivity());

            MASCLog.w(this, "onCheckedChanged isChecked:" + isChecked + "|notificationObject:" + notificationObject + "***");

            // Without a listener the toggle is logged only and nothing is sent.
            if (listener != null)
            {
                int buttonViewId = buttonView.getId();

                // Each id is tested on its own; a button whose id matches none of the three still
                // causes the unchanged object to be sent.
                if (buttonViewId == R.id.settingNotificationsEmailSwitchButton)
                {
                    notificationObject.put("email", isChecked);
                }

                if (buttonViewId == R.id.settingNotificationsSMSSwitchButton)
                {
                    notificationObject.put("sms", isChecked);
                }

                if (buttonViewId == R.id.settingNotificationsVoicemailSwitchButton)
                {
                    notificationObject.put("voicemail", isChecked);
                }

                listener.onSettingsUpdateNotifications(notificationObject);
            }
        }
        catch (JSONException ex)
        {
            // put can throw JSONException; it is logged, and the switch keeps its new position
            // without any update being sent.
            MASCLog.print(getActivity(), ex);
        }
    }
}
