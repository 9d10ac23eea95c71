/*
 * Full-screen pager over the account's gallery items, with a strip of action buttons above and
 * below the pages. createDialogView queries the gallery cursor for the session account and hands
 * it to GalleryPagerAdapter. It opens the pager at the requested position and starts a Timer whose
 * onTimeOut hides both button strips. Page changes update currentPosition, and each button click
 * re-queries the gallery, reads the galleryId at that position and forwards it to the host
 * activity's GalleryListener before dismissing. Single taps toggle the strips and restart or stop
 * the timer, while double taps only hide them.
 */
package com.welvevia.dialogfragments;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belrifen.dev.listeners.TimerListener;
import com.belrifen.dev.wrappers.Timer;
import com.welvevia.MASCBaseDialogFragment;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.adapters.GalleryPagerAdapter;
import com.welvevia.database.ContentManager;
import com.welvevia.listeners.GalleryListener;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

public class ShowGalleryImageDialogFragment extends MASCBaseDialogFragment implements TimerListener,
        View.OnClickListener,
        ViewPager.OnPageChangeListener,
        GestureDetector.OnDoubleTapListener {
    public static final String TAG = ShowGalleryImageDialogFragment.class.getSimpleName();
    private static final String KEY_POSITION = "positionToLoad";
    /**
     * Page index read from the arguments; used only to pick the first page shown.
     */
    private int positionToLoad;
    private GalleryListener listener;
    private ViewPager viewPager;
    private RelativeLayout upperButtonsLayout;
    private LinearLayout lowerButtonsLayout;
    private Timer timer;
    /**
     * Index of the page now on screen. It starts at positionToLoad, moves with onPageSelected, and
     * onClick uses it as the cursor row to read.
     */
    private int currentPosition;

    /**
     * The start index goes into the arguments Bundle, which the framework keeps across fragment
     * recreation, so onCreate reads it back from there.
     */
    private static ShowGalleryImageDialogFragment newInstance(int positionToLoad) {

        ShowGalleryImageDialogFragment f = new ShowGalleryImageDialogFragment();

        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, positionToLoad);
        f.setArguments(args);

        return f;
    }

    /**
     * Returns without showing anything when MASCBaseDialogFragment.showDialog yields no
     * FragmentManager.
     */
    public static void show(FragmentActivity fragmentActivity, int positionToLoad) {
        FragmentManager fragmentManager = MASCBaseDialogFragment.showDialog(fragmentActivity, TAG);
        if(fragmentManager == null) return;

        ShowGalleryImageDialogFragment fragment = ShowGalleryImageDialogFragment.newInstance(positionToLoad);

        if(!fragment.isVisible()) {
            fragment.show(fragmentManager, TAG);
        }
        fragmentManager.popBackStack();
    }

    @Override
    protected void sendGoogleAnalyticsTracker() {
        Functions.sendGoogleAnalyticsTracker(this);
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        // The host activity must implement GalleryListener; otherwise this cast throws
        // ClassCastException during attach.
        listener = (GalleryListener) activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // A missing key falls back to the first page, index 0.
            this.positionToLoad = args.getInt(KEY_POSITION, 0);
            this.currentPosition = positionToLoad;
        }
    }

    protected View createDialogView() {
        View view = View.inflate(getActivity(), R.layout.dialog_show_gallery_image, null);

        this.viewPager = (ViewPager) view.findViewById(R.id.showGalleryImageViewPager);

        this.upperButtonsLayout = (RelativeLayout) view.findViewById(R.id.showGalleryImageUpperButtonsLayout);
        this.lowerButtonsLayout = (LinearLayout) view.findViewById(R.id.showGalleryImageLowerButtonsLayout);

        RelativeLayout closeButton = (RelativeLayout) view.findViewById(R.id.showGalleryImageCloseButton);
        RelativeLayout shareButton = (RelativeLayout) view.findViewById(R.id.showGalleryImageShareButton);
        RelativeLayout mailButton = (RelativeLayout) view.findViewById(R.id.showGalleryImageMailButton);
        RelativeLayout saveButton = (RelativeLayout) view.findViewById(R.id.showGalleryImageSaveButton);
        RelativeLayout removeButton = (RelativeLayout) view.findViewById(R.id.showGalleryImageRemoveButton);

        closeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        mailButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);

        // These five buttons are handed to the adapter together with the cursor.
        View[] views = new View[] {closeButton, shareButton, mailButton, saveButton, removeButton};

        long timestamp = SharedPreferencesWrapper.getSessionAccountId(getActivity());

        ContentManager contentManager = ((MascApplication)getActivity().getApplication()).openContentManager();
        // With no ContentManager the adapter receives a null cursor.
        Cursor cursorGalley = (contentManager == null) ? null : contentManager.selectAllGallery(timestamp);
        // The fragment is passed as the final constructor argument; it implements the click and
        // double-tap listener interfaces.
        GalleryPagerAdapter adapter = new GalleryPagerAdapter(getActivity(), cursorGalley, views, this);
        this.viewPager.setAdapter(adapter);
        this.viewPager.setCurrentItem(this.positionToLoad);
        // The listener is attached after setCurrentItem, so the initial jump does not reach
        // onPageSelected; that is why onCreate seeds currentPosition from positionToLoad.
        this.viewPager.setOnPageChangeListener(this);

        // Restarted by a single tap that shows the strips and stopped by one that hides them.
        this.timer = new Timer(-1, 5000, this);
        this.timer.startTimer(false);

        return view;
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Timer callback that hides both strips and leaves the pager usable; the stage and time
     * arguments are not used.
     */
    public void onTimeOut(int stage, int elapsedStages, long elapsedTime) {
        //Hide the layouts
        this.upperButtonsLayout.setVisibility(View.GONE);
        this.lowerButtonsLayout.setVisibility(View.GONE);
    }

    /**
     * Opens a fresh cursor on every click instead of keeping one, and closes it at the end
     * whichever button was pressed.
     */
    @Override
    public void onClick(View view) {
        long timestamp = SharedPreferencesWrapper.getSessionAccountId(getActivity());

        ContentManager contentManager = ((MascApplication)getActivity().getApplication()).openContentManager();
        Cursor cursorGallery = (contentManager == null) ? null : contentManager.selectAllGallery(timestamp);
        // Every button, close included, acts only when the query returned a cursor and
        // currentPosition is below its row count. For example, with 3 rows, position 3 skips
        // straight to closing the cursor.
        if ((cursorGallery != null) && (this.currentPosition < cursorGallery.getCount())) {
            cursorGallery.moveToPosition(this.currentPosition);

            // The column is looked up by name, and this id is what identifies the item to the
            // listener.
            long galleryId = cursorGallery.getLong(cursorGallery.getColumnIndex("galleryId"));

            // Each action button notifies the listener only if one is attached, then dismisses
            // either way.
            switch (view.getId()) {
                case R.id.showGalleryImageCloseButton:
                    dismiss();
                    break;
                case R.id.showGalleryImageShareButton:
                    if (this.listener != null) {
                        this.listener.onGalleryShare(galleryId);
                    }
                    dismiss();
                    break;
                case R.id.showGalleryImageMailButton:
                    if (this.listener != null) {
                        this.listener.onGalleryMail(galleryId);
                    }
                    dismiss();
                    break;
                case R.id.showGalleryImageSaveButton:
                    if (this.listener != null) {
                        this.listener.onGallerySave(galleryId);
                    }
                    dismiss();
                    break;
                case R.id.showGalleryImageRemoveButton:
                    if (this.listener != null) {
                        this.listener.onGalleryRemove(galleryId);
                    }
                    dismiss();
                    break;

            }
        }

        // Skips a null cursor or one that is already closed.
        if((cursorGallery != null) && (!cursorGallery.isClosed())) {
            cursorGallery.close();
        }
    }

    @Override
    public void onPageSelected(int position) {
        MASCLog.w(this, "onPageSelected position:" + position + "***");
        this.currentPosition = position;
    }

    /**
     * When the strips are shown, the auto-hide timer restarts; when they are hidden, it stops so
     * it cannot fire later.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        MASCLog.w(this, "onSingleTapConfirmed");
        if(this.upperButtonsLayout.getVisibility() == View.GONE) {
            this.upperButtonsLayout.setVisibility(View.VISIBLE);
            this.lowerButtonsLayout.setVisibility(View.VISIBLE);
            this.timer.startTimer(false);
        }
        else {
            this.upperButtonsLayout.setVisibility(View.GONE);
            this.lowerButtonsLayout.setVisibility(View.GONE);
            this.timer.stopTimer();
        }
        return false;
    }

    /**
     * Hides the strips without stopping the timer, so a pending timeout still fires and sets them
     * GONE again.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        MASCLog.w(this, "onDoubleTap");

        this.upperButtonsLayout.setVisibility(View.GONE);
        this.lowerButtonsLayout.setVisibility(View.GONE);

        // Returning false leaves the event unconsumed by this listener, per the GestureDetector
        // contract.
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        MASCLog.w(this, "onDoubleTapEvent");
        return false;
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
