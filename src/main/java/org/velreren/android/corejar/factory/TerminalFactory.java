package org.velreren.android.corejar.factory;

/**
 * The client kinds a play record can be written by.
 */
public class TerminalFactory {
	/** The phone client; this app writes its records with this id. */
	public static final Terminal IPHONE_CLIENT = new Terminal(1);

	/**
	 * A client kind, identified by id.
	 */
	public static class Terminal {
		public final int id;

		public Terminal(int id) {
			this.id = id;
		}
	}
}
