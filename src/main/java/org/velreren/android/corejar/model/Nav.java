package org.velreren.android.corejar.model;

import java.io.Serializable;

/**
 * A navigation entry: channel id, display name and order.
 */
public class Nav implements Serializable {
	private static final long serialVersionUID = 1L;

	public int cId;
	public String cName;
	public int cOrder;

	public Nav() {
	}
}
