/*
 * Binds each audio message of a JSON array to a list row with a name, a play/pause control with
 * seek bar, and edit and delete buttons that report to the SettingsListener. Playback runs through
 * the row's own MediaPlayer: a play tap sets the local file as data source and calls prepareAsync,
 * onPrepared starts it, and completion or an error resets it to idle. The play icon's text and the
 * holder's mediaPlayerState together decide whether a tap prepares, resumes or pauses. Two shared
 * lists track players: mediaPlayersList holds those added in onPrepared and not yet dropped, which
 * stopMediaPlayers resets, and allMediaPlayers holds every player created, which
 * releaseMediaPlayers frees.
 */
package com.welvevia.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.R;
import com.welvevia.listeners.FileDownloadTaskListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.listeners.SettingsListener;
import com.welvevia.views.FontAwesomeTextView;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * List adapter for the audio messages on the settings screen. Each row owns one MediaPlayer kept
 * in its ViewHolder, so recycled rows reuse that player until releaseMediaPlayers releases it.
 */
public class AudioMessagesAdapter extends BaseAdapter implements FileDownloadTaskListener
{
	/**
	 * Also serves as the adapter's stored Context: the constructor keeps no other reference, so
	 * strings, colors and most log calls go through inflater.getContext().
	 */
	private LayoutInflater inflater;
    private JSONArrayWrapper audioMessages;
    /**
     * May be null; the edit and delete clicks check it before calling.
     */
    private SettingsListener listener;
    /**
     * Players added in onPrepared and removed again on completion, error or a caught exception; it
     * stays null until the first getView call creates it.
     */
    private ArrayList<MediaPlayer> mediaPlayersList;
    /** Every player a row was built with, prepared or not. */
    private ArrayList<MediaPlayer> allMediaPlayers = new ArrayList<MediaPlayer>();
    
	public AudioMessagesAdapter(Context context, SettingsListener settingsListener, JSONArrayWrapper audioMessagesJSONArrayWrapper)
	{
		inflater = LayoutInflater.from(context);
		listener = settingsListener;
		setList(audioMessagesJSONArrayWrapper);
	}

    /**
     * Only swaps the reference; the adapter never calls notifyDataSetChanged itself, so a redraw
     * depends on the caller notifying the list.
     */
    public void setList(JSONArrayWrapper audioMessagesJSONArrayWrapper)
    {
        audioMessages = audioMessagesJSONArrayWrapper;
    }
    
    /**
     * Resets each player in mediaPlayersList to idle, which stops playback without freeing it; the
     * players stay in both lists. Called before any row has been built, the list is still null,
     * and the resulting exception is caught and logged.
     */
    public void stopMediaPlayers()
    {
        try
        {
            MediaPlayer mediaPlayer;
            for (int i = 0, length = mediaPlayersList.size(); i < length; i++) // Run thru all the cached media player objects
            {                                                               
                mediaPlayer = mediaPlayersList.get(i);
                // reset returns the player to idle, where unlike after release it can take a new
                // data source.
                mediaPlayer.reset();            
            }
        } catch (Exception e) {MASCLog.print(inflater.getContext(), e);}
    }    
    
    /**
     * Releases the player of every row built so far, once the list is no longer shown.
     */
    public void releaseMediaPlayers()
    {
        // Clearing afterwards keeps a second call from releasing the same players again; rows
        // inflated later add fresh players.
        for (MediaPlayer mediaPlayer : allMediaPlayers) mediaPlayer.release();
        allMediaPlayers.clear();
    }    
    
	@Override
	public int getCount()
	{
		// getView compares positions against this count before binding.
		return audioMessages.length();
	}

	@Override
	public JSONObjectWrapper getItem(int position)
	{
		return audioMessages.getJSONObjectWrapper(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Reads the item's "id" number, falling back to -1 when the object has none; getView
		// treats id 0 as a row without edit or delete.
		return getItem(position).get("id", -1);
	}

    @SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final Context context = inflater.getContext();
		// Created lazily here because the player callbacks below add to and remove from it.
		if (mediaPlayersList == null) mediaPlayersList = new ArrayList<MediaPlayer>();
		final ViewHolder viewHolder;
		// A new row view gets its own holder and MediaPlayer, while a recycled view brings its
		// holder, and with it the player, back from the tag; players therefore belong to row
		// views, not to messages.
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.fragment_setting_audio_messages_item, null);			
			viewHolder = new ViewHolder();			
			viewHolder.nameView = (TextView)convertView.findViewById(R.id.audioMessagesItemName);
			viewHolder.audioPlayButton = (RelativeLayout)convertView.findViewById(R.id.mediaPlayerPlayButton);
			viewHolder.audioPlayIcon = (FontAwesomeTextView)convertView.findViewById(R.id.mediaPlayerPlay);
			viewHolder.audioProgress = (ProgressBar)convertView.findViewById(R.id.mediaPlayerProgress);
			viewHolder.audioSeekbar = (SeekBar)convertView.findViewById(R.id.mediaPlayerSeekbar);
			viewHolder.mediaPlayer = new MediaPlayer();
			// Registered at creation so releaseMediaPlayers reaches it even if it is never
			// prepared.
			allMediaPlayers.add(viewHolder.mediaPlayer);
			viewHolder.mediaPlayerState = Constants.MEDIA_PLAYER_PLAYING_STOPPED;
			viewHolder.editButton = (RelativeLayout)convertView.findViewById(R.id.audioMessagesItemEditButton);
			viewHolder.deleteButton = (RelativeLayout)convertView.findViewById(R.id.audioMessagesItemDeleteButton);
			viewHolder.editText = (FontAwesomeTextView)convertView.findViewById(R.id.audioMessagesItemEdit);
			viewHolder.deleteText = (FontAwesomeTextView)convertView.findViewById(R.id.audioMessagesItemDelete);
			convertView.setTag(viewHolder);
			// Seeking stays disabled until onPrepared knows the duration, and looping is off so
			// reaching the end raises onCompletion.
			viewHolder.audioSeekbar.setEnabled(false);
			viewHolder.mediaPlayer.setLooping(false);
		}
		else viewHolder = (ViewHolder)convertView.getTag();
	    // A position outside the array returns the row without rebinding it.
	    if (position < getCount()) // If the position is within the list
        {
	        final JSONObjectWrapper audioMessageObject = getItem(position);
    	    final boolean isDefault = audioMessageObject.get("default", false);
    	    String nameString = audioMessageObject.get("name", "");
    	    final long id = audioMessageObject.get("id", -1);
    	    // Asked on every bind with this adapter as download listener; the returned File
    	    // decides below whether the row shows a spinner or a working play button.
    	    final File audioFile = Functions.downloadAudioFile(context, audioMessageObject, this);
    	    viewHolder.nameView.setText(nameString);
    	    // All player callbacks are set again on each bind so they close over this row's holder
    	    // and item; being per player, they replace those from the row's previous bind.
    	    viewHolder.mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() // Set the info listener for the media player.
            {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int unsupported, int extra)
                {
                    boolean doReturn = false;
                    MASCLog.i(inflater.getContext(), "onInfo what:" + unsupported + "|extra:" + extra + "***");
                    // Only the two buffering codes toggle spinner and icon and return true as
                    // handled; any other info code returns false.
                    switch (unsupported) // Check the info type.
                    {
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START: // Show the progress only when media player starts buffering.
                            viewHolder.audioProgress.setVisibility(View.VISIBLE);
                            viewHolder.audioPlayIcon.setVisibility(View.INVISIBLE);
                            doReturn = true; // We handled this.
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END: // Hide the progress when media player stops buffering.
                            viewHolder.audioProgress.setVisibility(View.INVISIBLE);
                            viewHolder.audioPlayIcon.setVisibility(View.VISIBLE);
                            doReturn = true; // We handled this.
                            break;
                    }
                    return(doReturn);
                }
    	    });    	    
            // Puts the row back in its stopped look, resets the player to idle and drops it from
            // the prepared list. Returning true marks the error handled, so MediaPlayer does not
            // go on to call the completion listener.
            viewHolder.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() 
            {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
                {
                    MASCLog.i(inflater.getContext(), "onError what:" + what + "|extra:" + extra + "***");
                    viewHolder.audioProgress.setVisibility(View.INVISIBLE);
                    viewHolder.audioPlayIcon.setVisibility(View.VISIBLE);
                    viewHolder.audioPlayIcon.setText(R.string.fa_play);
                    viewHolder.audioSeekbar.setProgress(0);
                    viewHolder.audioSeekbar.setEnabled(false);
                    mediaPlayer.reset();  
                    if (mediaPlayersList.contains(mediaPlayer)) mediaPlayersList.remove(mediaPlayer);
                    return(true);
                }
            });
            viewHolder.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
            {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer)
                {
                    // Playback starts as soon as preparation ends, so one tap both prepares and
                    // plays. The seek bar's range is the duration in milliseconds: a 12.5 s
                    // message gives a max of 12500.
                    try
                    {
                        MASCLog.w(inflater.getContext(), "onPrepared");
                        mediaPlayer.start();
                        viewHolder.audioProgress.setVisibility(View.INVISIBLE);
                        viewHolder.audioPlayIcon.setVisibility(View.VISIBLE);
                        viewHolder.audioPlayIcon.setText(R.string.fa_pause);
                        viewHolder.audioSeekbar.setMax(mediaPlayer.getDuration());
                        viewHolder.audioSeekbar.setEnabled(true);
                        ViewUtility.persistentRefreshMediaPlayer(mediaPlayer, viewHolder.audioSeekbar, 100);                    
                        viewHolder.mediaPlayerState = MediaPlayer.MEDIA_INFO_BUFFERING_START;
                        if (!mediaPlayersList.contains(mediaPlayer)) mediaPlayersList.add(mediaPlayer);
                    } catch (IllegalStateException e)
                    {
                        viewHolder.audioProgress.setVisibility(View.INVISIBLE);
                        viewHolder.audioPlayIcon.setVisibility(View.VISIBLE);
                        viewHolder.audioPlayIcon.setText(R.string.fa_play);
                        viewHolder.audioSeekbar.setProgress(0);
                        viewHolder.audioSeekbar.setEnabled(false);
                        mediaPlayer.reset();
                        viewHolder.mediaPlayerState = Constants.MEDIA_PLAYER_PLAYING_STOPPED;
                        if (mediaPlayersList.contains(mediaPlayer)) mediaPlayersList.remove(mediaPlayer);
                        MASCLog.print(inflater.getContext(), e);
                    }
                }
            });
            // Reset to idle plus the stopped code means the next play tap takes the prepare path
            // again rather than calling start.
            viewHolder.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
            {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer)
                {
                    MASCLog.w(inflater.getContext(), "onCompletion");
                    viewHolder.audioPlayIcon.setText(R.string.fa_play);
                    viewHolder.audioSeekbar.setProgress(0);
                    viewHolder.audioSeekbar.setEnabled(false);
                    mediaPlayer.reset();                                        
                    viewHolder.mediaPlayerState = Constants.MEDIA_PLAYER_PLAYING_STOPPED;
                    if (mediaPlayersList.contains(mediaPlayer)) mediaPlayersList.remove(mediaPlayer);
                }
            });
            // No local file yet: the spinner replaces the icon and taps are ignored because the
            // play button gets no listener; the adapter's own download callback only logs, so
            // nothing here changes until the row is bound again.
            if (audioFile == null || !audioFile.exists()) // If the audio file is not available on the device.
            {
                viewHolder.audioProgress.setVisibility(View.VISIBLE);
                viewHolder.audioPlayIcon.setVisibility(View.INVISIBLE);
                viewHolder.audioPlayButton.setOnClickListener(null);
            }    
            else
            {
                viewHolder.audioProgress.setVisibility(View.INVISIBLE);
                viewHolder.audioPlayIcon.setVisibility(View.VISIBLE);
                viewHolder.audioPlayButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        try
                        {
                            // The icon's text is the toggle. Trace: a first tap on a stopped
                            // player shows the play glyph, so it prepares, and onPrepared plays
                            // and shows pause; the next tap pauses and stores the paused code; the
                            // tap after that sees paused and calls start directly.
                            String play = viewHolder.audioPlayIcon.getText().toString();
                            if (play.contentEquals(inflater.getContext().getString(R.string.fa_play)))
                            {
                                if (viewHolder.mediaPlayerState == MediaPlayer.MEDIA_INFO_BUFFERING_END)
                                {
                                    viewHolder.audioPlayIcon.setText(R.string.fa_pause);
                                    viewHolder.mediaPlayer.start();
                                    ViewUtility.persistentRefreshMediaPlayer(viewHolder.mediaPlayer, viewHolder.audioSeekbar, 100);
                                }
                                else
                                {
                                    // prepareAsync returns at once and onPrepared starts playback
                                    // later; setDataSource throws IllegalStateException when the
                                    // player is not idle, which the catch below handles.
                                    if (audioFile != null && audioFile.exists()) 
                                    {
                                        MASCLog.w(view.getContext(), "Audio file already exists.");
                                        viewHolder.audioProgress.setVisibility(View.VISIBLE);
                                        viewHolder.audioPlayIcon.setVisibility(View.INVISIBLE);
                                        viewHolder.mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                                        viewHolder.mediaPlayer.prepareAsync();
                                    }    
                                    else if (audioFile == null || !audioFile.exists())
                                    {
                                        MASCLog.w(view.getContext(), "Audio file does not exist.");
                                        viewHolder.audioProgress.setVisibility(View.INVISIBLE);
                                        viewHolder.audioPlayIcon.setVisibility(View.VISIBLE);
                                        Functions.downloadAudioFile(inflater.getContext(), audioMessageObject, new FileDownloadTaskListener() 
                                        {
                                            @Override
                                            public void onFileDownloadCompleted(Context context, ImageView controlImageView,
                                                    View backgroundView, View[] controlViews, ProgressBarListener progressBarListener, 
                                                    long controlId, int groupId, String url, File file, boolean success)
                                            {
                                                MASCLog.w(context, "onFileDownloadCompleted controlId:" + controlId + "|type:" + groupId + "|success:" + success + 
                                                        "|url:" + (url == null ? "NULL" : url) + 
                                                        "|file:" + (file != null && file.exists() ? file.getPath() : "DNE") + "***");
                                                if (success && file != null && file.exists()) // File was successfully saved
                                                {
                                                    try
                                                    {
                                                        viewHolder.audioProgress.setVisibility(View.VISIBLE);
                                                        viewHolder.audioPlayIcon.setVisibility(View.INVISIBLE);
                                                        viewHolder.mediaPlayer.setDataSource(file.getAbsolutePath());
                                                        viewHolder.mediaPlayer.prepareAsync();
                                                    } catch (IllegalStateException e)
                                                    {
                                                        viewHolder.audioProgress.setVisibility(View.INVISIBLE);
                                                        viewHolder.audioPlayIcon.setVisibility(View.VISIBLE);
                                                        viewHolder.audioPlayIcon.setText(R.string.fa_play);
                                                        viewHolder.audioSeekbar.setProgress(0);
                                                        viewHolder.audioSeekbar.setEnabled(false);
                                                        viewHolder.mediaPlayer.reset();
                                                        viewHolder.mediaPlayerState = Constants.MEDIA_PLAYER_PLAYING_STOPPED;
                                                        if (mediaPlayersList.contains(viewHolder.mediaPlayer)) mediaPlayersList.remove(viewHolder.mediaPlayer);
                                                        MASCLog.print(inflater.getContext(), e);
                                                    } catch (IOException e)
                                                    {
                                                        viewHolder.audioProgress.setVisibility(View.INVISIBLE);
                                                        viewHolder.audioPlayIcon.setVisibility(View.VISIBLE);
                                                        viewHolder.audioPlayIcon.setText(R.string.fa_play);
                                                        viewHolder.audioSeekbar.setProgress(0);
                                                        viewHolder.audioSeekbar.setEnabled(false);
                                                        viewHolder.mediaPlayer.reset();
                                                        viewHolder.mediaPlayerState = Constants.MEDIA_PLAYER_PLAYING_STOPPED;
                                                        if (mediaPlayersList.contains(viewHolder.mediaPlayer)) mediaPlayersList.remove(viewHolder.mediaPlayer);
                                                        MASCLog.print(inflater.getContext(), e);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            }     
                            else if (play.contentEquals(inflater.getContext().getString(R.string.fa_pause)))
                            {
                                viewHolder.audioPlayIcon.setText(R.string.fa_play);
                                // Pauses only a player that is actually playing; the paused code
                                // stored here is what lets the next play tap resume instead of
                                // reloading.
                                if (viewHolder.mediaPlayer.isPlaying()) 
                                {
                                    viewHolder.mediaPlayer.pause();
                                    viewHolder.mediaPlayerState = MediaPlayer.MEDIA_INFO_BUFFERING_END;
                                }
                            }
                        } catch (IllegalStateException e)
                        {
                            viewHolder.audioProgress.setVisibility(View.INVISIBLE);
                            viewHolder.audioPlayIcon.setVisibility(View.VISIBLE);
                            viewHolder.audioPlayIcon.setText(R.string.fa_play);
                            viewHolder.audioSeekbar.setProgress(0);
                            viewHolder.audioSeekbar.setEnabled(false);
                            viewHolder.mediaPlayer.reset();
                            viewHolder.mediaPlayerState = Constants.MEDIA_PLAYER_PLAYING_STOPPED;
                            if (mediaPlayersList.contains(viewHolder.mediaPlayer)) mediaPlayersList.remove(viewHolder.mediaPlayer);
                            MASCLog.print(inflater.getContext(), e);
                        } catch (IOException e)
                        {
                            viewHolder.audioProgress.setVisibility(View.INVISIBLE);
                            viewHolder.audioPlayIcon.setVisibility(View.VISIBLE);
                            viewHolder.audioPlayIcon.setText(R.string.fa_play);
                            viewHolder.audioSeekbar.setProgress(0);
                            viewHolder.audioSeekbar.setEnabled(false);
                            viewHolder.mediaPlayer.reset();
                            viewHolder.mediaPlayerState = Constants.MEDIA_PLAYER_PLAYING_STOPPED;
                            if (mediaPlayersList.contains(viewHolder.mediaPlayer)) mediaPlayersList.remove(viewHolder.mediaPlayer);
                            MASCLog.print(inflater.getContext(), e);
                        }
                    }
                });
            }
            viewHolder.audioSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
            {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
                {
                    // Progress set in code arrives with fromUser false, so only a user drag on a
                    // playing player causes seekTo.
                    if (fromUser && viewHolder.mediaPlayer.isPlaying()) viewHolder.mediaPlayer.seekTo(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) 
                {
                    // While the thumb is held the state is the stopped code; on release it becomes
                    // the playing code and the refresh helper is restarted for this seek bar.
                    viewHolder.mediaPlayerState = Constants.MEDIA_PLAYER_PLAYING_STOPPED;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) 
                {
                    viewHolder.mediaPlayerState = MediaPlayer.MEDIA_INFO_BUFFERING_START;
                    ViewUtility.persistentRefreshMediaPlayer(viewHolder.mediaPlayer, seekBar, 100);                    
                }
            });
    	    // Both listeners are cleared and both labels dimmed because a recycled row may still
    	    // carry active buttons from an earlier item.
    	    if (id == 0)
            {
    	        viewHolder.editButton.setOnClickListener(null);
                viewHolder.deleteButton.setOnClickListener(null);
                viewHolder.editText.setTextColor(context.getResources().getColor(R.color.transparent_partial));
                viewHolder.deleteText.setTextColor(context.getResources().getColor(R.color.transparent_partial));  
            }
            else
            {
                // Colors are set on every branch, since a recycled row may carry the dimmed color
                // from a previous item.
                viewHolder.editText.setTextColor(context.getResources().getColor(R.color.global_primary_color));
                viewHolder.editButton.setOnClickListener(new View.OnClickListener() // Create the listener for the edit audio message.
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (listener != null) listener.onSettingsAudioMessageEdit(audioMessageObject); // Call the listener            
                    }
                });
                if (isDefault) // If this is the default audio message, disable the delete button.
                {
                    viewHolder.deleteButton.setOnClickListener(null);
                    viewHolder.deleteText.setTextColor(context.getResources().getColor(R.color.transparent_partial));  
                }    
                else
                {
                    viewHolder.deleteText.setTextColor(context.getResources().getColor(R.color.global_primary_color));
                    viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() // Create the listener for the delete audio message.
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (listener != null) listener.onSettingsAudioMessageDelete(audioMessageObject); // Call the listener
                        }
                    }); 
                }
            }
	    }
		return(convertView);
	}

    //******************************************** Implementations for the interface. ********************************************
    @Override 
    public void onFileDownloadCompleted(Context context, ImageView controlImageView, View backgroundView, View[] controlViews, ProgressBarListener progressBarListener,
            long controlId, int groupId, String url, File file, boolean success) // Called from the utility using an interface
    {
        // Only logs the outcome; no row is rebound from here.
        MASCLog.w(context, "onFileDownloadCompleted controlId:" + controlId + "|type:" + groupId + "|success:" + success + 
                "|url:" + (url == null ? "NULL" : url) + 
                "|file:" + (file != null && file.exists() ? file.getPath() : "DNE") + "***");
    }
    
    /**
     * Holds one row's views and player, stored as the row view's tag so recycled rows skip the
     * findViewById lookups.
     */
    private class ViewHolder
    {
    	TextView nameView;
    	RelativeLayout editButton;
    	RelativeLayout deleteButton;
    	FontAwesomeTextView editText;
    	FontAwesomeTextView deleteText;
    	RelativeLayout audioPlayButton;
    	ProgressBar audioProgress;
    	SeekBar audioSeekbar;
    	/**
    	 * Set to the stopped constant, to MediaPlayer.MEDIA_INFO_BUFFERING_START after onPrepared
    	 * or a seek, and to MEDIA_INFO_BUFFERING_END after a pause; only the BUFFERING_END value
    	 * changes what a play tap does.
    	 */
    	int mediaPlayerState; // 701 playing, 702 paused, 703 stopped
    	FontAwesomeTextView audioPlayIcon;
    	MediaPlayer mediaPlayer;
    }
}
