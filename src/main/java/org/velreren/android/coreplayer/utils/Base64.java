package org.velreren.android.coreplayer.utils;

/**
 * Base64 encoding with the flags of android.util.Base64.
 */
public class Base64 {
	/** Padding, and a "\n" after every 76 output characters and at the end. */
	public static final int DEFAULT = 0;
	/** Leaves out the "=" padding. */
	public static final int NO_PADDING = 1;
	/** Leaves out all line terminators. */
	public static final int NO_WRAP = 2;
	/** Ends lines with "\r\n" instead of "\n". */
	public static final int CRLF = 4;
	/** Uses "-" and "_" instead of "+" and "/". */
	public static final int URL_SAFE = 8;

	private static final int LINE_LENGTH = 76;

	private static final char[] ENCODE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();
	private static final char[] ENCODE_WEBSAFE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_"
			.toCharArray();

	private Base64() {
	}

	/**
	 * Encodes input. With DEFAULT, "abc" gives "YWJj\n". A null or empty input gives "".
	 */
	public static String encodeToString(byte[] input, int flags) {
		if (input == null || input.length == 0) {
			return "";
		}
		boolean padding = (flags & NO_PADDING) == 0;
		boolean wrap = (flags & NO_WRAP) == 0;
		String newline = (flags & CRLF) != 0 ? "\r\n" : "\n";
		char[] alphabet = (flags & URL_SAFE) != 0 ? ENCODE_WEBSAFE : ENCODE;

		StringBuilder out = new StringBuilder(input.length * 4 / 3 + 8);
		int lineChars = 0;
		int i = 0;
		while (i < input.length) {
			int remaining = input.length - i;
			int b0 = input[i] & 0xff;
			int b1 = remaining > 1 ? input[i + 1] & 0xff : 0;
			int b2 = remaining > 2 ? input[i + 2] & 0xff : 0;
			int triple = (b0 << 16) | (b1 << 8) | b2;

			out.append(alphabet[(triple >> 18) & 0x3f]);
			out.append(alphabet[(triple >> 12) & 0x3f]);
			int written = 2;
			if (remaining > 1) {
				out.append(alphabet[(triple >> 6) & 0x3f]);
				written++;
			} else if (padding) {
				out.append('=');
				written++;
			}
			if (remaining > 2) {
				out.append(alphabet[triple & 0x3f]);
				written++;
			} else if (padding) {
				out.append('=');
				written++;
			}
			i += 3;

			lineChars += written;
			if (wrap && lineChars >= LINE_LENGTH && i < input.length) {
				out.append(newline);
				lineChars = 0;
			}
		}
		if (wrap) {
			out.append(newline);
		}
		return out.toString();
	}
}
