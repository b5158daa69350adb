// Stand-in for the phone maker's factory of platform services.
package com.lge.app;

import com.lge.media.Andy_AudioManager;
import com.lge.os.Andy_PowerManager;

public class Andy_ServiceFactory {
	public static Andy_PowerManager createPower() {
		return new Andy_PowerManager();
	}

	public static Andy_AudioManager createAudio() {
		return new Andy_AudioManager();
	}
}
