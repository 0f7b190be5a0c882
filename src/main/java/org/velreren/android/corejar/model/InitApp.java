package org.velreren.android.corejar.model;

/**
 * Values from the init interface's reply. tsType is a comma list such as "4,8"; null or empty means
 * TS is off. upVersion and upUrl are the newest app version and its download address.
 */
public class InitApp {
	public AdServer mAdServer;
	public String device_type;
	public String tsType;
	public String did;
	public int isSuportP2P;
	public String upVersion;
	public String upUrl;
}
