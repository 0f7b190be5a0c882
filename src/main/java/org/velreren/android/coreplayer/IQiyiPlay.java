package org.velreren.android.coreplayer;

/**
 * A player part that binds its views.
 */
public interface IQiyiPlay {
	/**
	 * Looks up and wires the views this part works with.
	 */
	boolean findView();
}
