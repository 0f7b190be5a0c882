/*
 * Robolectric tests of Mp4PlayActivity's main flow: loading an album and its episodes, the network
 * check before loading, the control panel and seek bar, going on to the next episode or album,
 * error retries, play records and resuming, and exit. setUp clears static player state and stores
 * the app's version under KEY_VERSION_UPGRADE before each test. Each test opens the player on an
 * album through open, waits with playing for a given episode to be under way, then drives it with
 * taps, drags, clicks, shadow MediaPlayer callbacks and main-looper time.
 */
package org.velreren.android.video.play.impl.mp4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prisafen.xvideo.R;
import com.prisafen.xvideo.TestSupport;
import com.prisafen.xvideo.XVideoTestRunner;

import hessian._A;
import hessian._T;

import java.time.Duration;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.corejar.factory.SharedPreferencesFactory;
import org.velreren.android.corejar.model.RC;
import org.velreren.android.corejar.utils.Utility;
import org.velreren.android.coreplayer.Mp4VideoView;
import org.velreren.android.coreplayer.PlayExtraObject;
import org.velreren.android.coreplayer.utils.Base64;
import org.velreren.android.video.LogicVar;
import org.velreren.android.video.util.UIs;

/**
 * The player against the stand-in: load, network check, playing and its controls, next and
 * completion, errors, play records and exit, plus the rules they rest on.
 */
@RunWith(XVideoTestRunner.class)
public class PlayerTest {

	@After
	public void settle() {
		TestSupport.settle();
	}
	/**
	 * The application whose string resources, package name and shadow the tests use.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Launch intent from TestSupport; open copies it for each player, so extras added there never
	 * reach this shared one.
	 */
	private Intent launch;

	@Before
	public void setUp() {
		// a new process: no cached download dialog, no completion pending
		UIs.mDialog = null;
		Mp4User.invokeCompleteMethod = false;
		launch = TestSupport.launch();
		// The current version name is stored under the key the first run writes.
		SharedPreferencesFactory.set(app, "KEY_VERSION_UPGRADE", Utility.getVersionName(app));
	}

	/** Opens the player on an album (and episode when tvId > 0), as the launch screen does. */
	private ActivityController<Mp4PlayActivity> open(int albumId, int tvId) {
		// The album is always set, an episode only when tvId is positive; otherwise the player
		// picks the episode itself, which for album 1005 is 2009.
		PlayExtraObject e = new PlayExtraObject();
		e.aObj = new _A();
		e.aObj._id = albumId;
		if (tvId > 0) {
			e.tObj = new _T();
			e.tObj._id = tvId;
		}
		e.mForStatistics = new Object[] { 3, null, 4998, null };
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(Mp4PlayActivity.class,
				new Intent(launch).putExtra("EXTRA_NAME_FORSTATISTICS", e)).setup();
	}

	private static boolean playing(Mp4PlayActivity a, int tvId) {
		// Waits until the current episode has this id and its video view reports playing; false if
		// waitFor gives up first.
		return TestSupport.waitFor(() -> a.getT() != null && a.getT()._id == tvId && TestSupport.videoView(a) != null
				&& TestSupport.videoView(a).isPlaying());
	}

	private static MediaPlayer player(Mp4PlayActivity a) {
		// Each retry after an error makes a new MediaPlayer, so this is read afresh on every call.
		return ((Mp4VideoView) TestSupport.videoView(a)).getMediaPlayer();
	}

	private static void idle(long ms) {
		// Moves the main-looper clock by ms and runs what became due; idle(0) runs only what is
		// due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(Mp4PlayActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int panel(Mp4PlayActivity a) {
		return a.findViewById(R.id.playControlRootLayout).getVisibility();
	}

	/** A single tap on the middle of the screen, confirmed after the double-tap time. */
	private static void tap(Mp4PlayActivity a) {
		View root = a.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		float x = root.getWidth() / 2f, y = root.getHeight() / 2f;
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Down and up share downTime t, the up 50 ms later; 400 ms of looper time then let the
		// single tap be confirmed once no second tap has come.
		idle(400);
	}

	/** Drags the seek bar's thumb to the given share of its track and lets go. */
	private static void drag(SeekBar bar, float share) {
		// x lies inside the padded track: with width 1000 and padding 20 on each side, share 0.25
		// gives 20 + 0.25 × 960 = 260.
		float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		float y = bar.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
		// idle(0) runs what the release posted for now before the caller checks the position.
		idle(0);
	}

	/** The showing alert with this message (the update offer may show above it), or null. */
	private static AlertDialog shown(String message) {
		// Only alerts still showing count, scanned oldest first, so the first match is the one
		// returned.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				return (AlertDialog) d;
		return null;
	}

	private static AlertDialog alert(String message) {
		// Fails with the message as its text when no such alert shows within waitFor's wait;
		// otherwise returns it.
		assertTrue(message, TestSupport.waitFor(() -> shown(message) != null));
		return shown(message);
	}

	/** Answers the client-download dialog with "later". */
	private static void laterOnDownloadDialog() {
		// Requires UIs.mDialog to be set and showing; setUp clears it so each test sees the dialog
		// its own player made.
		assertTrue(UIs.mDialog.isShowing());
		UIs.mDialog.findViewById(R.id.phone_download_cancel_btn).performClick();
		idle(0);
	}

	private static RC record(int albumId) {
		return LogicVar.mRCOp.getLocalRCByAlbumID(albumId, "");
	}

	// ---- one test per job ----

	@Test
	public void loadTakesAlbumAndEpisodesFromServerAndStoresEpisodesOnClose() {
		ActivityController<Mp4PlayActivity> c = open(1005, 0);
		Mp4PlayActivity a = c.get();
		// Opened without an episode, album 1005 starts with episode 2009 and knows 2010 as next.
		assertTrue(playing(a, 2009));
		assertEquals("港湾往事", a.getA()._t);
		assertEquals(2010, a.getNextT()._id);
		String base = TestSupport.server().getBase();
		// The session id is the Base64 of the IMEI bytes with line breaks removed, appended as
		// msessionid to the current address; the next address is compared without it.
		String session = Base64.encodeToString(Utility.getIMEI(app).getBytes(), 0).replace("\n", "").trim();
		assertEquals(base + "media/2009.mp4?msessionid=" + session, a.getPlayAddr());
		assertTrue(TestSupport.waitFor(() -> (base + "media/2010.mp4").equals(a.getNextPlayAddr())));
		// Episodes are not in the database while playing; closing the player stores both.
		assertTrue(LogicVar.mTvOp.getTvByAlbumId(1005).isEmpty());

		c.pause().stop().destroy();
		assertTrue(TestSupport.waitFor(() -> LogicVar.mTvOp.getTvByAlbumId(1005).size() == 2));
	}

	@Test
	public void networkCheckBeforeLoading() {
		TestSupport.network(-1);
		// With no network the off alert's button finishes the player before any play user exists.
		Mp4PlayActivity off = open(1011, 0).get();
		alert(app.getString(R.string.dialog_network_off)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(off.isFinishing());
		assertNull(off.getPlayUser());

		// On mobile data the 2G/3G alert decides: negative finishes, positive plays episode 2028.
		TestSupport.network(ConnectivityManager.TYPE_MOBILE);
		Mp4PlayActivity cancel = open(1011, 0).get();
		alert(app.getString(R.string.dialog_2g3g)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertTrue(cancel.isFinishing());

		Mp4PlayActivity go = open(1011, 0).get();
		alert(app.getString(R.string.dialog_2g3g)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(playing(go, 2028));
	}

	@Test
	public void playingShowsThePanelAndFollowsItsControls() {
		Mp4PlayActivity a = open(1005, 0).get();
		assertTrue(playing(a, 2009));
		Mp4VideoView v = (Mp4VideoView) TestSupport.videoView(a);
		assertEquals(a.getPlayAddr(), v.getSkipLastURL());
		assertEquals(View.GONE, a.findViewById(R.id.progress_indicator).getVisibility());
		SeekBar bar = (SeekBar) a.findViewById(R.id.playControlProgress);
		assertTrue(bar.isEnabled());
		assertEquals(30000, v.getCurrentPosition()); // the skip setting: the episode starts at 30 s

		// Ten seconds on from the 30 s start the clock reads 00:00:40 of a 60 s video.
		idle(10000);
		assertEquals("电视剧:港湾往事 第1集", text(a, R.id.playControlEpisodeTitle));
		assertEquals("00:00:40", text(a, R.id.playControlCurrentTime));
		assertEquals("/00:01:00", text(a, R.id.playControlDnTime));
		assertEquals(Utility.getCurrentTimeBy24Hour(), text(a, R.id.playControlTime));

		assertEquals(View.GONE, panel(a));
		// The panel starts hidden and a single tap shows it.
		tap(a);
		assertEquals(View.VISIBLE, panel(a));

		// The pause control toggles: the first click pauses, the second resumes.
		a.findViewById(R.id.playControlPause).performClick();
		assertFalse(v.isPlaying());
		a.findViewById(R.id.playControlPause).performClick();
		assertTrue(v.isPlaying());

		// A quarter of the track on a 60 s video seeks to about 15 s.
		drag(bar, 0.25f);
		assertTrue(Math.abs(v.getCurrentPosition() - 15000) < 1000);
		// Five seconds without showing it again hide the panel.
		idle(5000);
		assertEquals(View.GONE, panel(a));
	}

	@Test
	public void nextGoesToTheNextEpisodeOrAlbumAndCompletionDoesTheSame() {
		Mp4PlayActivity a = open(1005, 2010).get();
		assertTrue(playing(a, 2010));
		// the next episode's address is fetched ahead
		assertTrue(TestSupport.waitFor(() -> a.getNextPlayAddr() != null));

		// Next and completion both bring up the download dialog first; answering later lets the
		// move go on.
		a.findViewById(R.id.playControlNext).performClick();
		laterOnDownloadDialog();
		assertTrue(playing(a, 2011));

		// Completion of 2011 moves to 2012, the album's last episode, so there is no next episode.
		shadowOf(player(a)).invokeCompletionListener();
		idle(0);
		laterOnDownloadDialog();
		assertTrue(playing(a, 2012));
		assertNull(a.getNextT());

		// no next episode: the album after 1005 in the list, 1002
		a.findViewById(R.id.playControlNext).performClick();
		laterOnDownloadDialog();
		assertTrue(playing(a, 2002));
		assertEquals(1002, a.getA()._id);
	}

	@Test
	public void firstErrorRetriesAtTheSamePositionSecondShowsFailureAndLogs() {
		Mp4PlayActivity a = open(1011, 0).get();
		assertTrue(playing(a, 2028));
		// 12.5 s of looper time put the position past 11 s.
		idle(12500);
		int position = a.getPlayUser().currentPlayPosition;
		assertTrue(position >= 11000);

		MediaPlayer first = player(a);
		// The first error replaces the MediaPlayer and replays the same address from the position
		// cut to whole seconds, e.g. 12480 ms resumes at 12000.
		shadowOf(first).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertNotSame(first, player(a));
		assertTrue(playing(a, 2028));
		assertEquals(a.getPlayAddr(), ((Mp4VideoView) TestSupport.videoView(a)).getSkipLastURL());
		assertEquals(position / 1000 * 1000, player(a).getCurrentPosition());

		// the address stops answering: the retry never gets prepared and fails too
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, -1));
		shadowOf(player(a)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		// This error still leads to a retry without the failure alert; the following one, on a
		// retry that never prepared, shows it and sends an exceptionLog record naming episode
		// 2028.
		assertNull(shown(app.getString(R.string.dialog_request_failure)));
		shadowOf(player(a)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		alert(app.getString(R.string.dialog_request_failure));
		assertTrue(TestSupport.waitFor(() -> TestSupport.server().received().stream()
				.anyMatch(r -> r.startsWith("exceptionLog\t") && r.contains("2028"))));
	}

	@Test
	public void leavingSavesTheRecordAndTheNextOpenResumes() {
		ActivityController<Mp4PlayActivity> c = open(1002, 0);
		assertTrue(playing(c.get(), 2002));
		// 20.5 s of play are stored as 20 whole seconds along with the episode id and its name.
		idle(20500);
		c.pause().stop().destroy();
		RC rc = record(1002);
		assertEquals(2002, rc.tvId);
		assertEquals(20, rc.videoPlayTime);
		assertEquals("海上来信", rc.videoName);

		// the launch screen opens the album of the newest record
		Mp4PlayActivity again = Robolectric.buildActivity(Mp4PlayActivity.class, TestSupport.launch()).setup().get();
		assertTrue(playing(again, 2002));
		assertEquals(1002, again.getA()._id);
		assertEquals(20000, player(again).getCurrentPosition());
		assertTrue(ShadowToast.showedToast(again.getString(R.string.toast_last_play_postion, 1)));
	}

	@Test
	public void backAsksThenExitSendsStatisticsAndEndsTheProcess() {
		Mp4PlayActivity a = open(1001, 0).get();
		assertTrue(playing(a, 2001));
		idle(5000);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog d = alert(app.getString(R.string.dialog_exit_appl));
		// The process is still alive while the exit alert is up; only the positive answer ends it.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Exit sends both a vv and a kdb record before the process is killed.
		assertTrue(TestSupport.waitFor(() -> TestSupport.server().received().stream().anyMatch(r -> r.startsWith("vv\t"))
				&& TestSupport.server().received().stream().anyMatch(r -> r.startsWith("kdb\t"))));
		// A further second of looper time lets the finish and the kill run.
		idle(1000);
		assertTrue(a.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	// ---- rules ----

	@Test
	public void requestFailureTakesAlbumAndEpisodesFromTheDatabaseAndOffersRetry() {
		ActivityController<Mp4PlayActivity> c = open(1005, 0);
		assertTrue(playing(c.get(), 2009));
		c.pause().stop().destroy();
		// The first open stores album 1005's two episodes, which the failing open below reads
		// back.
		assertTrue(TestSupport.waitFor(() -> LogicVar.mTvOp.getTvByAlbumId(1005).size() == 2));

		// Nothing answers on port 1, so the album request fails and the failure alert shows while
		// the current and next episodes come from the database.
		System.setProperty("xvideo.server", "http://127.0.0.1:1/");
		Mp4PlayActivity a = open(1005, 0).get();
		AlertDialog d = alert(app.getString(R.string.dialog_request_failure));
		assertEquals("港湾往事 第1集", a.getT()._n);
		assertEquals(2010, a.getNextT()._id);
		// The retry below reaches the server and plays 2009, so the server is reachable again
		// after this call.
		TestSupport.server();
		// The negative button is the retry here.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(playing(a, 2009));
	}

	@Test
	public void nextAlbumWrapsToTheFirstOfTheList() {
		Mp4PlayActivity a = open(1013, 2032).get();
		assertTrue(playing(a, 2032));
		// Album 1013 is last in albumIdList, so completion wraps to the first album, 1011, and its
		// episode 2028.
		assertEquals("1013", a.albumIdList.get(a.albumIdList.size() - 1));
		shadowOf(player(a)).invokeCompletionListener();
		idle(0);
		laterOnDownloadDialog();
		assertTrue(playing(a, 2028));
		assertEquals(1011, a.getA()._id);
	}

	@Test
	public void recordKeepsWholeSecondsAndMarksFinishedEpisodes() {
		Mp4PlayActivity a = open(1005, 0).get(); // e_t 2600 s
		assertTrue(playing(a, 2009));
		// Each case is {position ms, stored seconds} against e_t 2600 s: 95400 is cut to 95, 500
		// rounds up to 1 while 0 stays 0, 2599999 gives 2599, and reaching 2600000 stores 0 for a
		// finished episode.
		int[][] cases = { { 95400, 95 }, { 500, 1 }, { 0, 0 }, { 2599999, 2599 }, { 2600000, 0 } };
		for (int[] k : cases) {
			a.getPlayUser().currentPlayPosition = k[0];
			// Each onDestroy(true) rewrites album 1005's record, so all cases run on one player.
			a.getPlayUser().onDestroy(true);
			assertEquals("at " + k[0] + " ms", k[1], record(1005).videoPlayTime);
		}
		Mp4PlayActivity b = open(1011, 0).get(); // no e_t, 900 s long
		assertTrue(playing(b, 2028));
		// Without e_t the video length is the end: 898 s is kept, while 899 s, within the last
		// second of 900, already counts as finished and stores 0.
		int[][] noEnd = { { 898000, 898 }, { 899000, 0 } };
		for (int[] k : noEnd) {
			b.getPlayUser().currentPlayPosition = k[0];
			b.getPlayUser().onDestroy(true);
			assertEquals("at " + k[0] + " ms", k[1], record(1011).videoPlayTime);
		}
	}

	@Test
	public void seekBarPositionMathHoldsForLongVideos() {
		// An hour-long video: with the bar's 1000 steps that the last assertion implies, one step
		// is 3600 ms.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		Mp4PlayActivity a = open(1011, 0).get();
		assertTrue(playing(a, 2028));
		tap(a);
		SeekBar bar = (SeekBar) a.findViewById(R.id.playControlProgress);
		// Three quarters of the track moves the bar past 700 and seeks to about 3600 ms per step.
		drag(bar, 0.75f);
		assertTrue(bar.getProgress() > 700);
		assertTrue(Math.abs(3600 * bar.getProgress() - player(a).getCurrentPosition()) < 100);
		idle(1000);
		// 1000L keeps the product in long: at 2700000 ms, 1000 × 2700000 would pass the int limit
		// of 2147483647.
		assertEquals(1000L * player(a).getCurrentPosition() / 3600000, bar.getProgress());
	}

	@Test
	public void panelHidesFiveSecondsAfterItWasLastShown() {
		Mp4PlayActivity a = open(1011, 0).get();
		assertTrue(playing(a, 2028));
		tap(a);
		// Shown by the tap, the panel is still visible 4.5 s later and hidden after another 0.6 s.
		idle(4500);
		assertEquals(View.VISIBLE, panel(a));
		idle(600);
		assertEquals(View.GONE, panel(a));

		tap(a);
		idle(2000);
		tap(a); // a tap on the shown panel hides it at once
		assertEquals(View.GONE, panel(a));
		idle(1000);
		tap(a); // shown again: the earlier hide no longer counts
		// The hide set at the first showing, due within these 4.5 s, does not fire; the panel
		// stays until 5 s after this showing.
		idle(4500);
		assertEquals(View.VISIBLE, panel(a));
		idle(600);
		assertEquals(View.GONE, panel(a));
	}
}
