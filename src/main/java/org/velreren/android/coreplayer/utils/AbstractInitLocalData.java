package org.velreren.android.coreplayer.utils;

import java.io.Serializable;
import java.util.List;

import org.velreren.android.corejar.model.Nav;

/**
 * Start-up data handed to the player as the extra "INIT_VIEW_OBJECT".
 */
public abstract class AbstractInitLocalData implements Serializable {
	private static final long serialVersionUID = 1L;

	/** album ids of the start page, as text */
	public List<String> albumIdList;
	/** the channel navigation */
	public List<Nav> navList;
}
