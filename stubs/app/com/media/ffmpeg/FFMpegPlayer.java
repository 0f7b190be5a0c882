// STAND-IN for the native FFmpeg player library (JNI), which cannot be had here: it plays through android.media.MediaPlayer, and the P2P kernel is never available.
package com.media.ffmpeg;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

/**
 * TS player with a second-surface keyframe preview and a process-wide P2P kernel.
 * <p>
 * Stand-in behaviour: playback is that of MediaPlayer. The P2P kernel calls do nothing; the
 * kernel reports itself unsupported and has no port (-1), so the app never routes addresses
 * through it. A preview request reports the preview as prepared from the message loop.
 */
public class FFMpegPlayer extends MediaPlayer {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaPlayer.OnPreparedListener mOnPreviewPreparedListener;
	private boolean mPreviewing = false;

	public FFMpegPlayer() {
		super();
	}

	/**
	 * Whether this CPU can run the P2P kernel. The stand-in has no kernel: false.
	 */
	public static boolean p2p_kernel_p2pSupported() {
		return false;
	}

	/** Starts the kernel with its cache directory and cache size; the stand-in has none. */
	public static void p2p_kernel_start(String dir, int size) {
	}

	/** Sets the kernel mode; the stand-in has no kernel. */
	public static void p2p_kernel_setmode(int mode) {
	}

	/**
	 * The local port the kernel serves playlists on, or -1 when it is not serving. The stand-in
	 * never serves: -1.
	 */
	public static int p2p_kernel_getPort() {
		return -1;
	}

	/** Pauses the kernel; the stand-in has no kernel. */
	public static void p2p_kernel_pause() {
	}

	/** Stops the kernel; the stand-in has no kernel. */
	public static void p2p_kernel_stop() {
	}

	public void setOnPreviewPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mOnPreviewPreparedListener = listener;
	}

	/** The surface the preview would be drawn on; the stand-in draws no preview frame. */
	public void setPreviewSurfaceHolder(SurfaceHolder holder) {
	}

	/**
	 * Starts a preview of the keyframe at position (ms). Once the preview is ready, the preview
	 * prepared listener is called with this player, from the message loop; a later request or
	 * stopVideoPreview replaces a pending one.
	 */
	public void startVideoPreview(int position, int timeout) {
		mHandler.removeCallbacksAndMessages(null);
		mPreviewing = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mPreviewing && mOnPreviewPreparedListener != null) {
					mOnPreviewPreparedListener.onPrepared(FFMpegPlayer.this);
				}
			}
		});
	}

	/**
	 * Stops the preview; a pending preview prepared call is dropped.
	 */
	public void stopVideoPreview() {
		mHandler.removeCallbacksAndMessages(null);
		mPreviewing = false;
	}
}
