/*
 * Drives the player activity under Robolectric through its channel strip and the list panel a
 * channel tap opens, and checks pausing, the loading view, paging, hot-word filtering, the detail
 * pop, the episode grid and the download dialogs. Each test starts a new player with two statics
 * cleared, then taps the video so the control panel and its strip are laid out. The helpers build
 * touch events by hand, run or advance the main looper, and read album ids from the panel's
 * adapter, whose last item is skipped as the footer. Replies arrive asynchronously, so tests wait
 * on conditions through TestSupport.waitFor, and tearDown puts back the static download flags that
 * some tests change.
 */
package org.velreren.android.video.play.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisafen.xvideo.R;
import com.prisafen.xvideo.TestSupport;
import com.prisafen.xvideo.XVideoTestRunner;

import hessian._A;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.coreplayer.Mp4VideoView;
import org.velreren.android.video.adapter.phone.HotwordAdapterConstant;
import org.velreren.android.video.play.impl.mp4.Mp4PlayActivity;
import org.velreren.android.video.util.Constants;
import org.velreren.android.video.util.UIs;
import org.velreren.android.video.view.HorizontalListView;
import org.velreren.android.video.view.Hori.AnimatedHoriGallery;

/** The channel strip, the channel list panel, its hot words and pages, the detail pop and the episode grid. */
@RunWith(XVideoTestRunner.class)
public class ChannelListTest {
	/**
	 * The activity started in setUp, used by the tests and by the non-static helpers.
	 */
	private Mp4PlayActivity a;

	@Before
	public void setUp() {
		// Static fields outlive any one activity, so both are cleared before the player starts and
		// this test does not see a panel or dialog from an earlier one.
		ControlListPanel._instance = null;
		UIs.mDialog = null;
		a = TestSupport.startPlayer().get();
		// Every test reaches the channel strip through the control panel, so the panel is shown
		// before the test body runs.
		showControls();
	}

	@After
	public void tearDown() {
		// These flags are static and some tests change them, so they are put back here for the
		// tests that follow.
		Constants.setTopFlagForDownload = true;
		Constants.setLimitFlagForDownload = false;
		TestSupport.server();
		TestSupport.settle();
	}

	@Test
	public void stripListsTheNavChannelsThenMoreAndFeedback() {
		HorizontalListView strip = (HorizontalListView) a.findViewById(R.id.playChannelList);
		assertEquals(Arrays.asList("电影", "电视剧", "动漫", "音乐", "综艺", "娱乐", "片花", "纪录片", "最新", "更多", "反馈"),
				texts(strip, R.id.phoneChannelTxt));
		// Only child 8 may be selected; every other child must report false.
		for (int i = 0; i < strip.getChildCount(); i++)
			assertEquals(i == 8, strip.getChildAt(i).isSelected());
		// At the strip's start there is nothing to the left, so only the right arrow shows, and it
		// must have a real size after layout.
		View left = a.findViewById(R.id.phoneCategoryLeftArrow), right = a.findViewById(R.id.phoneCategoryRightArrow);
		assertEquals(View.GONE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());
		assertTrue(right.getWidth() > 0 && right.getHeight() > 0);
		// Dragging from x 300 to 200 moves the content 100 px to the left, which is enough to
		// bring up the left arrow.
		drag(strip, 300, 200);
		assertEquals(View.VISIBLE, left.getVisibility());
		// Six more drags of 280 px each reach the strip's end, where the right arrow hides and the
		// left one stays.
		for (int i = 0; i < 6; i++)
			drag(strip, 300, 20);
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.GONE, right.getVisibility());
	}

	@Test
	public void channelTapPausesAndShowsTheServersPageThenTheCachedOne() {
		ControlListPanel p = openChannel("电视剧");
		assertTrue(a.getPlayUser().isPause());
		assertFalse(TestSupport.videoView(a).isPlaying());
		assertTrue(p.isHasShown());
		assertEquals(View.VISIBLE, p.mPhoneLoading.getVisibility());
		// Advancing the clock 60 ms gives the loading animation time to start.
		idleFor(60);
		assertTrue(((AnimationDrawable) p.mPhoneLoadingProgress.getBackground()).isRunning());
		loaded(p);
		List<Integer> ids = albumIds(p);
		assertEquals(Arrays.asList(1004, 1005, 1006), ids);
		// Position 0 holds the promotion slot, whose album layout is invisible, so the albums
		// start at position 1.
		assertEquals(View.INVISIBLE, item(p, 0).findViewById(R.id.phoneAlbumLayout).getVisibility());
		// With the slot at 0, the albums 1004, 1005 and 1006 sit at positions 1, 2 and 3, so
		// position 3 is tagged 1006.
		assertEquals(1006, ((_A) item(p, 3).getTag())._id);
		back();
		assertFalse(p.isHasShown());
		ControlListPanel again = openChannel("电视剧");
		// The cached page is shown at once, so the loading view is already gone right after the
		// tap.
		assertEquals(View.GONE, again.mPhoneLoading.getVisibility());
		assertEquals(ids, albumIds(again));
		// a channel without a cached page, opened on the same panel, draws the server's page; the
		// reopen's own request may still answer first, so wait for the new page
		ControlListPanel docs = openChannel("纪录片");
		assertTrue(TestSupport.waitFor(() -> albumIds(docs).equals(Arrays.asList(1013))));
	}

	@Test
	public void hotWordTapReloadsPageOneFilteredByItsIds() {
		ControlListPanel p = loaded(openChannel("电视剧"));
		assertEquals(View.VISIBLE, p.mPlayHotwordLayout.getVisibility());
		HorizontalListView words = p.mPlayHotwordListView;
		// The texts are read from the visible children, so this list must equal the whole word
		// list.
		assertEquals(Arrays.asList(HotwordAdapterConstant.TvHotWord.name), texts(words, R.id.phoneHotwordTxt));
		// a drag shows the left arrow; the bar keeps the list's height, so the albums keep theirs
		drag(words, 300, 260);
		idleFor(100);
		// Child 1 is the second word; after the tap the category id reads "2,15" and the reply
		// keeps 1004 and 1006.
		tapItem(words, 1);
		assertEquals("2,15", a.popCategory.mCategoryId);
		assertTrue(TestSupport.waitFor(() -> albumIds(p).equals(Arrays.asList(1004, 1006))));
		assertEquals(p.mPlayHotwordLayout.getHeight(), words.getHeight());
		assertTrue(p.mHoriGallery.getHeight() > words.getHeight());
		// mPageNo holds the next page to ask for, so it reads "2" once page one is in.
		assertEquals("2", a.popCategory.mPageNo);
		assertTrue(words.getChildAt(1).isSelected());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageOnceWhileThereIsMore() {
		ControlListPanel p = loaded(openChannel("最新"));
		assertEquals(10, albumIds(p).size());
		assertEquals("2", a.popCategory.mPageNo);
		AnimatedHoriGallery g = p.mHoriGallery;
		// Swipes of 280 px, at most 20, until the footer at position 11 is visible.
		for (int i = 0; i < 20 && g.getLastVisiblePosition() < 11; i++)
			swipe(g, 300, 20);
		// scrolling back and to the footer again before the answer must not ask again
		swipe(g, 20, 300);
		assertTrue(g.getLastVisiblePosition() < 11);
		swipe(g, 300, 20);
		assertEquals(11, g.getLastVisiblePosition());
		// Page two adds three albums, for 13 in all.
		assertTrue(TestSupport.waitFor(() -> albumIds(p).size() >= 13));
		idleFor(500);
		// The set has the same size as the list, which shows that page two was added once, with no
		// album twice.
		assertEquals(13, new HashSet<Integer>(albumIds(p)).size());
		assertEquals(13, albumIds(p).size());
		assertEquals("3", a.popCategory.mPageNo);
		// With 13 albums at positions 1 to 13, this scrolls to the last one; a further drag must
		// not bring up a footer or ask for a page, so the last visible position stays 13 and
		// mPageNo stays "3".
		item(p, 13);
		drag(p.mHoriGallery, 300, 20);
		idleFor(500);
		assertEquals(13, p.mHoriGallery.getLastVisiblePosition());
		assertEquals("3", a.popCategory.mPageNo);
	}

	@Test
	public void popButtonShowsTheDetailAndForThePlayingAlbumItsEpisodeGrid() {
		ControlListPanel p = loaded(openChannel("电视剧"));
		play(p, 1004);
		// Playing hides the controls, so they are shown again before the strip can be tapped.
		showControls();
		p = loaded(openChannel("电视剧"));
		AnimatedHoriGallery g = p.mHoriGallery;
		View content = openPop(p, 1004);
		assertTrue(g.isPopShowing());
		assertEquals(RelativeLayout.CENTER_HORIZONTAL, alignment(content));
		// The poster view is tagged with the playing album's v2_img.
		assertEquals(a.getA().v2_img, content.findViewById(R.id.playDetailAlbumAvator).getTag());
		assertTrue(text(content, R.id.playControlDetailDesc).contains("简介：" + a.getA().desc));
		assertEquals("片名：宫墙柳", text(content, R.id.playControlDetail1st));
		View tab = content.findViewById(R.id.playEpisodeSelector);
		assertEquals(View.VISIBLE, tab.getVisibility());
		tab.performClick();
		idle();
		GridView grid = (GridView) content.findViewById(R.id.playControlEpisodeGridView);
		assertEquals(5, grid.getNumColumns());
		// the album reply lists every episode of the album
		assertEquals(5, grid.getChildCount());
		// The first episode is the one playing, and only it is marked activated.
		assertTrue(grid.getChildAt(0).isActivated());
		assertFalse(grid.getChildAt(3).isActivated());
		assertEquals("4", text(grid.getChildAt(3), R.id.adapterEpisodeText));
		// Tapping the fourth episode closes the pop and plays episode 2007 while the album stays
		// 1004.
		grid.getChildAt(3).performClick();
		idle();
		assertFalse(g.isPopShowing());
		assertTrue(TestSupport.waitFor(() -> a.getT()._id == 2007 && playing()));
		assertEquals(1004, a.getA()._id);
	}

	@Test
	public void popLayoutFollowsTheItemsPlaceAmongTheVisibleOnes_closeClosesIt() {
		ControlListPanel p = loaded(openChannel("电视剧"));
		AnimatedHoriGallery g = p.mHoriGallery;
		// A 200 px drag scrolls the slot off, so 1004 at position 1 becomes the first showing item
		// and 1006 the last.
		drag(g, 300, 100);
		assertEquals(1, g.getFirstShowingPosition());
		assertEquals(RelativeLayout.ALIGN_PARENT_LEFT, alignment(openPop(p, 1004)));
		assertEquals(RelativeLayout.CENTER_HORIZONTAL, alignment(openPop(p, 1005)));
		View content = openPop(p, 1006);
		assertEquals(RelativeLayout.ALIGN_PARENT_RIGHT, alignment(content));
		// The close button hides only the pop; the panel stays open.
		content.findViewById(R.id.playPopClose).performClick();
		idle();
		assertFalse(g.isPopShowing());
		assertTrue(p.isHasShown());
	}

	@Test
	public void albumTapStopsTheVideoSendsStatsAndPlaysIt_backClosesOneLayerAtATime() {
		ControlListPanel p = loaded(openChannel("电视剧"));
		openPop(p, 1005);
		back();
		assertFalse(p.mHoriGallery.isPopShowing());
		assertTrue(p.isHasShown());
		p.mPopContentView.findViewById(R.id.back_btn).performClick();
		idle();
		assertFalse(p.isHasShown());
		assertTrue(playing());
		showControls();
		p = loaded(openChannel("电视剧"));
		// The current media player and the count of received requests are kept, to check
		// afterwards that the old player was ended and the stats request for the old episode was
		// sent.
		MediaPlayer old = ((Mp4VideoView) TestSupport.videoView(a)).getMediaPlayer();
		int sent = TestSupport.server().received().size(), oldEpisode = a.getT()._id;
		play(p, 1005);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
		// Only requests received after the tap are searched, for a "vv" line carrying the old
		// episode id between escaped tabs.
		assertTrue(TestSupport.waitFor(() -> TestSupport.server().received().subList(sent, TestSupport.server().received().size())
				.stream().anyMatch(r -> r.startsWith("vv\t") && r.contains("\\t" + oldEpisode + "\\t"))));
		assertFalse(p.isHasShown());
		assertEquals(2, a.playingCategory._id);
	}

	@Test
	public void moreOpensTheClientDownloadDialog() {
		HorizontalListView strip = (HorizontalListView) a.findViewById(R.id.playChannelList);
		// Four drags of 280 px each bring "更多" into the visible children, because tapItem needs a
		// visible index.
		drag(strip, 300, 20);
		drag(strip, 300, 20);
		drag(strip, 300, 20);
		drag(strip, 300, 20);
		tapItem(strip, texts(strip, R.id.phoneChannelTxt).indexOf("更多"));
		idle();
		assertTrue(a.getPlayUser().isPause());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The background resource tells the "more" dialog apart from the plain download dialog.
		assertEquals(R.drawable.download_more_bg, background(d));
		d.findViewById(R.id.phone_download_ok_btn).performClick();
		// OK starts a VIEW intent for the download page and dismisses the dialog.
		Intent download = shadowOf(a.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString().startsWith("http://ota.video.example/getPackage2.jsp?"));
		assertFalse(d.isShowing());
	}

	@Test
	public void episodeTitleOpensThePlayingChannelWithThePlayingAlbumFirst() {
		play(loaded(openChannel("电视剧")), 1005);
		showControls();
		a.findViewById(R.id.playControlEpisodeTitle).performClick();
		ControlListPanel p = loaded((ControlListPanel) a.mListPanel);
		// 1005 comes first in the list even though 1004 comes before it on the server's page.
		assertEquals(Integer.valueOf(1005), albumIds(p).get(0));
		assertEquals(1005, ((_A) item(p, 1).getTag())._id);
		// The title reads the channel name, a colon and the playing episode's name.
		assertEquals("电视剧:" + a.getT()._n, p.mPlayListVideoTitle.getText().toString());
		idle();
		assertTrue(p.mHoriGallery.isPopShowing());
	}

	@Test
	public void episodeTitleOnTheOnlyAlbumOfItsChannelListsTheSlotAndIt() {
		assertEquals(1011, a.getA()._id);
		a.findViewById(R.id.playControlEpisodeTitle).performClick();
		ControlListPanel p = loaded((ControlListPanel) a.mListPanel);
		assertTrue(p.isHasShown());
		assertEquals(Arrays.asList(1011), albumIds(p));
		assertEquals(View.INVISIBLE, item(p, 0).findViewById(R.id.phoneAlbumLayout).getVisibility());
		assertEquals(1011, ((_A) item(p, 1).getTag())._id);
		// without the slot the playing album comes first, and its detail pops up
		back();
		back();
		// With the top flag off, no slot is added, so 1011 moves to position 0.
		Constants.setTopFlagForDownload = false;
		a.findViewById(R.id.playControlEpisodeTitle).performClick();
		ControlListPanel q = loaded((ControlListPanel) a.mListPanel);
		assertEquals(1011, ((_A) item(q, 0).getTag())._id);
		idle();
		assertTrue(q.mHoriGallery.isPopShowing());
	}

	@Test
	public void emptyAnswerHidesTheLoadingViewAndToasts() {
		// The client is pointed at a port where nothing answers, so the request fails and the list
		// gets no albums.
		System.setProperty("xvideo.server", "http://127.0.0.1:1/");
		ControlListPanel p = openChannel("电影");
		assertTrue(TestSupport.waitFor(() -> p.mPhoneLoading.getVisibility() == View.GONE));
		assertEquals(a.getString(R.string.phone_download_error_data2), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hotWordFilter_allWordNoMatchAndChannelsWithoutWords() {
		ControlListPanel p = loaded(openChannel("电视剧"));
		HorizontalListView words = p.mPlayHotwordListView;
		tapItem(words, 4);
		assertEquals("2,1117", a.popCategory.mCategoryId);
		assertTrue(TestSupport.waitFor(() -> p.mHoriGallery.getVisibility() == View.GONE));
		assertEquals(a.getString(R.string.phone_download_error_data2), ShadowToast.getTextOfLatestToast());
		tapItem(words, 0);
		assertEquals("2,0", a.popCategory.mCategoryId);
		assertTrue(TestSupport.waitFor(() -> p.mHoriGallery.getVisibility() == View.VISIBLE));
		assertEquals(3, albumIds(p).size());
		back();
		// The documentary channel has no hot words, so its bar stays gone.
		assertEquals(View.GONE, loaded(openChannel("纪录片")).mPlayHotwordLayout.getVisibility());
	}

	@Test
	public void promotionSlotAndLimitPositions() {
		Constants.setLimitFlagForDownload = true;
		ControlListPanel p = loaded(openChannel("最新"));
		// Tapping the slot opens the plain download dialog, not a video.
		tapItem(p.mHoriGallery, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(R.drawable.download_bg, background(d));
		d.findViewById(R.id.phone_download_cancel_btn).performClick();
		int playing = a.getA()._id;
		// With the slot at 0, albums sit at positions 1 to 5, so position 6 is the first gated
		// one; cancelling its dialog leaves the playing album unchanged.
		tapPosition(p, 6);
		d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(R.drawable.download_more_bg, background(d));
		d.findViewById(R.id.phone_download_cancel_btn).performClick();
		assertEquals(playing, a.getA()._id);
		_A fifth = p.mPlayListAlbumAdapter.getItem(5);
		// Position 5 is still inside the limit and plays at once, with no dialog.
		tapPosition(p, 5);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(fifth._id, a.getA()._id);
		assertTrue(TestSupport.waitFor(() -> playing()));

		Constants.setTopFlagForDownload = false;
		showControls();
		p = loaded(openChannel("最新"));
		// Without the slot, position 0 holds an album with its layout visible.
		assertEquals(View.VISIBLE, item(p, 0).findViewById(R.id.phoneAlbumLayout).getVisibility());
		// The albums now sit at positions 0 to 4, so 5 is gated and 4 plays.
		tapPosition(p, 5);
		d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.phone_download_cancel_btn).performClick();
		_A fifthNow = p.mPlayListAlbumAdapter.getItem(4);
		tapPosition(p, 4);
		assertEquals(fifthNow._id, a.getA()._id);
		assertTrue(TestSupport.waitFor(() -> playing()));
	}

	@Test
	public void detailRowsFollowTheAlbumsChannel_posterPlaysIt() {
		View movie = openPop(loaded(openChannel("电影")), 1001);
		assertEquals(Arrays.asList("片名：长城之夜", "年代：2012", "类型：华语 动作", "主演：李明远 王晓雨", "导演：陈国栋"), rows(movie));
		assertTrue(text(movie, R.id.playControlDetailDesc).contains("简介："));
		assertEquals(View.GONE, movie.findViewById(R.id.playEpisodeSelector).getVisibility());
		back();
		back();
		showControls();
		ControlListPanel p = loaded(openChannel("纪录片"));
		View doc = openPop(p, 1013);
		assertEquals(Arrays.asList("片名：江河万里", "类型：自然 人文", "共3集"), rows(doc));
		assertTrue(text(doc, R.id.playControlDetailDesc).contains("内容："));
		// Tapping the poster plays the album straight away.
		doc.findViewById(R.id.playDetailImgAlbumDefaultRect).performClick();
		assertEquals(1013, a.getA()._id);
		assertTrue(TestSupport.waitFor(() -> playing()));
		showControls();
		View playing = openPop(loaded(openChannel("纪录片")), 1013);
		playing.findViewById(R.id.playEpisodeSelector).performClick();
		idle();
		GridView grid = (GridView) playing.findViewById(R.id.playControlEpisodeGridView);
		// This channel's grid uses a single column and shows full episode titles instead of
		// numbers.
		assertEquals(1, grid.getNumColumns());
		assertEquals("江河万里 第1集", text(grid.getChildAt(0), R.id.adapterEpisodeText));
	}

	// ---- helpers ----

	private static void idle() {
		// Runs every task that is due on the main looper now, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idleFor(long ms) {
		// Moves the main looper's clock forward by ms, running the tasks that fall due on the way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void touch(View v, long down, int action, float x, float y) {
		// The event time is the current uptime while the down time is supplied, so a down and an
		// up can share one gesture.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A tap on the child of a list or gallery, at its centre. */
	private static void tapItem(ViewGroup list, int child) {
		View v = list.getChildAt(child);
		// Child bounds are in the list's content coordinates, so the scroll offset is subtracted
		// to land on the visible centre.
		float x = (v.getLeft() + v.getRight()) / 2f - list.getScrollX(), y = (v.getTop() + v.getBottom()) / 2f;
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point and down time make a tap rather than a drag.
		touch(list, t, MotionEvent.ACTION_DOWN, x, y);
		touch(list, t, MotionEvent.ACTION_UP, x, y);
	}

	/** A drag across v from x = from to x = to, over a second. */
	private static void swipe(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		// Sends 12 events 100 ms apart: DOWN at k 0, MOVE for k 1 to 10, and UP at k 11 at the end
		// point, since min(k, 10) holds x there; from 300 to 20 moves x 28 px each step.
		for (int k = 0; k <= 11; k++) {
			int action = k == 0 ? MotionEvent.ACTION_DOWN : k == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + k * 100, action, from + (to - from) * Math.min(k, 10) / 10, y, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	private static void drag(View v, float from, float to) {
		// Runs the looper after the swipe so the layout and any work the move posted are done
		// before the caller asserts.
		swipe(v, from, to);
		idle();
	}

	/** A single tap on the video, which shows the control panel. */
	private void showControls() {
		long t = SystemClock.uptimeMillis();
		// Down and up at (160, 240) with one down time make a single tap on the video.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, 160, 240, 0);
			a.dispatchTouchEvent(e);
			e.recycle();
		}
		// The 400 ms advance lets delayed work posted by the tap run, so the controls are laid
		// out.
		idleFor(400);
	}

	private static List<String> texts(ViewGroup list, int textId) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
		return names;
	}

	private ControlListPanel openChannel(String name) {
		HorizontalListView strip = (HorizontalListView) a.findViewById(R.id.playChannelList);
		// indexOf returns -1 for a name that is not visible, and getChildAt(-1) then yields null,
		// so the channel has to be on screen first.
		tapItem(strip, texts(strip, R.id.phoneChannelTxt).indexOf(name));
		// Returns the panel right after the tap, without waiting for its page; callers that need
		// albums pass it through loaded.
		return (ControlListPanel) a.mListPanel;
	}

	private static ControlListPanel loaded(ControlListPanel p) {
		// The page is in once the loading view is gone and the adapter exists; the idle after that
		// lets the gallery lay out its items.
		assertTrue(TestSupport.waitFor(() -> p.mPhoneLoading.getVisibility() == View.GONE && p.mPlayListAlbumAdapter != null));
		idle();
		return p;
	}

	/** The ids of the albums the list holds, in order (without the promotion slot and the footer). */
	private static List<Integer> albumIds(ControlListPanel p) {
		List<Integer> ids = new ArrayList<Integer>();
		// The loop stops before the last item, the footer, and skips null items such as the slot.
		for (int i = 0; i < p.mPlayListAlbumAdapter.getCount() - 1; i++) {
			_A album = p.mPlayListAlbumAdapter.getItem(i);
			if (album != null)
				ids.add(album._id);
		}
		return ids;
	}

	/** The gallery's view of the item at position, dragging the gallery until it shows. */
	private static View item(ControlListPanel p, int position) {
		AnimatedHoriGallery g = p.mHoriGallery;
		// Drags left by 200 px, at most 20 times, until position is on screen, then right if it
		// lies before the first visible item.
		for (int i = 0; i < 20 && position > g.getLastVisiblePosition(); i++)
			drag(g, 300, 100);
		for (int i = 0; i < 20 && position < g.getFirstVisiblePosition(); i++)
			drag(g, 20, 220);
		// Converts the adapter position to a child index; the result is null if position never
		// came into view.
		return g.getChildAt(position - g.getFirstVisiblePosition());
	}

	/** Taps the pop button of the album's item and returns the pop's content. */
	private static View openPop(ControlListPanel p, int albumId) {
		item(p, position(p, albumId)).findViewById(R.id.phoneShowPop).performClick();
		idle();
		// The pop's content belongs to the adapter's detail panel, not to the gallery.
		return p.mPlayListAlbumAdapter.mControlDetailPopPanel.mPopContentView;
	}

	private static int position(ControlListPanel p, int albumId) {
		for (int i = 0; i < p.mPlayListAlbumAdapter.getCount() - 1; i++) {
			_A album = p.mPlayListAlbumAdapter.getItem(i);
			if (album != null && album._id == albumId)
				return i;
		}
		// An album missing from the adapter fails the test at once instead of returning a bad
		// position.
		throw new AssertionError("no album " + albumId);
	}

	private static void tapPosition(ControlListPanel p, int position) {
		item(p, position);
		// item has already scrolled the position into view, so the child index is its offset from
		// the first visible position.
		tapItem(p.mHoriGallery, position - p.mHoriGallery.getFirstVisiblePosition());
		idle();
	}

	/** Taps the album's item and waits until it plays. */
	private void play(ControlListPanel p, int albumId) {
		tapPosition(p, position(p, albumId));
		// The album id changes as soon as the tap is handled; playback starts later, so that is
		// waited for.
		assertEquals(albumId, a.getA()._id);
		assertTrue(TestSupport.waitFor(() -> playing()));
	}

	private boolean playing() {
		// The video view can be missing while a new video is set up, so that case counts as not
		// playing.
		return TestSupport.videoView(a) != null && TestSupport.videoView(a).isPlaying();
	}

	private static String text(View content, int id) {
		return ((TextView) content.findViewById(id)).getText().toString();
	}

	/** The shown detail rows of a pop. */
	private static List<String> rows(View content) {
		List<String> rows = new ArrayList<String>();
		for (int id : new int[] { R.id.playControlDetail1st, R.id.playControlDetail2nd, R.id.playControlDetail3rd,
				R.id.playControlDetail4th, R.id.playControlDetail5th })
			if (content.findViewById(id).getVisibility() == View.VISIBLE)
				rows.add(text(content, id));
		return rows;
	}

	/** The rule that places the pop's box: left, centre or right. */
	private static int alignment(View content) {
		// The box is the content's second child, and its layout rules say where it is placed.
		int[] rules = ((RelativeLayout.LayoutParams) ((ViewGroup) content).getChildAt(1).getLayoutParams()).getRules();
		// Returns the first of the three rules that is set, or -1 if none is.
		for (int rule : new int[] { RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_RIGHT })
			if (rules[rule] != 0)
				return rule;
		return -1;
	}

	private static int background(Dialog d) {
		// The resource the dialog's background came from tells the dialogs apart.
		return shadowOf(d.findViewById(R.id.phone_download_bg).getBackground()).getCreatedFromResId();
	}

	private void back() {
		// Only a down event is sent; one press closes one layer.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}
}
