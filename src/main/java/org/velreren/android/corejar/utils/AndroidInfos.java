package org.velreren.android.corejar.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * CPU facts read from the kernel's files.
 */
public class AndroidInfos {
	private static final String CPU_MAX_FREQ = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
	private static final String CPU_INFO = "/proc/cpuinfo";

	/**
	 * The maximum clock of cpu0 in kHz as decimal text, or "0" when it cannot be read.
	 */
	public static String getCPUClock() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(CPU_MAX_FREQ));
			String line = reader.readLine();
			if (line == null)
				return "0";
			line = line.trim();
			return line.matches("\\d+") ? line : "0";
		} catch (Throwable e) {
			return "0";
		} finally {
			close(reader);
		}
	}

	/**
	 * Whether the CPU has a VFP unit. Only 32-bit ARM can lack one, so other architectures (x86,
	 * arm64) give true. On ARM the "Features" lines of /proc/cpuinfo are checked for vfp (or the
	 * arm64 "fp"/"asimd" flags); an unreadable file gives false.
	 */
	public static boolean ifSupprotVfp() {
		String arch = System.getProperty("os.arch", "").toLowerCase(Locale.US);
		if (!arch.startsWith("arm"))
			return true;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(CPU_INFO));
			String line;
			while ((line = reader.readLine()) != null) {
				String lower = line.toLowerCase(Locale.US);
				if (!lower.startsWith("features"))
					continue;
				int colon = lower.indexOf(':');
				String[] flags = lower.substring(colon + 1).trim().split("\\s+");
				for (String flag : flags) {
					if (flag.startsWith("vfp") || flag.equals("fp") || flag.equals("asimd"))
						return true;
				}
			}
			return false;
		} catch (Throwable e) {
			return false;
		} finally {
			close(reader);
		}
	}

	private static void close(BufferedReader reader) {
		if (reader == null)
			return;
		try {
			reader.close();
		} catch (IOException e) {
		}
	}
}
