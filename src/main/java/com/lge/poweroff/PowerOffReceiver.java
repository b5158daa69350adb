/*
 * Waits for two broadcasts, the end of the power-off animation and the end of the shutdown thread,
 * and records each as one bit in count. It asks the power service to shut down once both bits are
 * set, whichever broadcast arrives first.
 */
package com.lge.poweroff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.lge.app.Andy_ServiceFactory;

public final class PowerOffReceiver extends BroadcastReceiver {

	// Broadcast Senders seen, one bit each
	static int count = 0;
	private final String TAG = "PowerOFF";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.lge.cappuccino.POWEROFF")) {
			count |= 1;
			Log.i(TAG, "End of PoweroffAnimation");
		} else if (intent.getAction().equals("com.lge.cappuccino.POWEROFF2")) {
			count |= 2;
			Log.i(TAG, "End of ShutdownThread");
		}

		// POWEROFF sets 1 and POWEROFF2 adds 2, giving 3. Repeating the same action leaves the
		// value unchanged.
		if (count == 3) {
			Log.i(TAG, "PowerOff : shutdown");
			shutdown();
		}
	}

	private void shutdown() {
		try {
			Andy_ServiceFactory.createPower().shutdown();
		} catch (RemoteException e) {
			Log.e(TAG, "shutdown error");
		}
	}
}
