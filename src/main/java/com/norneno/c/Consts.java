package com.norneno.c;

/**
 * Build switches of the program.
 */
public class Consts {
	/** The purchase flag: true while the app is unpaid. Nothing in the program sets it. */
	public static boolean FREE_VERSION = true;
	/** How many monitoring starts the free version allows (as many as its cloud uploads). */
	public static final int FREE_LIMIT = 10;
	public static final boolean ENABLE_NEW_DTC_VERSION = true;
	/** No video-call media in this build. */
	public static final boolean ENABLE_VIDEOCALL_VERSION = false;
	/** No IP-camera streaming in this build. */
	public static final boolean ENABLE_IPCAM_VERSION = false;
	public static final boolean DAHUA_DVR_VERSION = false;
	/** The relays_mode entry in which one relay charges the battery. */
	public static final int use_rele_to_recharge_battery_MODE = 2;
	/** The relay (1..4) that switches the charger in that mode. */
	public static final int NUM_RELAY_TO_CONTROL_BATT = 4;
}
