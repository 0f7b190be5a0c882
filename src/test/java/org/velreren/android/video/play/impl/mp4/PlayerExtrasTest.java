/*
 * Robolectric tests that drive Mp4PlayActivity through its side features: first-run help overlays
 * and the shortcut offer, the update offer, prompts on network changes, swipes for volume,
 * brightness and seeking, waiting for the unlock, pausing when the device is turned over, the
 * client-download dialog, and play records sent to the server or kept in a file. Each test starts
 * a player, feeds it clicks, broadcasts, touch events and main-looper time, then checks views,
 * dialogs, system services, started intents and received records. Static player state a test
 * depends on is set by that test before it starts the player.
 */
package org.velreren.android.video.play.impl.mp4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.prisafen.xvideo.R;
import com.prisafen.xvideo.TestSupport;
import com.prisafen.xvideo.TurningService;
import com.prisafen.xvideo.XVideoTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.velreren.android.corejar.QYVedioLib;
import org.velreren.android.corejar.factory.SharedPreferencesFactory;
import org.velreren.android.coreplayer.Mp4VideoView;
import org.velreren.android.video.LogicVar;
import org.velreren.android.video.database.adapter.StatisticsUtil;
import org.velreren.android.video.play.impl.PlayNetWorkReciever;
import org.velreren.android.video.util.UIs;
import org.velreren.android.video.util.UpdateUtils;

@RunWith(XVideoTestRunner.class)
public class PlayerExtrasTest {

	/**
	 * Runs after every test in this class, so each one ends through the same TestSupport.settle
	 * call whether it passed or failed.
	 */
	@After
	public void settle() {
		TestSupport.settle();
	}
	/**
	 * The Robolectric application: broadcasts go out through it, and its shadow reports the
	 * activities, services and broadcasts the player started.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void firstRunShowsBothHelpOverlaysThenOffersTheShortcutAndStoresTheVersion() {
		// The player is built straight from the launch intent here, and the assertions below show
		// it coming up with the help overlays rather than playing.
		Intent intent = TestSupport.launch();
		Mp4PlayActivity a = Robolectric.buildActivity(Mp4PlayActivity.class, intent).setup().get();
		// Only the first overlay shows at start; the second waits, GONE, until the first is
		// tapped.
		View help1 = a.findViewById(R.id.helpLayout1), help2 = a.findViewById(R.id.helpLayout2);
		assertEquals(View.VISIBLE, help1.getVisibility());
		assertEquals(View.GONE, help2.getVisibility());
		help1.performClick();
		idle();
		// After the tap the first overlay is gone from the view tree, not merely hidden, so the
		// lookup returns null while the second overlay becomes visible.
		assertNull(a.findViewById(R.id.helpLayout1));
		assertEquals(View.VISIBLE, help2.getVisibility());
		// No video view exists while help is on screen; playback begins only after the second
		// overlay and the shortcut offer, which the last assertion waits for.
		assertNull(TestSupport.videoView(a));
		help2.performClick();
		idle();
		// The shortcut offer is an alert found by its message; its positive button sends the
		// install broadcast checked next.
		dialog(a.getString(R.string.dialog_create_short)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// lastBroadcast keeps the newest intent with this action, so an earlier one with the same
		// action is not the one checked.
		Intent install = lastBroadcast("com.android.launcher.action.INSTALL_SHORTCUT");
		assertEquals(a.getString(R.string.app_name), install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// Getting through the first run stores the version "3.1" under KEY_VERSION_UPGRADE and
		// sets DIALOG_CREATE_SHORT, both read back through SharedPreferencesFactory.
		assertEquals("3.1", SharedPreferencesFactory.get(a, "KEY_VERSION_UPGRADE", ""));
		assertTrue(SharedPreferencesFactory.hasKey(a, "DIALOG_CREATE_SHORT"));
		assertTrue(TestSupport.waitFor(() -> playing(a)));
	}

	@Test
	public void updateCheckOffersTheNewerVersionOnceTheDidIsKnown() {
		// The offer is tied to this static flag, so it is set before the player starts.
		LogicVar.gUpdatePrompt = true;
		Mp4PlayActivity a = TestSupport.startPlayer().get();
		// The offer depends on the did coming back from the server, so the test waits for it
		// first.
		assertTrue(TestSupport.waitFor(() -> QYVedioLib.mInitApp.did != null));
		// Two seconds of main-looper time let any delayed work run before the latest alert is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The message names the server's newer version, "3.2".
		assertTrue(String.valueOf(shadowOf(offer).getMessage()).contains("3.2"));
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The positive button opens the APK address on the server with ACTION_VIEW.
		assertEquals(TestSupport.server().getBase() + "apk/xvideo.apk", open.getDataString());
	}

	@Test
	public void updateIsOfferedOnlyForANewerVersionAndOncePerProcess() {
		Mp4PlayActivity a = TestSupport.startPlayer().get();
		// Against the installed "3.1", "3.10" and "3.1.1" must count as newer while "3.1.0", with
		// its extra zero, must not; an empty version is never newer.
		String[] newer = { "3.2", "3.10", "3.1.1", "4" }, notNewer = { "3.1", "3.1.0", "3.0.9", "2.99", "" };
		for (String v : newer) {
			// The flag is set again before every call, because after a call returns true the next
			// one returns false, as the assertion after this loop shows.
			LogicVar.gUpdatePrompt = true;
			QYVedioLib.mInitApp.upVersion = v;
			assertTrue(v, UpdateUtils.updateAPK(a, null));
		}
		// With upVersion still "4" but the flag not set again, no second offer is made.
		assertFalse(UpdateUtils.updateAPK(a, null));
		for (String v : notNewer) {
			LogicVar.gUpdatePrompt = true;
			QYVedioLib.mInitApp.upVersion = v;
			assertFalse(v, UpdateUtils.updateAPK(a, null));
		}
	}

	@Test
	public void mobileDataPausesAndAsksAndLosingTheNetworkShowsTheOffDialog() {
		Mp4PlayActivity a = TestSupport.startPlayer().get();
		// The change to mobile data is only noticed once the connectivity broadcast is sent; the
		// player then pauses and asks.
		TestSupport.network(ConnectivityManager.TYPE_MOBILE);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertFalse(playing(a));
		// Agreeing to play on mobile data resumes playback.
		dialog(a.getString(R.string.dialog_2g3g)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(TestSupport.waitFor(() -> playing(a)));
		// With no network the player shows the off dialog and stays paused.
		TestSupport.network(-1);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertNotNull(dialog(a.getString(R.string.dialog_network_off)));
		assertFalse(playing(a));
	}

	@Test
	public void mobilePromptOnlyAfterWifiOrOff() {
		Mp4PlayActivity a = TestSupport.startPlayer().get();
		String ask = a.getString(R.string.dialog_2g3g);
		// A receiver made directly and fed onReceive below, so each step reaches exactly this
		// receiver without broadcast delivery.
		PlayNetWorkReciever r = new PlayNetWorkReciever(a, null);
		// from WiFi, mobile on 2G: off keeps WiFi as the last state, so mobile asks; mobile to
		// mobile asks no more; Ethernet is not stored either; back on WiFi, mobile asks again
		int[][] steps = { { -1, 0 }, { ConnectivityManager.TYPE_MOBILE, 1 }, { ConnectivityManager.TYPE_MOBILE_HIPRI, 0 },
				{ -1, 0 }, { ConnectivityManager.TYPE_MOBILE, 0 }, { ConnectivityManager.TYPE_ETHERNET, 0 },
				{ ConnectivityManager.TYPE_MOBILE, 0 }, { ConnectivityManager.TYPE_WIFI, 0 }, { ConnectivityManager.TYPE_MOBILE, 1 } };
		// Each step is {network type, prompts expected}; the count is taken before and after, so
		// earlier dialogs, which stay in the shown list, don't affect the result.
		for (int[] step : steps) {
			int before = count(ask);
			// Subtype EDGE is a 2G network, matching the note above.
			network(step[0], TelephonyManager.NETWORK_TYPE_EDGE);
			r.onReceive(a, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			assertEquals(step[1], count(ask) - before);
		}
		// a player started while offline asks on the first mobile network
		network(-1, 0);
		// A new receiver created while offline has no earlier network to compare against.
		r = new PlayNetWorkReciever(a, null);
		// LTE still counts as mobile data and gets the prompt.
		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
		int before = count(ask);
		r.onReceive(a, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(1, count(ask) - before);
		// Declining on mobile data finishes the player.
		dialog(ask).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void swipesSetVolumeAndBrightnessAndSeekAndLiftingHidesTheOverlays() {
		Mp4PlayActivity a = TestSupport.startPlayer().get();
		Mp4User u = (Mp4User) a.getPlayUser();
		// Gesture coordinates are fractions of the player's own window size, which decides which
		// third of the screen a swipe starts in.
		float w = u.windowWidth, h = u.windowHeight;
		AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		// Volume starts at 5; the clamp test shows 15 as the top of this stream, shown as 100%.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		View overlay = a.findViewById(R.id.operation_volume_brightness);
		TextView percent = (TextView) a.findViewById(R.id.operation_percent), time = (TextView) a.findViewById(R.id.seekbar_percent);

		// An upward swipe of half the height on the right third raises the volume from 5 to 8,
		// shown as 58%; the x shift of 2 keeps the move nearly vertical.
		swipe(a, w * 0.9f, h * 0.75f, w * 0.9f + 2, h * 0.25f);
		assertEquals(8, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("58%", percent.getText().toString());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// Lifting the finger hides the volume and brightness overlay.
		lift(a);
		assertEquals(View.GONE, overlay.getVisibility());

		// On the left third an upward swipe of 0.3 of the height sets window brightness to 0.8,
		// shown as 80%.
		swipe(a, w * 0.1f, h * 0.65f, w * 0.1f + 2, h * 0.35f);
		assertEquals(0.8f, a.getWindow().getAttributes().screenBrightness, 0.005f);
		assertEquals("80%", percent.getText().toString());
		lift(a);

		int start = videoView(a).getCurrentPosition();
		// A horizontal swipe across half the width seeks forward 30 s; the y shift of 3 keeps it
		// nearly level.
		swipe(a, w * 0.2f, h / 2, w * 0.7f, h / 2 + 3);
		assertEquals(start + 30000, videoView(a).getCurrentPosition(), 100);
		assertEquals(View.VISIBLE, time.getVisibility());
		// The time label reads "00:00:30" once a second of main-looper time has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:00:30", time.getText().toString());
		lift(a);
		// Lifting also hides the time label.
		assertEquals(View.GONE, time.getVisibility());
	}

	@Test
	public void swipesOutsideTheirThirdOrTooSlantedDoNothingAndValuesClamp() {
		Mp4PlayActivity a = TestSupport.startPlayer().get();
		Mp4User u = (Mp4User) a.getPlayUser();
		float w = u.windowWidth, h = u.windowHeight;
		AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		View overlay = a.findViewById(R.id.operation_volume_brightness);
		TextView percent = (TextView) a.findViewById(R.id.operation_percent);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// the middle third, a slanted swipe on the right, and one leaving the right third
		swipe(a, w / 2, h * 0.75f, w / 2 + 2, h * 0.25f);
		lift(a);
		// Slanted: x moves a quarter of the width while y moves half the height, and the swipe is
		// ignored.
		swipe(a, w * 0.7f, h * 0.75f, w * 0.95f, h * 0.25f);
		lift(a);
		// Starts in the right third at 0.7 of the width but ends at 0.6, outside it, and changes
		// nothing either.
		swipe(a, w * 0.7f, h * 0.75f, w * 0.6f, h * 0.25f);
		// The overlay never appeared for any of the three swipes.
		assertEquals(View.GONE, overlay.getVisibility());
		lift(a);
		assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Brightness is still -1, the window's no-override default, so the brightness setting was
		// never touched.
		assertEquals(-1f, a.getWindow().getAttributes().screenBrightness, 0.001f);

		// From 13 the same half-height swipe would pass the top; the volume stops at 15 and shows
		// 100%.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 13, 0);
		swipe(a, w * 0.9f, h * 0.75f, w * 0.9f + 2, h * 0.25f);
		assertEquals(15, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("100%", percent.getText().toString());
		lift(a);
		// From 2, a downward half-height swipe stops at 0, shown as 0%.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
		swipe(a, w * 0.9f, h * 0.25f, w * 0.9f + 2, h * 0.75f);
		assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("0%", percent.getText().toString());
		lift(a);
		// A full-height downward swipe on the left leaves brightness at 0.01, not 0.
		swipe(a, w * 0.1f, h * 0.1f, w * 0.1f + 2, h * 0.9f);
		assertEquals(0.01f, a.getWindow().getAttributes().screenBrightness, 0.0001f);
		lift(a);
		WindowManager.LayoutParams lp = a.getWindow().getAttributes();
		// Brightness is set to 0.5 directly so the upward swipe starts from a known value and
		// stops at 1.
		lp.screenBrightness = 0.5f;
		a.getWindow().setAttributes(lp);
		swipe(a, w * 0.1f, h * 0.9f, w * 0.1f + 2, h * 0.1f);
		assertEquals(1f, a.getWindow().getAttributes().screenBrightness, 0.0001f);
		lift(a);

		// a forward seek past the end does not move
		videoView(a).seekTo(40000);
		idle();
		// At 30 s per half width this swipe asks for about 48 s more from 40 s; the position stays
		// at 40000 ms.
		swipe(a, w * 0.1f, h / 2, w * 0.9f, h / 2 + 3);
		assertEquals(40000, videoView(a).getCurrentPosition(), 100);
		lift(a);
	}

	@Test
	public void unlockResumesAndTurningTheDeviceOverPausesUntilTheResumeViewIsTapped() {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is registered before the player starts, so it already exists when
		// sensor listeners are set up.
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		ActivityController<Mp4PlayActivity> c = TestSupport.startPlayer();
		Mp4PlayActivity a = c.get();
		KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		// the screen goes off and comes back on locked: the player waits for the unlock
		c.pause().stop();
		shadowOf(km).setinRestrictedInputMode(true);
		c.restart().resume();
		idle();
		assertFalse(playing(a));
		shadowOf(km).setinRestrictedInputMode(false);
		// Unlocking and then sending USER_PRESENT lets the waiting player resume.
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		assertTrue(TestSupport.waitFor(() -> playing(a)));

		// Robolectric only records started services, so the test builds TurningService from that
		// intent and delivers the start command itself.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(TurningService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(TurningService.class, service).create().startCommand(0, 1);
		View resume = a.findViewById(R.id.trunscreen_playcontrol);
		// Gravity on +z and then -z means face up, then face down: turning the device over pauses
		// the video and shows the resume control.
		for (float z : new float[] { 9.8f, -9.8f }) {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 0, 0, z }).build());
			idle();
		}
		assertFalse(playing(a));
		assertEquals(View.VISIBLE, resume.getVisibility());
		// Tapping the resume control restarts playback and hides the control.
		resume.performClick();
		assertTrue(TestSupport.waitFor(() -> playing(a)));
		assertEquals(View.GONE, resume.getVisibility());
	}

	@Test
	public void pauseOffersTheClientDownloadWhenTheClientIsAbsent() {
		// Cleared so this player builds its own download dialog instead of reusing one left in the
		// static by an earlier test.
		UIs.mDialog = null;
		Mp4PlayActivity a = TestSupport.startPlayer().get();
		View pause = a.findViewById(R.id.playControlPause);
		// Pausing while the client package is missing shows the download dialog.
		pause.performClick();
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// OK closes the dialog and opens the download page with ACTION_VIEW.
		d.findViewById(R.id.phone_download_ok_btn).performClick();
		idle();
		assertFalse(d.isShowing());
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertTrue(open.getDataString().startsWith("http://ota.video.example/getPackage2.jsp?"));
		// After StatisticsUtil.builder(), the statistics file in the files dir holds a TAB_CLICK
		// line with the OK button's id.
		StatisticsUtil.builder();
		assertTrue(read(new File(a.getFilesDir(), StatisticsUtil.FILE_NAME)).contains("TAB_CLICK\t" + R.id.phone_download_ok_btn));

		// The first click resumes, the second pauses again, and the dialog comes back.
		pause.performClick();
		pause.performClick();
		idle();
		d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// Cancel closes it without starting any activity.
		d.findViewById(R.id.phone_download_cancel_btn).performClick();
		assertFalse(d.isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());

		// with the client installed the pause asks nothing, and "more" starts the client
		PackageInfo client = new PackageInfo();
		client.packageName = "com.qiyi.video";
		// With the client installed through the package-manager shadow, pausing shows no dialog.
		shadowOf(app.getPackageManager()).installPackage(client);
		pause.performClick();
		pause.performClick();
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		AdapterView<?> channels = (AdapterView<?>) a.findViewById(R.id.playChannelList);
		// The position just past the navigation entries picks the entry after them, which brings
		// up the dialog; OK then starts the client's package.
		channels.performItemClick(null, a.mInitLocalData.navList.size(), 0);
		idle();
		d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.phone_download_ok_btn).performClick();
		assertEquals("com.qiyi.video", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void uptimeTapsAndThePlayRecordReachTheServer() {
		// Records received before this test are skipped by newRecords through this index.
		int seen = TestSupport.server().received().size();
		UIs.mDialog = null;
		ActivityController<Mp4PlayActivity> c = TestSupport.startPlayer();
		Mp4PlayActivity a = c.get();
		// Record bodies hold their tabs as a backslash followed by t, hence the doubled backslash
		// here, while the kind is followed by a real tab; starting a player sends exactly one
		// UPTIME stat record.
		assertTrue(TestSupport.waitFor(() -> newRecords(seen, "stat", "UPTIME\\t") == 1));
		a.findViewById(R.id.playControlPause).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.phone_download_ok_btn).performClick();
		// Ending the player sends its play record as one vv record.
		c.pause().stop().destroy();
		assertTrue(TestSupport.waitFor(() -> newRecords(seen, "vv", "") == 1));
		Mp4PlayActivity next = TestSupport.startPlayer().get();
		// The earlier OK tap reaches the server as a TAB_CLICK stat once the next player has
		// started.
		assertTrue(TestSupport.waitFor(() -> newRecords(seen, "stat", "TAB_CLICK\\t" + R.id.phone_download_ok_btn) == 1));
		// the dialog closed by its button went with the ended player; the next player has its own
		next.findViewById(R.id.playControlPause).performClick();
		idle();
		// A dialog wraps the context it is given, so the base context shows which activity owns
		// the dialog.
		assertSame(next, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		ShadowDialog.getLatestDialog().findViewById(R.id.phone_download_cancel_btn).performClick();
	}

	@Test
	public void playRecordIsKeptInTheFilesOnExitOrWhenSendingFailsAndSentWithTheNext() throws Exception {
		// the player keeps the files dir of the first one in a static; each test has its own
		Field path = org.velreren.android.coreplayer.AbstractPlayActivity.class.getDeclaredField("mVVFilePath");
		path.setAccessible(true);
		path.set(null, null);
		int seen = TestSupport.server().received().size();
		Mp4PlayActivity a = TestSupport.startPlayer().get();
		File cache = new File(a.getFilesDir(), "vv_cache.txt");
		// Back asks to exit; confirming keeps the play record as one line in vv_cache.txt and
		// sends no vv record, as checked further down.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(TestSupport.waitFor(() -> lines(cache) == 1));

		ActivityController<Mp4PlayActivity> c = TestSupport.startPlayer();
		String base = TestSupport.server().getBase();
		// Nothing answers on port 1 of the loopback address, so the destroyed player's send fails
		// and its record is added to the cache as a second line.
		System.setProperty("xvideo.server", "http://127.0.0.1:1/");
		try {
			c.pause().stop().destroy();
			assertTrue(TestSupport.waitFor(() -> lines(cache) == 2));
		} finally {
			// Restored in finally so later tests reach the server even if the wait fails.
			System.setProperty("xvideo.server", base);
		}
		assertEquals(0, newRecords(seen, "vv", ""));
		// The next player to close sends the cached lines along with its own record and deletes
		// the file.
		TestSupport.startPlayer().pause().stop().destroy();
		assertTrue(TestSupport.waitFor(() -> !cache.exists()));
		List<String> got = TestSupport.server().received();
		assertEquals(1, newRecords(seen, "vv", ""));
		// Entries in the sent record are joined by a backslash and n written out, so the regex
		// needs four backslashes; three parts are the two cached records plus the new one.
		assertEquals(3, got.get(got.size() - 1).split("\\\\n").length);
	}


	private static void idle() {
		// Runs only tasks already due on the main looper without moving its clock; tests use
		// idleFor where delayed work must run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Mp4VideoView videoView(Mp4PlayActivity a) {
		return (Mp4VideoView) TestSupport.videoView(a);
	}

	private static boolean playing(Mp4PlayActivity a) {
		// The video view is null until playback is set up, as while the help overlays show, so it
		// is checked first.
		return TestSupport.videoView(a) != null && TestSupport.videoView(a).isPlaying();
	}

	/** The latest shown alert dialog with this message, or null. */
	private static AlertDialog dialog(String message) {
		List<Dialog> all = ShadowDialog.getShownDialogs();
		// Walks from the newest shown dialog back, so the latest match wins; String.valueOf turns
		// a missing message into "null" instead of throwing.
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i) instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) all.get(i)).getMessage())))
				return (AlertDialog) all.get(i);
		}
		return null;
	}

	private static int count(String message) {
		// Counts every shown alert with this message, dismissed or not, so callers compare counts
		// taken before and after a step.
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				n++;
		return n;
	}

	private Intent lastBroadcast(String action) {
		// Ends with the last matching broadcast in send order, or null when none was sent.
		Intent found = null;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (action.equals(i.getAction()))
				found = i;
		return found;
	}

	private static void network(int type, int subtype) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type means no active network; otherwise a connected, available network of the
		// given type and subtype.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
				subtype, true, NetworkInfo.State.CONNECTED));
	}

	private static void touch(Mp4PlayActivity a, int action, float x, float y) {
		// Down time and event time are the same instant; the looper is idled after each event so
		// the player's reaction is visible to the next assertion.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		idle();
	}

	/** Puts a finger down at (x1, y1) and moves it to (x2, y2). */
	private static void swipe(Mp4PlayActivity a, float x1, float y1, float x2, float y2) {
		touch(a, MotionEvent.ACTION_DOWN, x1, y1);
		// No ACTION_UP is sent, so assertions can see the overlays while the finger is still down;
		// lift ends the gesture.
		touch(a, MotionEvent.ACTION_MOVE, x2, y2);
	}

	private static void lift(Mp4PlayActivity a) {
		touch(a, MotionEvent.ACTION_UP, 0, 0);
		// 200 ms of main-looper time let work the player posted with a delay after the lift run
		// before the caller checks the views.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** How many records of this kind holding this text the server received after the first seen. */
	private static int newRecords(int seen, String kind, String text) {
		List<String> all = TestSupport.server().received();
		int n = 0;
		// Only records from index seen onward count, matched by kind plus a tab at the start and
		// by the text anywhere in the record.
		for (String r : all.subList(seen, all.size()))
			if (r.startsWith(kind + "\t") && r.contains(text))
				n++;
		return n;
	}

	private static int lines(File f) {
		// A missing or empty file has 0 lines; a trailing newline adds no empty line because split
		// drops trailing empty strings.
		return read(f).isEmpty() ? 0 : read(f).split("\n").length;
	}

	private static String read(File f) {
		try {
			// A missing file reads as empty; a read error becomes an AssertionError so the test
			// fails with its cause.
			return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
