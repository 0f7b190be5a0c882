package org.velreren.android.coreplayer;

/**
 * Builds the player view for an address.
 */
public class VideoViewBuilder {
	private static VideoViewBuilder _instance;

	private VideoViewBuilder() {
	}

	public static synchronized VideoViewBuilder getInstants() {
		if (_instance == null) {
			_instance = new VideoViewBuilder();
		}
		return _instance;
	}

	/**
	 * Returns a new, unattached player view: a TSVideoView for TS (m3u8) addresses, otherwise an
	 * Mp4VideoView.
	 */
	public MediaContorl getMediaContorl(boolean isTs, AbstractPlayActivity activity) {
		if (isTs) {
			return new TSVideoView(activity);
		}
		return new Mp4VideoView(activity);
	}
}
