/*
 * Records a new voice greeting, or plays back and renames an existing one, then passes the result
 * to the hosting activity to save. When the arguments hold a greeting as JSON, the screen is in
 * update mode; otherwise it is in add mode and records a WAV file into the cache directory.
 * onCreate parses the arguments, onViewCreated wires the views and listeners, and onStart sets up
 * the chosen mode each time the fragment becomes visible. A single integer, mediaPlayerState, is
 * shared by every callback: onClick reads it to pick startRecording, stopRecording, startPlaying
 * or stopPlaying, and each of those sets the next state and the button icon. Saving goes through
 * save(), which validates the name and calls one of two SettingsListener methods depending on the
 * mode.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrifen.dev.media.WavAudioRecorder;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseFragment;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.listeners.FileDownloadTaskListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.listeners.SettingsListener;
import com.welvevia.views.FontAwesomeTextView;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

/**
 * The fragment registers itself for refresh, click, editor, text and download callbacks, so all of
 * them read and write the same fields below.
 */
public class SettingAudioMessagesAddUpdate extends MASCBaseFragment
        implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        TextView.OnEditorActionListener,
        TextWatcher,
        FileDownloadTaskListener {

    /**
     * Bundle key that newInstance writes the greeting JSON string under and onCreate reads it back
     * from.
     */
    private static final String KEY_AUDIO_MESSAGE = "audioMessage";

    /**
     * Assigned in onAttach by casting the host Context, so a host that does not implement
     * SettingsListener fails there with ClassCastException.
     */
    private SettingsListener listener;

    private SwipeRefreshLayout refreshLayout;

    private RelativeLayout saveButton;
    private FontAwesomeTextView save;
    private FontAwesomeTextView audioPlayIcon;
    private ProgressBar audioProgress;
    private SeekBar audioSeekbar;
    private EditText greetingName;

    /**
     * A new instance is built on each startPlaying call; stopPlaying and onDetach release it and
     * set it back to null.
     */
    private MediaPlayer mediaPlayer = null;

    /**
     * Holds one of the Constants.MEDIA_PLAYER_* values; it is the only input onClick uses to
     * decide what the single play/record button does.
     */
    private int mediaPlayerState = Constants.MEDIA_PLAYER_INITIAL;

    /**
     * Built only in add mode by onStart; the recording methods are reached only from the INITIAL
     * and RECORDING states, which update mode never sets.
     */
    private WavAudioRecorder wavAudioRecorder;

    /**
     * A valid object selects update mode everywhere in this class; null selects add mode.
     */
    private JSONObjectWrapper audioMessageObject;

    /**
     * In add mode this is the cache file the recorder writes; in update mode it starts as whatever
     * Functions.downloadAudioFile returns and is replaced by the downloaded file on success.
     */
    private File audioFile;

    /**
     * Pass the greeting's JSON for update mode; a null or blank string leads onCreate to leave
     * audioMessageObject null, which means add mode.
     */
    public static SettingAudioMessagesAddUpdate newInstance(String audioMessage) {
        SettingAudioMessagesAddUpdate settingAudioMessagesAddUpdate = new SettingAudioMessagesAddUpdate();

        Bundle args = new Bundle();
        args.putString(KEY_AUDIO_MESSAGE, audioMessage);
        settingAudioMessagesAddUpdate.setArguments(args);
        return settingAudioMessagesAddUpdate;
    }

    @Override
    protected void sendGoogleAnalyticsTracker() {
        Functions.sendGoogleAnalyticsTracker(this);
    }

    @Override
    public void setFragmentId() {
        this.fragmentId = 130;
        MASCLog.w(this, "setFragmentId fragmentId:" + fragmentId + "***");
    }

    @Override
    public boolean showRefreshLayout() {
        MASCLog.w(this, "showRefreshLayout");
        if (refreshLayout != null) {
            // Posting runs setRefreshing from the view's message queue instead of immediately, so
            // the call can be made before the layout has been laid out.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
            // True means a layout existed to act on; false means the views are not created yet.
            return true;
        }
        return false;
    }

    @Override
    public boolean dismissRefreshLayout() {
        MASCLog.w(this, "dismissRefreshLayout");
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            return true;
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (SettingsListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            try {
                // The default "" covers both a missing key and an explicitly stored null.
                String jsonString = args.getString(KEY_AUDIO_MESSAGE, "");
                if (FormatUtility.isValidTrim(jsonString)) {
                    // If parsing throws, the catch below only logs, so audioMessageObject keeps
                    // its previous value, which is null on a new fragment.
                    audioMessageObject = new JSONObjectWrapper(jsonString.trim());
                } else {
                    audioMessageObject = null;
                }
            } catch (JSONException e) {
                MASCLog.print(getActivity(), e);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_audio_messages_add_update, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.settingAudioMessagesRefreshLayout);

        saveButton = (RelativeLayout) view.findViewById(R.id.headerRightButton1);
        save = (FontAwesomeTextView) view.findViewById(R.id.headerRightText1);
        RelativeLayout audioPlayButton = (RelativeLayout) view.findViewById(R.id.mediaPlayerPlayButton);
        audioPlayIcon = (FontAwesomeTextView) view.findViewById(R.id.mediaPlayerPlay);
        audioProgress = (ProgressBar) view.findViewById(R.id.mediaPlayerProgress);
        audioSeekbar = (SeekBar) view.findViewById(R.id.mediaPlayerSeekbar);
        greetingName = (EditText) view.findViewById(R.id.settingAudioMessagesAddUpdateLabel);

        try {
            // The title follows the mode; the ClassCastException branch covers a host that is not
            // a TopActivity, in which case no title is set.
            if (JSONObjectWrapper.isValid(audioMessageObject)) {
                // Update the Actionbar
                ((TopActivity) getActivity()).setActionbarTitle(getActivity().getString(R.string.update_greeting_string));
            } else {
                // Update the Actionbar
                ((TopActivity) getActivity()).setActionbarTitle(getActivity().getString(R.string.add_greeting_string));
            }
        } catch (ClassCastException e) {
            MASCLog.print(getActivity(), e);
        } catch (Exception e) {
            MASCLog.print(getActivity(), e);
        }


        // Save starts visible but disabled and grey; it is enabled later by stopRecording or, in
        // update mode, by onTextChanged.
        saveButton.setVisibility(View.VISIBLE);
        save.setText(R.string.fa_check);
        saveButton.setEnabled(false);
        if (getActivity() != null && getActivity().getResources() != null) {
            save.setTextColor(getActivity().getResources().getColor(R.color.light_grey));
        }

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(
                R.color.global_primary_color,
                R.color.global_primary_color,
                R.color.global_primary_color,
                R.color.global_primary_color);
        // Pull-to-refresh is enabled, but onRefresh only hides the spinner again.
        refreshLayout.setEnabled(true);

        saveButton.setOnClickListener(this);
        audioPlayButton.setOnClickListener(this);

        greetingName.setOnEditorActionListener(this);
        greetingName.addTextChangedListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Update mode: the first tap should play, so the state starts at PLAYING_STOPPED. onStart
        // runs on every return to the foreground, so the name is reset to the stored one each
        // time, and setText fires onTextChanged, which then disables save.
        if (JSONObjectWrapper.isValid(audioMessageObject)) {
            MASCLog.w(this, "audioMessageObject:" + audioMessageObject + "***");

            audioPlayIcon.setText(R.string.fa_play);
            if (getActivity() != null && getActivity().getResources() != null) {
                audioPlayIcon.setTextColor(getActivity().getResources().getColor(R.color.black));
            }

            String name = audioMessageObject.get("name", "");
            greetingName.setText(name);

            mediaPlayerState = Constants.MEDIA_PLAYER_PLAYING_STOPPED;

            // This fragment is the download listener, so onFileDownloadCompleted can swap
            // audioFile for the finished file.
            audioFile = Functions.downloadAudioFile(getActivity(), audioMessageObject, this);
        } else {
            audioPlayIcon.setText(R.string.fa_record);
            if (getActivity() != null && getActivity().getResources() != null) {
                audioPlayIcon.setTextColor(getActivity().getResources().getColor(R.color.red));
            }

            // The default name is month, day, four-digit year, an underscore, 24-hour hours,
            // minutes and seconds, another underscore, then "Greeting".
            String name = FormatUtility.getFormattedDate(System.currentTimeMillis(), "MMddyyyy_HHmmss_") + "Greeting";
            greetingName.setText(name);

            // INITIAL makes the first tap of the button start a recording.
            mediaPlayerState = Constants.MEDIA_PLAYER_INITIAL;

            saveButton.setEnabled(false);
            if (getActivity() != null && getActivity().getResources() != null) {
                save.setTextColor(getActivity().getResources().getColor(R.color.light_grey));
            }

            // The recorder always writes the same cache path, so a recording left from an earlier
            // pass through onStart is deleted before a new recorder is created.
            if (audioFile != null && audioFile.exists()) audioFile.delete();
            audioFile = null;

            audioFile = new File(getActivity().getCacheDir(), "mascAudio.wav");
            wavAudioRecorder = new WavAudioRecorder(audioFile);
        }

        // The seek bar starts disabled; only the playback callbacks enable it.
        audioSeekbar.setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // A running recording is finished when the fragment leaves the screen; this also moves the
        // state to RECORDING_STOPPED and enables save.
        if (mediaPlayerState == Constants.MEDIA_PLAYER_RECORDING) stopRecording();
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Playback is not stopped in onStop, so this is where the player is released.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The state becomes RECORDING only if the recorder starts without throwing. On failure the UI
     * and state fall back to PLAYING_STOPPED, so the next tap tries to play the file instead of
     * recording again.
     */
    private void startRecording() {
        MASCLog.w(this, "startRecording");

        try {
            wavAudioRecorder.startRecording(getActivity());
            mediaPlayerState = Constants.MEDIA_PLAYER_RECORDING;
        } catch (Exception e) {
            // Update UI
            audioProgress.setVisibility(View.INVISIBLE);
            audioPlayIcon.setVisibility(View.VISIBLE);
            audioPlayIcon.setText(R.string.fa_play);
            if (getActivity() != null && getActivity().getResources() != null) {
                audioPlayIcon.setTextColor(getActivity().getResources().getColor(R.color.black));
            }
            // Release and handle exception
            audioSeekbar.setProgress(0);
            audioSeekbar.setEnabled(false);
            mediaPlayerState = Constants.MEDIA_PLAYER_PLAYING_STOPPED;
            MASCLog.print(getActivity(), e);
            return;
        }

        // Update UI
        audioPlayIcon.setText(R.string.fa_player_stop);
        // The icon changes to stop because the state is now RECORDING, and the next tap calls
        // stopRecording.
        if (getActivity() != null && getActivity().getResources() != null) {
            audioPlayIcon.setTextColor(getActivity().getResources().getColor(R.color.black));
        }
    }

    /**
     * Recorder errors are only logged. The state still becomes RECORDING_STOPPED and save is
     * enabled, so the next tap plays whatever audioFile now holds.
     */
    private void stopRecording() {
        MASCLog.w(this, "stopRecording");

        try {
            wavAudioRecorder.stopRecording(getActivity());
        } catch (Exception e) {
            MASCLog.print(getActivity(), e);
        }

        // Update UI
        audioPlayIcon.setText(R.string.fa_play);
        if (getActivity() != null && getActivity().getResources() != null) {
            audioPlayIcon.setTextColor(getActivity().getResources().getColor(R.color.black));
        }

        mediaPlayerState = Constants.MEDIA_PLAYER_RECORDING_STOPPED;

        // Save is enabled whatever the name field contains; save() checks the name itself.
        saveButton.setEnabled(true);
        if (getActivity() != null && getActivity().getResources() != null) {
            save.setTextColor(getActivity().getResources().getColor(R.color.white));
        }
    }

    private void startPlaying() {
        MASCLog.w(this, "startPlaying");

        // When audioFile is null nothing happens and the state is unchanged, so the button does
        // nothing until a file has been set.
        if (audioFile != null) {
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setLooping(false);

            // While the player buffers, the spinner replaces the icon and is hidden again when
            // buffering ends; returning true marks those two events as handled.
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    MASCLog.i(getActivity(), "onInfo what:" + what + "|extra:" + extra + "***");
                    switch (what) {
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
                            // Update UI
                            audioProgress.setVisibility(View.VISIBLE);
                            audioPlayIcon.setVisibility(View.INVISIBLE);
                            return true;
                        }
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
                            // Update UI
                            audioProgress.setVisibility(View.INVISIBLE);
                            audioPlayIcon.setVisibility(View.VISIBLE);
                            return true;
                        }
                    }
                    return false;
                }
            });

            // On a player error the UI and the player are reset, but mediaPlayerState keeps its
            // current value.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    MASCLog.i(getActivity(), "onError what:" + what + "|extra:" + extra + "***");
                    // Update UI
                    audioProgress.setVisibility(View.INVISIBLE);
                    audioPlayIcon.setVisibility(View.VISIBLE);
                    audioPlayIcon.setText(R.string.fa_play);
                    if (getActivity() != null && getActivity().getResources() != null) {
                        audioPlayIcon.setTextColor(getActivity().getResources().getColor(R.color.black));
                    }
                    audioSeekbar.setProgress(0);
                    audioSeekbar.setEnabled(false);
                    mp.reset();
                    return true;
                }
            });

            // The prepared callback sets up playback in one place: it starts the player, shows the
            // pause icon, sizes and enables the seek bar, and hands the player to
            // ViewUtility.persistentRefreshMediaPlayer. If start() throws IllegalStateException,
            // the UI and state return to PLAYING_STOPPED instead.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        MASCLog.w(getActivity(), "onPrepared");
                        // Start playing
                        mp.start();
                        // Update UI
                        audioProgress.setVisibility(View.INVISIBLE);
                        audioPlayIcon.setVisibility(View.VISIBLE);
                        audioPlayIcon.setText(R.string.fa_pause);
                        if (getActivity() != null && getActivity().getResources() != null) {
                            audioPlayIcon.setTextColor(getActivity().getResources().getColor(R.color.black));
                        }
                        // getDuration is in milliseconds, so the seek bar's progress uses the same
                        // unit that seekTo expects in onProgressChanged.
                        audioSeekbar.setMax(mp.getDuration());
                        audioSeekbar.setEnabled(true);
                        ViewUtility.persistentRefreshMediaPlayer(mp, audioSeekbar, 100);
                        mediaPlayerState = Constants.MEDIA_PLAYER_PLAYING;
                    } catch (IllegalStateException e) {
                        // Update UI
                        audioProgress.setVisibility(View.INVISIBLE);
                        audioPlayIcon.setVisibility(View.VISIBLE);
                        audioPlayIcon.setText(R.string.fa_play);
                        if (getActivity() != null && getActivity().getResources() != null) {
                            audioPlayIcon.setTextColor(getActivity().getResources().getColor(R.color.black));
                        }
                        // Release and handle exception
                        audioSeekbar.setProgress(0);
                        audioSeekbar.setEnabled(false);
                        mp.reset();
                        mediaPlayerState = Constants.MEDIA_PLAYER_PLAYING_STOPPED;
                        MASCLog.print(getActivity(), e);
                    }
                }
            });

            // After playback ends, reset returns the player to its idle state and the state
            // becomes PLAYING_STOPPED, so the next tap calls startPlaying, which builds a new
            // player.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    MASCLog.w(getActivity(), "onCompletion");
                    // Update UI
                    audioPlayIcon.setText(R.string.fa_play);
                    if (getActivity() != null && getActivity().getResources() != null) {
                        audioPlayIcon.setTextColor(getActivity().getResources().getColor(R.color.black));
                    }
                    audioSeekbar.setProgress(0);
                    audioSeekbar.setEnabled(false);
                    mp.reset();
                    mediaPlayerState = Constants.MEDIA_PLAYER_PLAYING_STOPPED;
                }
            });

            // Only user drags seek, and only while the player reports playing. Touching the bar
            // sets PLAYING_STOPPED, and releasing it sets PLAYING and restarts the periodic
            // refresh. The player itself keeps running during the drag.
            audioSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.seekTo(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    mediaPlayerState = Constants.MEDIA_PLAYER_PLAYING_STOPPED;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    mediaPlayerState = Constants.MEDIA_PLAYER_PLAYING;
                    ViewUtility.persistentRefreshMediaPlayer(mediaPlayer, seekBar, 100);
                }
            });

            try {
                // Start playing audio
                mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                mediaPlayer.prepare();
                mediaPlayer.start();
                // Update UI
                audioPlayIcon.setText(R.string.fa_player_stop);
                if (getActivity() != null && getActivity().getResources() != null) {
                    audioPlayIcon.setTextColor(getActivity().getResources().getColor(R.color.black));
                }
                mediaPlayerState = Constants.MEDIA_PLAYER_PLAYING;
            } catch (IOException e) {
                // Update UI
                audioProgress.setVisibility(View.INVISIBLE);
                audioPlayIcon.setVisibility(View.VISIBLE);
                audioPlayIcon.setText(R.string.fa_play);
                if (getActivity() != null && getActivity().getResources() != null) {
                    audioPlayIcon.setTextColor(getActivity().getResources().getColor(R.color.black));
                }
                // Release and handle exception
                audioSeekbar.setProgress(0);
                audioSeekbar.setEnabled(false);
                // reset keeps the instance but puts it back to idle; the next startPlaying still
                // creates a fresh player.
                mediaPlayer.reset();
                mediaPlayerState = Constants.MEDIA_PLAYER_PLAYING_STOPPED;
                MASCLog.print(getActivity(), e);
            }
        }
    }

    /**
     * Releasing and nulling the player means the next play starts from the beginning with a new
     * instance, because the state becomes PLAYING_STOPPED.
     */
    private void stopPlaying() {
        MASCLog.w(this, "stopPlaying");
        // Stop playing audio
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Update UI
        audioPlayIcon.setText(R.string.fa_play);
        if (getActivity() != null && getActivity().getResources() != null) {
            audioPlayIcon.setTextColor(getActivity().getResources().getColor(R.color.black));
        }
        mediaPlayerState = Constants.MEDIA_PLAYER_PLAYING_STOPPED;
    }

    private void save() {
        try {
            // The trimmed name is what gets validated and saved, so names differing only by outer
            // spaces are stored the same way.
            String greetingNameInput = greetingName.getEditableText().toString().trim();

            if (!FormatUtility.isValid(greetingNameInput)) {
                CustomModalFragment.show(getActivity(), getActivity().getString(R.string.error_string), "Please enter a greeting name.", -1, getActivity().getString(R.string.ok_string), null);
                return;
            }

            if (!HardwareUtility.isInternetAvailable(getActivity())) {
                CustomModalFragment.show(getActivity(), getActivity().getString(R.string.error_string), getActivity().getString(R.string.no_internet_connection_available_string), -1, getActivity().getString(R.string.ok_string), null);
                return;
            }

            // Update mode writes the new name into the parsed object and passes the whole object
            // on. Add mode passes the name and the recorded file. A JSONException from put is only
            // logged, and the listener is not called.
            if (JSONObjectWrapper.isValid(audioMessageObject)) {
                // Because the stored object is changed here, later onTextChanged and isDataChanged
                // calls compare against the newly saved name.
                audioMessageObject.put("name", greetingNameInput);
                listener.onSettingsAudioMessageSaveUpdateGreeting(audioMessageObject);
            } else {
                if (listener != null) listener.onContactDetailSaveGreeting(greetingNameInput, audioFile);
            }
        } catch (JSONException e) {
            MASCLog.print(getActivity(), e);
        }
    }

    /**
     * Compares the raw, untrimmed text, so a stored "Hello" against a field holding "Hello "
     * counts as changed. In add mode any non-empty text counts, including the default name that
     * onStart fills in.
     */
    public boolean isDataChanged() {
        if (JSONObjectWrapper.isValid(audioMessageObject)) {
            String name = audioMessageObject.get("name", "");
            if (!greetingName.getEditableText().toString().contentEquals(name)) return true;
        } else {
            if (!greetingName.getEditableText().toString().contentEquals("")) return true;
        }
        return false;
    }

    @Override
    public void onRefresh() {
        MASCLog.w(this, "onRefresh");
        // There is nothing to reload, so a pull only dismisses the spinner.
        dismissRefreshLayout();
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before any click is handled.
        ViewUtility.hideSoftKeyboard(getActivity());

        switch (view.getId()) {
            case R.id.headerRightButton1:
                save();
                break;
            case R.id.mediaPlayerPlayButton:
                MASCLog.w(this, "mediaPlayerState:" + mediaPlayerState + "***");
                // The transitions form one cycle: INITIAL goes to RECORDING, then to
                // RECORDING_STOPPED, then to PLAYING, and PLAYING alternates with PLAYING_STOPPED.
                // Recording can start only from INITIAL, so each visit to the screen allows one
                // take until onStart sets INITIAL again.
                if (mediaPlayerState == Constants.MEDIA_PLAYER_INITIAL) {
                    // Start recording
                    startRecording();
                } else if (mediaPlayerState == Constants.MEDIA_PLAYER_PLAYING) {
                    // Stop playing
                    stopPlaying();
                } else if (mediaPlayerState == Constants.MEDIA_PLAYER_PLAYING_STOPPED) {
                    // Start playing
                    startPlaying();
                } else if (mediaPlayerState == Constants.MEDIA_PLAYER_RECORDING) {
                    // Stop recording
                    stopRecording();
                } else if (mediaPlayerState == Constants.MEDIA_PLAYER_RECORDING_STOPPED) {
                    // Start playing
                    startPlaying();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        ViewUtility.hideSoftKeyboard(getActivity());

        // Only the IME "go" action saves. Returning true consumes every editor action, including
        // ones this method ignores.
        if (i == EditorInfo.IME_ACTION_GO) {
            save();
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        MASCLog.w(this, "onTextChanged charSequence:" + charSequence + "***");

        // In update mode save is enabled only while the text differs exactly from the stored name;
        // case and spaces both count. In add mode this does nothing, so save stays tied to
        // finishing a recording.
        if (JSONObjectWrapper.isValid(audioMessageObject)) {
            String name = audioMessageObject.get("name", "");
            if (!charSequence.toString().contentEquals(name)) {
                saveButton.setEnabled(true);
                if (getActivity() != null && getActivity().getResources() != null) {
                    save.setTextColor(getActivity().getResources().getColor(R.color.white));
                }
            } else {
                saveButton.setEnabled(false);
                if (getActivity() != null && getActivity().getResources() != null) {
                    save.setTextColor(getActivity().getResources().getColor(R.color.light_grey));
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onFileDownloadCompleted(Context context, ImageView imageView, View clickTarget, View[] txtViews, ProgressBarListener progressBar, long controlIdentifier, int type, String url, File file, boolean result) {
        MASCLog.w(context, "onFileDownloadCompleted controlId:" + controlIdentifier + "|type:" + type + "|success:" + result + "|url:" + (url == null ? "NULL" : url) + "|file:" + (file != null && file.exists() ? file.getPath() : "DNE") + "***");
        // Only a successful download whose file exists replaces audioFile; otherwise the value
        // returned by downloadAudioFile stays in place.
        if (result && file != null && file.exists()) {
            audioFile = file;
        }
    }
}
