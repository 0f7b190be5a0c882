package com.prisafen.xvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.velreren.android.coreplayer.utils.AbstractInitLocalData;
import org.velreren.android.video.LogicVar;
import org.velreren.android.video.play.impl.mp4.Mp4PlayActivity;

@RunWith(XVideoTestRunner.class)
public class WelcomeActivityTest {

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.network(ConnectivityManager.TYPE_WIFI);
	}

	@Test
	public void firstLaunchFetchesHomeDataAndStartsThePlayer() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof VideoApplication);
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertTrue(TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(Mp4PlayActivity.class.getName(), next.getComponent().getClassName());
		AbstractInitLocalData init = (AbstractInitLocalData) next.getSerializableExtra("INIT_VIEW_OBJECT");
		assertNotNull(init);
		assertEquals(13, init.albumIdList.size());
		assertEquals(9, init.navList.size());
		assertEquals(9, LogicVar.mNavOp.getNavInfo().size());
		assertTrue(activity.isFinishing());
	}
}
