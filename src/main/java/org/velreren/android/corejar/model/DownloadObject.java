package org.velreren.android.corejar.model;

import java.io.Serializable;

/**
 * A finished download: the local file is downloadFileDir + "/" + fileName, text is its title.
 */
public class DownloadObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public String downloadFileDir;
	public String fileName;
	public String text;
}
