package com.prisafen.xvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.media.ffmpeg.FFMpegPlayer;

import hessian._A;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.velreren.android.corejar.QYVedioLib;
import org.velreren.android.corejar.factory.SharedPreferencesFactory;
import org.velreren.android.corejar.utils.Utility;
import org.velreren.android.coreplayer.AbstractPlayActivity;
import org.velreren.android.coreplayer.Mp4VideoView;
import org.velreren.android.coreplayer.PreparePlayer;
import org.velreren.android.coreplayer.TSVideoView;
import org.velreren.android.coreplayer.utils.AbstractInitLocalData;
import org.velreren.android.video.miniplayer.MiniFloatWindowManager;
import org.velreren.android.video.miniplayer.VideoViewMiniView;
import org.velreren.android.video.play.impl.ControlPanel;
import org.velreren.android.video.play.impl.mp4.Mp4PlayActivity;
import org.velreren.android.video.playImpl.PlayerControlData;

/**
 * TS playback: album 1004 is marked TS by the stand-in and the init reply gives
 * the TS types "4,8".
 */
@RunWith(XVideoTestRunner.class)
public class TsPlaybackTest {

	@After
	public void settle() {
		TestSupport.settle();
	}

	@Test
	public void tsAlbumPlaysTheAddressOfTheFirstInitTypeThroughTheFfmpegPlayer() {
		Mp4PlayActivity p = startAlbum(1004, null);
		assertTrue(p.getPlayAddr(), p.getPlayAddr().contains("/media/2004_4.m3u8?msessionid="));
		assertTrue(p.getNextPlayAddr(), p.getNextPlayAddr().contains("/media/2005_4.m3u8"));
		assertEquals(4, AbstractPlayActivity.sCurTSType);
		TSVideoView v = (TSVideoView) TestSupport.videoView(p);
		assertTrue(v.getMediaPlayer() instanceof FFMpegPlayer);
		assertTrue(v.isPlaying());
	}

	/** The TS address follows the init types; an empty type list plays the mp4 address. */
	@Test
	public void tsAddressIsChosenByTheInitType() {
		Mp4PlayActivity p = startAlbum(1004, "8");
		assertTrue(p.getPlayAddr(), p.getPlayAddr().contains("/media/2004_8.m3u8"));
		assertTrue(p.getNextPlayAddr(), p.getNextPlayAddr().contains("/media/2005_8.m3u8"));
		assertEquals(8, AbstractPlayActivity.sCurTSType);

		// no entry of type 5: the first entry is played and its type becomes current
		p = startAlbum(1004, "5");
		assertTrue(p.getPlayAddr(), p.getPlayAddr().contains("/media/2004_4.m3u8"));
		assertEquals(4, AbstractPlayActivity.sCurTSType);

		p = startAlbum(1004, "");
		assertTrue(p.getPlayAddr(), p.getPlayAddr().contains("/media/2004.mp4"));
		assertFalse(TestSupport.videoView(p) instanceof TSVideoView);
		// the buffering overlay is for TS only
		buffered(p, 40);
		assertEquals(View.GONE, p.findViewById(R.id.tsBufferedLayout).getVisibility());
	}

	@Test
	public void bufferingOverlayShowsThePercentsUntilFull() {
		Mp4PlayActivity p = startAlbum(1004, null);
		buffered(p, 35);
		assertEquals(View.VISIBLE, p.findViewById(R.id.tsBufferedLayout).getVisibility());
		assertEquals("正在缓冲35% ...", ((TextView) p.findViewById(R.id.ts_buffered_percents)).getText().toString());
		buffered(p, 100);
		assertEquals(View.GONE, p.findViewById(R.id.tsBufferedLayout).getVisibility());
	}

	@Test
	public void draggingTheSeekBarShowsAPreviewThatFollowsTheFingerAndClosesAfterRelease() {
		Mp4PlayActivity p = startAlbum(1004, null);
		Mp4VideoView v = (Mp4VideoView) TestSupport.videoView(p);
		buffered(p, 100);
		// a tap shows the control panel with the seek bar
		touch(p, MotionEvent.ACTION_DOWN, 160, 200);
		touch(p, MotionEvent.ACTION_UP, 160, 200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		SeekBar bar = ((ControlPanel) p.getPlayUser().mControlPanel).mPlayControlProgress;
		assertTrue(bar.isShown());
		int[] at = new int[2];
		bar.getLocationOnScreen(at);
		int mid = p.getResources().getDisplayMetrics().widthPixels / 2;
		float y = at[1] + bar.getHeight() / 2f, quarter = at[0] + bar.getWidth() / 4f, half = at[0] + bar.getWidth() / 2f;

		touch(p, MotionEvent.ACTION_DOWN, quarter, y);
		VideoViewMiniView mini = (VideoViewMiniView) MiniFloatWindowManager.getInstance(p).mAbstractMiniView;
		assertTrue(mini.mainView.isAttachedToWindow());
		assertEquals(View.VISIBLE, mini.mainView.getVisibility());
		assertEquals("00:00:15", mini.mPlayTime.getText().toString());
		assertEquals((int) quarter - mid, mini.videoparams.x);
		// the keyframe preview is ready: its progress bar is gone
		assertEquals(View.GONE, mini.mProgressBar.getVisibility());
		assertFalse(v.isPlaying());

		touch(p, MotionEvent.ACTION_MOVE, half, y);
		assertEquals("00:00:30", mini.mPlayTime.getText().toString());
		assertEquals((int) half - mid, mini.videoparams.x);

		touch(p, MotionEvent.ACTION_UP, half, y);
		assertTrue(v.isPlaying());
		assertEquals(30000, v.getCurrentPosition(), 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(View.INVISIBLE, mini.mainView.getVisibility());
		// buffering caused by the seek is no stall
		buffered(p, 30);
		assertEquals("0", p.getBufferStatistics().toString().split("\t")[12]);
	}

	@Test
	public void stallsAreCountedAndSentAsTheKdbRecordWhenTheEpisodeEnds() {
		Mp4PlayActivity p = startAlbum(1004, null);
		buffered(p, 40); // before the first full buffer: no stall
		buffered(p, 100);
		buffered(p, 40); // a stall
		buffered(p, 30); // the same stall
		buffered(p, 100);
		MediaPlayer mp = ((Mp4VideoView) TestSupport.videoView(p)).getMediaPlayer();
		shadowOf(mp).invokeCompletionListener();
		shadowOf(Looper.getMainLooper()).idle();
		// the client-download offer comes first
		ShadowDialog.getLatestDialog().findViewById(R.id.phone_download_cancel_btn).performClick();
		String[] kdb = TestSupport.server().received().stream().filter(r -> r.startsWith("kdb\t")).reduce((a, b) -> b)
				.orElseThrow(AssertionError::new).split("\\\\t", -1); // the stand-in keeps tabs as \t
		assertEquals("1004", kdb[8]);
		assertEquals("2004", kdb[9]);
		assertEquals("4", kdb[11]);
		assertEquals("1", kdb[12]);
		assertTrue(kdb[13], kdb[13].matches("\\d+"));
	}

	/**
	 * Launches, then starts the player on the album as the launch screen does, with the init reply's
	 * types replaced when tsType is not null; returns it once it plays.
	 */
	private static Mp4PlayActivity startAlbum(int albumId, String tsType) {
		QYVedioLib.mInitApp.tsType = null;
		Intent launch = TestSupport.launch();
		// the launch screen does not wait for the init reply
		assertTrue(TestSupport.waitFor(() -> QYVedioLib.mInitApp.tsType != null));
		if (tsType != null)
			QYVedioLib.mInitApp.tsType = tsType;
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferencesFactory.set(app, "KEY_VERSION_UPGRADE", Utility.getVersionName(app));
		_A a = new _A();
		a._id = albumId;
		PreparePlayer.play(Robolectric.buildActivity(Activity.class).setup().get(), Mp4PlayActivity.class, a, null, null,
				PreparePlayer.eObj.mForStatistics, new PlayerControlData(),
				(AbstractInitLocalData) launch.getSerializableExtra("INIT_VIEW_OBJECT"));
		Mp4PlayActivity p = Robolectric.buildActivity(Mp4PlayActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertTrue(TestSupport.waitFor(() -> TestSupport.videoView(p) != null && TestSupport.videoView(p).isPlaying()));
		return p;
	}

	/** The player reports the buffered percent (message 3 of the user's handler). */
	private static void buffered(Mp4PlayActivity p, int percent) {
		Handler h = p.getHandler();
		h.sendMessage(h.obtainMessage(3, percent, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(Activity a, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
