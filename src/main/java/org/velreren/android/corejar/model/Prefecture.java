package org.velreren.android.corejar.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named block of album ids, e.g. the part after "~" of "Hot~5" becomes id 5.
 */
public class Prefecture {
	public int id;
	public String name;
	public List<String> albumIdList = new ArrayList<String>();

	public Prefecture() {
	}
}
