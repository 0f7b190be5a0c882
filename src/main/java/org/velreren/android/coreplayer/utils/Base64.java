package org.velreren.android.coreplayer.utils;

/**
 * Base64 encoding, handed on to android.util.Base64 with its flags.
 */
public class Base64 {

	private Base64() {
	}

	/** Encodes input with android.util.Base64's flags: DEFAULT (0) gives "YWJj\n" for "abc". */
	public static String encodeToString(byte[] input, int flags) {
		return android.util.Base64.encodeToString(input, flags);
	}
}
