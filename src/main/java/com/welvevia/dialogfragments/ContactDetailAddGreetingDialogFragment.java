/*
 * Records a voice greeting into a WAV file in the app cache, lets the user play it back, and hands
 * the file and a greeting name to the host activity's ContactDetailListener. One play button
 * drives a small state machine kept in mediaPlayerState: onClick reads the state and calls
 * startRecording, stopRecording, startPlaying or stopPlaying, and each of these sets the icon and
 * the next state. createDialogView wires the views, prefills the name (from the contact's row when
 * a contact id is given) and creates the recorder. onDismiss releases any player. The host
 * activity must implement ContactDetailListener, because onAttach casts to it.
 */
package com.welvevia.dialogfragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.belrifen.dev.media.WavAudioRecorder;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.utilities.ViewUtility;
import com.welvevia.MASCBaseDialogFragment;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.database.ContentManager;
import com.welvevia.listeners.ContactDetailListener;
import com.welvevia.views.FontAwesomeTextView;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import java.io.File;
import java.io.IOException;

public class ContactDetailAddGreetingDialogFragment extends MASCBaseDialogFragment
    implements View.OnClickListener {
  public final static String TAG = "ContactDetailAddGreetingDialogFragment";
  private final static String ARG_CONTACT_ID = "contactId";
  private final static String ARG_SHOW_NAME  = "showName";

  private long                        contactId;
  private boolean                     showName;
  private ContactDetailListener       listener;

  private File                        audioFile;
  private WavAudioRecorder            wavAudioRecorder;

  private MediaPlayer                 mediaPlayer = null;
  // 700 = nothing recorded, 701 = playing, 703 = stopped, 704 = recording, 705 = recorded
  private int                         mediaPlayerState = Constants.MEDIA_PLAYER_INITIAL;

  private RelativeLayout              addButton;
  private FontAwesomeTextView         audioPlayIcon;
  private ProgressBar                 audioProgress;
  private SeekBar                     audioSeekbar;
  private EditText                    greetingName;


  /**
   * Values go into the arguments Bundle rather than fields so that they survive fragment
   * re-creation; onCreate reads them back.
   */
  private static ContactDetailAddGreetingDialogFragment newInstance(final long contactId, boolean showName) {
    ContactDetailAddGreetingDialogFragment fragment = new ContactDetailAddGreetingDialogFragment();
    Bundle args = new Bundle();
    args.putLong(ARG_CONTACT_ID, contactId);
    args.putBoolean(ARG_SHOW_NAME, showName);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * If showDialog returns no FragmentManager, nothing is shown.
   */
  public static void show(FragmentActivity activity, long contactId, boolean showName) {
    FragmentManager fragmentManager = showDialog(activity, TAG);
    if (fragmentManager == null) return;

    // create a new instance
    ContactDetailAddGreetingDialogFragment fragment = newInstance(contactId, showName);

    // show the fragment if it isn't already showing
    if (!fragment.isVisible())
      fragment.show(fragmentManager, TAG);

    // remove the previous fragment from the stack (if needed)
    fragmentManager.popBackStack();
  }

  @Override
  protected void sendGoogleAnalyticsTracker() {
    Functions.sendGoogleAnalyticsTracker(this);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws ClassCastException if the host activity does not implement ContactDetailListener.
    listener = (ContactDetailListener)activity;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    if (args != null) {
      // Without arguments, contactId stays 0 and showName stays false, so the name field is
      // hidden.
      contactId = args.getLong(ARG_CONTACT_ID);
      showName = args.getBoolean(ARG_SHOW_NAME);
    }
  }

  @Override
  protected View createDialogView() {
    View view = View.inflate(getActivity(), R.layout.dialog_contact_detail_add_greeting, null);

    RelativeLayout audioPlayButton = (RelativeLayout)view.findViewById(R.id.mediaPlayerPlayButton);
    audioPlayIcon = (FontAwesomeTextView)view.findViewById(R.id.mediaPlayerPlay);
    audioProgress = (ProgressBar)view.findViewById(R.id.mediaPlayerProgress);
    audioSeekbar = (SeekBar)view.findViewById(R.id.mediaPlayerSeekbar);

    greetingName = (EditText)view.findViewById(R.id.contactDetailDialogAddGreetingName);

    addButton = (RelativeLayout)view.findViewById(R.id.contactDetailDialogAddGreetingAddButton);
    RelativeLayout cancelButton = (RelativeLayout)view.findViewById(R.id.contactDetailDialogAddGreetingCancelButton);

    audioPlayButton.setOnClickListener(this);
    addButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);

    // The Add button stays hidden until stopRecording reveals it, so a greeting can only be saved
    // after a recording has been stopped.
    addButton.setVisibility(View.GONE);
    audioPlayIcon.setText(R.string.fa_record);
    audioPlayIcon.setTextColor(getActivity().getResources().getColor(R.color.red));
    audioSeekbar.setEnabled(false);

    ContentManager   db             = null;
    Cursor           cursor         = null;
    long             sessionId      = 0L;

    // show greeting name only if marked to show
    greetingName.setVisibility(View.VISIBLE);
    // There are three cases. With no name shown, the field is hidden. With a contact id other than
    // -1, the name comes from the contact row. With -1, the name is the timestamp prefix plus
    // "Greeting".
    if (!showName) {
      greetingName.setVisibility(View.GONE);
      ViewUtility.hideSoftKeyboard(getActivity());
    } else if (contactId != -1) {
      sessionId = SharedPreferencesWrapper.getSessionAccountId(getActivity());
      // If no ContentManager can be opened, the cursor stays null and the name field is left
      // unfilled.
      if ((db = ((MascApplication)getActivity().getApplication()).openContentManager()) == null) {
        cursor = null;
      } else {
        cursor = db.selectContact(sessionId, contactId);
      }

      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();
        String lastName = cursor.getString(cursor.getColumnIndex("lastName"));
        String firstName = cursor.getString(cursor.getColumnIndex("firstName"));
        // First and last names are joined with no separator. A NULL column comes back as null,
        // which Java concatenation turns into the text "null". The result looks like the timestamp
        // prefix, then firstName+lastName, then "_Greeting".
        String name = firstName + lastName;
        name = FormatUtility.getFormattedDate(System.currentTimeMillis(), "MMddyyyy_HHmmss_") + name + "_Greeting";
        greetingName.setText(name);
      }

      // The cursor is closed whether or not it had rows; the ContentManager itself is not closed
      // here.
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }

      ViewUtility.showSoftKeyboard(getActivity());
    } else {
      String name = FormatUtility.getFormattedDate(System.currentTimeMillis(), "MMddyyyy_HHmmss_") + "Greeting";
      greetingName.setText(name);

      ViewUtility.showSoftKeyboard(getActivity());
    }

    // delete the old audio file
    if (audioFile != null && audioFile.exists()) {
      audioFile.delete();
      audioFile = null;
    }

    // Uses one fixed file name in the cache directory, so each new recording replaces the previous
    // one.
    audioFile = new File(getActivity().getCacheDir(), "mascAudio.wav");
    wavAudioRecorder = new WavAudioRecorder(audioFile);

    // The dialog cannot be dismissed by back press or an outside touch. Only the buttons close it,
    // which lets Cancel stop a running recording first.
    setCancelable(false);
    return view;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);

    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
  }

  /**
   * On success the state becomes RECORDING and the icon becomes stop. On any failure the UI
   * returns to a play icon and the state becomes PLAYING_STOPPED, so the next tap tries playback
   * instead of recording.
   */
  private void startRecording() {
    MASCLog.w(this, "startRecording");

    try {
      wavAudioRecorder.startRecording(getActivity());
      mediaPlayerState = Constants.MEDIA_PLAYER_RECORDING;

      audioPlayIcon.setText(R.string.fa_player_stop);
      audioPlayIcon.setTextColor(getActivity().getResources().getColor(R.color.black));
    } catch (Exception e) {
      audioProgress.setVisibility(View.INVISIBLE);
      audioPlayIcon.setVisibility(View.VISIBLE);
      audioPlayIcon.setText(R.string.fa_play);
      audioPlayIcon.setTextColor(getActivity().getResources().getColor(R.color.black));
      audioSeekbar.setProgress(0);
      audioSeekbar.setEnabled(false);
      mediaPlayerState = Constants.MEDIA_PLAYER_PLAYING_STOPPED;

      MASCLog.print(getActivity(), e);
    }
  }

  /**
   * The state becomes RECORDING_STOPPED and Add is shown even if the recorder threw while
   * stopping.
   */
  private void stopRecording() {
    MASCLog.w(this, "stopRecording");

    try {
      wavAudioRecorder.stopRecording(getActivity());
    } catch (Exception e) {
      MASCLog.print(getActivity(), e);
    }

    audioPlayIcon.setText(R.string.fa_play);
    audioPlayIcon.setTextColor(getActivity().getResources().getColor(R.color.black));
    mediaPlayerState = Constants.MEDIA_PLAYER_RECORDING_STOPPED;
    addButton.setVisibility(View.VISIBLE);
  }

  /**
   * Builds a new MediaPlayer on every call and plays audioFile through a synchronous prepare()
   * followed by start(). The listeners keep the icon, progress spinner and seek bar in step with
   * the player.
   */
  private void startPlaying() {
    MASCLog.w(this, "startPlaying");

    if (audioFile == null)
      return;

    mediaPlayer = new MediaPlayer();
    mediaPlayer.setLooping(false);
    mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
      @Override
      public boolean onInfo(MediaPlayer mp, int what, int extra) {
        MASCLog.i(getActivity(), "onInfo what:" + what + "|extra:" + extra + "***");

        // Buffering start shows the spinner in place of the icon, and buffering end restores it.
        // Returning true marks these codes as handled; any other info code returns false.
        switch (what) {
          case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
            audioProgress.setVisibility(View.VISIBLE);
            audioPlayIcon.setVisibility(View.INVISIBLE);
            return true;
          }
          case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
            audioProgress.setVisibility(View.INVISIBLE);
            audioPlayIcon.setVisibility(View.VISIBLE);
            return true;
          }
        }

        return false;
      }
    });
    // Returning true means the error was handled, so MediaPlayer does not go on to call the
    // completion listener. reset() returns the player to its idle state.
    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override
      public boolean onError(MediaPlayer mp, int what, int extra) {
        MASCLog.i(getActivity(), "onError what:" + what + "|extra:" + extra + "***");

        audioProgress.setVisibility(View.INVISIBLE);
        audioPlayIcon.setVisibility(View.VISIBLE);
        audioPlayIcon.setText(R.string.fa_play);
        audioPlayIcon.setTextColor(getActivity().getResources().getColor(R.color.black));
        audioSeekbar.setProgress(0);
        audioSeekbar.setEnabled(false);

        mp.reset();
        return true;
      }
    });
    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mediaPlayer) {
        try {
          MASCLog.w(getActivity(), "onPrepared");

          mediaPlayer.start();
          audioProgress.setVisibility(View.INVISIBLE);
          audioPlayIcon.setVisibility(View.VISIBLE);
          audioPlayIcon.setText(R.string.fa_pause);
          audioPlayIcon.setTextColor(getActivity().getResources().getColor(R.color.black));
          // The seek bar range is the duration in milliseconds, so progress values map straight to
          // seekTo positions.
          audioSeekbar.setMax(mediaPlayer.getDuration());
          audioSeekbar.setEnabled(true);
          ViewUtility.persistentRefreshMediaPlayer(mediaPlayer, audioSeekbar, 100L);
          mediaPlayerState = Constants.MEDIA_PLAYER_PLAYING;
        } catch (IllegalStateException e) {
          audioProgress.setVisibility(View.INVISIBLE);
          audioPlayIcon.setVisibility(View.VISIBLE);
          audioPlayIcon.setText(R.string.fa_play);
          audioPlayIcon.setTextColor(getActivity().getResources().getColor(R.color.black));
          audioSeekbar.setProgress(0);
          audioSeekbar.setEnabled(false);

          mediaPlayer.reset();
          mediaPlayerState = Constants.MEDIA_PLAYER_PLAYING_STOPPED;

          MASCLog.print(getActivity(), e);
        }
      }
    });
    // At the end of playback the player is reset and the state becomes PLAYING_STOPPED, so the
    // next tap goes through startPlaying and a fresh player.
    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mediaPlayer) {
        MASCLog.w(getActivity(), "onCompletion");

        audioPlayIcon.setText(R.string.fa_play);
        audioPlayIcon.setTextColor(getActivity().getResources().getColor(R.color.black));
        audioSeekbar.setProgress(0);
        audioSeekbar.setEnabled(false);

        mediaPlayer.reset();
        mediaPlayerState = Constants.MEDIA_PLAYER_PLAYING_STOPPED;
      }
    });

    audioSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seeks only for drags by the user while audio plays. Progress set in code by the periodic
        // refresher has fromUser false and is not fed back into seekTo.
        if (fromUser && mediaPlayer != null && mediaPlayer.isPlaying()) {
          mediaPlayer.seekTo(progress);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        // While the thumb is held, the state reads PLAYING_STOPPED. On release it is set back to
        // PLAYING and the periodic seek-bar refresh is started again.
        mediaPlayerState = Constants.MEDIA_PLAYER_PLAYING_STOPPED;
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        mediaPlayerState = Constants.MEDIA_PLAYER_PLAYING;
        ViewUtility.persistentRefreshMediaPlayer(mediaPlayer, seekBar, 100L);
      }
    });

    // prepare() blocks until the file is ready. An IOException (for example an unreadable file)
    // resets the UI and the player to the stopped-play state.
    try {
      mediaPlayer.setDataSource(audioFile.getAbsolutePath());
      mediaPlayer.prepare();
      mediaPlayer.start();

      audioPlayIcon.setText(R.string.fa_player_stop);
      audioPlayIcon.setTextColor(getActivity().getResources().getColor(R.color.black));
      mediaPlayerState = Constants.MEDIA_PLAYER_PLAYING;
    } catch (IOException e) {
      audioProgress.setVisibility(View.INVISIBLE);
      audioPlayIcon.setVisibility(View.VISIBLE);
      audioPlayIcon.setText(R.string.fa_play);
      audioPlayIcon.setTextColor(getActivity().getResources().getColor(R.color.black));
      audioSeekbar.setProgress(0);
      audioSeekbar.setEnabled(false);

      mediaPlayer.reset();
      mediaPlayerState = Constants.MEDIA_PLAYER_PLAYING_STOPPED;

      MASCLog.print(getActivity(), e);
    }
  }

  /**
   * release() frees the player's resources. Nulling the field lets onDismiss and the seek listener
   * see that no player exists. The state PLAYING_STOPPED makes the next tap start playback again
   * from the beginning.
   */
  private void stopPlaying() {
    MASCLog.w(this, "stopPlaying");

    if (mediaPlayer != null) mediaPlayer.release();
    mediaPlayer = null;

    audioPlayIcon.setText(R.string.fa_play);
    audioPlayIcon.setTextColor(getActivity().getResources().getColor(R.color.black));
    mediaPlayerState = Constants.MEDIA_PLAYER_PLAYING_STOPPED;
  }

  @Override
  public void onClick(View v) {
    ViewUtility.hideSoftKeyboard(getActivity());

    switch (v.getId()) {
      case R.id.contactDetailDialogAddGreetingAddButton: {
        // The name is trimmed before it is validated and passed on.
        String nGreetingName = this.greetingName.getEditableText().toString().trim();

        // ensure the user provided a greeting name
        if (showName && !FormatUtility.isValid(nGreetingName)) {
          String title = getActivity().getString(R.string.error_string);
          String message = "Please enter a greeting name.";
          String buttonText1 = getActivity().getString(R.string.ok_string);
          CustomModalFragment.show(getActivity(), title, message, -1, buttonText1, null);
        } else if (listener != null) {
          listener.onContactDetailSaveGreeting(nGreetingName, audioFile);
        }

        // A hidden name always closes the dialog. A shown name closes it only when the internet is
        // available and the name is valid. Example: a valid name with no network calls the
        // listener but leaves the dialog open.
        if (!showName) {
          dismiss();
        } else {
          // only kill if network is available
          if (!HardwareUtility.isInternetAvailable(getActivity())) return;
          // only kill if we have a name
          if (!FormatUtility.isValid(nGreetingName)) return;
          dismiss();
        }

        break;
      }
      case R.id.contactDetailDialogAddGreetingCancelButton: {
        // Stops an active recording so that the recorder is finished before the dialog goes away.
        if (mediaPlayerState == Constants.MEDIA_PLAYER_RECORDING) stopRecording();
        dismiss();
        break;
      }
      // Mapping for each tap: INITIAL records, RECORDING stops recording, RECORDING_STOPPED and
      // PLAYING_STOPPED play, PLAYING stops playback.
      case R.id.mediaPlayerPlayButton: {
        if (mediaPlayerState == Constants.MEDIA_PLAYER_INITIAL) {
          startRecording();
        } else if (mediaPlayerState == Constants.MEDIA_PLAYER_PLAYING) {
          stopPlaying();
        } else if (mediaPlayerState == Constants.MEDIA_PLAYER_PLAYING_STOPPED) {
          startPlaying();
        } else if (mediaPlayerState == Constants.MEDIA_PLAYER_RECORDING) {
          stopRecording();
        } else if (mediaPlayerState == Constants.MEDIA_PLAYER_RECORDING_STOPPED) {
          startPlaying();
        }

        break;
      }
      default: {
        break;
      }
    }
  }
}
