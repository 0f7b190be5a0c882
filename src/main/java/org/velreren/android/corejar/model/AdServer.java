package org.velreren.android.corejar.model;

/**
 * Ad server settings carried by InitApp. The app keeps one instance and reads no field of it yet.
 */
public class AdServer {
	public AdServer() {
	}
}
