package org.velreren.android.coreplayer;

import android.content.Context;
import android.media.MediaPlayer;

import com.media.ffmpeg.FFMpegPlayer;

/**
 * Player view for TS (m3u8) addresses. It plays through an FFMpegPlayer, with the same
 * sequencing as Mp4VideoView, and shares the player it holds with TSVideoPreview.
 */
public class TSVideoView extends Mp4VideoView {
	/** The player of the TS view that opened a path last; null once it is released. */
	private static FFMpegPlayer sFfMpegPlayer;

	public TSVideoView(Context context) {
		super(context);
	}

	/**
	 * The FFMpegPlayer currently held by a TS view, or null when none is.
	 */
	public static FFMpegPlayer getFfMpegPlayer() {
		return sFfMpegPlayer;
	}

	@Override
	protected MediaPlayer createMediaPlayer() {
		FFMpegPlayer player = new FFMpegPlayer();
		sFfMpegPlayer = player;
		return player;
	}

	@Override
	protected void onMediaPlayerReleased(MediaPlayer mp) {
		if (sFfMpegPlayer == mp) {
			sFfMpegPlayer = null;
		}
	}

	@Override
	public String getVersion() {
		return "com.media.ffmpeg.FFMpegPlayer";
	}
}
