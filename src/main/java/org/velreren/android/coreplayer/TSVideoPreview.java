/*
 * SurfaceView that borrows TSVideoView's FFMpegPlayer to draw seek previews on its own surface.
 * The constructor registers an internal prepared listener and this view's holder on that player.
 * The native prepared callback is then forwarded to the listener given through
 * setOnPreparedListener, with the FFMpegPlayer as argument. Only preview start/stop and that
 * listener are wired; the other MediaContorl methods do nothing or return false, 0 or null.
 */
package org.velreren.android.coreplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.view.View;

import com.media.ffmpeg.FFMpegPlayer;

import org.velreren.android.corejar.debug.DebugLog;

public class TSVideoPreview extends SurfaceView implements MediaContorl {
	/**
	 * Null if TSVideoView had no player at construction; each use checks for null.
	 */
	private FFMpegPlayer mediaPlayer;
	private MediaPlayer.OnPreparedListener mOnPreviewPreparedListener = null;

	/** 播放器底层预览起播的异步onPrepared回调 **/
	MediaPlayer.OnPreparedListener mPreviewPreparedListener = new MediaPlayer.OnPreparedListener() {

		// Forwards the FFMpegPlayer, not mp, and forwards nothing once stopPlayback has cleared
		// either field.
		@Override
		public void onPrepared(MediaPlayer mp) {
			DebugLog.log("video preview", " ==== onPreviewPrepared  =====  ");

			if (mOnPreviewPreparedListener != null && mediaPlayer != null)
				mOnPreviewPreparedListener.onPrepared(mediaPlayer);
		}
	};

	public TSVideoPreview(Context context) {
		super(context);
		DebugLog.log("videopreview", " ==== TSVideoPreview construct=====  ");
		// Fetched only here, so a player TSVideoView creates later is not picked up by this view.
		mediaPlayer = TSVideoView.getFfMpegPlayer();
		if (mediaPlayer != null) {
			DebugLog.log("videopreview", " ==== reinit TSVideoPreview =====  ");
			mediaPlayer.setOnPreviewPreparedListener(mPreviewPreparedListener);
			mediaPlayer.setPreviewSurfaceHolder(getHolder());
		}
	}

	public void startPreviewMode(int keyframe_pkt_pos,
			int keyframe_pkt_timestamp) {
		// Any exception from the native start is printed and swallowed.
		try {
			if (mediaPlayer != null) {
				DebugLog.log("videopreview",
						" ==== VideoViewMiniView startPreviewMode  =====  "
								+ mediaPlayer);
				mediaPlayer.startVideoPreview(keyframe_pkt_pos,
						keyframe_pkt_timestamp);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void stopPreviewMode() {
		if (mediaPlayer != null) {
			mediaPlayer.stopVideoPreview();
		}
	}

	@Override
	public boolean canPause() {
		return false;
	}

	@Override
	public boolean canSeekBackward() {
		return false;
	}

	@Override
	public boolean canSeekForward() {
		return false;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		return 0;
	}

	@Override
	public int getDuration() {
		return 0;
	}

	@Override
	public boolean isPlaying() {
		return false;
	}

	@Override
	public void pause() {

	}

	@Override
	public void seekTo(int msec) {

	}

	@Override
	public void start() {

	}

	@Override
	public View getVideoView() {
		return null;
	}

	@Override
	public void setVideoPath(String path) {

	}

	@Override
	public void setOnCompletionListener(
			MediaPlayer.OnCompletionListener l) {

	}

	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {

	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		DebugLog.log("video preview",
				" ==== TSVideoPreview setOnPreparedListener  =====  ");
		// The callback reads this field when it fires, so it may be set any time before
		// preparation completes.
		mOnPreviewPreparedListener = l;
	}

	@Override
	public void setOnBufferingUpdateListener(
			MediaPlayer.OnBufferingUpdateListener l) {

	}

	@Override
	public void setOnSeekCompleteListener(
			MediaPlayer.OnSeekCompleteListener l) {

	}

	@Override
	public String getVersion() {
		return null;
	}

	@Override
	public boolean toggleScreen() {
		return false;
	}

	@Override
	public String getSkipLastURL() {
		return null;
	}

	@Override
	public void stopPlayback() {
		// Only drops references; the player still holds this view's listener and holder, but the
		// listener forwards nothing from here on.
		mediaPlayer = null;
		mOnPreviewPreparedListener = null;
	}
}
