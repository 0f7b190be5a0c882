package org.velreren.android.coreplayer;

/**
 * Base of the detail panels shown over the player (list, search, feedback, record, detail
 * pop-up). It carries only the lifecycle; each panel binds its own views, so no findView is
 * declared here. Every default does nothing and returns false.
 */
public abstract class AbstractControlDetailPanel implements IControl {

	public AbstractControlDetailPanel() {
	}

	@Override
	public boolean onCreate(Object... args) {
		return false;
	}

	/**
	 * Whether the panel is on screen.
	 */
	public abstract boolean isHasShown();

	/**
	 * Refreshes the panel content in place.
	 */
	public void updatePanel() {
	}

	/**
	 * Loads the next page when the panel has one. Returns true when a load was started.
	 */
	public boolean showMoreData() {
		return false;
	}

	/**
	 * Closes a pop-up window the panel opened.
	 */
	public void closePopupWindow() {
	}

	/**
	 * Closes a nested detail pop-up. Returns true only when one was showing and is now closed.
	 */
	public boolean closeControlDetailPop() {
		return false;
	}
}
