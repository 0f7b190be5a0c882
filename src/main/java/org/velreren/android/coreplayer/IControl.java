package org.velreren.android.coreplayer;

/**
 * Lifecycle of a player part (user, panel, handler). Each implementation reads its own argument
 * convention; every call returns false unless an implementation says otherwise.
 */
public interface IControl {
	boolean onCreate(Object... obj);

	boolean onPause(Object... obj);

	boolean onResume(Object... obj);

	boolean onDestroy(Object... obj);

	boolean onDraw(Object... obj);
}
