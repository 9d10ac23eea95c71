/*
 * Full-screen viewer for one image taken from a URL or a local file, with a close button and an
 * optional save button. show packs the URL, file path and save flag into the arguments, and
 * onCreate rebuilds them. createDialogView then picks how to load the picture. A URL is downloaded
 * through Functions.downloadImage, a local GIF is decoded straight into a GifImageView, and any
 * other local file is decoded by a LoadBitmapFromFile task. A Timer hides the buttons on timeout,
 * single taps toggle them, and save hands a file to the host's HubThreadShowImageListener.
 */
package com.welvevia.dialogfragments;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.belrifen.dev.listeners.TimerListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.views.TouchImageView;
import com.belrifen.dev.wrappers.Timer;
import com.welvevia.MASCBaseDialogFragment;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.listeners.HubThreadShowImageListener;
import com.welvevia.tasks.LoadBitmapFromFile;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ShowImageDialogFragment extends MASCBaseDialogFragment implements TimerListener, View.OnClickListener {
    public static final String TAG = ShowImageDialogFragment.class.getSimpleName();
    private static final String KEY_IMAGE_URL = "imageUrl";
    private static final String KEY_IMAGE_FILE_PATH = "imageFilePath";
    private static final String KEY_SHOW_SAVE_BUTTON = "showSaveButton";
    private HubThreadShowImageListener listener;
    private String imageUrl;
    /**
     * Null when no usable path was given.
     */
    private File imageFile;
    private boolean showSaveButton;
    private RelativeLayout closeButton;
    private RelativeLayout saveButton;
    private Timer timer;

    /**
     * All three values go into the arguments Bundle, which outlives fragment recreation.
     */
    private static ShowImageDialogFragment newInstance(String imageUrl, String imageFilePath, boolean showSaveButton) {

        ShowImageDialogFragment f = new ShowImageDialogFragment();

        Bundle args = new Bundle();
        args.putString(KEY_IMAGE_URL, imageUrl);
        args.putString(KEY_IMAGE_FILE_PATH, imageFilePath);
        args.putBoolean(KEY_SHOW_SAVE_BUTTON, showSaveButton);
        f.setArguments(args);

        return f;
    }

    public static void show(FragmentActivity fragmentActivity, String imageUrl, File imageFile, boolean showSaveButton) {
        FragmentManager fragmentManager = MASCBaseDialogFragment.showDialog(fragmentActivity, TAG);
        if(fragmentManager == null) return;

        // A null file is sent as an empty path. onCreate only creates a File when the path passes
        // FormatUtility.isValid.
        ShowImageDialogFragment fragment = ShowImageDialogFragment.newInstance(imageUrl, (imageFile != null)? imageFile.getPath() : "", showSaveButton);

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
        // The host activity must implement HubThreadShowImageListener; otherwise the cast throws
        // ClassCastException.
        listener = (HubThreadShowImageListener) activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            this.imageUrl = args.getString(KEY_IMAGE_URL);

                String strImageFilePath = args.getString(KEY_IMAGE_FILE_PATH);
                if(FormatUtility.isValid(strImageFilePath)) {
                    this.imageFile = new File(strImageFilePath);
                }
                this.showSaveButton = args.getBoolean(KEY_SHOW_SAVE_BUTTON);
        }
    }

    protected View createDialogView() {
        View view = View.inflate(getActivity(), R.layout.dialog_show_image, null);

        // The TouchImageView wraps the picture and receives the taps, the GifImageView shows
        // animated images, and progressGifImage is the loading indicator.
        TouchImageView touchImageView = (TouchImageView) view.findViewById(R.id.showImageViewWrapper);

        GifImageView imageView = (GifImageView) view.findViewById(R.id.showImageView);
        GifImageView progressGifImage = (GifImageView) view.findViewById(R.id.showImageProgress);

        this.closeButton = (RelativeLayout) view.findViewById(R.id.showImageCloseButton);
        this.saveButton = (RelativeLayout) view.findViewById(R.id.showImageSaveButton);

        // The handlers use this.timer, which is assigned near the end of this method, before the
        // view is returned.
        touchImageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                MASCLog.w(ShowImageDialogFragment.this, "onSingleTapConfirmed");
                if(ShowImageDialogFragment.this.closeButton.getVisibility() == View.GONE) {
                    ShowImageDialogFragment.this.closeButton.setVisibility(View.VISIBLE);
                    ShowImageDialogFragment.this.saveButton.setVisibility(ShowImageDialogFragment.this.showSaveButton ? View.VISIBLE : View.GONE);
                    ShowImageDialogFragment.this.timer.startTimer(false);
                }
                else {
                    ShowImageDialogFragment.this.closeButton.setVisibility(View.GONE);
                    ShowImageDialogFragment.this.saveButton.setVisibility(View.GONE);
                    ShowImageDialogFragment.this.timer.stopTimer();
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                MASCLog.w(ShowImageDialogFragment.this, "onDoubleTap");

                ShowImageDialogFragment.this.closeButton.setVisibility(View.GONE);
                ShowImageDialogFragment.this.saveButton.setVisibility(View.GONE);

                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                MASCLog.w(ShowImageDialogFragment.this, "onDoubleTapEvent");
                return false;
            }
        });

        this.closeButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);

        // Applied after the listener is set; a hidden save button also stays hidden on later
        // single taps.
        this.saveButton.setVisibility(this.showSaveButton ? View.VISIBLE : View.GONE);

        MASCLog.w(this, "showSaveButton:" + this.showSaveButton + "|imageUrl:" + this.imageUrl + "|imageFile:" + (((this.imageFile != null) && (this.imageFile.exists())) ? this.imageFile.getPath() : "NULL or DNE") + "***");

        // The views handed to the loaders include save only when it is enabled.
        View[]views = this.showSaveButton ? new View[] {this.closeButton, this.saveButton} : new View[] {this.closeButton};

        // A valid URL takes precedence over a local file. With neither, nothing is loaded and only
        // the timer starts.
        if(FormatUtility.isValid(this.imageUrl)) {
            // ".jpg" is passed as the second argument to getFilenameFromUrl. onClick makes the
            // same call to name the file it hands on for saving, so both use one filename.
            String filename = Functions.getFilenameFromUrl(this.imageUrl, ".jpg");
            // GIF detection is a case-sensitive substring check that covers only all-lower and
            // all-upper case. For example, "photo.GIF" matches, and so does "a.gif.jpg", because
            // contains looks anywhere in the name.
            boolean gifImage = ((filename.contains(".gif") || filename.contains(".GIF")));

            MASCLog.w(this, "ShowImageDialogFragment gifImage:" + gifImage + "|filename:" + ((filename == null) ? "NULL" : filename) + "***");
            // The application's current fragment is cast to MASCBaseFragment and passed to the
            // downloader.
            MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getActivity().getApplication()).getFragment();
            // GIFs are downloaded into the GifImageView, and other formats into the
            // TouchImageView.
            Functions.downloadImage(getActivity(), fragment, null, gifImage ? imageView : touchImageView, progressGifImage, views, -1L, this.imageUrl, this.imageFile, 1080, false, -1);
        }
        else if((this.imageFile != null) && (this.imageFile.exists())) {
            if((this.imageFile.getName().contains(".gif") || this.imageFile.getName().contains(".GIF"))) {
                // The GIF is decoded synchronously here, so the progress indicator is hidden
                // first. On IOException the error is logged and the image view stays empty.
                progressGifImage.setVisibility(View.GONE);

                imageView.setVisibility(View.VISIBLE);
                try {
                    imageView.setImageDrawable(new GifDrawable(this.imageFile));
                } catch (IOException e) {
                    MASCLog.print(getActivity(), e);
                }
            }
            else {
                LoadBitmapFromFile bitmapFromFile = new LoadBitmapFromFile(getActivity(), null, touchImageView, progressGifImage, views, this.imageUrl, 1080, false);
                // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks
                // instead of queuing on the serial default executor.
                bitmapFromFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.imageFile.getPath());
            }
        }

        // Created last, so it starts counting once the view has been built.
        this.timer = new Timer(-1, 5000, this);
        this.timer.startTimer(false);

        return view;
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Timer callback; hides both buttons.
     */
    public void onTimeOut(int stage, int elapsedStages, long elapsedTime) {
        //Hide the layouts
        this.closeButton.setVisibility(View.GONE);
        this.saveButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.showImageCloseButton:
                dismiss();
                break;
            // With a URL, the listener gets a File in the cache directory named by the same
            // getFilenameFromUrl call used for loading. Otherwise it gets imageFile, which is null
            // when no valid path was given. The dialog dismisses even when no listener is
            // attached.
            case R.id.showImageSaveButton:
                if(this.listener != null) {
                    if (FormatUtility.isValid(imageUrl)) {
                        String filename = Functions.getFilenameFromUrl(this.imageUrl, ".jpg");
                        File file = new File(getActivity().getCacheDir(), filename);
                        this.listener.onHubThreadShowImageSave(file);
                    } else {
                        this.listener.onHubThreadShowImageSave(this.imageFile);
                    }
                }
                dismiss();
                break;
        }
    }
}
