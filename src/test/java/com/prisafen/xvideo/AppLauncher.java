/*
 * Runs the launch screen and then the MP4 player under Robolectric, printing the visible texts of
 * each step and every dialog, and ends by listing the kinds of upload the StandInServer received.
 * start owns that server for the whole run and stops it in its finally block, even when a wait
 * fails. print idles the main looper, collects lines through the recursive texts walk and then
 * calls answerDialogs. The player wait loop also calls answerDialogs on each poll. The seen list
 * is shared by these calls, so each dialog is printed and pressed once.
 */
package com.prisafen.xvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.UncheckedIOException;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.velreren.android.coreplayer.PlayExtraObject;
import org.velreren.android.video.play.impl.mp4.Mp4PlayActivity;
import org.velreren.android.video.properties.QIYIConfiguration;
import org.velreren.stub.StandInServer;

/**
 * The start command (see README): runs the app on Robolectric against the stand-in backend as a
 * first-time user meets it and prints what each screen shows. Not a test: its name keeps it out of
 * the test command; run it with -Dtest=AppLauncher.
 */
@RunWith(XVideoTestRunner.class)
public class AppLauncher {
	/**
	 * Every dialog answerDialogs has already handled, so a dialog still showing on a later poll is
	 * not pressed a second time.
	 */
	private final List<AlertDialog> seen = new ArrayList<AlertDialog>();

	@Test
	public void start() throws Exception {
		// Listens on the port of the app's configured server address first, so the app reaches it
		// there.
		int port = URI.create(QIYIConfiguration.getServer()).getPort();
		StandInServer server;
		try {
			server = StandInServer.start(port);
		} catch (UncheckedIOException busy) {
			// If that port is taken, 0 asks for any free port; the xvideo.server property set next
			// then carries the address actually used.
			server = StandInServer.start(0);
		}
		System.setProperty("xvideo.server", server.getBase());
		System.out.println("stand-in backend at " + server.getBase());
		try {
			Application app = RuntimeEnvironment.getApplication();
			// A connected Wi-Fi network is needed: with no active network the launch screen shows
			// the offline dialog instead of starting the player.
			TestSupport.network(ConnectivityManager.TYPE_WIFI);
			// Every media source reports a 60000 ms duration and no preparation delay, so the
			// shadow player can reach the playing state.
			ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
			System.out.println("application: " + app.getClass().getName());
			WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			print("launch screen (WelcomeActivity)", welcome.getWindow().getDecorView());
			if (!TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null))
				throw new AssertionError("the launch screen started nothing");
			Intent intent = shadowOf(app).getNextStartedActivity();
			// The player intent carries a PlayExtraObject whose aObj is the album the launch
			// screen picked.
			PlayExtraObject e = (PlayExtraObject) intent.getSerializableExtra("EXTRA_NAME_FORSTATISTICS");
			// replaceAll drops the package, so a class name ending in .Mp4PlayActivity prints as
			// Mp4PlayActivity; the TreeSet sorts the extra keys so the output order is stable.
			System.out.println("\nthe launch screen started " + intent.getComponent().getClassName().replaceAll(".*\\.", "") + " with album "
					+ e.aObj._id + " \"" + e.aObj._t + "\" (extras " + new TreeSet<String>(intent.getExtras().keySet()) + ")");

			// The player is built from the intent the launch screen fired, so it gets exactly
			// those extras.
			ActivityController<Mp4PlayActivity> c = Robolectric.buildActivity(Mp4PlayActivity.class, intent).setup();
			Mp4PlayActivity player = c.get();
			View root = player.getWindow().getDecorView();
			// Nothing here marks the help as seen, so a first-time user's help overlays appear;
			// each one that is shown is printed and then tapped away.
			for (int id : new int[] { R.id.helpLayout1, R.id.helpLayout2 }) {
				View help = player.findViewById(id);
				if (help == null || !help.isShown())
					continue;
				print("player: help overlay", root);
				System.out.println("\n(tap the overlay)");
				help.performClick();
			}
			// Each poll first answers any newly shown dialog, because a dialog can stand before
			// playback; playing means the video view exists and reports isPlaying.
			if (!TestSupport.waitFor(() -> {
				answerDialogs();
				return TestSupport.videoView(player) != null && TestSupport.videoView(player).isPlaying();
			}))
				throw new AssertionError("the player did not start playing");
			// Moves the main looper clock on by 5 s so that callbacks posted with delays run as if
			// the user had waited.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			print("player: playing for 5 s", root);
			System.out.println("\n(tap the screen)");
			// Taps the centre of the decor view; the next print shows what the tap brought up.
			tap(player, root.getWidth() / 2, root.getHeight() / 2);
			print("player: playing, control panel shown", root);
			// Takes the player through pause, stop and destroy before the server's records are
			// read.
			c.pause().stop().destroy();
			TreeSet<String> kinds = new TreeSet<String>();
			// A record's kind is its text up to the first tab, for example a record starting with
			// kdb and a tab counts as kdb; the TreeSet removes duplicates and sorts the kinds.
			for (String r : server.received())
				kinds.add(r.substring(0, r.indexOf('\t')));
			System.out.println("\nthe stand-in received uploads: " + kinds);
		} finally {
			// Runs even when a wait throws, so the port is released.
			server.stop();
			System.out.println("\nstand-in backend stopped");
		}
	}

	/** Prints a dialog that came up since the last look and answers it with its negative button, if it has one. */
	private void answerDialogs() {
		// Only the most recent dialog is examined; an older one still showing behind it is not
		// looked at.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d == null || !d.isShowing() || seen.contains(d))
			return;
		seen.add(d);
		System.out.println("\n== dialog: " + shadowOf(d).getTitle() + "\n  message: " + shadowOf(d).getMessage());
		// Prints whichever of the positive and negative buttons are shown, in that order.
		for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE })
			if (d.getButton(which) != null && d.getButton(which).isShown())
				System.out.println("  button: " + d.getButton(which).getText());
		// The negative button is pressed when it is shown, otherwise the positive one.
		View answer = d.getButton(DialogInterface.BUTTON_NEGATIVE);
		if (answer == null || !answer.isShown())
			answer = d.getButton(DialogInterface.BUTTON_POSITIVE);
		System.out.println("(press \"" + ((TextView) answer).getText() + "\")");
		answer.performClick();
		// Runs whatever the click posted before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends a down and an up at the same point, 50 ms apart, then lets 500 ms of looper time pass
	 * so handlers the tap posts with a delay run.
	 */
	private static void tap(Mp4PlayActivity a, float x, float y) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Prints the texts shown on the screen, then any dialog over it. */
	private void print(String screen, View root) {
		// Runs pending main-looper work first, so the views show everything posted so far.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("\n== " + screen);
		List<String> lines = new ArrayList<String>();
		texts(root, lines);
		System.out.println(lines.isEmpty() ? "  (no text shown)" : "  " + String.join("\n  ", lines));
		answerDialogs();
	}

	/**
	 * Walks depth-first and skips a hidden view together with all of its children, since isShown
	 * is false for both. Each shown view adds at most one line: a non-empty TextView's text with
	 * newlines turned into spaces, an ImageView's resource entry name when it has an id, or a
	 * progress bar marker.
	 */
	private static void texts(View v, List<String> out) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString().replace('\n', ' '));
		else if (v instanceof ImageView && v.getId() != View.NO_ID)
			out.add("[image " + v.getResources().getResourceEntryName(v.getId()) + "]");
		else if (v instanceof android.widget.ProgressBar)
			out.add("[progress bar]");
		// Children are visited in child order even when the group itself added a line.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
	}
}
