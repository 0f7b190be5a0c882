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
}
