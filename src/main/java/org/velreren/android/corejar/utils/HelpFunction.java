/*
 * Decides from the CPU clock and VFP support whether TS streams can be played. It stores a speed
 * tier of 180, 300 or 600 in a static field and turns that tier into a comma-separated string of
 * the TS_* constant values.
 */
package org.velreren.android.corejar.utils;

public class HelpFunction {
	public static final int TS_180_KTS = 128;
	public static final int TS_300KTS = 4;
	public static final int TS_600KTS = 8;
	public static final int TS_1_1_MTS = 0x10;
	public static final int NOT_SUPPORT_TS = -1;
	private static int type = -1;
	private static final String TAG = "HelpFunction";

	public static int getTSType() {
		getISPlayTS();
		return type;
	}

	public static boolean getISPlayTS() {
		boolean canPlayTs = false;
		int cpuClock = 0;
		try {
			cpuClock = Integer.valueOf(AndroidInfos.getCPUClock()).intValue();
		} catch (Exception exception) {
		}
		if (!AndroidInfos.ifSupprotVfp()) {
		} else if (cpuClock < 700000) {
		} else {
			canPlayTs = true;
			// Example: a clock of 1100000 gives 300, 1200000 or more gives 600, and 700000 up to
			// 1000000 inclusive gives 180.
			if (cpuClock > 1000000 && cpuClock < 1200000)
				type = 300;
			else if (cpuClock >= 1200000)
				type = 600;
			else
				type = 180;
		}
		return canPlayTs;
	}
	
	public static String getTSTypeFormat() {
		String s = "";
		switch (getTSType()) {
		default:
			s = "-1";
			break;
		case 180:
			s = "128";
			break;
		case 300:
			s = "4";
			break;
		case 600:
			s = "4,8";
			break;
		}
		return s;
	}
}
