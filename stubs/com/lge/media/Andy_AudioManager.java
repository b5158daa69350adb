// Stand-in for the phone maker's audio manager: the battery's in-call state, set by a run.
package com.lge.media;

public class Andy_AudioManager {
	public static boolean batteryStateInCall = false;

	public boolean getBatteryStateInCall() {
		return batteryStateInCall;
	}
}
