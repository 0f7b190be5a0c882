package org.velreren.android.video.play.impl.mp4;

import org.velreren.android.coreplayer.AbstractControlHandler;
import org.velreren.android.coreplayer.AbstractPlayActivity;

/**
 * Message handler of the mp4/TS player. AbstractControlHandler handles every message code the
 * Mp4User sends.
 */
public class Mp4Handler extends AbstractControlHandler {

	public Mp4Handler(AbstractPlayActivity activity, Mp4User user) {
		super(activity, user);
	}
}
