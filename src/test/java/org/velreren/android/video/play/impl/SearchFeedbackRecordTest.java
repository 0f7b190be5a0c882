/*
 * Drives the player's search panel, feedback form and play-record panel, and checks the search and
 * suggestion reply parsers and the record store directly. The UI tests start a player through
 * TestSupport, act with clicks, key events and hand-built touches, and wait with
 * TestSupport.waitFor for asynchronous replies. Feedback sends are counted from the lines
 * TestSupport.server() reports as received. The record tests first write RC rows through
 * LogicVar.mRCOp, then read them back through the panel or the store's queries. settle runs after
 * each test.
 */
package org.velreren.android.video.play.impl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisafen.xvideo.R;
import com.prisafen.xvideo.TestSupport;
import com.prisafen.xvideo.XVideoTestRunner;

import hessian._A;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.corejar.model.Category;
import org.velreren.android.corejar.model.RC;
import org.velreren.android.corejar.model.SearchResult;
import org.velreren.android.corejar.thread.impl.IfaceSearchSuggestTask;
import org.velreren.android.corejar.utils.Utility;
import org.velreren.android.coreplayer.Mp4VideoView;
import org.velreren.android.video.LogicVar;
import org.velreren.android.video.database.RCRecordOperator;
import org.velreren.android.video.play.impl.mp4.Mp4PlayActivity;
import org.velreren.android.video.thread.imp.IfaceSearchTaskSolo;
import org.velreren.android.video.view.HorizontalListView;
import org.velreren.android.video.view.Hori.AnimatedHoriGallery;

/** The search, feedback and play-record panels of the player, against the stand-in. */
@RunWith(XVideoTestRunner.class)
public class SearchFeedbackRecordTest {

	@After
	public void settle() {
		TestSupport.settle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types "长城" and waits until its two suggestions show. */
	private static void suggestWall(EditText kw, ListView suggest) {
		// Setting the text starts the suggestion lookup; the reply for this keyword fills two
		// rows.
		kw.setText("长城");
		assertTrue(TestSupport.waitFor(() -> suggest.getVisibility() == View.VISIBLE && suggest.getChildCount() == 2));
	}

	@Test
	public void searchSuggestsFindsAndPlays() {
		Mp4PlayActivity a = TestSupport.startPlayer().get();
		View root = a.findViewById(R.id.playSearchRootLayout);
		// Opening the search panel pauses the video and focuses the keyword box.
		a.findViewById(R.id.titleSearch).performClick();
		idle();
		assertFalse(TestSupport.videoView(a).isPlaying());
		assertEquals(View.VISIBLE, root.getVisibility());
		EditText kw = (EditText) a.findViewById(R.id.phoneSearchKeyword);
		assertTrue(kw.isFocused());
		ListView suggest = (ListView) a.findViewById(R.id.phoneSearchSuggest);
		suggestWall(kw, suggest);
		// Clearing the keyword hides the suggestions at once, with no reply to wait for.
		kw.setText("");
		assertEquals(View.GONE, suggest.getVisibility());
		suggestWall(kw, suggest);
		a.findViewById(R.id.phoneSearchFlush).performClick();
		assertEquals("", kw.getText().toString());
		assertEquals(View.GONE, suggest.getVisibility());
		AnimatedHoriGallery gallery = (AnimatedHoriGallery) a.findViewById(R.id.phoneIndexHoriGallery);
		// A keyword with no match still fills the gallery with six entries and shows the
		// phone_search_none toast.
		kw.setText("zzz");
		a.findViewById(R.id.phoneSearchSubmit).performClick();
		assertTrue(TestSupport.waitFor(() -> gallery.getAdapter().getCount() == 6));
		// The toast uses a custom view, so its text is read from the view's text child.
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text);
		assertEquals(a.getString(R.string.phone_search_none), toast.getText().toString());
		suggestWall(kw, suggest);
		// Enter in the keyword box submits the search just as the submit button does.
		kw.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(TestSupport.waitFor(() -> gallery.getAdapter().getCount() == 2 && gallery.getChildCount() == 2));
		assertEquals(View.GONE, suggest.getVisibility());
		View item = gallery.getChildAt(0);
		assertEquals("8.5", ((TextView) item.findViewById(R.id.phoneAlbumRank)).getText().toString());
		ImageView poster = (ImageView) item.findViewById(R.id.phoneAlbumAvator);
		// The poster starts as the default drawable and is swapped once its image loads.
		assertTrue(TestSupport.waitFor(() -> shadowOf(poster.getDrawable()).getCreatedFromResId() != R.drawable.phone_default_album_local));
		suggestWall(kw, suggest);
		// Picking a suggestion puts its text in the box and searches it, which here yields a
		// single album.
		suggest.performItemClick(suggest.getChildAt(1), 1, 1);
		assertTrue(TestSupport.waitFor(() -> gallery.getAdapter().getCount() == 1 && gallery.getChildCount() == 1));
		assertEquals("长城之夜 预告片", kw.getText().toString());
		assertEquals(View.GONE, suggest.getVisibility());
		item = gallery.getChildAt(0);
		item.findViewById(R.id.phoneShowPop).performClick();
		idle();
		assertTrue(gallery.isPopShowing());
		// Back first closes the pop and leaves the search panel open.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(gallery.isPopShowing());
		assertEquals(View.VISIBLE, root.getVisibility());
		// Tapping the album plays 1012 and hides the search panel.
		tap(gallery, item);
		assertEquals(1012, a.getA()._id);
		assertEquals(View.GONE, root.getVisibility());
		assertTrue(TestSupport.waitFor(() -> TestSupport.videoView(a) != null && TestSupport.videoView(a).isPlaying()));
		// The search key reopens the panel and pauses; back then closes it and resumes the same
		// video.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		idle();
		assertEquals(View.VISIBLE, root.getVisibility());
		assertFalse(TestSupport.videoView(a).isPlaying());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(View.GONE, root.getVisibility());
		assertTrue(TestSupport.videoView(a).isPlaying());
	}

	/** A tap within the touch slop on a gallery item. */
	private static void tap(AnimatedHoriGallery gallery, View item) {
		// The point is 5 px inside the item, and down and up share a spot 10 ms apart, within the
		// touch slop, so the gallery sees a tap.
		float x = item.getLeft() + 5, y = item.getTop() + 5;
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/**
	 * An empty keyword and one over 20 characters send nothing; 20 characters are searched under
	 * the loading marker, which the reply takes down, and so does the player's close, which also
	 * stops the control panel's clock.
	 */
	@Test
	public void searchKeywordLimitAndEmpty_loadingMarkerWhileSearching() {
		ActivityController<Mp4PlayActivity> c = TestSupport.startPlayer();
		Mp4PlayActivity a = c.get();
		a.findViewById(R.id.titleSearch).performClick();
		EditText kw = (EditText) a.findViewById(R.id.phoneSearchKeyword);
		// An empty key, one of exactly 20 characters and one of 21.
		String[] keys = { "", "12345678901234567890", "123456789012345678901" };
		for (int i = 0; i < keys.length; i++) {
			// The toast state is reset so that null afterwards means this submit showed no toast.
			ShadowToast.reset();
			kw.setText(keys[i]);
			a.findViewById(R.id.phoneSearchSubmit).performClick();
			// Only the 20-character key is sent and shows the loading marker.
			assertEquals(keys[i], i == 1, markerShown());
			// The 21-character key toasts the out-of-range text with the limit 20; the empty key
			// shows no toast at all.
			assertEquals(i == 2 ? a.getString(R.string.phone_sarch_text_out_range, 20) : null,
					ShadowToast.getTextOfLatestToast());
			// Each search's marker is gone before the next key is tried.
			assertTrue(TestSupport.waitFor(() -> !markerShown()));
		}
		kw.setText(keys[1]);
		a.findViewById(R.id.phoneSearchSubmit).performClick();
		assertTrue(markerShown());
		ControlPanel controls = (ControlPanel) a.getPlayUser().mControlPanel;
		// The control panel keeps a 0x0110 message queued on its time handler while the player
		// runs.
		assertTrue(controls.myUpdateTimeHandler.hasMessages(0x0110));
		// Taking the activity down closes the marker and removes the queued message.
		c.pause().stop().destroy();
		assertFalse(markerShown());
		assertFalse(controls.myUpdateTimeHandler.hasMessages(0x0110));
	}

	private static boolean markerShown() {
		// Only the newest dialog is checked, and it counts only if it is a showing ProgressDialog.
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof ProgressDialog && d.isShowing();
	}

	/** Replies with respcode 0 or 1 (recommended) parse; other codes, no result, no JSON or an Integer give null. */
	@Test
	public void searchReplyParsing() {
		IfaceSearchTaskSolo task = new IfaceSearchTaskSolo();
		Context c = RuntimeEnvironment.getApplication();
		// One full album entry and one with only a title, used to test the defaults.
		String album = "\"albums\":{\"album\":[{\"album_id\":7,\"category_id\":2,\"score\":\"8.1\",\"title\":\"T\",\"img\":\"i\"},{\"title\":\"U\"}]}";
		// respcode 0 gives a non-recommended result holding the total, the weights and both
		// albums.
		SearchResult r = (SearchResult) task.paras(c, "{\"response\":{\"header\":{\"respcode\":0,\"total\":2},\"result\":{\"weights\":{\"weight\":[{\"count\":2,\"category_id\":2,\"category_name\":\"W\"}]}," + album + "}}}");
		assertFalse(r.isCommendatory);
		assertEquals(2, r.total);
		assertEquals(1, r.wObjList.size());
		assertEquals("W", r.wObjList.get(0).category_name);
		assertEquals(2, r.aObjList.size());
		_A first = r.aObjList.get(0), second = r.aObjList.get(1);
		assertEquals(7, first._id);
		assertEquals(2, first._cid);
		assertEquals("8.1", first._sc);
		assertEquals("i", first._img);
		// An album without album_id gets -1 and one without score gets "0.0".
		assertEquals(-1, second._id);
		assertEquals("0.0", second._sc);
		// respcode 1 also parses, but flags the result as recommended.
		r = (SearchResult) task.paras(c, "{\"response\":{\"header\":{\"respcode\":1},\"result\":{" + album + "}}}");
		assertTrue(r.isCommendatory);
		assertEquals(2, r.aObjList.size());
		assertNull(task.paras(c, "{\"response\":{\"header\":{\"respcode\":2},\"result\":{" + album + "}}}"));
		assertNull(task.paras(c, "{\"response\":{\"header\":{\"respcode\":0}}}"));
		// A non-string reply yields null, as does text that is not JSON.
		assertNull(task.paras(c, Integer.valueOf(-1)));
		assertNull(task.paras(c, "not json"));
		IfaceSearchSuggestTask suggest = new IfaceSearchSuggestTask();
		// Empty suggestions are dropped, a newline inside a suggestion becomes a space, and the
		// rest are joined by newlines: ["a", "", "b\nc"] gives "a\nb c".
		assertEquals("a\nb c", suggest.paras(c, "{\"response\":{\"header\":{\"respcode\":0},\"result\":{\"suggest\":[\"a\",\"\",\"b\\nc\"]}}}"));
		// An empty suggestion list yields null, and so does a respcode other than 0.
		assertNull(suggest.paras(c, "{\"response\":{\"header\":{\"respcode\":0},\"result\":{\"suggest\":[]}}}"));
		assertNull(suggest.paras(c, "{\"response\":{\"header\":{\"respcode\":3},\"result\":{\"suggest\":[\"a\"]}}}"));
	}

	/** The channel strip's "feedback" entry. */
	private static void openFeedback(Mp4PlayActivity a) {
		HorizontalListView strip = (HorizontalListView) a.findViewById(R.id.playChannelList);
		int pos = 0;
		// Scans the strip's adapter for the category whose _id is 5000; the loop runs off the end
		// if there is none.
		while (((Category) strip.getAdapter().getItem(pos))._id != 5000)
			pos++;
		// The adapter position is turned into a child index, so the entry must be visible.
		strip.performItemClick(strip.getChildAt(pos - strip.getFirstVisiblePosition()), pos, pos);
		idle();
	}

	private static int feedbacks() {
		int n = 0;
		// Counts the received lines that start with "feedback" and a tab.
		for (String r : TestSupport.server().received())
			if (r.startsWith("feedback\t"))
				n++;
		return n;
	}

	@Test
	public void feedbackSendsTheForm() {
		Mp4PlayActivity a = TestSupport.startPlayer().get();
		int before = feedbacks();
		openFeedback(a);
		// Opening the form pauses the video.
		assertFalse(TestSupport.videoView(a).isPlaying());
		assertEquals(View.VISIBLE, a.findViewById(R.id.playFeekBackRootLayout).getVisibility());
		TextView choice = (TextView) a.findViewById(R.id.phoneMyFeedbackChoiceLayout);
		choice.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The seven type rows and the string each row must show, in the same order.
		int[] ids = { R.id.feedback_str_can_not_play, R.id.feedback_str_smooth_not_play, R.id.feedback_str_offline_play,
				R.id.feedback_str_vip, R.id.feedback_str_fc, R.id.feedback_str_execption_play, R.id.feedback_str_execption_other };
		int[] names = { R.string.feedback_cannot_play, R.string.feedback_play_question, R.string.feedback_download_question,
				R.string.feedback_vip_question, R.string.feedback_close, R.string.feedback_record_exception, R.string.feedback_other_need };
		for (int i = 0; i < ids.length; i++)
			assertEquals(a.getString(names[i]), ((TextView) d.findViewById(ids[i])).getText().toString());
		TextView download = (TextView) d.findViewById(R.id.feedback_str_offline_play);
		// Choosing a type closes the dialog and puts the type's text on the choice field.
		download.performClick();
		assertFalse(d.isShowing());
		assertEquals(a.getString(R.string.feedback_download_question), choice.getText().toString());
		choice.performClick();
		assertTrue(d.isShowing());
		// When the dialog is reopened, the chosen type is drawn in the green color and the others
		// in grey.
		assertEquals(a.getResources().getColor(R.color.qiyi_green), download.getCurrentTextColor());
		assertEquals(a.getResources().getColor(R.color.qiyi_grey), ((TextView) d.findViewById(ids[0])).getCurrentTextColor());
		// Tapping the chosen type again closes the dialog and keeps the choice.
		download.performClick();
		((TextView) a.findViewById(R.id.phoneMyFeedbackContentEdit)).setText("离线卡住");
		((TextView) a.findViewById(R.id.phoneMyFeedbackEmailEdit)).setText("me@x.cn");
		a.findViewById(R.id.phoneMyFeedbackSubmit).performClick();
		String ok = a.getString(R.string.dialog_feedback_success);
		assertTrue(TestSupport.waitFor(() -> ok.equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(before + 1, feedbacks());
		// The newest received line is the form that was just sent.
		String sent = TestSupport.server().received().get(TestSupport.server().received().size() - 1);
		// The chosen type is the third in the list, which is sent as type=3.
		assertTrue(sent, sent.contains("type=3"));
		assertTrue(sent, sent.contains("ua=" + Utility.getUserAgentInfo()));
		// The content is sent with the chosen type's text in parentheses before it.
		assertTrue(sent, sent.contains("content=(下载无法使用)离线卡住"));
		assertTrue(sent, sent.contains("email=me@x.cn"));
		// Back hides the form and playback resumes.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(View.GONE, a.findViewById(R.id.playFeekBackRootLayout).getVisibility());
		assertTrue(TestSupport.videoView(a).isPlaying());
	}

	/** Network first, then the type, then the content; each refusal sends nothing. */
	@Test
	public void feedbackChecksInOrder() {
		Mp4PlayActivity a = TestSupport.startPlayer().get();
		int before = feedbacks();
		openFeedback(a);
		View submit = a.findViewById(R.id.phoneMyFeedbackSubmit);
		// With no network the submit is refused before anything else is checked.
		TestSupport.network(-1);
		submit.performClick();
		assertEquals(a.getString(R.string.dialog_network_off_submit), ShadowToast.getTextOfLatestToast());
		// Content without a type is refused with the invalid-type toast.
		TestSupport.network(ConnectivityManager.TYPE_WIFI);
		((TextView) a.findViewById(R.id.phoneMyFeedbackContentEdit)).setText("x");
		submit.performClick();
		assertEquals(a.getString(R.string.toast_type_invaild), ShadowToast.getTextOfLatestToast());
		((TextView) a.findViewById(R.id.phoneMyFeedbackContentEdit)).setText("");
		a.findViewById(R.id.phoneMyFeedbackChoiceLayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.feedback_str_fc).performClick();
		// A type without content is refused with the input toast.
		submit.performClick();
		assertEquals(a.getString(R.string.dialog_feedback_input), ShadowToast.getTextOfLatestToast());
		((TextView) a.findViewById(R.id.phoneMyFeedbackContentEdit)).setText("y");
		// Only this submit, with both a type and content, is sent, so the count rises by exactly
		// one.
		submit.performClick();
		String ok = a.getString(R.string.dialog_feedback_success);
		assertTrue(TestSupport.waitFor(() -> ok.equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(before + 1, feedbacks());
	}

	private static RC record(int albumId, int tvId, String name, long played, long added, String uid) {
		RC rc = new RC();
		rc.albumId = albumId;
		rc.tvId = tvId;
		rc.videoName = name;
		rc.videoPlayTime = played;
		// Every record lasts 2700 s, shown as 45:00; played is in seconds, so 30 is shown as 0:30.
		rc.videoDuration = 2700;
		rc.addtime = added;
		rc.userId = uid;
		return rc;
	}

	@Test
	public void recordPanelPlaysFromTheStoredPosition() {
		Mp4PlayActivity a = TestSupport.startPlayer().get();
		LogicVar.mRCOp.saveOrUpdate(record(1004, 2006, "宫墙柳 第3集", 30, 1000, null), true);
		LogicVar.mRCOp.saveOrUpdate(record(1001, 2001, "长城之夜", 0, 3000, ""), false);
		// This record belongs to the user "u9", so the panel, which lists the null and "" user,
		// shows only the other two.
		LogicVar.mRCOp.saveOrUpdate(record(1002, 2002, "海上来信", 9, 5000, "u9"), false);
		a.findViewById(R.id.playRecord).performClick();
		idle();
		assertFalse(TestSupport.videoView(a).isPlaying());
		TvRecordPanel panel = (TvRecordPanel) a.mTvRecordPanel;
		assertTrue(panel.mPopupWindow.isShowing());
		AnimatedHoriGallery gallery = panel.mHoriGallery;
		assertTrue(TestSupport.waitFor(() -> gallery.getChildCount() == 2));
		// Records are listed newest first by addtime, so 3000 comes before 1000.
		View newest = gallery.getChildAt(0), older = gallery.getChildAt(1);
		assertEquals("长城之夜", ((TextView) newest.findViewById(R.id.adapterRecordTitle)).getText().toString());
		// A record with played time 0 is shown as finished, not as 0:00.
		assertEquals(a.getString(R.string.adapter_record_finished), ((TextView) newest.findViewById(R.id.adapterRecordProgress)).getText().toString());
		assertEquals("宫墙柳 第3集", ((TextView) older.findViewById(R.id.adapterRecordTitle)).getText().toString());
		assertEquals("观看至0:30 / 45:00", ((TextView) older.findViewById(R.id.adapterRecordProgress)).getText().toString());
		// Tapping the older record closes the popup and plays its album and episode from the
		// stored 30 s, that is 30000 ms or later.
		tap(gallery, older);
		assertFalse(panel.mPopupWindow.isShowing());
		assertTrue(TestSupport.waitFor(() -> TestSupport.videoView(a) != null && TestSupport.videoView(a).isPlaying()));
		assertEquals(1004, a.getA()._id);
		assertEquals(2006, a.getT()._id);
		MediaPlayer mp = ((Mp4VideoView) TestSupport.videoView(a)).getMediaPlayer();
		assertTrue(TestSupport.waitFor(() -> mp.getCurrentPosition() >= 30000));
		assertEquals(2, a.playFromType);
		// Advances five seconds of playback on the record's player.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		// Reopening the panel and pressing back closes it and sets playFromType back to 0.
		a.findViewById(R.id.playRecord).performClick();
		idle();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(0, a.playFromType);
		assertFalse(((TvRecordPanel) a.mTvRecordPanel).isHasShown());
		// the record's player ends, and the time watched on it is kept in its record
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
		// The stored time grows from 30 s by the five seconds played, to at least 35.
		assertTrue(LogicVar.mRCOp.getLocalRCByAlbumID(1004, null).videoPlayTime >= 35);
		assertTrue(TestSupport.waitFor(() -> TestSupport.videoView(a) != null && TestSupport.videoView(a).isPlaying()));
	}

	/** Newest first, one record per album, and a null uid is the same user as "". */
	@Test
	public void recordOrderAndUid() {
		RCRecordOperator op = LogicVar.mRCOp;
		// Album 1 is saved twice; the second save (tv 12, addtime 400) replaces the first, so each
		// album keeps one record.
		op.saveOrUpdate(record(1, 11, "a", 5, 100, null), false);
		op.saveOrUpdate(record(2, 21, "b", 5, 300, ""), false);
		op.saveOrUpdate(record(3, 31, "c", 5, 200, null), false);
		op.saveOrUpdate(record(4, 41, "d", 5, 900, "u"), false);
		op.saveOrUpdate(record(1, 12, "a2", 7, 400, ""), false);
		// Sorting by addtime gives album 1 (400), then 2 (300), then 3 (200); album 4 belongs to
		// "u" and is left out for null and "".
		for (String uid : new String[] { null, "" }) {
			List<RC> list = op.getLocalRc(uid);
			assertEquals(3, list.size());
			assertEquals(1, list.get(0).albumId);
			assertEquals(12, list.get(0).tvId);
			assertEquals(2, list.get(1).albumId);
			assertEquals(3, list.get(2).albumId);
			assertEquals(12, op.getLocalRCByAlbumID(1, uid).tvId);
			assertEquals(2, op.getLocalRcByTvID(21, uid).albumId);
			// Episode 41 belongs to the user "u", so a null or "" user does not find it.
			assertNull(op.getLocalRcByTvID(41, uid));
		}
		// The user "u" sees only its own single record.
		assertEquals(1, op.getLocalRc("u").size());
	}
}
