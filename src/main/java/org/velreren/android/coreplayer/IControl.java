package org.velreren.android.coreplayer;

/**
 * Lifecycle of a player part (user, panel, handler). Each implementation reads its own argument
 * convention; every call returns false unless an implementation says otherwise.
 */
public interface IControl {
	boolean onCreate(Object... args);

	boolean onPause(Object... args);

	boolean onResume(Object... args);

	boolean onDestroy(Object... args);

	boolean onDraw(Object... args);
}
