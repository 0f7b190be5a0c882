package com.prisafen.xvideo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.velreren.stub.StandInServer;

import java.util.function.BooleanSupplier;

import android.content.Intent;
import android.view.ViewGroup;

import org.velreren.android.coreplayer.MediaContorl;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.velreren.android.corejar.factory.SharedPreferencesFactory;
import org.velreren.android.corejar.utils.Utility;
import org.velreren.android.video.play.impl.mp4.Mp4PlayActivity;

/**
 * Shared by the tests: the stand-in backend on a free loopback port, the settings pointed at it,
 * the network state, and a wait that runs the main looper while background requests finish.
 */
public final class TestSupport {
	private static StandInServer server;

	private TestSupport() {
	}

	/** Starts the stand-in once per class loader and points the app's settings at it. */
	public static StandInServer server() {
		if (server == null)
			server = StandInServer.start(0);
		System.setProperty("xvideo.server", server.getBase());
		return server;
	}

	/** Runs the main looper until the condition holds; false after 15 s. */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Sets the active network: a connected network of the given type, or none for -1. */
	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Runs the launch screen against the stand-in and returns the player intent it starts. Every
	 * media address plays for 60 s in the host's player.
	 */
	public static Intent launch() {
		server();
		network(ConnectivityManager.TYPE_WIFI);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		android.app.Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		if (!waitFor(() -> shadowOf(app).peekNextStartedActivity() != null))
			throw new AssertionError("the launch screen started nothing");
		return shadowOf(app).getNextStartedActivity();
	}

	/** Launches, marks this version's help as seen, and starts the player until it is playing. */
	public static ActivityController<Mp4PlayActivity> startPlayer() {
		Intent intent = launch();
		android.app.Application app = RuntimeEnvironment.getApplication();
		SharedPreferencesFactory.set(app, "KEY_VERSION_UPGRADE", Utility.getVersionName(app));
		ActivityController<Mp4PlayActivity> c = Robolectric.buildActivity(Mp4PlayActivity.class, intent).setup();
		if (!waitFor(() -> videoView(c.get()) != null && videoView(c.get()).isPlaying()))
			throw new AssertionError("the player did not start playing");
		return c;
	}

	/** The player view that the user added to the activity's video area, or null. */
	public static MediaContorl videoView(Mp4PlayActivity activity) {
		ViewGroup area = (ViewGroup) activity.findViewById(R.id.video_view);
		return area == null || area.getChildCount() == 0 ? null : (MediaContorl) area.getChildAt(0);
	}

	/**
	 * Lets the background requests of a test finish within it, so that none lands in the next
	 * test's app. Each test class calls it after every test.
	 */
	public static void settle() {
		java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		// quiet for ten looks in a row: a finished request may hand on to the next one
		int[] quiet = { 0 };
		waitFor(() -> (quiet[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet[0] + 1 : 0) >= 10);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
