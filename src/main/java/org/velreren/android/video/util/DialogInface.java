package org.velreren.android.video.util;

/**
 * Callback for the two buttons of a dialog built by {@link UIs#dialog}. Each method runs after
 * the dialog has been dismissed.
 */
public interface DialogInface {
	/** The OK button was pressed. */
	void onClickOkbtn();

	/** The cancel button was pressed. */
	void onClickCancelbtn();
}
