package org.velreren.android.coreplayer;

import android.media.MediaPlayer;
import android.view.View;

/**
 * A player view. Positions and durations are in milliseconds. Implementations follow the
 * sequencing of android.widget.VideoView: start and seekTo may be called before the player is
 * prepared and take effect once it is, and stopPlayback keeps the listeners.
 */
public interface MediaContorl {
	boolean canPause();

	boolean canSeekBackward();

	boolean canSeekForward();

	/** The buffered share, 0..100. */
	int getBufferPercentage();

	int getCurrentPosition();

	int getDuration();

	boolean isPlaying();

	void pause();

	void seekTo(int msec);

	void start();

	/** The view to add to the layout. */
	View getVideoView();

	void setVideoPath(String path);

	void setOnCompletionListener(MediaPlayer.OnCompletionListener l);

	void setOnErrorListener(MediaPlayer.OnErrorListener l);

	void setOnPreparedListener(MediaPlayer.OnPreparedListener l);

	void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l);

	void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l);

	/** A description of the playback engine. */
	String getVersion();

	/** Switches between keeping the video aspect and filling the view; returns the new state. */
	boolean toggleScreen();

	/** The address last given to setVideoPath. */
	String getSkipLastURL();

	/** Stops and releases the player; the listeners stay set. */
	void stopPlayback();
}
