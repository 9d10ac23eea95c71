/*
 * Shows a small panel at the bottom start of the screen with microphone, smiley and camera buttons
 * for adding an SMS attachment. It extends DialogFragment directly and has its own showDialog
 * helper. show stores the view the panel should be anchored to on the new fragment. onClick
 * dismisses the panel and hands the choice to the hosting activity through
 * SMSAttachmentsDialogListener. The camera choice carries the anchor view, or the activity's own
 * attachment button when no anchor is set.
 */
package com.welvevia.dialogfragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.belrifen.dev.utilities.Utilities;
import com.welvevia.R;
import com.welvevia.listeners.SMSAttachmentsDialogListener;
import com.welvevia.wrappers.MASCLog;

public class SMSAttachmentDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = SMSAttachmentDialogFragment.class.getSimpleName();

    /**
     * Set in onAttach from the host activity. The cast there throws ClassCastException unless the
     * activity implements SMSAttachmentsDialogListener.
     */
    private SMSAttachmentsDialogListener listener;
    /**
     * Held per instance and not restored when the fragment is recreated; the camera button then
     * takes the attachment button of the current activity.
     */
    private View anchorButton;

    private static SMSAttachmentDialogFragment newInstance() {
        return new SMSAttachmentDialogFragment();
    }

    /**
     * Returns without showing anything when showDialog fails. The anchor is assigned directly on
     * the instance rather than through arguments.
     */
    public static void show(FragmentActivity activity, View anchorButtonParam) {
        FragmentManager fm = showDialog(activity, TAG);
        if (fm == null) {

            return;
        }

        SMSAttachmentDialogFragment frag = newInstance();
        // The camera button later hands this anchor to the listener.
        frag.anchorButton = anchorButtonParam;
        // A freshly built fragment is not yet added, so the isVisible check passes.
        if (!frag.isVisible()) {

            frag.show(fm, TAG);
        }
        // popBackStack is asynchronous and pops the most recent back-stack entry. Here that is the
        // one showDialog added, because show(fm, TAG) does not add its transaction to the back
        // stack.
        fm.popBackStack();
    }

    /**
     * Returns null when there is no activity or the transaction fails, and show treats null as "do
     * not show".
     */
    private static FragmentManager showDialog(FragmentActivity activity, String tag) {

        if (activity == null) {
            return null;
        }

        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            // In one transaction, removes any fragment already registered under this tag and adds
            // the transaction to the back stack.
            FragmentTransaction ft = fm.beginTransaction();
            Fragment prev = fm.findFragmentByTag(tag);
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            ft.commit();

            return fm;
        } catch (IllegalStateException exception) {
            MASCLog.print(activity, exception, Utilities.getAppFolder(
                    activity,
                    "Download"));
        } catch (Exception exception) {
            MASCLog.print(activity, exception, Utilities.getAppFolder(
                    activity,
                    "Download"));
        }

        return null;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.listener = (SMSAttachmentsDialogListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View view = View.inflate(getActivity(), R.layout.dialog_sms_attachment, null);

        // get views
        RelativeLayout micButton = (RelativeLayout)view.findViewById(R.id.smsAttachmentMicButton);
        RelativeLayout smileButton = (RelativeLayout)view.findViewById(R.id.smsAttachmentSmileButton);
        RelativeLayout cameraButton = (RelativeLayout)view.findViewById(R.id.smsAttachmentCameraButton);

        //*** show at bottom start
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // The window sits at the bottom start corner.
        window.setGravity(Gravity.BOTTOM|Gravity.START);
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        // The current window attributes are copied first, so only width, height and the dim flag
        // change and the rest keep their values.
        wmlp.copyFrom(window.getAttributes());
        // Window width is given in pixels, so 200 gives a different physical width on screens of
        // different density.
        wmlp.width = 200;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Clearing FLAG_DIM_BEHIND leaves the screen behind the panel undimmed.
        wmlp.flags = wmlp.flags & ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wmlp);
        //*** show at bottom end

        // set listeners
        micButton.setOnClickListener(this);
        smileButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View view) {

        // The panel is dismissed before the listener is called, so it is already closing when the
        // chosen attachment flow starts.
        this.dismiss();
        switch (view.getId()) {

            case R.id.smsAttachmentMicButton:
                if(listener != null) {
                    listener.onContactDetailAddGreeting(-1);
                }
                break;

            case R.id.smsAttachmentSmileButton:
                if(listener != null) {
                    listener.onSMSChooseSmiley();
                }
                break;

            case R.id.smsAttachmentCameraButton:
                if(listener != null) {
                    // The stored anchor is used when present. Otherwise the view is looked up in
                    // the current activity, and it is null if that activity has no view with this
                    // id.
                    listener.onChooseGalleryImage(anchorButton != null ? anchorButton
                            : getActivity().findViewById(R.id.messageShowAttachmentButton));
                }
                break;
        }
    }
}
