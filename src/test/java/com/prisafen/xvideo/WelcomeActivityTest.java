/*
 * Tests app start and the launch screen against the StandInServer. Covered are the defaults
 * written on start, first and later launches that pick an album and start Mp4PlayActivity, the
 * offline and request-failure dialogs with their retry and exit buttons, and the stored album id
 * list. setUp points the settings at the shared server and reports Wi-Fi before every test, and
 * settle runs after every test. A test that redirects xvideo.server or drops the network is
 * therefore undone for the next one. Helpers read the started player intent (started, launchWith),
 * retry through failure dialogs (failureDialog) and seed play records (record).
 */
package com.prisafen.xvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import com.caucho.hessian.io.Hessian2Output;
import com.sun.net.httpserver.HttpServer;

import hessian.ViewObject;
import hessian._A;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.velreren.android.corejar.QYVedioLib;
import org.velreren.android.corejar.factory.SharedPreferencesFactory;
import org.velreren.android.corejar.model.Nav;
import org.velreren.android.corejar.model.RC;
import org.velreren.android.corejar.utils.Utility;
import org.velreren.android.coreplayer.PlayExtraObject;
import org.velreren.android.coreplayer.PreparePlayer;
import org.velreren.android.video.LogicVar;
import org.velreren.android.video.meta.InitLocalData;
import org.velreren.android.video.playImpl.PlayerControlData;
import org.velreren.android.video.play.impl.mp4.Mp4PlayActivity;

/**
 * Uses XVideoTestRunner so that Hessian, which encodes the home-data reply in the failure test, is
 * loaded once outside the sandbox.
 */
@RunWith(XVideoTestRunner.class)
public class WelcomeActivityTest {

	@After
	public void settle() {
		TestSupport.settle();
	}
	/**
	 * JUnit makes a new instance for each test, so this field holds the application of the running
	 * test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Also restores xvideo.server, which some tests point at a closed port or another server.
		TestSupport.server();
		TestSupport.network(ConnectivityManager.TYPE_WIFI);
	}

	@Test
	public void appStartWritesMissingDefaultsAndReadsTheDeviceType() {
		// App start has already run before the test body, so these are the defaults it wrote:
		// remind "2", skip "1", device type "-1" and no nav entries.
		assertEquals("2", SharedPreferencesFactory.get(app, "KEY_SETTING_REMIND", null));
		assertEquals("1", SharedPreferencesFactory.getSettingSkip(app, null));
		assertEquals("-1", QYVedioLib.mInitApp.device_type);
		assertEquals(0, LogicVar.mNavOp.getNavInfo().size());
		// Stored values are set first and onCreate is rerun, to show that an existing setting is
		// kept and the device type is read back from preferences.
		SharedPreferencesFactory.setSettingRemain(app, "1");
		SharedPreferencesFactory.setDeviceType(app, "2");
		// Set true so the assertion below shows that app start turns it off.
		QYVedioLib.isCPUSupportForP2P = true;
		app.onCreate();
		assertEquals("1", SharedPreferencesFactory.get(app, "KEY_SETTING_REMIND", null));
		assertEquals("2", QYVedioLib.mInitApp.device_type);
		assertFalse(QYVedioLib.isCPUSupportForP2P);
	}

	@Test
	public void firstLaunchFetchesHomeDataAndStartsThePlayer() {
		// Cleared so the wait below proves this launch sets did anew, as "did-" followed by the
		// IMEI.
		QYVedioLib.mInitApp.did = null;
		// The count so far, so the UPTIME stat is looked for only among requests made after this
		// point.
		int received = TestSupport.server().received().size();
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertTrue(activity.findViewById(R.id.qiyi_progress).isShown());
		InitLocalData init = started();
		// The server's home reply yields 13 album ids, and the picked album is one of them.
		assertEquals(13, init.albumIdList.size());
		assertTrue(init.albumIdList.contains(init.aObj._id + ""));
		assertEquals("2012", init.aObj.year);
		// The album passed on is the same one PreparePlayer holds in eObj.
		assertEquals(init.aObj, PreparePlayer.eObj.aObj);
		assertEquals(9, init.navList.size());
		assertEquals(9, LogicVar.mNavOp.getNavInfo().size());
		assertEquals(init.albumIdList, activity.getAlbumIdList());
		assertTrue(activity.isFinishing());
		String did = "did-" + Utility.getIMEI(app);
		assertTrue(TestSupport.waitFor(() -> did.equals(QYVedioLib.mInitApp.did)));
		// subList skips the requests received before this launch.
		assertTrue(TestSupport.waitFor(() -> TestSupport.server().received().subList(received,
				TestSupport.server().received().size()).stream().anyMatch(r -> r.startsWith("stat\tUPTIME"))));
	}

	@Test
	public void laterLaunchStartsAtOnceWithTheNewestRecordAndRefreshesInBackground() {
		// A full launch first, to learn the complete id list the background refresh must put back.
		List<String> all = ((InitLocalData) TestSupport.launch().getSerializableExtra("INIT_VIEW_OBJECT")).albumIdList;
		// The stored list is cut to two ids and play records are seeded, so the next launch can
		// start from stored data at once.
		SharedPreferencesFactory.setSoloNewCategoryAlbumList(app, "1001, 1002");
		record(1004, 100);
		// With addtime 200 against 100, album 1007 is the newest record and is picked.
		record(1007, 200);
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(Mp4PlayActivity.class.getName(), next.getComponent().getClassName());
		InitLocalData init = (InitLocalData) next.getSerializableExtra("INIT_VIEW_OBJECT");
		assertEquals(1007, init.aObj._id);
		// 20000 is the record's play time: record derives it as 200 * 100.
		assertEquals(20000, ((PlayExtraObject) next.getSerializableExtra("EXTRA_NAME_FORSTATISTICS")).playTime);
		// The picked album 1007 is added to the stored 1001 and 1002.
		assertEquals(Arrays.asList("1001", "1002", "1007"), sorted(init.albumIdList));
		assertEquals(9, init.navList.size());
		assertTrue(activity.isFinishing());
		// The background refresh then replaces the stored list with the full one.
		assertTrue(TestSupport.waitFor(() -> all.equals(activity.getAlbumIdList())));
		// an album without a record starts from its beginning
		init.aObj = new _A();
		init.aObj._id = 1001;
		PreparePlayer.play(activity, Mp4PlayActivity.class, init.aObj, null, null, new Object[4], new PlayerControlData(), init);
		assertEquals(0, ((PlayExtraObject) shadowOf(app).getNextStartedActivity().getSerializableExtra("EXTRA_NAME_FORSTATISTICS")).playTime);
	}

	@Test
	public void offlineDialogRetriesTheLaunchAndExitEndsTheProcess() {
		// -1 leaves no active network.
		TestSupport.network(-1);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.dialog_network_off), shadowOf(offline).getMessage());
		// The negative button retries; still offline, the retry shows a new offline dialog.
		offline.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(offline, again);
		assertEquals(app.getString(R.string.dialog_network_off), shadowOf(again).getMessage());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// The positive button exits by killing the process, and no player is started.
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void failingIdlessOrAlbumlessHomeDataShowsTheRequestFailureDialog() throws Exception {
		// Nothing listens on this port, so the home-data request fails.
		System.setProperty("xvideo.server", closedPort());
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		AlertDialog dialog = failureDialog(null);
		assertEquals(app.getString(R.string.dialog_exit), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("2", SharedPreferencesFactory.getDeviceType(app, null));
		// The reply has one nav entry but no album id list, the first failing case.
		ViewObject reply = new ViewObject();
		reply.nav = new HashMap<Object, List<Object>>();
		reply.nav.put(0, Arrays.<Object>asList(1, 1, "x"));
		// Serves the reply on a free loopback port. The reply is encoded at each request, so
		// changes made to it between retries reach the next request.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			Hessian2Output out = new Hessian2Output(body);
			out.writeObject(reply);
			out.close();
			ex.sendResponseHeaders(200, body.size());
			ex.getResponseBody().write(body.toByteArray());
			ex.close();
		});
		server.start();
		try {
			System.setProperty("xvideo.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
			// First retry: nav present, album id list missing.
			dialog = failureDialog(dialog);
			Map<String, Object> entry = new HashMap<String, Object>();
			entry.put("idlist", new ArrayList<String>());
			// Second case: one entry whose id list is empty.
			reply.albumIdList = Collections.singletonList(entry);
			dialog = failureDialog(dialog);
			// a blank id names no album; its empty stored list is fetched anew at the retry
			entry.put("idlist", Arrays.asList(""));
			dialog = failureDialog(dialog);
		} finally {
			server.stop(0);
		}
		// Points the settings back at the full server, so the retry below succeeds and starts the
		// player with its 13 ids.
		TestSupport.server();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(13, started().albumIdList.size());
	}

	@Test
	public void backEndsTheProcess() {
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Back on the launch screen ends the process.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** The id lists of every entry are stored as one list; no ids come back as an empty list. */
	@Test
	public void storedAlbumIdListRoundTripsThroughPreferences() {
		// Built without setup, so onCreate has not run and saveInitData and getAlbumIdList are
		// exercised on their own.
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).get();
		ViewObject v = new ViewObject();
		v.nav = new HashMap<Object, List<Object>>();
		v.nav.put(0, Arrays.<Object>asList(1, 1, "x"));
		v.albumIdList = new ArrayList<Map<String, Object>>();
		// Two entries, the first with ids 12 and 34 and the second with 56, are stored flat in
		// that order.
		for (List<String> ids : Arrays.asList(Arrays.asList("12", "34"), Arrays.asList("56"))) {
			Map<String, Object> entry = new HashMap<String, Object>();
			entry.put("idlist", ids);
			v.albumIdList.add(entry);
		}
		activity.saveInitData(v);
		assertEquals(Arrays.asList("12", "34", "56"), activity.getAlbumIdList());
		// An emptied entry list reads back as an empty list.
		v.albumIdList.clear();
		activity.saveInitData(v);
		assertEquals(0, activity.getAlbumIdList().size());
	}

	/**
	 * With nav stored and a one-id list, the launch picks that id; a record of the same album keeps
	 * the list as it is, a record of another album is placed into it and picked.
	 */
	@Test
	public void pickLandsOnARealAlbumIdWithOneStoredId() throws Exception {
		// A closed port, so these launches can use stored data only.
		System.setProperty("xvideo.server", closedPort());
		Nav nav = new Nav();
		nav.cId = 1;
		// Stored nav plus stored ids let the launch start the player without a server reply.
		LogicVar.mNavOp.addAndUpdateNavByMore(Collections.singletonList(nav));
		InitLocalData init = launchWith("1003");
		assertEquals(1003, init.aObj._id);
		assertEquals(Arrays.asList("1003"), init.albumIdList);
		// A record of the album already listed leaves the list unchanged.
		record(1003, 100);
		init = launchWith("1003");
		assertEquals(1003, init.aObj._id);
		assertEquals(Arrays.asList("1003"), init.albumIdList);
		// A record of another album, newer at 200, is added to the list and picked.
		record(1005, 200);
		init = launchWith("1003");
		assertEquals(1005, init.aObj._id);
		assertEquals(Arrays.asList("1003", "1005"), sorted(init.albumIdList));
	}

	/**
	 * Reads the started intent right away without waiting, so the launch must start the player
	 * synchronously from stored data.
	 */
	private InitLocalData launchWith(String storedIds) {
		SharedPreferencesFactory.setSoloNewCategoryAlbumList(app, storedIds);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		return (InitLocalData) shadowOf(app).getNextStartedActivity().getSerializableExtra("INIT_VIEW_OBJECT");
	}

	/** Clicks retry on the given dialog (unless null) and waits for a new request-failure dialog. */
	private AlertDialog failureDialog(AlertDialog previous) {
		// The negative button is retry on the request-failure dialog.
		if (previous != null)
			previous.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Waits, up to the 15 s limit of waitFor, for a dialog other than previous; with null, any
		// dialog counts.
		assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.dialog_request_failure), shadowOf(dialog).getMessage());
		// A failed request must not start the player.
		assertNull(shadowOf(app).getNextStartedActivity());
		return dialog;
	}

	/**
	 * Waits because the first launch starts the player only after the server replies.
	 */
	private InitLocalData started() {
		assertTrue(TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(Mp4PlayActivity.class.getName(), next.getComponent().getClassName());
		return (InitLocalData) next.getSerializableExtra("INIT_VIEW_OBJECT");
	}

	/**
	 * Derives the other fields from the two arguments: record(1007, 200) gives tvId 10071 and a
	 * play time of 20000.
	 */
	private static void record(int albumId, long addtime) {
		RC rc = new RC();
		rc.albumId = albumId;
		rc.tvId = albumId * 10 + 1;
		rc.addtime = addtime;
		rc.videoPlayTime = addtime * 100;
		LogicVar.mRCOp.saveOrUpdate(rc, false);
	}

	/**
	 * Sorts a copy for order-free comparison and leaves the given list untouched.
	 */
	private static List<String> sorted(List<String> list) {
		List<String> copy = new ArrayList<String>(list);
		Collections.sort(copy);
		return copy;
	}

	/**
	 * Binds a free port and closes it at once, so requests to the returned address find nothing
	 * listening.
	 */
	private static String closedPort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return "http://127.0.0.1:" + socket.getLocalPort() + "/";
	}
}
