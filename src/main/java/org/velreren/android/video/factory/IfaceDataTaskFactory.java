/*
 * Creates one instance of each interface data task when the class is first loaded and exposes it
 * through a public static final field. Because the fields are final, every read of a given field
 * returns the same task object, so any state a task keeps is shared by all its callers. There is
 * no lookup method: a caller picks a task by naming its field.
 */
package org.velreren.android.video.factory;

import org.velreren.android.corejar.thread.impl.BaseIfaceDataTask;
import org.velreren.android.corejar.thread.impl.IfaceDeleteRcTask;
import org.velreren.android.corejar.thread.impl.IfaceFeedbackTask;
import org.velreren.android.corejar.thread.impl.IfaceGetRcTask;
import org.velreren.android.corejar.thread.impl.IfaceHelpAboutTask;
import org.velreren.android.corejar.thread.impl.IfaceInitAppTask;
import org.velreren.android.corejar.thread.impl.IfaceLoginTask;
import org.velreren.android.corejar.thread.impl.IfacePushMsgPingback;
import org.velreren.android.corejar.thread.impl.IfacePushMsgTask;
import org.velreren.android.corejar.thread.impl.IfaceRegisterTask;
import org.velreren.android.corejar.thread.impl.IfaceSearchHotWordsTask;
import org.velreren.android.corejar.thread.impl.IfaceSearchSuggestTask;
import org.velreren.android.corejar.thread.impl.IfaceUploadRcTask;
import org.velreren.android.corejar.thread.impl.UpdateTask;
import org.velreren.android.video.thread.imp.IfaceSearchTaskSolo;

public class IfaceDataTaskFactory {
	public final static BaseIfaceDataTask mIfaceInitAppTask = new IfaceInitAppTask();
	public final static BaseIfaceDataTask mIfaceLoginTask = new IfaceLoginTask();
	public final static BaseIfaceDataTask mIfaceRegisterTask = new IfaceRegisterTask();
	/**
	 * The search task is the only one taken from the video package's own thread implementation;
	 * every other task comes from the core library package.
	 */
	public final static BaseIfaceDataTask mIfaceSearchTaskSolo = new IfaceSearchTaskSolo();
	public final static BaseIfaceDataTask mIfaceSearchHotWordsTask = new IfaceSearchHotWordsTask();
	public final static BaseIfaceDataTask mIfaceSearchSuggestTask = new IfaceSearchSuggestTask();
	public final static BaseIfaceDataTask mIfaceGetRcTask = new IfaceGetRcTask();
	public final static BaseIfaceDataTask mIfaceDeleteRcTask = new IfaceDeleteRcTask();
	public final static BaseIfaceDataTask mIfaceUploadRcTask = new IfaceUploadRcTask();
	
	public final static BaseIfaceDataTask mIfaceHelpAboutTask = new IfaceHelpAboutTask();
	public final static BaseIfaceDataTask mIfaceFeedbackTask = new IfaceFeedbackTask();
	public final static BaseIfaceDataTask mUpdateTask = new UpdateTask();
	public final static BaseIfaceDataTask mIfacePushMsg = new IfacePushMsgTask();
	
	/**
	 * Like the rest, this is built eagerly during class initialisation, not on first use.
	 */
	public final static BaseIfaceDataTask mIfacePushMsgPingback = new IfacePushMsgPingback();
}
